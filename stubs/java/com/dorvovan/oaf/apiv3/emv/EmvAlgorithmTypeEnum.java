package com.dorvovan.oaf.apiv3.emv;

/**
 * Stand-in for the DorvoVan smart-POS SDK's EMV algorithm choice (vendor SDK, not served by any
 * registry): SM2.
 */
public enum EmvAlgorithmTypeEnum {
    SM2
}
