package com.dorvovan.oaf.apiv3.emv;

/**
 * Stand-in for the DorvoVan smart-POS SDK's EMV transaction flows (vendor SDK, not served by any
 * registry): the simple and full flows and the contactless quick pass.
 */
public enum EmvTransFlowEnum {
    SIMPLE,
    FULL,
    QPASS
}
