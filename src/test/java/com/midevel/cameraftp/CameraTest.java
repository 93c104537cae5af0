/*
 * Robolectric tests of how a captured photo or video becomes a pending record. A fake media
 * provider gives each written file a content URI, the camera's broadcast goes to each receiver the
 * manifest matches, and the records are then read back through RepPendencia. The tests also cover
 * the file-type setting and a repository that reuses the connection it was given across calls.
 */
package com.midevel.cameraftp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.midevel.cameraftp.database.Database;
import com.midevel.cameraftp.dominio.RepPendencia;
import com.midevel.cameraftp.entidades.Pendencia;
import com.midevel.cameraftp.stubs.ProvedorMidia;
import com.midevel.cameraftp.utils.MetodosUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * The provider is registered under the "media" authority, so the URIs that adicionar returns
     * resolve through it, type included.
     */
    private final ProvedorMidia midia = Robolectric.setupContentProvider(ProvedorMidia.class, "media");

    /** The camera saves a file and announces its media item, as Android's camera does. */
    private void capturar(String nome, int tamanho, boolean video) throws IOException {
        File arquivo = new File(Environment.getExternalStorageDirectory(), nome);
        // The file holds only zero bytes, and its length is all the receiver sees of it.
        Files.write(arquivo.toPath(), new byte[tamanho]);
        Intent intent = new Intent(video ? Camera.ACTION_NEW_VIDEO : Camera.ACTION_NEW_PICTURE, midia.adicionar(arquivo, video));
        // Android routes it by the manifest's filters, with the item's type from the provider; Robolectric's
        // own delivery leaves the filters' types out, so the broadcast goes to each receiver they resolve.
        intent.setDataAndType(intent.getData(), intent.resolveType(Apoio.app().getContentResolver()));
        for (ResolveInfo receptor : Apoio.app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Apoio.app().sendBroadcast(new Intent(intent).setClassName(Apoio.app(), receptor.activityInfo.name));
        }
        // The main looper is drained so that the receivers' work is done before the test reads the
        // database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Pendencia> pendentes() {
        return new RepPendencia(new Database(Apoio.app()).getReadableDatabase()).consultar("P", "N", 0, 15);
    }

    @Test
    public void fotoTiradaViraPendencia() throws IOException {
        capturar("IMG_1.jpg", 5000, false);

        List<Pendencia> pendentes = pendentes();
        assertEquals(1, pendentes.size());
        assertEquals("IMG_1.jpg", pendentes.get(0).getDesImg());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "IMG_1.jpg").getAbsolutePath(), pendentes.get(0).getPatImg());
        // 5000 bytes is stored as "4KB": 5000/1024 is 4.88, rounded down.
        assertEquals("4KB", pendentes.get(0).getTamImg());
        // On insert, the capture time and the update time hold the same text.
        assertEquals(pendentes.get(0).getDatHor(), pendentes.get(0).getDatAtu());
    }

    @Test
    public void repositorioDeixaAbertaAConexaoQueRecebeu() {
        // Insert, update and count all run on one repository, so each step needs the database it
        // was given to still be open.
        RepPendencia repositorio = new RepPendencia(new Database(Apoio.app()).getWritableDatabase());
        Pendencia pendencia = new Pendencia();
        pendencia.setStaImg("P");
        repositorio.inserir(pendencia);
        // Code 1 is the id of the first row in the fresh database.
        pendencia.setCodImg(1);
        pendencia.setStaImg("L");
        repositorio.alterar(pendencia);
        assertEquals(1, repositorio.qtdePendencia("L"));
    }

    @Test
    public void tipoDeArquivoEscolheFotosOuVideos() throws IOException {
        Apoio.configurar(c -> c.setTiparq("F"));
        // With type "F", the video makes no record and only the photo is stored.
        capturar("VID_1.mp4", 2048, true);
        capturar("IMG_2.jpg", 2048, false);
        assertEquals(1, new MetodosUtils(Apoio.app()).qtdPendencia("P"));
        assertEquals("IMG_2.jpg", pendentes().get(0).getDesImg());

        Apoio.configurar(c -> c.setTiparq("V"));
        capturar("IMG_3.jpg", 2048, false);
        capturar("VID_2.mp4", 2048, true);
        assertEquals("VID_2.mp4", pendentes().get(0).getDesImg());
        // With "V", IMG_3.jpg is dropped, so the list holds IMG_2.jpg from the "F" step and
        // VID_2.mp4.
        assertEquals(2, pendentes().size());
    }
}
