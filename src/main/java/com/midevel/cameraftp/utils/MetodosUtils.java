/*
 * Shared helpers for the UI (spinner adapter, keyboard, picture and path dialogs), for the
 * one-minute upload alarm and for the pending-record workflow over RepPendencia. Records move
 * through status codes: they are inserted with the status the caller gives (the tests pass "P"),
 * become "A" while an AsyncUpload sends them, and trash ("L") becomes "D" once it is old enough.
 * The settings are read again from RepConfiguracao on each use, so a change on the settings screen
 * applies to the next call.
 */
package com.midevel.cameraftp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.midevel.cameraftp.async.AsyncUpload;
import com.midevel.cameraftp.database.Database;
import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.dominio.RepPendencia;
import com.midevel.cameraftp.entidades.Configuracao;
import com.midevel.cameraftp.entidades.Pendencia;
import com.midevel.cameraftp.receiver.AlarmReceiver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * Shared actions of the screens, receivers and uploads. Each database call opens the app's
 * Database and closes it again.
 */
public class MetodosUtils {

    // Intervalo do alarme de upload: um minuto
    private static final long INTERVALO = 60 * 1000;

    /**
     * The dialogs built in mostrarArquivo and dlgPathName use this context, as do the system
     * services and each Database.
     */
    private Context context;

    public MetodosUtils(Context context) {
        this.context = context;
    }

