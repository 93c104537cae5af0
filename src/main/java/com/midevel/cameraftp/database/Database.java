/*
 * Opens the MONITOR SQLite database, creating the PENDENCIA table on first use and rebuilding it
 * when an install at schema version 1 moves to version 6.
 */
package com.midevel.cameraftp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored and
        // new versions.
        super(context, "MONITOR", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CreateSQL.getCreatePendencia());
    }


    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                if (newVersion == 6) {
                    database.execSQL("DROP TABLE CONFIG;");
                    database.execSQL("DROP TABLE PENDENCIA;");
                    database.execSQL(CreateSQL.getCreatePendencia());
                }
                break;
            default:
                break;

        }
    }
}
