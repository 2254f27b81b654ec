package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DorvoVan smart-POS SDK's built-in printer (vendor SDK, not served by any
 * registry). There is no print head here: the lines appended since initPrinter are written to the
 * log under "PrinterStandIn" when printing starts, and the listener is told the print succeeded.
 */
public class Printer {
    private static final String TAG = "PrinterStandIn";
    private final List<String> lines = new ArrayList<>();

    public void initPrinter() {
        lines.clear();
    }

    /**
     * Spacing does not show in the log.
     */
    public void setLetterSpacing(int spacing) {
    }

    public void appendImage(Bitmap bitmap, AlignEnum align) {
        lines.add("[image]");
    }

    public void appendPrnStr(String text, FontEntity font, AlignEnum align) {
        lines.add(text);
    }

    /**
     * Writes the lines out and reports result 0 (printed) to the listener before returning. The
     * flag (always true from the callers) changes nothing here.
     */
    public void startPrint(boolean flag, OnPrintListener listener) {
        for (String line : lines) {
            Log.i(TAG, line);
        }
        lines.clear();
        listener.onPrintResult(0);
    }
}
