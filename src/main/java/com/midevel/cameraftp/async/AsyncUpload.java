/*
 * Uploads one local file to the FTP directory named in Configuracao, can show its progress in a
 * notification, and records the outcome on a Pendencia. doInBackground connects, walks or creates
 * the remote directory path, and builds the remote name with an optional device prefix. It deletes
 * an existing remote file whose size differs, then streams the file while a listener accumulates
 * transferred bytes in sizTra. onPostExecute reads the configuration again and marks the pending
 * item "E" and deletes the local file on success, or marks it "P" otherwise. The builder,
 * notManager and size fields are shared between the background thread, the listener and
 * onPostExecute.
 */
package com.midevel.cameraftp.async;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.midevel.cameraftp.R;
import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.entidades.Configuracao;
import com.midevel.cameraftp.entidades.Pendencia;
import com.midevel.cameraftp.utils.ConexaoFTP;
import com.midevel.cameraftp.utils.MetodosUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.apache.commons.net.io.CopyStreamListener;

public class AsyncUpload extends AsyncTask<Integer, Integer, Boolean> {

    private int codImg			= 0;
    private Context context		= null;
    private String desImg		= null;
    private String patImg		= null;
    private NotificationManager notManager	= null;
    private NotificationCompat.Builder builder	= null;
    private long sizLoc			= 0;
    private long sizTra			= 0;

