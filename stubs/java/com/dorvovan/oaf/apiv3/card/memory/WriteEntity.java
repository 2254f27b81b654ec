package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Stand-in for the DorvoVan smart-POS SDK's memory card write request (vendor SDK, not served by
 * any registry): the chip, the zone, the address and the bytes to write.
 */
public class WriteEntity extends MemoryCardEntity {
    private final int address;
    private final byte[] writeData;

    public WriteEntity(CardTypeEnum cardType, int zone, int address, byte[] writeData) {
        super(cardType, zone);
        this.address = address;
        this.writeData = writeData;
    }

    public int getAddress() {
        return address;
    }

    public byte[] getWriteData() {
        return writeData;
    }

    public int getWriteLen() {
        return writeData.length;
    }
}
