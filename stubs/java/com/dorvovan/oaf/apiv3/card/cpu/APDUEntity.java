package com.dorvovan.oaf.apiv3.card.cpu;

/**
 * Stand-in for the DorvoVan smart-POS SDK's APDU (vendor SDK, not served by any registry): the
 * command's header, its data and expected length, and the card's answer (status word and data).
 */
public class APDUEntity {
    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final int lc;
    private final int le;
    private final byte[] dataIn;
    private byte swa;
    private byte swb;
    private byte[] dataOut;
    private int dataOutLen;

    /**
     * A command: its header, its data (an empty array when it has none; Lc is its length) and Le.
     */
    public APDUEntity(byte cla, byte ins, byte p1, byte p2, byte[] dataIn, int le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.dataIn = dataIn;
        this.lc = dataIn.length;
        this.le = le;
    }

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

    public byte getSwa() {
        return swa;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public byte getSwb() {
        return swb;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public int getDataOutLen() {
        return dataOutLen;
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }
}
