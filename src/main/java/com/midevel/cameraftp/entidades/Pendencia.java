/*
 * A serializable row type for one queued image, paired with public static name constants (a table
 * name and seven column names) for whoever builds the storage queries. Each instance field matches
 * one column. All fields are plain strings except the int id, so dates and sizes keep whatever
 * text the writer supplied.
 */
package com.midevel.cameraftp.entidades;

import java.io.Serializable;

public class Pendencia implements Serializable {

    /**
     * These constants are not final, so any code can reassign them, and every query built from
     * them reads the current value.
     */
    public static String TABELA = "PENDENCIA";
    public static String CODIMG = "CODIMG";
    public static String DESIMG = "DESIMG";
    public static String PATIMG = "PATIMG";
    public static String DATHOR = "DATHOR";
    public static String TAMIMG = "TAMIMG";
    public static String DATATU = "DATATU";
    /**
     * The status column constant is named STAPEN, while the matching field and accessors use
     * staImg.
     */
    public static String STAPEN = "STAPEN";

    /**
     * An int that defaults to 0 when never set; MyViewHolder builds instances that carry only this
     * id.
     */
    private int codImg; // Codigo da Imagem
    private String desImg; // Descricao da imagem
    private String patImg; // Path da imagem android
    private String datHor; // Data da criacao da imagem
    /**
     * CameraReceiver stores this as whole kilobytes plus "KB". For example, 5000 bytes gives
     * 5000/1024 = 4, stored as "4KB".
     */
    private String tamImg; // Tamanho da imagem
    private String datAtu; // Data de atualizacao da imagem
    /**
     * MyRecyclerAdapter reads "P", "E", "L" and "A" and shows any other value as excluded; a null
     * here makes its log view throw.
     */
    private String staImg; // Status da imagem

    public int getCodImg() {
        return codImg;
    }

    public void setCodImg(int codImg) {
        this.codImg = codImg;
    }

    public String getDesImg() {
        return desImg;
    }

    public void setDesImg(String desImg) {
        this.desImg = desImg;
    }

    public String getPatImg() {
        return patImg;
    }

    public void setPatImg(String patImg) {
        this.patImg = patImg;
    }

    public String getDatHor() {
        return datHor;
    }

    public void setDatHor(String datHor) {
        this.datHor = datHor;
    }

    public String getTamImg() {
        return tamImg;
    }

    public void setTamImg(String tamImg) {
        this.tamImg = tamImg;
    }

    public String getDatAtu() {
        return datAtu;
    }

    public void setDatAtu(String datAtu) {
        this.datAtu = datAtu;
    }

    public String getStaImg() {
        return staImg;
    }

    public void setStaImg(String staImg) {
        this.staImg = staImg;
    }
}
