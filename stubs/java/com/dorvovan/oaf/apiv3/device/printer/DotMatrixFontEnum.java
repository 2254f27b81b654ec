package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Stand-in for the DorvoVan smart-POS SDK's dot-matrix fonts (vendor SDK, not served by any
 * registry): Chinese (CH) and ASCII (ASC) Song fonts by cell size.
 */
public enum DotMatrixFontEnum {
    CH_SONG_20X20,
    CH_SONG_24X24,
    ASC_SONG_8X16,
    ASC_SONG_12X24,
    ASC_SONG_BOLD_16X24
}
