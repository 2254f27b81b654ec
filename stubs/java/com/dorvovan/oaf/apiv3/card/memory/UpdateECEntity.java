package com.dorvovan.oaf.apiv3.card.memory;

import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;

/**
 * Stand-in for the DorvoVan smart-POS SDK's security code update (vendor SDK, not served by any
 * registry): what a verification names, with the new code as its code.
 */
public class UpdateECEntity extends VerifyEntity {

    public UpdateECEntity(CardTypeEnum cardType, byte[] pwd) {
        super(cardType, pwd);
    }
}
