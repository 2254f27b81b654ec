package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Stand-in for the DorvoVan smart-POS SDK's card search listener (vendor SDK, not served by any
 * registry): told how a search ended, once: 0 and the slot a card was found in, or -1 and null
 * when the timeout passed with no card.
 */
public interface OnCardInfoListener {
    void onCardInfo(int retCode, CardSlotTypeEnum cardSlotTypeEnum);
}
