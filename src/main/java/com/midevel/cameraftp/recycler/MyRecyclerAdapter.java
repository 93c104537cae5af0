/*
 * A RecyclerView adapter that shows a list of Pendencia rows in one of two layouts, chosen by the
 * operation code. Code "T" shows a read-only log row with a status text built from each item's
 * status. Any other code shows an image row whose buttons, handled in MyViewHolder, change the
 * item's status and call deleteItem back here. updateList must run before the first layout pass,
 * because creating and binding views both call equals on the operation code.
 */
package com.midevel.cameraftp.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midevel.cameraftp.R;
import com.midevel.cameraftp.entidades.Pendencia;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Pendencia> pendencias;
    /**
     * Public so MyViewHolder can pick its actions from it. Changing it directly does not rebind
     * rows; updateList does.
     */
    public String operacao;

    public MyRecyclerAdapter() {

    }

    public void updateList(List<Pendencia> pendencias, String operacao) {
        // The given list is stored by reference, so later addItem, deleteItem and limparLista also
        // change the caller's list.
        this.pendencias = pendencias;
        this.operacao = operacao;
        notifyDataSetChanged();
    }

    public void addItem(int index, Pendencia pendencia) {
        // Throws a NullPointerException if updateList has not supplied a list yet.
        pendencias.add(index, pendencia);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // A row whose holder is detached reports position -1; remove(-1) then throws
        // IndexOutOfBoundsException, which is logged, and the list stays unchanged.
        try {
            pendencias.remove(index);
            notifyItemRemoved(index);
        }  catch(Exception ex) {
            Log.d(MyRecyclerAdapter.class.getName(),ex.getMessage());
        }
    }

    public void limparLista(){
        if(pendencias!=null) {
            // Empties the shared list in place instead of swapping in a new one.
            pendencias.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return (pendencias == null) ? 0 : pendencias.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        RecyclerView.ViewHolder viewHolder;
        // The viewType argument is ignored, so every holder takes the layout of the current code.
        // A code change needs updateList so that all rows are recreated.
        if(operacao.equals("T")) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lst_logs, parent, false);
            viewHolder = MyViewHolder.mvhListaLog(layoutView, this);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lst_imagens, parent, false);
            viewHolder = MyViewHolder.mvhListaImg(layoutView, this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myViewHolder= (MyViewHolder) holder;
        final Pendencia pendencia = pendencias.get(position);
        if(this.operacao.equals("T")) {
            String desOpe = "";
            // For example, status "E" with datAtu "d" shows "Sent in d"; an unknown status falls
            // into the last branch and shows "Excluded in d".
            if(pendencia.getStaImg().equals("P")) {
                desOpe = "Pending";
            } else if(pendencia.getStaImg().equals("E")) {
                desOpe = "Sent in " + pendencia.getDatAtu();
            } else if(pendencia.getStaImg().equals("L")) {
                desOpe = "Trash in " + pendencia.getDatAtu();
            } else if(pendencia.getStaImg().equals("A")) {
                desOpe = "Sending";
            } else {
                desOpe = "Excluded in " + pendencia.getDatAtu();
            }
            myViewHolder.setLogs(pendencia.getCodImg(),pendencia.getDesImg(),pendencia.getDatHor(),desOpe,pendencia.getTamImg());
        } else {
            myViewHolder.setImagens(pendencia.getCodImg(),pendencia.getDesImg(),pendencia.getPatImg(),pendencia.getTamImg());
        }
    }

}
