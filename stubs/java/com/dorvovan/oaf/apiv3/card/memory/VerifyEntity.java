package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Stand-in for the DorvoVan smart-POS SDK's security code verification (vendor SDK, not served by
 * any registry): the chip, the code presented, and the mode and zone of the chips that have more
 * than one code (0 here).
 */
public class VerifyEntity extends MemoryCardEntity {
    private final byte[] pwd;
    private int mode;

    public VerifyEntity(CardTypeEnum cardType, byte[] pwd) {
        super(cardType, 0);
        this.pwd = pwd;
    }

    public byte[] getPwd() {
        return pwd;
    }

    public int getMode() {
        return mode;
    }
}
