package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Stand-in for the DorvoVan smart-POS SDK's print alignment (vendor SDK, not served by any
 * registry).
 */
public enum AlignEnum {
    LEFT,
    CENTER
}
