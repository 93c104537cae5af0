/*
 * Builds the CREATE TABLE statement for PENDENCIA, whose CODIMG key is assigned by SQLite and
 * whose other columns, dates and size included, are stored as text.
 */
package com.midevel.cameraftp.database;

public class CreateSQL {

    public static String getCreatePendencia() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE IF NOT EXISTS PENDENCIA (");
        sql.append("CODIMG INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        sql.append("DESIMG VARCHAR(100),");
        sql.append("PATIMG VARCHAR(250),");
        sql.append("DATHOR VARCHAR(50),");
        sql.append("TAMIMG VARCHAR(50),");
        sql.append("DATATU VARCHAR(50),");
        sql.append("STAPEN VARCHAR(1));");

        return sql.toString();

    }

}
