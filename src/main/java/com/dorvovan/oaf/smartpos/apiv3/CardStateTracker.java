package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;

/**
 * Whether a card is present in each slot, as the CPU card handler sets it: present once powered
 * on (in the RF field, activated), absent once powered off (removed). Kept by slot index.
 */
class CardStateTracker {
    private static final CardStateTracker instance = new CardStateTracker();

    private final boolean[] cardStates = new boolean[CardSlotTypeEnum.values().length];

    static CardStateTracker getInstance() {
        return instance;
    }

    synchronized void setCardState(CardSlotTypeEnum cardSlotTypeEnum, boolean present) {
        cardStates[SlotTypeConverter.toSlotIndex(cardSlotTypeEnum)] = present;
    }
}
