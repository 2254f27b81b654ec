package com.sunmi.printerhelper.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Sunmi printer helper's AidlUtil (vendor sample code, not served by any
 * registry): prints text lines through the terminal's built-in printer service. There is no Sunmi
 * printer service on this host, so each printed line is written to the log under "PrinterStandIn".
 */
public class AidlUtil {
    private static final String TAG = "PrinterStandIn";
    private static final AidlUtil mAidlUtil = new AidlUtil();

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        return mAidlUtil;
    }

    /**
     * No printer service exists here to bind to; printed lines go to the log instead.
     */
    public void connectPrinterService(Context context) {
    }

    public void printText(String content, int size, boolean isBold, boolean center) {
        Log.i(TAG, content);
    }

    /**
     * Feeds the given number of blank lines.
     */
    public void lineWrap(int lines) {
        for (int i = 0; i < lines; i++) {
            Log.i(TAG, "");
        }
    }
}
