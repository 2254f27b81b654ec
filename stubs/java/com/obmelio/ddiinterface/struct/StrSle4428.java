package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's SLE4428 read/write request (vendor SDK, not served by any
 * registry): the protect flag, the address and length.
 */
public class StrSle4428 extends StrMemoryArea {
    private int protect;

    public void setProtect(int protect) {
        this.protect = protect;
    }
}
