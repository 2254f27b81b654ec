package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (not served by any registry here): the horizontal axis and
 * where its labels sit.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /** Labels along the bottom edge, inside the plot area. */
        BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM_INSIDE;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
