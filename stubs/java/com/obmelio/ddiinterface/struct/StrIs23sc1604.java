package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's IS23SC1604 family read/write/erase request (vendor SDK, not
 * served by any registry): the chip's type code, the zone, the address and length.
 */
public class StrIs23sc1604 extends StrMemoryArea {
    private int zoneId;
    private int type;

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
