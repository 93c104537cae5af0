package com.midevel.cameraftp.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.midevel.cameraftp.utils.MetodosUtils;

public class CameraReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //Camera pictures has been taken

        //Getting the Uri of the last image captured
        Uri uri = intent.getData();
        ContentResolver contentResolver = context.getContentResolver();

        //Starting a cursor to read image meta data
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        //Reading image name an path from Image Meta Data
        int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

        //Read Complete Image path
        cursor.moveToFirst();

        String imgDescricao = cursor.getString(nameIndex);
        String imgFullPath = cursor.getString(pathIndex);
        String imgTamanho = cursor.getString(sizeIndex);
        cursor.close();

        imgTamanho = String.valueOf(Integer.parseInt(imgTamanho)/1024) + "KB";

        MetodosUtils metodosUtils = new MetodosUtils(context);
        metodosUtils.inserirPendencia(imgDescricao, imgFullPath, imgTamanho, "P");

    }
}
