package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's IS23SC1604 family error counter request (vendor SDK, not served
 * by any registry): the chip type code, mode and zone.
 */
public class StrIs23sc1604ReadRc {
    private int type;
    private int mode;
    private int zone;

    public void setType(int type) {
        this.type = type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }
}
