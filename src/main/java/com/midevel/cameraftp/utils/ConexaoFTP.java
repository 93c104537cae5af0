/*
 * Opens an FTP session from the stored settings: it reads the configuration, gives up at once when
 * uploads are limited to WiFi and none is active, and otherwise connects to the stored host and
 * port and logs in. A refused reply, a failed login, the WiFi refusal and any exception inside the
 * connect attempt all return a client that is not connected. A caller can therefore tell success
 * only by isConnected(), not by a thrown exception.
 */
package com.midevel.cameraftp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.entidades.Configuracao;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class ConexaoFTP {

    /**
     * Connects and logs in with the stored settings. Whatever goes wrong, the client comes back
     * not connected, never null; with the "W" upload type it connects only over WiFi.
     */
    public FTPClient connectftp(Context context) {
        Configuracao configuracao = new Configuracao();
        new RepConfiguracao().consultar(configuracao);
        FTPClient ftpCli = new FTPClient();

        // This check runs before any socket is opened, so with type "W" and a mobile network
        // active the client comes back without ever having connected.
        if (configuracao.getTipupl().equals("W") && !wifiConectado(context)) {
            Log.i(getClass().getSimpleName(), "Upload only over WiFi: no WiFi connection.");
            return ftpCli;
        }

        try {
            // The port is stored as text, so a non-numeric value makes parseInt throw
            // NumberFormatException, which the catch below handles like a network error.
            ftpCli.connect(configuracao.getEndftp(), Integer.parseInt(configuracao.getPorftp()));

            // The greeting reply is checked first, and the short-circuit || skips login when the
            // greeting is negative.
            if (!FTPReply.isPositiveCompletion(ftpCli.getReplyCode())
                    || !ftpCli.login(configuracao.getUsuftp(), configuracao.getSenftp())) {
                Log.e(getClass().getSimpleName(), "FTP refused: " + ftpCli.getReplyString());
                ftpCli.disconnect();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error connecting: " + e.getMessage());

            try {
                // The exception may come before the socket opens, so disconnect is called only on
                // a live connection.
                if (ftpCli.isConnected()) {
                    ftpCli.disconnect();
                }
            } catch (IOException ex) {
                Log.e(getClass().getSimpleName(), "Error disconnecting: " + ex.getMessage());
            }
        }

        return ftpCli;
    }

    private boolean wifiConectado(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = conMan.getActiveNetworkInfo();

        // The active network is null when nothing is active, and a connected mobile network still
        // returns false.
        return rede != null && rede.isConnected() && rede.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
