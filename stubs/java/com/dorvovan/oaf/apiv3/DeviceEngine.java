package com.dorvovan.oaf.apiv3;

import com.dorvovan.oaf.apiv3.device.printer.Printer;

/**
 * Stand-in for the DorvoVan smart-POS SDK's DeviceEngine (vendor SDK, not served by any registry):
 * the entry point that hands out the terminal's devices. Only the printer is used by the app; it
 * is the log-writing stand-in printer.
 */
public class DeviceEngine {
    private final Printer printer = new Printer();

    public Printer getPrinter() {
        return printer;
    }
}
