package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's AT88SCxx read/write request (vendor SDK, not served by any
 * registry): the chip's type code, the zone, the address and length.
 */
public class StrAT88CXX extends StrMemoryArea {
    private int zone;
    private int type;

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public void setType(int type) {
        this.type = type;
    }
}
