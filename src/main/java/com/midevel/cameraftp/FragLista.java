/*
 * Shows one screen chosen by the code passed under ActInicio.KEY: "C" builds a settings form, and
 * any other code a pull-to-refresh list of Pendencia records with a count in the footer. The list
 * loads 15 records first and then 5 at a time as the endless scroll listener asks for more. Each
 * later load passes the code of the last loaded record to RepPendencia.consultar as the point to
 * continue from. The form is filled from RepConfiguracao and written back through alterar whenever
 * Confirm, Test or the status switch is used; the switch also starts or stops the alarm through
 * MetodosUtils.
 */
package com.midevel.cameraftp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.midevel.cameraftp.async.AsyncFtp;
import com.midevel.cameraftp.database.Database;
import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.dominio.RepPendencia;
import com.midevel.cameraftp.entidades.Configuracao;
import com.midevel.cameraftp.entidades.Pendencia;
import com.midevel.cameraftp.recycler.EndlessRecyclerViewScrollListener;
import com.midevel.cameraftp.recycler.MyRecyclerAdapter;
import com.midevel.cameraftp.utils.MetodosUtils;

import java.util.List;

public class FragLista extends Fragment {

    /**
     * Static so the static atualizaRodape can write to it; it holds the footer of the list view
     * created most recently and stays null until a list screen has been shown.
     */
    private static TextView txtInfRod;
    private SwipeRefreshLayout refreshLayout;
    private MyRecyclerAdapter adapter;
    /**
     * List code read from the arguments; onCreateView and onViewCreated both branch on it, so it
     * must be set before either runs.
     */
    private String operacao;
    private EditText edtEndFtp;
    private EditText edtPorFtp;
    private EditText edtDirFtp;
    private EditText edtUsuFtp;
    private EditText edtSenFtp;
    private EditText edtNomDsp;
    private EditText edtDiaLix;
    private Switch mySwitch;
    private Spinner spnTipUpl;
    private Spinner spnExcFot;
    private Spinner spnTipArq;
    private Spinner spnMosNot;
    private ArrayAdapter<String> adpTipUpl;
    private ArrayAdapter<String> adpExcFot;
    private ArrayAdapter<String> adpTipArq;
    private ArrayAdapter<String> adpMosNot;
    private ImageButton btnConfirmar;
    private ImageButton btnTestar;

    public FragLista() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        // Arguments must be set with ActInicio.KEY, as abreFragment does; without them operacao
        // stays null and the equals call below fails.
        Bundle bundle = getArguments();
        if (bundle.containsKey(ActInicio.KEY)) {
            operacao = bundle.getString(ActInicio.KEY);
        }

        if (operacao.equals("C")) {
            view = inflater.inflate(R.layout.frag_config, container, false);
        } else {
            view = inflater.inflate(R.layout.frag_recycler, container, false);
        }

