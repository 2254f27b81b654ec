package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's AT88SCxx security code request, for verifying or updating it
 * (vendor SDK, not served by any registry): the code, its index, mode and the chip type code.
 */
public class StrAT88CXXVerify {
    private byte[] key;
    private byte index;
    private int mode;
    private int type;

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int type) {
        this.type = type;
    }
}
