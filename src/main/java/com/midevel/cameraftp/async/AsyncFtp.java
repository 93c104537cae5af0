/*
 * Checks the configured FTP server from a background thread by opening a connection through
 * ConexaoFTP, then closes it on the UI thread. The string tipOpe picks what follows. "T" reports
 * the result in a toast, and any other value calls MetodosUtils.executaPendencias, but only when
 * the connection succeeded.
 */
package com.midevel.cameraftp.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.midevel.cameraftp.utils.ConexaoFTP;
import com.midevel.cameraftp.utils.MetodosUtils;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

public class AsyncFtp extends AsyncTask<Integer, Void, FTPClient> {

    private Context context	= null;
    private String tipOpe	= null;

    public AsyncFtp(Context context, String tipOpe) {
        this.context = context;
        this.tipOpe = tipOpe;
    }

    protected FTPClient doInBackground(Integer... params) {
        return new ConexaoFTP().connectftp(this.context);
    }

    protected void onPostExecute(FTPClient ftpCli) {
        // The client is only used to probe reachability, so it is disconnected right away whatever
        // tipOpe is.
        if (ftpCli.isConnected()) {
            try {
                ftpCli.disconnect();
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Error disconnecting: " + e.getMessage());
            }

            if (this.tipOpe.equals("T")) {
                Toast.makeText(this.context, "Connection successful!", Toast.LENGTH_SHORT).show();
            } else {
                MetodosUtils metodosUtils = new MetodosUtils(this.context);

                metodosUtils.executaPendencias();
            }
        } else if (this.tipOpe.equals("T")) {

            Toast.makeText(this.context, "Problems connecting to FTP. Please check the connection settings and your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
