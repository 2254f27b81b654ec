package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's AT24Cxx read/write request (vendor SDK, not served by any
 * registry): the chip's type code (0x00 AT24C01 to 0x06 AT24C64), the address and length.
 */
public class StrAT24CXX extends StrMemoryArea {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
