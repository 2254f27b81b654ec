package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (not served by any registry here): the chart's
 * description label, which callers can switch off.
 */
public class Description extends ComponentBase {
}
