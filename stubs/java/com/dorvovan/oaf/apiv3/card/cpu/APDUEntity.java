package com.dorvovan.oaf.apiv3.card.cpu;

/**
 * Stand-in for the DorvoVan smart-POS SDK's APDU (vendor SDK, not served by any registry): the
 * command's header, its data and expected length, and the card's answer (status word and data).
 */
public class APDUEntity {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private int lc;
    private int le;
    private byte[] dataIn;
    private byte swa;
    private byte swb;
    private byte[] dataOut;
    private int dataOutLen;

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public int getLc() {
        return lc;
    }

    public int getLe() {
        return le;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }
}
