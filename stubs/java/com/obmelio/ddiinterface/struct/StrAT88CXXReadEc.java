package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's AT88SCxx error counter request (vendor SDK, not served by any
 * registry): the chip type code, the code's index and mode.
 */
public class StrAT88CXXReadEc {
    private int type;
    private byte index;
    private int mode;

    public void setType(int type) {
        this.type = type;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
