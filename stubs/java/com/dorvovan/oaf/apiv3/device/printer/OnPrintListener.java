package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Stand-in for the DorvoVan smart-POS SDK's print listener (vendor SDK, not served by any
 * registry): told the result of a print, 0 meaning printed.
 */
public interface OnPrintListener {
    void onPrintResult(int ret);
}