    /**
     * The adapter comes back empty but already attached to the spinner, so the items the caller
     * adds show up in the spinner.
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        return adapter;
    }

    public void escondeTeclado(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Schedules the repeating broadcast that reaches AlarmReceiver, or cancels it.
     */
    public void startAlarm(boolean iniciar) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The same request code 0 and the same explicit Intent give the same PendingIntent on each
        // call, so the cancel branch finds the alarm that the start branch set, and
        // FLAG_UPDATE_CURRENT reuses that alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (iniciar) {
            // The first broadcast comes one minute from now and then one comes every minute;
            // RTC_WAKEUP wakes the device for each one.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVALO, INTERVALO, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    public int qtdPendencia(String staPen) {
        Database banco = new Database(context);
        try {
            // The database is opened writable even for this read, and finally closes it after the
            // return value has been computed, even when the query throws.
            return new RepPendencia(banco.getWritableDatabase()).qtdePendencia(staPen);
        } finally {
            banco.close();
        }
    }

    public String pathImagem(int codImg) {
        Database banco = new Database(context);
        try {
            return new RepPendencia(banco.getWritableDatabase()).pathImagem(codImg);
        } finally {
            banco.close();
        }
    }

    private List<Pendencia> consultar(String staPen, String tipDad, int qtdReg) {
        Database banco = new Database(context);
        try {
            // Offset 0, with qtdReg as the limit; tipDad is passed on unchanged, as "P" from
            // executaPendencias and as a yyyyMMdd cut-off from limparLixeira.
            return new RepPendencia(banco.getWritableDatabase()).consultar(staPen, tipDad, 0, qtdReg);
        } finally {
            banco.close();
        }
    }

    /**
     * Stores the new status with today's date as the update date (DD/MM/AAAA, as the trash
     * purge reads it).
     */
    public void alterarPendencia(Pendencia pendencia, String status) {
        // The caller's object is changed too, not only the stored row.
        pendencia.setStaImg(status);
        pendencia.setDatAtu(dataAtual());

        Database banco = new Database(context);
        try {
            new RepPendencia(banco.getWritableDatabase()).alterar(pendencia);
        } finally {
            banco.close();
        }
    }

    /**
     * Records a file, when the stored file type allows it: "F" photos only, "V" videos only,
     * "A" both.
     */
    public void inserirPendencia(String desImg, String patImg, String tamImg, String staPen) {
        // The type is read fresh on each call, and a value other than "F" or "V" matches neither
        // test, so the file is stored.
        String tipArq = consultarConfig().getTiparq();

        // With "F", VID_1.mp4 returns here and nothing is stored; with "V" the same happens to
        // IMG_3.jpg, as CameraTest checks.
        if ((tipArq.equals("F") && !ehFoto(patImg)) || (tipArq.equals("V") && ehFoto(patImg))) {
            return;
        }

        Pendencia pendencia = new Pendencia();
        pendencia.setDesImg(desImg);
        pendencia.setPatImg(patImg);
        pendencia.setTamImg(tamImg);
        pendencia.setDatHor(dataAtual());
        pendencia.setDatAtu(dataAtual());
        pendencia.setStaImg(staPen);

        Database banco = new Database(context);
        try {
            new RepPendencia(banco.getWritableDatabase()).inserir(pendencia);
        } finally {
            banco.close();
        }
    }

    /**
     * Marks each pending record, oldest first, as being sent ("A") and uploads it.
     */
    public void executaPendencias() {
        // Integer.MAX_VALUE as the limit means there is no cap on how many records one alarm tick
        // takes.
        List<Pendencia> pendencias = consultar("P", "P", Integer.MAX_VALUE);

        for (Pendencia pendencia : pendencias) {
            // The record is set to "A" before its task starts, so it is no longer in status "P"
            // while its upload runs.
            alterarPendencia(pendencia, "A");
            new AsyncUpload(context, pendencia.getCodImg(), pendencia.getDesImg(), pendencia.getPatImg()).execute();
        }
    }

    public void excluirArquivo(String path) {
        // A file is deleted only when the stored setting is "S", and the boolean that delete
        // returns is not checked.
        if (consultarConfig().getExcfot().equals("S")) {
            new File(path).delete();
        }
    }

    /**
     * Trash records whose update date lies the stored number of days back, or more, become
     * excluded ("D").
     */
    public void limparLixeira() {
        Calendar corte = Calendar.getInstance();
        // The number of days is stored as text; with "1" the cut-off is yesterday, and it is
        // formatted as yyyyMMdd for RepPendencia.
        corte.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(consultarConfig().getDialix()));
        String datCor = new SimpleDateFormat("yyyyMMdd").format(corte.getTime());

        for (Pendencia pendencia : consultar("L", datCor, 0)) {
            // alterarPendencia also stamps today's update date on each row it sets to "D".
            alterarPendencia(pendencia, "D");
        }
    }

    public void mostrarArquivo(String path) throws IOException {
        Bitmap imagem;

        if (ehFoto(path)) {
            // A photo is scaled so that its longer side equals the screen width; for other files
            // ThumbnailUtils can return null when it cannot read the video.
            imagem = scaleImage(new File(path), context.getResources().getDisplayMetrics().widthPixels);
        } else {
            imagem = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(imagem);

        new AlertDialog.Builder(context)
                .setView(imageView)
                .setPositiveButton("OK", null)
                .show();
    }

    public void dlgPathName(String path) {
        new AlertDialog.Builder(context)
                .setTitle("File path")
                .setMessage(path)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Decodes the picture so that its longer side is size pixels.
     */
    public Bitmap scaleImage(File arquivo, int size) throws IOException {
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        // The first pass fills in only outWidth and outHeight and allocates no pixels.
        opcoes.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
        int maior = Math.max(opcoes.outWidth, opcoes.outHeight);

        // A file that can't be decoded leaves both sizes non-positive, so the code stops here
        // before the full decode.
        if (maior <= 0) {
            throw new IOException("Not a picture: " + arquivo.getAbsolutePath());
        }

        // Decodifica reduzido por potencias de 2 enquanto a imagem continuar maior que size
        opcoes.inJustDecodeBounds = false;
        opcoes.inSampleSize = 1;
        // Example: with maior 4000 and size 1080, the sample size becomes 2 because 4000/2 = 2000
        // ≥ 1080, and stays 2 because 4000/4 = 1000 < 1080, so the picture is decoded at 2000
        // pixels and shrunk by 0.54.
        while (maior / (opcoes.inSampleSize * 2) >= size) {
            opcoes.inSampleSize *= 2;
        }

        Bitmap imagem = BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
        // When the picture is smaller than size, escala is above 1 and the bitmap is enlarged.
        float escala = (float) size / Math.max(imagem.getWidth(), imagem.getHeight());

        return Bitmap.createScaledBitmap(imagem, Math.round(imagem.getWidth() * escala), Math.round(imagem.getHeight() * escala), true);
    }

    private Configuracao consultarConfig() {
        Configuracao configuracao = new Configuracao();
        new RepConfiguracao().consultar(configuracao);

        return configuracao;
    }

    // Fotos da camera sao .jpg; o resto e video, como em AsyncUpload
    private boolean ehFoto(String path) {
        // The test is case-sensitive, so a ".JPG" name counts as video.
        return path.endsWith(".jpg");
    }

    private String dataAtual() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }
}
