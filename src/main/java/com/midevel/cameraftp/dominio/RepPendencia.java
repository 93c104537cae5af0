/*
 * Reads and writes PENDENCIA rows through an SQLiteDatabase handed in by the caller, mapping them
 * to and from Pendencia objects. inserir and alterar write rows, consultar returns pages or
 * date-filtered lists, qtdePendencia counts rows and pathImagem looks up one stored path. Each
 * public method catches and logs its own exceptions, so failures show up only in the log and the
 * caller gets the default or partly filled result.
 */
package com.midevel.cameraftp.dominio;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.midevel.cameraftp.entidades.Pendencia;

import java.util.ArrayList;
import java.util.List;

public class RepPendencia {

    /**
     * The open database supplied by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase conn;

    public RepPendencia(SQLiteDatabase conn) {
        this.conn = conn;
    }

    /**
     * CODIMG is left out so SQLite assigns the next key on insert; STAPEN takes the entity's
     * staImg value.
     */
    private ContentValues preencheContentValues(Pendencia pendencia) {
        ContentValues values = new ContentValues();
        values.put(Pendencia.DESIMG, pendencia.getDesImg());
        values.put(Pendencia.PATIMG, pendencia.getPatImg());
        values.put(Pendencia.DATHOR, pendencia.getDatHor());
        values.put(Pendencia.TAMIMG, pendencia.getTamImg());
        values.put(Pendencia.DATATU, pendencia.getDatAtu());
        values.put(Pendencia.STAPEN, pendencia.getStaImg());

        return values;
    }

    public void inserir(Pendencia pendencia) {
        try {

            ContentValues values = preencheContentValues(pendencia);
            // insertOrThrow raises on a constraint or SQL error, which the catch below turns into
            // a log entry.
            conn.insertOrThrow(Pendencia.TABELA, null, values);

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error while browsing! " + e.getMessage());
        }
    }

    public void alterar(Pendencia pendencia) {
        try {
            // Only STAPEN and DATATU change; the row is picked by the CODIMG value written
            // straight into the SQL, while the status and date go in as bound arguments.
            conn.execSQL("UPDATE " + Pendencia.TABELA + " SET " +
                    Pendencia.STAPEN + " = ?, " +
                    Pendencia.DATATU + " = ? " +
                    "WHERE " + Pendencia.CODIMG + " = " + pendencia.getCodImg(),
                    new Object[]{pendencia.getStaImg(), pendencia.getDatAtu()});

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error while browsing! " + e.getMessage());
        }
    }

