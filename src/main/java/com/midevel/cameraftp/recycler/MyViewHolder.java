/*
 * A row holder for MyRecyclerAdapter, built through two static factories. One builds a read-only
 * log row; the other builds an image row with a thumbnail and two action buttons. Only the image
 * constructor registers this holder as the click listener. onClick reads the item id back from the
 * hidden code TextView. It then picks a new status from the clicked view, the adapter's operation
 * code and whether the file still exists. It removes the row through the adapter, writes the
 * status through MetodosUtils, shows a toast and refreshes the list footer via FragLista.
 */
package com.midevel.cameraftp.recycler;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.midevel.cameraftp.FragLista;
import com.midevel.cameraftp.R;
import com.midevel.cameraftp.entidades.Pendencia;
import com.midevel.cameraftp.utils.MetodosUtils;

import java.io.File;
import java.io.IOException;

public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    // Identificadores Gerais
    public View view;
    /**
     * Hidden in both factories. It carries the numeric item id as text, which onClick parses back,
     * so it must hold only digits or parseInt throws.
     */
    public TextView codigo;
    public TextView descricao;
    /**
     * In image rows this field receives the tv_tamanho view from mvhListaImg, and setImagens
     * writes the size text into it.
     */
    public TextView datahora;

    // Identificadores Para Imagens
    public ImageView imagem;
    /**
     * Only set by the image-row constructor; these remain null in log rows.
     */
    public ImageButton btnReenviar;
    public ImageButton btnDelete;

    // Identificadores Para Logs
    public TextView detalhes;
    /**
     * Only set by the log-row constructor.
     */
    public TextView tamanho;

    // Adaptador
    private MyRecyclerAdapter adapter;

    /**
     * Registers no click listeners, so log rows do not react to clicks, and imagem and the buttons
     * stay null.
     */
    public MyViewHolder(View view, TextView codigo, TextView descricao, TextView datahora, TextView detalhes, TextView tamanho, MyRecyclerAdapter adapter) {
        super(view);
        this.view = view;
        this.codigo = codigo;
        this.descricao = descricao;
        this.datahora = datahora;
        this.detalhes = detalhes;
        this.tamanho = tamanho;
        this.adapter = adapter;
    }

    /**
     * Reached only from image rows, where the constructor set all four clicked views, so comparing
     * their ids cannot hit a null field.
     */
    @Override
    public void onClick(View view) {

        MetodosUtils metodosUtils = new MetodosUtils(view.getContext());
        // Only the id is filled in; alterarPendencia receives this partial object together with
        // the new status code.
        Pendencia pendencia = new Pendencia();
        pendencia.setCodImg(Integer.parseInt(codigo.getText().toString()));

        if(view.getId()==imagem.getId()) {
            String diretorio = metodosUtils.pathImagem(Integer.parseInt(codigo.getText().toString()));
            try {
                metodosUtils.mostrarArquivo(diretorio);
            } catch (IOException e) {
                // A failure to open the file is only printed; the user gets no message.
                e.printStackTrace();
            }
        } else if(view.getId()==descricao.getId()) {
            String diretorio = metodosUtils.pathImagem(Integer.parseInt(codigo.getText().toString()));
            metodosUtils.dlgPathName(diretorio);
        } else if(view.getId()==btnReenviar.getId()) {

            String diretorio = metodosUtils.pathImagem(Integer.parseInt(codigo.getText().toString()));
            File imgFile = new  File(diretorio);

            // Existing file in mode "E" or "L" goes back to pending "P", and mode "P" does
            // nothing. A missing file is set to "D" in any mode.
            if(imgFile.exists()) {

                if(adapter.operacao.equals("E")) {
                    // The row is removed before the status is written. If deleteItem fails
                    // (position -1), the failure is only logged and the status still changes.
                    adapter.deleteItem(getAdapterPosition());
                    metodosUtils.alterarPendencia(pendencia,"P");
                    Toast.makeText(view.getContext(), "File moved to pendency list!", Toast.LENGTH_SHORT).show();
                    FragLista.atualizaRodape(view, adapter.operacao);
                } else if(adapter.operacao.equals("L")) {
                    adapter.deleteItem(getAdapterPosition());
                    metodosUtils.alterarPendencia(pendencia,"P");
                    Toast.makeText(view.getContext(), "File moved to pendency list!", Toast.LENGTH_SHORT).show();
                    FragLista.atualizaRodape(view, adapter.operacao);
                }

            } else {
                // This also applies in mode "P", where setImagens hides this button, so it is
                // reached only when the button is visible.
                adapter.deleteItem(getAdapterPosition());
                metodosUtils.alterarPendencia(pendencia,"D");
                Toast.makeText(view.getContext(), "File does not exist or has been removed!", Toast.LENGTH_SHORT).show();
                FragLista.atualizaRodape(view, adapter.operacao);
            }

        } else if(view.getId()==btnDelete.getId()) {
            // Delete moves "P" and "E" items to trash "L" and permanently deletes "L" items as
            // "D". In mode "E", setImagens hides this button.
            if(adapter.operacao.equals("P")){
                adapter.deleteItem(getAdapterPosition());
                metodosUtils.alterarPendencia(pendencia,"L");
                Toast.makeText(view.getContext(), "File moved to trash!", Toast.LENGTH_SHORT).show();
                FragLista.atualizaRodape(view, adapter.operacao);
            } else if(adapter.operacao.equals("E")) {
                adapter.deleteItem(getAdapterPosition());
                metodosUtils.alterarPendencia(pendencia,"L");
                Toast.makeText(view.getContext(), "File moved to trash!", Toast.LENGTH_SHORT).show();
                FragLista.atualizaRodape(view, adapter.operacao);
            } else if(adapter.operacao.equals("L")){
                adapter.deleteItem(getAdapterPosition());
                metodosUtils.alterarPendencia(pendencia,"D");
                Toast.makeText(view.getContext(), "File permanently deleted!", Toast.LENGTH_SHORT).show();
                FragLista.atualizaRodape(view, adapter.operacao);
            }
        }

    }

    /**
     * Registers this holder as the listener on all four views, so the layout must contain each id
     * or the calls throw a NullPointerException.
     */
    public MyViewHolder(View view, ImageView imagem, TextView codigo, TextView descricao, TextView datahora, ImageButton btnReenviar, ImageButton btnDelete, MyRecyclerAdapter adapter) {
        super(view);
        this.view = view;
        this.imagem = imagem;
        this.codigo = codigo;
        this.descricao = descricao;
        this.datahora = datahora;
        this.btnReenviar = btnReenviar;
        this.btnDelete = btnDelete;
        this.adapter = adapter;
        this.imagem.setOnClickListener(this);
        this.descricao.setOnClickListener(this);
        this.btnReenviar.setOnClickListener(this);
        this.btnDelete.setOnClickListener(this);
    }

    /**
     * The size view goes into the datahora slot of the constructor, which is why setImagens writes
     * the size there.
     */
    public static RecyclerView.ViewHolder mvhListaImg(View view, MyRecyclerAdapter adapter) {
        ImageView imagem = view.findViewById(R.id.img_expand);
        TextView codigo = view.findViewById(R.id.tv_codigo);
        TextView descricao = view.findViewById(R.id.tv_descricao);
        TextView tamanho = view.findViewById(R.id.tv_tamanho);
        ImageButton btnReenviar = view.findViewById(R.id.img_reenviar);
        ImageButton btnDelete = view.findViewById(R.id.img_delete);
        codigo.setVisibility(View.GONE);
        return new MyViewHolder(view,imagem,codigo,descricao,tamanho,btnReenviar,btnDelete,adapter);
    }

    public static RecyclerView.ViewHolder mvhListaLog(View view, MyRecyclerAdapter adapter) {
        TextView codigo = view.findViewById(R.id.tv_codigo);
        TextView descricao = view.findViewById(R.id.tv_descricao);
        // The tv_observacao view is passed as detalhes and later shows the status text.
        TextView observacao = view.findViewById(R.id.tv_observacao);
        TextView datahora = view.findViewById(R.id.tv_datahora);
        TextView tamanho = view.findViewById(R.id.tv_tamanho);
        codigo.setVisibility(View.GONE);
        return new MyViewHolder(view,codigo,descricao,datahora,observacao,tamanho,adapter);
    }

    /**
     * For example, in mode "E" with an existing file, resend is visible and delete is hidden. In
     * mode "L" with a missing file, resend is hidden and delete is visible.
     */
    public void setImagens(int codigo, String descricao, String filpath, String tamanho) {
        this.codigo.setText(String.valueOf(codigo));
        this.descricao.setText(descricao);
        this.datahora.setText(tamanho);
        // new File(filpath) throws a NullPointerException if the stored path is null.
        if(!adapter.operacao.equals("P") && new File(filpath).exists() ) {
            this.btnReenviar.setVisibility(View.VISIBLE);
        } else {
            this.btnReenviar.setVisibility(View.GONE);
        }
        if(adapter.operacao.equals("E")) {
            this.btnDelete.setVisibility(View.GONE);
        } else {
            this.btnDelete.setVisibility(View.VISIBLE);
        }

        File file = new File(filpath);
        // Existing files load as a 100x100 center-cropped thumbnail, with the same drawable used
        // as placeholder and on error. A missing file shows that drawable in its place.
        if(file.exists()) {
            Glide.with(view.getContext())
                    .load(Uri.fromFile(file))
                    .placeholder(R.drawable.excluir)
                    .error(R.drawable.excluir)
                    .override(100, 100)
                    .centerCrop()
                    .into(this.imagem);
        } else {
            Glide.with(view.getContext())
                    .load(R.drawable.excluir)
                    .placeholder(R.drawable.excluir)
                    .override(100, 100)
                    .centerCrop()
                    .into(this.imagem);
        }
    }

    /**
     * Used only with log-row holders; on an image row, detalhes and tamanho are null and this
     * throws.
     */
    public void setLogs(int codigo, String descricao, String datahora, String detalhes, String tamanho) {
        this.codigo.setText(String.valueOf(codigo));
        this.descricao.setText(descricao);
        this.datahora.setText(datahora);
        this.detalhes.setText(detalhes);
        this.tamanho.setText(tamanho);
    }

}
