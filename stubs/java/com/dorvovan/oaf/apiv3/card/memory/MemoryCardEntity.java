package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Part of the stand-in for the DorvoVan smart-POS SDK's memory card requests (vendor SDK, not
 * served by any registry): what each of them names, the chip and the zone.
 */
public abstract class MemoryCardEntity {
    private final CardTypeEnum cardType;
    private final int zone;

    MemoryCardEntity(CardTypeEnum cardType, int zone) {
        this.cardType = cardType;
        this.zone = zone;
    }

    public CardTypeEnum getCardType() {
        return cardType;
    }

    public int getZone() {
        return zone;
    }
}
