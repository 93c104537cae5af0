package com.midevel.cameraftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.midevel.cameraftp.database.Database;
import com.midevel.cameraftp.dominio.RepPendencia;
import com.midevel.cameraftp.entidades.Pendencia;
import com.midevel.cameraftp.receiver.AlarmReceiver;
import com.midevel.cameraftp.utils.MetodosUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs that reach the FTP server: a real one, Apache FtpServer, on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();
    private FtpServer servidor;
    private int porta;
    private final MetodosUtils metodos = new MetodosUtils(Apoio.app());

    @Before
    public void iniciarServidor() throws Exception {
        // The clear-text encryptor makes the server compare the saved password exactly as the
        // client sends it.
        UserManager usuarios = new PropertiesUserManagerFactory() {{
            setPasswordEncryptor(new ClearTextPasswordEncryptor());
        }}.createUserManager();
        BaseUser usuario = new BaseUser();
        usuario.setName("camera");
        usuario.setPassword("segredo");
        usuario.setHomeDirectory(pasta.getRoot().getAbsolutePath());
        // WritePermission lets uploads create folders and files under the home folder.
        usuario.setAuthorities(Collections.singletonList(new WritePermission()));
        usuarios.save(usuario);

        ListenerFactory ouvinte = new ListenerFactory();
        ouvinte.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, and the real one is read back once the server
        // has started.
        ouvinte.setPort(0);
        FtpServerFactory fabrica = new FtpServerFactory();
        fabrica.setUserManager(usuarios);
        fabrica.addListener("default", ouvinte.createListener());
        servidor = fabrica.createServer();
        servidor.start();
        porta = ((DefaultFtpServer) servidor).getListener("default").getPort();
    }

    @After
    public void pararServidor() {
        // The server stops after each test, so the next @Before starts a fresh one on a new port.
        servidor.stop();
    }

    private void configurarServidor(String senha) {
        Apoio.configurar(c -> {
            c.setEndftp("127.0.0.1");
            c.setPorftp(String.valueOf(porta));
            c.setUsuftp("camera");
            c.setSenftp(senha);
            // Upload type "A" is not "W", so connectftp skips the WiFi check.
            c.setTipupl("A");
        });
    }

    private String testar(View tela) {
        // The toast is reset first, so the wait below sees the toast from this click and not an
        // older one.
        ShadowToast.reset();
        tela.findViewById(R.id.btn_testar).performClick();
        // The check finishes off the main thread, so the test keeps polling until some toast
        // appears.
        Apoio.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void botaoTestarConectaComOFormulario() {
        ActInicio act = Apoio.iniciar();
        View tela = Apoio.abrir(act, R.id.nav_config, "C");
        ((EditText) tela.findViewById(R.id.edt_endftp)).setText("127.0.0.1");
        ((EditText) tela.findViewById(R.id.edt_porftp)).setText(String.valueOf(porta));
        ((EditText) tela.findViewById(R.id.edt_usuftp)).setText("camera");
        ((EditText) tela.findViewById(R.id.edt_senftp)).setText("segredo");
        ((Spinner) tela.findViewById(R.id.spn_tipupl)).setSelection(1);
        // Spinner position 1 in the upload-type field is set before this test, and with it the
        // connection to the local server succeeds.
        assertEquals("Connection successful!", testar(tela));

        ((EditText) tela.findViewById(R.id.edt_senftp)).setText("errada");
        // A wrong password fails at login and gives the same message as a network error.
        assertEquals("Problems connecting to FTP. Please check the connection settings and your internet connection.", testar(tela));
    }

    @Test
    public void soWifiConectaApenasPeloWifi() {
        configurarServidor("segredo");
        // Replaces the "A" that configurarServidor stored, so the WiFi rule applies.
        Apoio.configurar(c -> c.setTipupl("W"));
        ActInicio act = Apoio.iniciar();
        View tela = Apoio.abrir(act, R.id.nav_config, "C");
        ConnectivityManager conexoes = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With only a connected mobile network active, connectftp returns before it opens any
        // socket.
        shadowOf(conexoes).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Problems connecting to FTP. Please check the connection settings and your internet connection.", testar(tela));

        shadowOf(conexoes).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Connection successful!", testar(tela));
    }

    @Test
    public void alarmeEnviaAsPendenciasParaAPastaDoServidor() throws Exception {
        configurarServidor("segredo");
        Apoio.configurar(c -> {
            c.setDirftp("fotos/celular");
            // The remote file name joins the device name, an underscore and the file name,
            // CAM1_IMG_1.jpg, inside the nested folder.
            c.setNomdsp("CAM1");
            c.setExcfot("S");
        });
        File foto = new File(Environment.getExternalStorageDirectory(), "IMG_1.jpg");
        byte[] conteudo = "imagem de teste".getBytes();
        Files.write(foto.toPath(), conteudo);
        // The record is inserted before start-up so that the first alarm broadcast finds it.
        metodos.inserirPendencia("IMG_1.jpg", foto.getAbsolutePath(), "1KB", "P");
        Apoio.iniciar();

        // The scheduled PendingIntent is fired directly instead of waiting the full minute.
        Apoio.alarme().operation.send();
        // The test waits until the record reaches status "E", which the finished upload sets.
        Apoio.esperar(() -> metodos.qtdPendencia("E") == 1);

        assertArrayEquals(conteudo, Files.readAllBytes(new File(pasta.getRoot(), "fotos/celular/CAM1_IMG_1.jpg").toPath()));
        // With "S" stored for deleting photos, the local photo is gone after the upload.
        assertFalse(foto.exists());
        NotificationManager notificacoes = (NotificationManager) Apoio.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 carries the result text of the upload.
        assertEquals("File uploaded successfully!", shadowOf(notificacoes).getNotification(1).extras.getString(NotificationCompat.EXTRA_TEXT));
    }

    @Test
    public void envioQueFalhaVoltaAPendenteELixeiraAntigaEExcluida() {
        configurarServidor("segredo");
        // The path points at a file that doesn't exist, so this record's upload fails.
        metodos.inserirPendencia("IMG_1.jpg", new File(Environment.getExternalStorageDirectory(), "sumiu.jpg").getAbsolutePath(), "1KB", "P");
        Pendencia antiga = new Pendencia();
        antiga.setDesImg("IMG_2.jpg");
        // The update date lies far back, so the default one-day trash limit turns this row into
        // "D".
        antiga.setDatAtu("01/01/2020 10:00:00");
        antiga.setStaImg("L");
        new RepPendencia(new Database(Apoio.app()).getWritableDatabase()).inserir(antiga);
        metodos.inserirPendencia("IMG_3.jpg", "/sdcard/IMG_3.jpg", "1KB", "P");
        Pendencia recente = new Pendencia();
        // Code 3 is IMG_3.jpg, inserted third; setting it to "L" today makes it recent trash,
        // which the purge keeps.
        recente.setCodImg(3);
        metodos.alterarPendencia(recente, "L");

        // The receiver's broadcast is sent directly, with no alarm needed.
        Apoio.app().sendBroadcast(new Intent(Apoio.app(), AlarmReceiver.class));
        NotificationManager notificacoes = (NotificationManager) Apoio.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Apoio.esperar(() -> shadowOf(notificacoes).getNotification(1) != null
                && "File upload error!".equals(shadowOf(notificacoes).getNotification(1).extras.getString(NotificationCompat.EXTRA_TEXT)));

        // The failed record is back in "P", the old trash is "D" and the recent trash is still
        // "L".
        assertEquals(1, metodos.qtdPendencia("P"));
        assertEquals(1, metodos.qtdPendencia("D"));
        assertEquals(1, metodos.qtdPendencia("L"));
    }
}
