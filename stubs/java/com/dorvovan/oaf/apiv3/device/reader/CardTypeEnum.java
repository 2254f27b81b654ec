package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the DorvoVan smart-POS SDK's memory card chips (vendor SDK, not served by any
 * registry).
 */
public enum CardTypeEnum {
    AT24C01,
    AT24C02,
    AT24C04,
    AT24C08,
    AT24C16,
    AT24C32,
    AT24C64,
    SLE4428,
    SLE4442,
    AT88SC153,
    AT88SC1608,
    AT88SC101,
    AT88SC102,
    IS23SC1604
}
