/*
 * Checks the list screens built from the file records that MetodosUtils writes. The helper below
 * saves a real JPEG to external storage, inserts it as pending and then sets its status, so each
 * test writes its records before starting the activity. The tests cover the paging of the pending
 * list, the status wording on the logs screen, and the row actions that move files between
 * pending, trash, sent and deleted. Messages are read back through Robolectric's toast and dialog
 * shadows.
 */
package com.midevel.cameraftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midevel.cameraftp.entidades.Pendencia;
import com.midevel.cameraftp.utils.MetodosUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaTest {

    /**
     * Built on the application context, so the records it writes are the ones the activity reads
     * later.
     */
    private final MetodosUtils metodos = new MetodosUtils(Apoio.app());

    /** A real picture in external storage, recorded with the status given. */
    private File registrar(String nome, String status) throws IOException {
        File foto = new File(Environment.getExternalStorageDirectory(), nome);
        // A 40×30 image saved as JPEG gives the file real content on disk, which the sent-screen
        // test relies on when it deletes the file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        metodos.inserirPendencia(nome, foto.getAbsolutePath(), "1KB", "P");
        Pendencia pendencia = new Pendencia();
        // The record to change is picked by the count under "T", the key whose screen lists every
        // file. This lands on the record just inserted when codes follow insertion order from one.
        pendencia.setCodImg(metodos.qtdPendencia("T"));
        metodos.alterarPendencia(pendencia, status);
        return foto;
    }

    private static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls to the last row bound so far, then returns the row count, so a page loaded by
     * reaching the end is included.
     */
    private static int rolarAteOFim(RecyclerView lista) {
        Apoio.linha(lista, lista.getAdapter().getItemCount() - 1);
        Apoio.esperar(() -> true);
        return lista.getAdapter().getItemCount();
    }

    @Test
    public void listaMostraQuinzeEMaisCincoACadaFimDaRolagem() {
        // 22 records: 15 show at first, one scroll adds 5 (20), the next adds the last 2 (22), and
        // a further scroll adds none.
        for (int i = 1; i <= 22; i++) {
            metodos.inserirPendencia("IMG_" + i + ".jpg", "/sdcard/DCIM/IMG_" + i + ".jpg", i + "KB", "P");
        }
        ActInicio act = Apoio.iniciar();
        RecyclerView lista = act.findViewById(R.id.recycler);

        assertEquals(15, lista.getAdapter().getItemCount());
        assertEquals("Total of 22 files", texto(act.findViewById(R.id.frame_layout), R.id.txt_infrod));
        // Newest first: IMG_22 at row 0, IMG_3 at row 19 and IMG_1 at row 21.
        assertEquals("IMG_22.jpg", texto(Apoio.linha(lista, 0), R.id.tv_descricao));
        int[] anunciadas = {0};
        // Counts the rows announced as inserted; the final check expects 5 + 2 = 7, so the pages
        // arrive as range insertions.
        lista.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int inicio, int quantas) {
                anunciadas[0] += quantas;
            }
        });
        assertEquals(20, rolarAteOFim(lista));
        assertEquals("IMG_3.jpg", texto(Apoio.linha(lista, 19), R.id.tv_descricao));
        assertEquals(22, rolarAteOFim(lista));
        assertEquals(22, rolarAteOFim(lista));
        assertEquals("IMG_1.jpg", texto(Apoio.linha(lista, 21), R.id.tv_descricao));
        assertEquals(22 - 15, anunciadas[0]);
    }

    @Test
    public void logsDizemOStatusDeCadaArquivo() throws IOException {
        // One record per status, inserted in this order.
        String[] status = {"P", "E", "L", "A", "D"};
        for (String sta : status) {
            registrar("IMG_" + sta + ".jpg", sta);
        }
        ActInicio act = Apoio.iniciar();
        View tela = Apoio.abrir(act, R.id.nav_logs, "T");
        RecyclerView lista = tela.findViewById(R.id.recycler);
        assertEquals("Total of 5 files", texto(tela, R.id.txt_infrod));

        // Newest first, so row i holds status[4 - i]: D is "Excluded in", A "Sending", L "Trash
        // in", E "Sent in", P "Pending".
        String[] palavras = {"Excluded in ", "Sending", "Trash in ", "Sent in ", "Pending"};
        for (int i = 0; i < palavras.length; i++) {
            View linha = Apoio.linha(lista, i);
            assertEquals("IMG_" + status[4 - i] + ".jpg", texto(linha, R.id.tv_descricao));
            assertTrue(texto(linha, R.id.tv_observacao), texto(linha, R.id.tv_observacao).startsWith(palavras[i]));
            // The date is two digits, two digits and four digits, followed by a space.
            assertTrue(texto(linha, R.id.tv_datahora).matches("\\d\\d/\\d\\d/\\d{4} .*"));
            assertEquals("1KB", texto(linha, R.id.tv_tamanho));
        }
    }

    @Test
    public void acoesMovemEntrePendentesLixeiraEExcluidos() throws IOException {
        // Only C is pending. The delete icon on the pending screen moves it to the trash and
        // leaves the pending list empty.
        registrar("A.jpg", "L");
        registrar("B.jpg", "L");
        registrar("C.jpg", "P");
        ActInicio act = Apoio.iniciar();
        RecyclerView lista = act.findViewById(R.id.recycler);

        Apoio.linha(lista, 0).findViewById(R.id.img_delete).performClick();
        assertEquals("File moved to trash!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lista.getAdapter().getItemCount());
        assertEquals("There are no pending files", texto(act.findViewById(R.id.frame_layout), R.id.txt_infrod));

        View tela = Apoio.abrir(act, R.id.nav_lixeira, "L");
        lista = tela.findViewById(R.id.recycler);
        // The trash now holds 3 files, with C, the newest, on top.
        assertEquals("Total of 3 files", texto(tela, R.id.txt_infrod));
        View linha = Apoio.linha(lista, 0);
        assertEquals("C.jpg", texto(linha, R.id.tv_descricao));
        // Non-zero widths show that the row has been laid out with both its name and its size
        // visible.
        assertTrue(linha.findViewById(R.id.tv_descricao).getWidth() > 0 && linha.findViewById(R.id.tv_tamanho).getWidth() > 0);
        // Resend takes C back to pending. Delete in the trash then marks a file "D", leaving one
        // record each as P, L and D.
        linha.findViewById(R.id.img_reenviar).performClick();
        assertEquals("File moved to pendency list!", ShadowToast.getTextOfLatestToast());
        assertEquals("Total of 2 files", texto(tela, R.id.txt_infrod));

        Apoio.linha(lista, 0).findViewById(R.id.img_delete).performClick();
        assertEquals("File permanently deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals("Total of 1 file", texto(tela, R.id.txt_infrod));
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals(1, metodos.qtdPendencia("P"));
        assertEquals(1, metodos.qtdPendencia("L"));
        assertEquals(1, metodos.qtdPendencia("D"));
    }

    @Test
    public void enviadosReenviamOuExcluemArquivoQueSumiuEMostramOArquivo() throws IOException {
        File sumiu = registrar("A.jpg", "E");
        File foto = registrar("B.jpg", "E");
        ActInicio act = Apoio.iniciar();
        View tela = Apoio.abrir(act, R.id.nav_enviados, "E");
        RecyclerView lista = tela.findViewById(R.id.recycler);

        View linha = Apoio.linha(lista, 0);
        // On the sent screen the delete icon is hidden, so a sent row offers resend but not
        // deletion.
        assertEquals(View.GONE, linha.findViewById(R.id.img_delete).getVisibility());
        linha.findViewById(R.id.img_expand).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Tapping the name opens a dialog whose message is the file's absolute path.
        linha.findViewById(R.id.tv_descricao).performClick();
        assertEquals(foto.getAbsolutePath(), texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        linha.findViewById(R.id.img_reenviar).performClick();
        assertEquals("File moved to pendency list!", ShadowToast.getTextOfLatestToast());

        // Once the file is gone from disk, resending it fails with a toast. Its record turns "D"
        // and the sent list empties, so B ends pending and A deleted.
        assertTrue(sumiu.delete());
        Apoio.linha(lista, 0).findViewById(R.id.img_reenviar).performClick();
        assertEquals("File does not exist or has been removed!", ShadowToast.getTextOfLatestToast());
        assertEquals("There are no uploaded files", texto(tela, R.id.txt_infrod));
        assertEquals(1, metodos.qtdPendencia("P"));
        assertEquals(1, metodos.qtdPendencia("D"));
    }
}
