package com.obmelio.ddiinterface.struct;

/**
 * Stand-in for the card driver's SLE4442 read/write request (vendor SDK, not served by any
 * registry): the memory area, the address and length.
 */
public class StrSle4442 extends StrMemoryArea {
    private int area;

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }
}
