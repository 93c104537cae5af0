/*
 * Drives the settings screen ("C") as a user would and checks both what it shows and what reaches
 * RepConfiguracao. The first test covers the default values, how saving normalises the input and
 * that reopening the screen reloads the stored values. The second checks that the status switch
 * stores "A" or "D" and schedules or cancels the upload alarm.
 */
package com.midevel.cameraftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.entidades.Configuracao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private static String campo(View tela, int id) {
        return ((EditText) tela.findViewById(id)).getText().toString();
    }

    private static Configuracao armazenada() {
        Configuracao configuracao = new Configuracao();
        new RepConfiguracao().consultar(configuracao);
        return configuracao;
    }

    @Test
    public void formularioMostraGuardaELeDeVoltaAsConfiguracoes() {
        ActInicio act = Apoio.iniciar();
        View tela = Apoio.abrir(act, R.id.nav_config, "C");
        // Defaults on a fresh install: the host, port 21, one day of trash, file type at spinner
        // position 2 and the status switch on.
        assertEquals("ftp.example.com", campo(tela, R.id.edt_endftp));
        assertEquals("21", campo(tela, R.id.edt_porftp));
        assertEquals("1", campo(tela, R.id.edt_dialix));
        assertEquals(2, ((Spinner) tela.findViewById(R.id.spn_tiparq)).getSelectedItemPosition());
        assertTrue(((Switch) tela.findViewById(R.id.swt_status)).isChecked());

        ((EditText) tela.findViewById(R.id.edt_endftp)).setText(" ftp.my host.example ");
        ((EditText) tela.findViewById(R.id.edt_nomdsp)).setText("cam 1");
        ((EditText) tela.findViewById(R.id.edt_usuftp)).setText("");
        ((Spinner) tela.findViewById(R.id.spn_tiparq)).setSelection(1);
        ((Spinner) tela.findViewById(R.id.spn_excfot)).setSelection(1);
        // Saving removes every space from the host, writes the device name in upper case without
        // spaces, and keeps an empty user empty.
        tela.findViewById(R.id.btn_confirmar).performClick();

        assertEquals("Data saved successfully!", ShadowToast.getTextOfLatestToast());
        Configuracao configuracao = armazenada();
        assertEquals("ftp.myhost.example", configuracao.getEndftp());
        assertEquals("CAM1", configuracao.getNomdsp());
        assertEquals("", configuracao.getUsuftp());
        assertEquals("", configuracao.getDirftp());
        // Spinner position 1 is stored as "V" for the file type and as "S" for deleting photos;
        // the untouched upload type stays "W".
        assertEquals("V", configuracao.getTiparq());
        assertEquals("S", configuracao.getExcfot());
        assertEquals("W", configuracao.getTipupl());
        assertEquals("A", configuracao.getStatus());

        // Leaving for the Pending screen and coming back rebuilds the form from storage, so these
        // checks read the saved values and not the old views.
        Apoio.abrir(act, R.id.nav_pendencia, "P");
        tela = Apoio.abrir(act, R.id.nav_config, "C");
        assertEquals("CAM1", campo(tela, R.id.edt_nomdsp));
        assertEquals("", campo(tela, R.id.edt_usuftp));
        assertEquals(1, ((Spinner) tela.findViewById(R.id.spn_tiparq)).getSelectedItemPosition());
    }

    @Test
    public void chaveDeStatusGuardaEAgendaOuCancelaOEnvio() {
        ActInicio act = Apoio.iniciar();
        View tela = Apoio.abrir(act, R.id.nav_config, "C");
        Switch status = tela.findViewById(R.id.swt_status);
        // The alarm is already set at start-up, because the stored status is active.
        assertNotNull(Apoio.alarme());

        status.performClick();
        assertEquals("Camera FTP disabled!", ShadowToast.getTextOfLatestToast());
        assertEquals("D", armazenada().getStatus());
        // Turning the switch off cancels the same PendingIntent that startAlarm scheduled, so no
        // alarm is left.
        assertNull(Apoio.alarme());

        status.performClick();
        assertEquals("Camera FTP enabled!", ShadowToast.getTextOfLatestToast());
        assertEquals("A", armazenada().getStatus());
        assertNotNull(Apoio.alarme());
    }
}
