package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the DorvoVan smart-POS SDK's contactless card types (vendor SDK, not served by any
 * registry): ISO/IEC 14443 type A and type B cards.
 */
public enum RfCardTypeEnum {
    TYPE_A,
    TYPE_B
}
