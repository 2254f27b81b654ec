package com.dorvovan.oaf.apiv3.hsm;

/**
 * Stand-in for the DorvoVan smart-POS SDK's security module (vendor SDK, not served by any
 * registry): the terminal's unique code for a manufacturer's code.
 */
public interface HSMDevice {
    TerminalUniqueCode getTerminalUniqueCode(String factoryCode);
}
