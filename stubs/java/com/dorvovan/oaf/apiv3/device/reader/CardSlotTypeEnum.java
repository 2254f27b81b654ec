package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the DorvoVan smart-POS SDK's card slots (vendor SDK, not served by any registry):
 * three contact IC card slots, the contactless (RF) field and three PSAM slots.
 */
public enum CardSlotTypeEnum {
    ICC1,
    ICC2,
    ICC3,
    RF,
    PSAM1,
    PSAM2,
    PSAM3
}
