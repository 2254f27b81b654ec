package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Stand-in for the DorvoVan smart-POS SDK's print font (vendor SDK, not served by any registry):
 * the pair of fonts used for Chinese and for ASCII characters.
 */
public class FontEntity {
    private DotMatrixFontEnum chFont;
    private DotMatrixFontEnum ascFont;

    public FontEntity(DotMatrixFontEnum chFont, DotMatrixFontEnum ascFont) {
        this.chFont = chFont;
        this.ascFont = ascFont;
    }
}
