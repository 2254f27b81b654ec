package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's identity card APDU (vendor SDK, not served by any registry): the
 * APDU's bytes and their count, as sent or as answered.
 */
public class StrRfIdcApdu {
    private int len;
    private byte[] apdu;

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getApdu() {
        return apdu;
    }

    public void setApdu(byte[] apdu) {
        this.apdu = apdu;
    }
}
