package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Stand-in for the DorvoVan smart-POS SDK's memory card erase request (vendor SDK, not served by
 * any registry): the chip, the zone, the address and the number of bytes.
 */
public class EraseEntity extends MemoryCardEntity {
    private final int address;
    private final int eraseLen;

    public EraseEntity(CardTypeEnum cardType, int zone, int address, int eraseLen) {
        super(cardType, zone);
        this.address = address;
        this.eraseLen = eraseLen;
    }

    public int getAddress() {
        return address;
    }

    public int getEraseLen() {
        return eraseLen;
    }
}