        return view;

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        if (operacao.equals("C")) {
            montaConfiguracoes(view);
        } else {
            refreshLayout = view.findViewById(R.id.swipeRefresh);
            txtInfRod = view.findViewById(R.id.txt_infrod);

            // Posting defers the first load until the view is attached, so the refresh spinner can
            // show; the same load runs again on each pull to refresh, each time with a new
            // adapter.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    recyclerAdapter(view, operacao);
                }
            });

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    recyclerAdapter(view, operacao);
                }
            });
        }
    }

    /**
     * Asks MetodosUtils for the count for list code operacao and words it: 1 gives "Total of 1
     * file", 7 gives "Total of 7 files". For a zero count each list code has its own message; any
     * other code leaves the footer text unchanged.
     */
    public static void atualizaRodape(View view, String operacao) {
        MetodosUtils metodosUtils = new MetodosUtils(view.getContext());
        int qtdPendencia = metodosUtils.qtdPendencia(operacao);

        if (qtdPendencia > 0) {
            if (qtdPendencia == 1) {
                txtInfRod.setText("Total of " + qtdPendencia + " file");
            } else {
                txtInfRod.setText("Total of " + qtdPendencia + " files");
            }
        } else {
            if (operacao.equals("P")) {
                txtInfRod.setText("There are no pending files");
            }
            if (operacao.equals("E")) {
                txtInfRod.setText("There are no uploaded files");
            }
            if (operacao.equals("L")) {
                txtInfRod.setText("There are no files in the trash");
            }
            if (operacao.equals("T")) {
                txtInfRod.setText("There are no log files");
            }
        }
    }

    private void recyclerAdapter(final View view, final String operacao) {
        // The field is replaced before carregaLista runs, so its clear for a first page acts on
        // this new adapter, and the scroll listener below reads the adapter of the latest load.
        adapter = new MyRecyclerAdapter();
        final RecyclerView rvImagem = view.findViewById(R.id.recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        rvImagem.setLayoutManager(layoutManager);
        // First page: offset 0 and 15 records.
        final List<Pendencia> totalPendencias = carregaLista(view.getContext(), operacao, 0, 15);
        atualizaRodape(view, operacao);
        adapter.updateList(totalPendencias, operacao);
        rvImagem.setAdapter(adapter);

        rvImagem.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The adapter's count gives both the insert position and, minus one, the index in
                // totalPendencias of the last loaded record, whose code marks where the next 5
                // start; for example, after the first 15, index 14 supplies the code passed as
                // ultReg.
                final int ultPen = adapter.getItemCount();
                int ultReg = totalPendencias.get(ultPen - 1).getCodImg();
                List<Pendencia> maisPendencias = carregaLista(view.getContext(), operacao, ultReg, 5);
                // New records are appended to the same list used for the first page, and the
                // insert is announced on a later pass of the RecyclerView so the adapter is not
                // notified during the scroll callback.
                totalPendencias.addAll(maisPendencias);

                rvImagem.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemRangeInserted(ultPen, maisPendencias.size());
                    }
                });

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // Stops the spinner started in onViewCreated or by the pull gesture once the first page is
        // shown.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens a writable connection on each call and closes it in finally. An ultReg of 0 means a
     * fresh load and empties the current adapter first. On a query error it shows a toast and
     * returns null; a failure while closing is only logged.
     */
    private List<Pendencia> carregaLista(Context context, String operacao, int ultReg, int qtdReg) {

        if (adapter != null && ultReg == 0) {
            adapter.limparLista();
        }

        Database banco = null;
        SQLiteDatabase conexao = null;
        List<Pendencia> totalPendencias = null;

        try {
            banco = new Database(context);
            conexao = banco.getWritableDatabase();
            RepPendencia repPendencia = new RepPendencia(conexao);
            totalPendencias = repPendencia.consultar(operacao, "N", ultReg, qtdReg);

        } catch (SQLiteException erro) {
            Toast.makeText(context, "Error querying data! " + erro.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (conexao != null && conexao.isOpen()) {
                    conexao.close();
                }
                if (banco != null) {
                    banco.close();
                }
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "Error closing database! " + ex.getMessage());
            }
        }

        return totalPendencias;
    }

    private void montaConfiguracoes(View view) {

        // Order matters: views are found first, the spinners get their entries next, and only then
        // are stored values selected in them.
        carregaCampos(view);
        dadosSpiners(view);
        carregaDados();

        final MetodosUtils metodosUtils = new MetodosUtils(view.getContext());

        // Saves the form, hides the keyboard, plays the move animation on the button and confirms
        // with a toast.
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarDados();
                metodosUtils.escondeTeclado(v);

                Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.move);
                btnConfirmar.startAnimation(animation);

                Toast.makeText(v.getContext(), "Data saved successfully!", Toast.LENGTH_SHORT).show();
            }
        });

        btnTestar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first so the stored configuration matches what is on screen before
                // AsyncFtp starts with code "T".
                salvarDados();
                metodosUtils.escondeTeclado(v);

                Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.move);
                btnTestar.startAnimation(animation);

                AsyncFtp asyncFtp = new AsyncFtp(v.getContext(), "T");
                // The thread pool executor lets this task run beside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                asyncFtp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Attached after carregaDados has set the switch, so loading the stored status neither
        // saves nor touches the alarm; a user toggle saves the form with the new state and then
        // starts or stops the alarm.
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                salvarDados();

                if (isChecked) {
                    metodosUtils.startAlarm(true);
                    Toast.makeText(buttonView.getContext(), "Camera FTP enabled!", Toast.LENGTH_SHORT).show();
                } else {
                    metodosUtils.startAlarm(false);
                    Toast.makeText(buttonView.getContext(), "Camera FTP disabled!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void carregaCampos(View view) {

        mySwitch = view.findViewById(R.id.swt_status);
        edtEndFtp = view.findViewById(R.id.edt_endftp);
        edtPorFtp = view.findViewById(R.id.edt_porftp);
        edtDirFtp = view.findViewById(R.id.edt_dirftp);
        edtUsuFtp = view.findViewById(R.id.edt_usuftp);
        edtSenFtp = view.findViewById(R.id.edt_senftp);
        edtNomDsp = view.findViewById(R.id.edt_nomdsp);
        edtDiaLix = view.findViewById(R.id.edt_dialix);
        spnTipUpl = view.findViewById(R.id.spn_tipupl);
        spnExcFot = view.findViewById(R.id.spn_excfot);
        spnTipArq = view.findViewById(R.id.spn_tiparq);
        spnMosNot = view.findViewById(R.id.spn_mosnot);
        btnConfirmar = view.findViewById(R.id.btn_confirmar);
        btnTestar = view.findViewById(R.id.btn_testar);

        LinearLayout lnlEndFtp = view.findViewById(R.id.lnl_endftp);
        LinearLayout lnlPorFtp = view.findViewById(R.id.lnl_porftp);
        LinearLayout lnlUsuFtp = view.findViewById(R.id.lnl_usuario);
        LinearLayout lnlSenFtp = view.findViewById(R.id.lnl_senha);
        LinearLayout lnlDiaLix = view.findViewById(R.id.lnl_diaslixeira);
        LinearLayout lnlTipUpl = view.findViewById(R.id.lnl_tipoupload);
        LinearLayout lnlExcFot = view.findViewById(R.id.lnl_excluir);
        LinearLayout lnlTipArq = view.findViewById(R.id.lnl_tipoarquivo);
        LinearLayout lnlMosNot = view.findViewById(R.id.lnl_notificacao);

        // For "RES" the switch is locked and every row listed here is hidden, while fields with no
        // row here, such as edtDirFtp and edtNomDsp, stay visible; any other value shows all rows.
        if (ActInicio.usuario.equals("RES")) {
            mySwitch.setClickable(false);
            lnlEndFtp.setVisibility(View.GONE);
            lnlPorFtp.setVisibility(View.GONE);
            lnlUsuFtp.setVisibility(View.GONE);
            lnlSenFtp.setVisibility(View.GONE);
            lnlDiaLix.setVisibility(View.GONE);
            lnlTipUpl.setVisibility(View.GONE);
            lnlExcFot.setVisibility(View.GONE);
            lnlTipArq.setVisibility(View.GONE);
            lnlMosNot.setVisibility(View.GONE);
        } else {
            mySwitch.setClickable(true);
            lnlEndFtp.setVisibility(View.VISIBLE);
            lnlPorFtp.setVisibility(View.VISIBLE);
            lnlUsuFtp.setVisibility(View.VISIBLE);
            lnlSenFtp.setVisibility(View.VISIBLE);
            lnlDiaLix.setVisibility(View.VISIBLE);
            lnlTipUpl.setVisibility(View.VISIBLE);
            lnlExcFot.setVisibility(View.VISIBLE);
            lnlTipArq.setVisibility(View.VISIBLE);
            lnlMosNot.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The order of entries fixes the positions that carregaDados selects and salvarDados reads, so
     * adding or moving an entry must change both.
     */
    private void dadosSpiners(View view) {

        adpTipUpl = MetodosUtils.createArrayAdapter(view.getContext(), spnTipUpl);
        adpTipUpl.add("WiFi");
        adpTipUpl.add("WiFi and Data");

        adpExcFot = MetodosUtils.createArrayAdapter(view.getContext(), spnExcFot);
        adpExcFot.add("No Delete");
        adpExcFot.add("Delete");

        adpTipArq = MetodosUtils.createArrayAdapter(view.getContext(), spnTipArq);
        adpTipArq.add("Only Photos");
        adpTipArq.add("Only Videos");
        adpTipArq.add("Both");

        adpMosNot = MetodosUtils.createArrayAdapter(view.getContext(), spnMosNot);
        adpMosNot.add("Yes");
        adpMosNot.add("No");

    }

    private void carregaDados() {

        Configuracao configuracao = new Configuracao();

        new RepConfiguracao().consultar(configuracao);

        edtEndFtp.setText(configuracao.getEndftp());
        edtPorFtp.setText(configuracao.getPorftp());
        edtDirFtp.setText(configuracao.getDirftp());
        edtUsuFtp.setText(configuracao.getUsuftp());
        edtSenFtp.setText(configuracao.getSenftp());
        edtNomDsp.setText(configuracao.getNomdsp());
        edtDiaLix.setText(configuracao.getDialix());

        // Stored codes map to spinner positions, the reverse of salvarDados: Tipupl "A" is 1 and
        // anything else 0; Excfot "S" is 1; Tiparq "F" is 0, "V" is 1 and any other 2; Mosnot "S"
        // is 0.
        if (configuracao.getTipupl().equals("A")) {
            spnTipUpl.setSelection(1);
        } else {
            spnTipUpl.setSelection(0);
        }

        if (configuracao.getExcfot().equals("S")) {
            spnExcFot.setSelection(1);
        } else {
            spnExcFot.setSelection(0);
        }

        if (configuracao.getTiparq().equals("F")) {
            spnTipArq.setSelection(0);
        } else if (configuracao.getTiparq().equals("V")) {
            spnTipArq.setSelection(1);
        } else {
            // Any stored code other than "F" or "V" lands here, so saving the form afterwards
            // writes it back as "A".
            spnTipArq.setSelection(2);
        }

        if (configuracao.getMosnot().equals("S")) {
            spnMosNot.setSelection(0);
        } else {
            spnMosNot.setSelection(1);
        }

        if (configuracao.getStatus().equals("A")) {
            mySwitch.setChecked(true);
        } else {
            mySwitch.setChecked(false);
        }

    }

    /**
     * Builds a new Configuracao from the form and stores it with RepConfiguracao.alterar; every
     * text field is trimmed and then loses all spaces, so " my host " becomes "myhost".
     */
    private void salvarDados() {
        Configuracao configuracao = new Configuracao();
        String trace = " ";

        configuracao.setEndftp(edtEndFtp.getText().toString().trim().replace(trace, ""));
        configuracao.setPorftp(edtPorFtp.getText().toString().trim().replace(trace, ""));
        configuracao.setDirftp(edtDirFtp.getText().toString().trim().replace(trace, ""));
        configuracao.setUsuftp(edtUsuFtp.getText().toString().trim().replace(trace, ""));
        configuracao.setSenftp(edtSenFtp.getText().toString().trim().replace(trace, ""));
        // Only this value is also upper-cased after its spaces are removed.
        configuracao.setNomdsp(edtNomDsp.getText().toString().trim().replace(trace, "").toUpperCase());
        configuracao.setDialix(edtDiaLix.getText().toString().trim().replace(trace, ""));

        if (spnTipUpl.getSelectedItemPosition() == 1) {
            configuracao.setTipupl("A");
        } else {
            configuracao.setTipupl("W");
        }

        if (spnExcFot.getSelectedItemPosition() == 1) {
            configuracao.setExcfot("S");
        } else {
            configuracao.setExcfot("N");
        }

        if (spnTipArq.getSelectedItemPosition() == 0) {
            configuracao.setTiparq("F");
        } else if (spnTipArq.getSelectedItemPosition() == 1) {
            configuracao.setTiparq("V");
        } else {
            configuracao.setTiparq("A");
        }

        if (spnMosNot.getSelectedItemPosition() == 0) {
            configuracao.setMosnot("S");
        } else {
            configuracao.setMosnot("N");
        }

        // Stored status is "A" when the switch is on and "D" when it is off; iniciaTimer and
        // carregaDados treat only "A" as on.
        if (mySwitch.isChecked()) {
            configuracao.setStatus("A");
        } else {
            configuracao.setStatus("D");
        }

        new RepConfiguracao().alterar(configuracao);

    }

}