    /**
     * tipDad 'N' or 'P' pages through rows; any other value is read as a cut-off date, selecting
     * rows with that status whose DATATU falls on or before it, oldest first, with no row limit.
     * staPen 'T' means every status. ultImg 0 starts from the newest row; otherwise only codes
     * below ultImg are read. qtdReg caps the rows returned.
     */
    public List<Pendencia> consultar(String staPen, String tipDad, int ultImg, int qtdReg) {
        List<Pendencia> pendencia = new ArrayList<>();

        Cursor cursor = null;

        try {
            if (tipDad.equals("N") || tipDad.equals("P")) {
                if (staPen.equals("T")) {
                    if (ultImg == 0) {
                        cursor = conn.rawQuery("SELECT * FROM " + Pendencia.TABELA + " ORDER BY " + Pendencia.CODIMG + " DESC LIMIT " + qtdReg, null);
                    } else {
                        // Keyset paging: with ultImg 50 and qtdReg 20 this returns codes 49
                        // downward, at most 20 rows, and the smallest code returned feeds the next
                        // call.
                        cursor = conn.rawQuery("SELECT * FROM " + Pendencia.TABELA + " WHERE CODIMG < " + ultImg + " ORDER BY " + Pendencia.CODIMG + " DESC LIMIT " + qtdReg, null);
                    }
                } else {
                    // 'P' with a specific status ignores ultImg and returns the oldest matching
                    // rows first, up to qtdReg.
                    if (tipDad.equals("P")) {
                        cursor = conn.rawQuery("SELECT * FROM " + Pendencia.TABELA + " WHERE " + Pendencia.STAPEN + " = ? ORDER BY " + Pendencia.CODIMG + " ASC LIMIT " + qtdReg, new String[]{staPen});
                    } else {
                        if (ultImg == 0) {
                            cursor = conn.rawQuery("SELECT * FROM " + Pendencia.TABELA + " WHERE " + Pendencia.STAPEN + " = ? ORDER BY " + Pendencia.CODIMG + " DESC LIMIT " + qtdReg, new String[]{staPen});
                        } else {
                            cursor = conn.rawQuery("SELECT * FROM " + Pendencia.TABELA + " WHERE CODIMG < " + ultImg + " AND " + Pendencia.STAPEN + " = ? ORDER BY " + Pendencia.CODIMG + " DESC LIMIT " + qtdReg, new String[]{staPen});
                        }
                    }
                }
            } else {
                // tipDad traz uma data no formato AAAAMMDD, comparada com DATATU (DD/MM/AAAA)
                cursor = conn.rawQuery("SELECT * FROM " + Pendencia.TABELA + " WHERE " + Pendencia.STAPEN + " = ? AND SUBSTR(DATATU,7,4)||SUBSTR(DATATU,4,2)||SUBSTR(DATATU,1,2) <= ? ORDER BY " + Pendencia.CODIMG + " ASC ", new String[]{staPen, tipDad});
            }

            // The count check keeps the do-while from reading a row from an empty cursor; each row
            // becomes a new Pendencia with all seven columns copied.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    Pendencia pend = new Pendencia();
                    pend.setCodImg(cursor.getInt(cursor.getColumnIndex(Pendencia.CODIMG)));
                    pend.setDesImg(cursor.getString(cursor.getColumnIndex(Pendencia.DESIMG)));
                    pend.setPatImg(cursor.getString(cursor.getColumnIndex(Pendencia.PATIMG)));
                    pend.setDatHor(cursor.getString(cursor.getColumnIndex(Pendencia.DATHOR)));
                    pend.setTamImg(cursor.getString(cursor.getColumnIndex(Pendencia.TAMIMG)));
                    pend.setDatAtu(cursor.getString(cursor.getColumnIndex(Pendencia.DATATU)));
                    pend.setStaImg(cursor.getString(cursor.getColumnIndex(Pendencia.STAPEN)));
                    pendencia.add(pend);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error while browsing! " + e.getMessage());
        } finally {
            try {
                // Runs on success and failure alike, so the cursor is released; a null cursor
                // means the query itself was never reached.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error closing connection! " + e.getMessage());
            }
        }

        return pendencia;
    }

    /**
     * Counts rows by fetching DESIMG for each match and taking the cursor's row count. 'T' counts
     * the whole table, any other value counts rows with exactly that status, and an error leaves
     * 0.
     */
    public int qtdePendencia(String staPen) {
        Cursor cursor = null;
        int qtdPen = 0;

        try {
            if (staPen.equals("T")){
                cursor = conn.rawQuery("SELECT " + Pendencia.DESIMG + " FROM " + Pendencia.TABELA, null);
            } else {
                cursor = conn.rawQuery("SELECT " + Pendencia.DESIMG + " FROM " + Pendencia.TABELA + " WHERE " + Pendencia.STAPEN + " = ?", new String[]{staPen});
            }
            qtdPen = cursor.getCount();

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error while browsing! " + e.getMessage());
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error closing connection! " + e.getMessage());
            }
        }

        return qtdPen;
    }

    /**
     * Returns the stored path for one code, or an empty string when no row matches or the query
     * fails; CODIMG is the primary key, so the loop sees at most one row.
     */
    public String pathImagem(int codImg) {
        Cursor cursor = null;
        String pathImagem = "";

        try {
            cursor = conn.rawQuery("SELECT " + Pendencia.PATIMG + " FROM " + Pendencia.TABELA + " WHERE " + Pendencia.CODIMG + " = " + codImg, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    pathImagem = cursor.getString(cursor.getColumnIndex(Pendencia.PATIMG));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error while browsing! " + e.getMessage());
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error closing connection! " + e.getMessage());
            }
        }

        return pathImagem;
    }
}
