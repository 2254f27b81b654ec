package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (not served by any registry here): one entry per data set,
 * a coloured form followed by the set's label. Sizes and spaces are in dp.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        CIRCLE
    }

    public enum LegendPosition {
        /** One row, centred, above the plot area. */
        ABOVE_CHART_CENTER
    }

    private LegendForm mForm = LegendForm.CIRCLE;
    private LegendPosition mPosition = LegendPosition.ABOVE_CHART_CENTER;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }
}
