/*
 * Drives the start activity under Robolectric to check its start-up sequence and its navigation.
 * The first test follows the permission chain. Storage is asked for first. Only after a grant does
 * the activity ask for the camera, schedule an alarm aimed at AlarmReceiver and write a config
 * file to external storage. The second test shows that a denial, or a saved status of "D", leaves
 * no alarm. The third walks the navigation drawer between screens and checks that Back returns to
 * the pending screen before it finishes the activity.
 */
package com.midevel.cameraftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.midevel.cameraftp.receiver.AlarmReceiver;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void iniciaPedindoAcessosEAgendaOEnvio() throws Exception {
        // setup() runs the activity through create, start and resume, so the request made at
        // start-up is already recorded by the shadow.
        ActInicio act = Robolectric.buildActivity(ActInicio.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);
        // No alarm exists before the storage request is answered, so scheduling waits on that
        // answer.
        assertNull(Apoio.alarme());

        Apoio.responder(act, PackageManager.PERMISSION_GRANTED);

        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(Apoio.alarme().operation).getSavedIntent().getComponent().getClassName());
        // The config file sits at the root of external storage; the assertion below prints its
        // whole content as the failure message.
        String config = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "cameraftp.txt").toPath()));
        assertTrue(config, config.contains("endftp=ftp.example.com") && config.contains("status=A"));
        // A second activity, built once the config exists, also ends on the camera request.
        ActInicio outra = Robolectric.buildActivity(ActInicio.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(outra).getLastRequestedPermission().requestedPermissions);

        // The "P" screen is what shows first; its title and subtitle come from string resources,
        // while the empty-list text is checked literally.
        View tela = Apoio.tela(act, "P");
        Toolbar toolbar = act.findViewById(R.id.toolbar_inicio);
        assertEquals(act.getString(R.string.str_pendencias), toolbar.getTitle().toString());
        assertEquals(act.getString(R.string.str_obspen), toolbar.getSubtitle().toString());
        assertEquals("There are no pending files", ((TextView) tela.findViewById(R.id.txt_infrod)).getText().toString());
    }

    @Test
    public void acessoNegadoOuStatusDesligadoNaoAgendam() {
        ActInicio act = Robolectric.buildActivity(ActInicio.class).setup().get();
        Apoio.responder(act, PackageManager.PERMISSION_DENIED);
        // A denial shows the permission message as a toast and schedules nothing.
        assertEquals(act.getString(R.string.str_msgpermissao), ShadowToast.getTextOfLatestToast());
        assertNull(Apoio.alarme());

        // With the saved status switched from "A" to "D", even a granted request leaves no alarm,
        // so scheduling depends on the status as well as on access.
        Apoio.configurar(c -> c.setStatus("D"));
        Apoio.responder(Robolectric.buildActivity(ActInicio.class).setup().get(), PackageManager.PERMISSION_GRANTED);
        assertNull(Apoio.alarme());
    }

    @Test
    public void gavetaTrocaAsTelasEVoltarRetornaAPendentes() {
        ActInicio act = Apoio.iniciar();
        Toolbar toolbar = act.findViewById(R.id.toolbar_inicio);
        DrawerLayout gaveta = act.findViewById(R.id.drawer_layout);

        View enviados = Apoio.abrir(act, R.id.nav_enviados, "E");
        assertEquals(act.getString(R.string.str_enviados), toolbar.getTitle().toString());
        assertEquals(act.getString(R.string.str_obsenv), toolbar.getSubtitle().toString());
        assertEquals("There are no uploaded files", ((TextView) enviados.findViewById(R.id.txt_infrod)).getText().toString());

        // The drawer is opened without animation. Choosing the screen already shown then returns
        // the same view object rather than a new one.
        gaveta.openDrawer(GravityCompat.START, false);
        assertSame(enviados, Apoio.abrir(act, R.id.nav_enviados, "E"));
        // Robolectric draws no frames: computeScroll is the step of the closing slide that each frame runs.
        Apoio.esperar(() -> {
            gaveta.computeScroll();
            return !gaveta.isDrawerOpen(GravityCompat.START);
        });

        Apoio.abrir(act, R.id.nav_config, "C");
        assertEquals(act.getString(R.string.str_config), toolbar.getTitle().toString());

        // From another screen Back returns to the pending screen without finishing; a second Back,
        // on the pending screen, finishes the activity.
        act.onBackPressed();
        Apoio.tela(act, "P");
        assertEquals(act.getString(R.string.str_pendencias), toolbar.getTitle().toString());
        assertTrue(!act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());

        ActInicio outra = Apoio.iniciar();
        // The exit item of the drawer menu finishes the activity even while the trash screen is
        // shown.
        Apoio.abrir(outra, R.id.nav_lixeira, "L");
        ((NavigationView) outra.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(outra.isFinishing());
    }
}
