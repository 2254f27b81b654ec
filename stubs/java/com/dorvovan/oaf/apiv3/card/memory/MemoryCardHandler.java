package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Stand-in for the DorvoVan smart-POS SDK's memory card handler (vendor SDK, not served by any
 * registry): reset and power off, read, write and erase, the security code's verification, its
 * error counter and its update. ("earse" is the name the implementation overrides.)
 */
public interface MemoryCardHandler {
    int reset(CardTypeEnum cardTypeEnum);

    void powerOff();

    byte[] read(ReadEntity entity);

    int write(WriteEntity entity);

    int earse(EraseEntity entity);

    int verify(VerifyEntity entity);

    int readEC(ReadECEntity entity);

    int updateEC(UpdateECEntity entity);
}
