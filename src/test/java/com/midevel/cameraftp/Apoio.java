package com.midevel.cameraftp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.entidades.Configuracao;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/** Starts and drives the app as Android and its user would, for the tests and the start. */
public class Apoio {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Answers the permission request on screen, as the user would, for all that it asks. */
    public static void responder(ActInicio act, int resultado) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(act).getLastRequestedPermission();
        if (resultado == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        }
        int[] resultados = new int[pedido.requestedPermissions.length];
        Arrays.fill(resultados, resultado);
        act.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, resultados);
    }

    /** Launches ActInicio, grants storage access when asked and waits for the Pending list. */
    public static ActInicio iniciar() {
        ActInicio act = Robolectric.buildActivity(ActInicio.class).setup().get();
        if (shadowOf(act).getLastRequestedPermission() != null) {
            responder(act, PackageManager.PERMISSION_GRANTED);
        }
        tela(act, "P");
        return act;
    }

    /** Chooses a drawer item as the user does and waits for its screen. */
    public static View abrir(ActInicio act, int item, String codigo) {
        NavigationView nav = act.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return tela(act, codigo);
    }

    /** Waits until the screen with the code is shown and, for a list, loaded. */
    public static View tela(final ActInicio act, final String codigo) {
        esperar(() -> {
            Fragment frag = act.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            if (frag == null || frag.getView() == null || !codigo.equals(frag.getArguments().getString(ActInicio.KEY))) {
                return false;
            }
            RecyclerView lista = frag.getView().findViewById(R.id.recycler);
            return lista == null || lista.getAdapter() != null;
        });
        return act.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The list row at the position, scrolled into view. */
    public static View linha(RecyclerView lista, int posicao) {
        lista.scrollToPosition(posicao);
        esperar(() -> lista.findViewHolderForAdapterPosition(posicao) != null);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    /** Changes the stored settings. */
    public static void configurar(Consumer<Configuracao> mudanca) {
        Configuracao configuracao = new Configuracao();
        new RepConfiguracao().consultar(configuracao);
        mudanca.accept(configuracao);
        new RepConfiguracao().alterar(configuracao);
    }

    public static ShadowAlarmManager.ScheduledAlarm alarme() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }
}
