package com.dorvovan.oaf.apiv3.emv;

/**
 * Stand-in for the DorvoVan smart-POS SDK's EMV card channel (vendor SDK, not served by any
 * registry): the card came from the contactless reader (PICC).
 */
public enum EmvChannelTypeEnum {
    FROM_PICC
}
