package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's IS23SC1604 family security code request, for verifying or
 * updating it (vendor SDK, not served by any registry): the code, mode, zone and chip type code.
 */
public class StrIs23sc1604Verify {
    private byte[] key;
    private int mode;
    private int zone;
    private int type;

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public void setType(int type) {
        this.type = type;
    }
}
