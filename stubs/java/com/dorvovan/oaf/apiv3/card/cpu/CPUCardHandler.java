package com.dorvovan.oaf.apiv3.card.cpu;

/**
 * Stand-in for the DorvoVan smart-POS SDK's CPU card handler (vendor SDK, not served by any
 * registry): power, APDU exchange and the contactless card's activation and removal.
 */
public interface CPUCardHandler {
    boolean powerOn(byte[] atr);

    void powerOff();

    int exchangeAPDUCmd(APDUEntity apduEntity);

    byte[] exchangeAPDUCmd(byte[] apdu);

    byte[] exchangeAPDUCmdForIdentityCard(byte[] apdu);

    boolean active();

    boolean remove();
}
