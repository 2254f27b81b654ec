package com.obmelio.ddiinterface.struct;

/**
 * Part of the stand-in for the card driver's request structs (com.obmelio.ddiinterface.struct,
 * vendor SDK, not served by any registry): what every memory card read, write and erase request
 * carries, the first address and the number of bytes.
 */
public abstract class StrMemoryArea {
    private int addr;
    private int le;

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public int getLe() {
        return le;
    }

    public void setLe(int le) {
        this.le = le;
    }
}
