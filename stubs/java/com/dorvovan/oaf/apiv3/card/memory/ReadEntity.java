package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Stand-in for the DorvoVan smart-POS SDK's memory card read request (vendor SDK, not served by
 * any registry): the chip, the zone, the address and the number of bytes.
 */
public class ReadEntity extends MemoryCardEntity {
    private final int address;
    private final int readLen;

    public ReadEntity(CardTypeEnum cardType, int zone, int address, int readLen) {
        super(cardType, zone);
        this.address = address;
        this.readLen = readLen;
    }

    public int getAddress() {
        return address;
    }

    public int getReadLen() {
        return readLen;
    }
}
