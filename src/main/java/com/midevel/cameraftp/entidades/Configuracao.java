/*
 * A serializable bean holding twelve settings, every one kept as a String with a getter and setter
 * that store or return the value as given. Nothing here validates, trims or converts values, so
 * any number, flag or status is parsed by the code that reads it.
 */
package com.midevel.cameraftp.entidades;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM derives one from the
 * class shape. Adding, removing or renaming a field changes that id, and older serialized copies
 * then fail to deserialize.
 */
public class Configuracao implements Serializable{

    private String endftp;  // Endereco FTP
    /**
     * Kept as text rather than an int, so a non-numeric value is stored as is and only fails where
     * a caller converts it.
     */
    private String porftp;  // Porta FTP
    private String dirftp;  // Diretorio FTP
    private String usuftp;  // Usuario FTP
    private String senftp;  // Senha FTP
    private String nomdsp;  // Nome DSP
    /**
     * A count held as a String; the reader must parse it and decide what an empty or null value
     * means.
     */
    private String dialix;  // Dias de Expurgo
    private String tipupl;  // Tipo de Upload
    private String excfot;  // Excluir Fotos
    private String tiparq;  // Tamanho de Arquivo
    private String mosnot;  // Mostrar Notificacao
    /**
     * Independent of the other fields; no setter here updates it when another value changes.
     */
    private String status;  // Status de Configuracao

    public String getEndftp() {
        return endftp;
    }

    public void setEndftp(String endftp) {
        this.endftp = endftp;
    }

    public String getPorftp() {
        return porftp;
    }

    public void setPorftp(String porftp) {
        this.porftp = porftp;
    }

    public String getDirftp() {
        return dirftp;
    }

    public void setDirftp(String dirftp) {
        this.dirftp = dirftp;
    }

    public String getUsuftp() {
        return usuftp;
    }

    public void setUsuftp(String usuftp) {
        this.usuftp = usuftp;
    }

    public String getSenftp() {
        return senftp;
    }

    public void setSenftp(String senftp) {
        this.senftp = senftp;
    }

    public String getNomdsp() {
        return nomdsp;
    }

    public void setNomdsp(String nomdsp) {
        this.nomdsp = nomdsp;
    }

    public String getDialix() {
        return dialix;
    }

    public void setDialix(String dialix) {
        this.dialix = dialix;
    }

    public String getTipupl() {
        return tipupl;
    }

    public void setTipupl(String tipupl) {
        this.tipupl = tipupl;
    }

    public String getExcfot() {
        return excfot;
    }

    public void setExcfot(String excfot) {
        this.excfot = excfot;
    }

    public String getTiparq() {
        return tiparq;
    }

    public void setTiparq(String tiparq) {
        this.tiparq = tiparq;
    }

    public String getMosnot() {
        return mosnot;
    }

    public void setMosnot(String mosnot) {
        this.mosnot = mosnot;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
