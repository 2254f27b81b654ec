package com.dorvovan.oaf.apiv3.device.reader;

import java.util.HashSet;

/**
 * Stand-in for the DorvoVan smart-POS SDK's card reader (vendor SDK, not served by any registry):
 * searching the slots for a card, opening and closing a slot, whether a card is in it, the type
 * of a contactless card and a contact slot's ETU.
 */
public interface CardReader {
    int searchCard(HashSet<CardSlotTypeEnum> slotTypeList, int timeout, OnCardInfoListener onCardInfoListener);

    void stopSearch();

    void open(CardSlotTypeEnum cardSlotTypeEnum);

    void close(CardSlotTypeEnum cardSlotTypeEnum);

    boolean isCardExist(CardSlotTypeEnum cardSlotTypeEnum);

    RfCardTypeEnum getRfCardType(CardSlotTypeEnum cardSlotTypeEnum);

    void setETU(CardSlotTypeEnum cardSlotTypeEnum, int nETU);
}
