package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Stand-in for the DorvoVan smart-POS SDK's error counter read (vendor SDK, not served by any
 * registry): the chip, and the mode and zone of the chips that have more than one code (0 here).
 */
public class ReadECEntity extends MemoryCardEntity {
    private int mode;

    public ReadECEntity(CardTypeEnum cardType) {
        super(cardType, 0);
    }

    public int getMode() {
        return mode;
    }
}