    public AsyncUpload(Context context, int codImg, String desImg, String patImg) {
        this.context			= context;
        this.codImg				= codImg;
        this.desImg				= desImg;
        this.patImg				= patImg;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        Configuracao configuracao	= new Configuracao();
        RepConfiguracao repConf		= new RepConfiguracao();
        repConf.consultar(configuracao);
        // The leading separator makes the split below yield an empty first element, which the loop
        // skips, so "fotos/2" becomes "/fotos/2" and then "", "fotos", "2".
        String dirftp				= File.separator + configuracao.getDirftp();
        String nomdsp				= configuracao.getNomdsp();
        String mosNot				= configuracao.getMosnot();
        ConexaoFTP conexaoFTP		= new ConexaoFTP();
        FTPClient ftpCli			= conexaoFTP.connectftp(this.context);

        this.notManager	= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder 	= new NotificationCompat.Builder(this.context);
        this.sizTra 	= 0;
        this.sizLoc 	= 0;
        FileInputStream is = null;

        try {
            ftpCli.enterLocalPassiveMode();
            ftpCli.setFileType(FTP.BINARY_FILE_TYPE);
            ftpCli.setFileTransferMode(FTP.BINARY_FILE_TYPE);

            // treatment of directories
            try {
                boolean directoryExists = true;
                String[] directorys = dirftp.split("/");

                for (String dir: directorys) {
                    if (!dir.isEmpty() ) {
                        // Once one changeWorkingDirectory fails, directoryExists stays false, so
                        // each later segment is created and entered without first trying to change
                        // into it.
                        if (directoryExists) {
                            directoryExists = ftpCli.changeWorkingDirectory(dir);
                        }

                        if (!directoryExists) {
                            ftpCli.makeDirectory(dir);
                            ftpCli.changeWorkingDirectory(dir);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error handling directories. " + e.getMessage());
                return false;
            }

            /* verification if create prefix on file */
            String desimg;

            // A prefix is added only when nomdsp has a non-space character, and all spaces are
            // then removed, so "My Phone" with "IMG 1.jpg" becomes "MyPhone_IMG1.jpg".
            if (nomdsp.replace(" ", "").isEmpty() || nomdsp.isEmpty()) {
                desimg = desImg;
            } else {
                desimg = nomdsp + "_" + desImg;
                desimg = desimg.trim().replace(" ", "");
            }

            /* Verifying if the file already exists in FTP */
            File filPat		= new File(patImg);
            this.sizLoc 	= filPat.length();
            // The buffer is a fifth of the file size, capped at 1 MiB. A 2,000,000-byte file gives
            // 400,000, and a 10,000,000-byte file gives 2,000,000, cut to 1,048,576.
            int buffer		= (int) this.sizLoc / 5;

            if (buffer > 1048576) {
                buffer	= 1048576;
            }

            ftpCli.setBufferSize(buffer);

            try {
                // listNames covers the working directory reached above. sizeFtp returns 0 when it
                // cannot read a size, so any non-empty local file then counts as a mismatch and
                // the remote copy is deleted.
                boolean success = Arrays.asList(ftpCli.listNames()).contains(desimg);

                if (success && this.sizLoc != sizeFtp(ftpCli, desimg)) {
                    ftpCli.deleteFile(desimg);
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error verifying file existence. " + e.getMessage());
                return false;
            }

            try {
               CopyStreamListener copyLis = new CopyStreamAdapter() {
                   // Runs for each copied chunk. sizTra keeps the running total that decides the
                   // final result, and per is a whole percentage, so 512,000 of 2,048,000 bytes
                   // gives 25.
                   public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                        sizTra = totalBytesTransferred;

                        int per = (int) ((float) totalBytesTransferred / sizLoc * 100);

                        // Only "S" enables the progress notification. The thumbnail is rebuilt on
                        // every callback, a ".jpg" path is scaled as an image, and any other path
                        // is treated as a video.
                        if (mosNot.equals("S")) {
                            Bitmap imagem = null;

                            if (patImg.endsWith(".jpg")) {
                                MetodosUtils metodosUtils = new MetodosUtils(context);

                               try {
                                    imagem = metodosUtils.scaleImage(filPat, 100);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                imagem = ThumbnailUtils.createVideoThumbnail(filPat.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                            }

                            builder.setContentTitle(desImg)
                                .setContentText("Upload file...")
                                .setSmallIcon(R.mipmap.logo)
                                .setLargeIcon(imagem);

                            builder.setProgress(100, per, false);

                            // codImg serves as the notification id, so every update and the final
                            // message in onPostExecute replace the same notification.
                            notManager.notify(codImg, builder.build());
                        }
                    }
                };

                ftpCli.setCopyStreamListener(copyLis);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error updating notification (CopyStreamListener). " + e.getMessage());
                return false;
            }

            try {
                is = new FileInputStream(filPat);

                if (!ftpCli.storeFile(desimg, is)) {
                    Log.e(getClass().getSimpleName(), "Problems uploading.");

                    return false;
                }
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), "Error uploading: " + e.getMessage());
                e.printStackTrace();

                return false;
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception Error: " + e.getMessage());

            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

        	    if (ftpCli.isConnected()) {
                    ftpCli.logout();
                    ftpCli.disconnect();
	            }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error ending: " + e.getMessage());
            }
        }

        // Reached only when no step returned early. Success then also requires the listener's byte
        // total to equal the local file length.
        return this.sizTra == this.sizLoc;
    }

    protected void onPostExecute(Boolean result) {
        MetodosUtils metodosUtils	= new MetodosUtils(this.context);
        Configuracao configuracao	= new Configuracao();
        RepConfiguracao repConfi	= new RepConfiguracao();

        // The notification flag is read again here because the one read in doInBackground was a
        // local variable.
        repConfi.consultar(configuracao);

        String mosNot	= configuracao.getMosnot();

        Pendencia pendencia = new Pendencia();

        pendencia.setCodImg(this.codImg);

        // On success the pending item gets status "E" and the local file is removed. On failure it
        // gets "P" and the file is left in place.
        if (result) {
            metodosUtils.alterarPendencia(pendencia, "E");

            if (mosNot.equals("S") && this.builder != null && this.notManager != null) {
                // setProgress(0, 0, false) removes the progress bar before the final text is
                // shown.
                this.builder.setContentText("File uploaded successfully!")
                    .setProgress(0, 0, false)
                    .setSmallIcon(R.mipmap.logo);

                this.notManager.notify(this.codImg, this.builder.build());
            }

            metodosUtils.excluirArquivo(this.patImg);
        } else {
            metodosUtils.alterarPendencia(pendencia, "P");

            if (mosNot.equals("S") && this.builder != null && this.notManager != null) {
                this.builder.setContentText("File upload error!")
                    .setProgress(0, 0, false)
                    .setSmallIcon(R.mipmap.logo);

                this.notManager.notify(this.codImg, this.builder.build());
            }
        }
    }

    /**
     * Returns the remote file's size, or 0 when the name is not listed, when listFiles does not
     * give exactly one plain file, or when the server call throws.
     */
    private long sizeFtp(FTPClient ftpCli, String desimg) {
        long sizFtp = 0;

        try {
            if (Arrays.asList(ftpCli.listNames()).contains(desimg)) {
                FTPFile[] ftpFile = ftpCli.listFiles(desimg);

                if (ftpFile.length == 1 && ftpFile[0].isFile()) {
                    sizFtp = ftpFile[0].getSize();
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error while viewing file size: " + e.getMessage());
        }

        return sizFtp;
    }
}
