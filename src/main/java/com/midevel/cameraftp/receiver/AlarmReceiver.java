/*
 * An alarm broadcast triggers one upload pass: it ensures the configuration exists, purges the
 * trash, and starts an FTP upload task only when pending items remain.
 */
package com.midevel.cameraftp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midevel.cameraftp.async.AsyncFtp;
import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.utils.MetodosUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(getClass().getName(), "Starting upload...");

        new RepConfiguracao().criarConfig(); // Cria a estrutura inicial se nao existir

        // Limpando a lixeira se necessario
        MetodosUtils metodosUtils = new MetodosUtils(context);
        // Cleanup runs before the pending count, so the count reflects the queue after the purge.
        metodosUtils.limparLixeira();

        if (metodosUtils.qtdPendencia("P")>0) {
            // Runs asynchronously; onReceive returns right away and does not wait for the
            // transfer.
            new AsyncFtp(context, "U").execute(); // Upload
        }
    }

}
