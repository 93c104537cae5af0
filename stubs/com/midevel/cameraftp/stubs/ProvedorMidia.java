/*
 * Stand-in for Android's media provider, which Robolectric lacks (test class path only). Registered
 * under the authority "media", it answers a query on an item's Uri with the _display_name, _data
 * and _size of the file handed to it, and the item's type by its collection (images or video).
 */
package com.midevel.cameraftp.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProvedorMidia extends ContentProvider {

    private final List<File> arquivos = new ArrayList<>();

    /** Adds the file to the images or video collection and gives its item's Uri. */
    public Uri adicionar(File arquivo, boolean video) {
        arquivos.add(arquivo);
        return Uri.parse("content://media/external/" + (video ? "video" : "images") + "/media/" + arquivos.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File arquivo = arquivos.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        MatrixCursor cursor = new MatrixCursor(new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE});
        cursor.addRow(new Object[]{arquivo.getName(), arquivo.getAbsolutePath(), arquivo.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().get(1).equals("video") ? "video/mp4" : "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
