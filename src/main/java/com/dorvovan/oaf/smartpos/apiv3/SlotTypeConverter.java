package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.obmelio.ddiinterface.Ddi;

import java.util.HashSet;

/**
 * The card slots as the Ddi driver numbers them and as the terminal's table of slots indexes
 * them, the RF card type of a driver status, and the card search over the driver.
 */
class SlotTypeConverter {
    private static final SlotTypeConverter instance = new SlotTypeConverter();
    // How often a search asks the driver again, in milliseconds.
    private static final int POLL_INTERVAL = 50;

    private Thread search;

    static SlotTypeConverter getInstance() {
        return instance;
    }

    /**
     * The driver's slot number of a contact slot: ICC1-ICC3 are 0-2, PSAM1-PSAM3 are 3-5. The RF
     * field has none (-1); the driver has calls of its own for it.
     */
    static int getSlotNo(CardSlotTypeEnum cardSlotTypeEnum) {
        switch (cardSlotTypeEnum) {
            case ICC1:
                return 0;
            case ICC2:
                return 1;
            case ICC3:
                return 2;
            case PSAM1:
                return 3;
            case PSAM2:
                return 4;
            case PSAM3:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * The slot's place in the terminal's table of slots, in the order CardSlotTypeEnum lists them.
     */
    static int toSlotIndex(CardSlotTypeEnum cardSlotTypeEnum) {
        return cardSlotTypeEnum.ordinal();
    }

    /**
     * The card type of a ddi_rf_get_status result above 1 (a card in the field): 2 a type A card,
     * 3 a type B card; null for any other status.
     */
    static RfCardTypeEnum toRfCardType(int status) {
        switch (status) {
            case 2:
                return RfCardTypeEnum.TYPE_A;
            case 3:
                return RfCardTypeEnum.TYPE_B;
            default:
                return null;
        }
    }

    /**
     * Opens the asked slots and polls them through the driver, on a thread of its own, until a
     * card is in one or the timeout (milliseconds) passes; the listener is then told 0 and the
     * slot, or -1 and null. A new search ends the one before it.
     */
    synchronized void searchCard(HashSet<CardSlotTypeEnum> slotTypeList, int timeout, OnCardInfoListener onCardInfoListener) {
        stopSearch();
        long deadline = System.currentTimeMillis() + timeout;
        search = new Thread(() -> {
            for (CardSlotTypeEnum slotType : slotTypeList) {
                if (slotType == CardSlotTypeEnum.RF) {
                    Ddi.ddi_rf_open();
                } else {
                    Ddi.ddi_iccpsam_open(getSlotNo(slotType));
                }
            }
            try {
                while (true) {
                    for (CardSlotTypeEnum slotType : slotTypeList) {
                        int status = slotType == CardSlotTypeEnum.RF ? Ddi.ddi_rf_get_status()
                                : Ddi.ddi_iccpsam_get_status(getSlotNo(slotType));
                        if (status > 1) {
                            onCardInfoListener.onCardInfo(0, slotType);
                            return;
                        }
                    }
                    if (System.currentTimeMillis() >= deadline) {
                        onCardInfoListener.onCardInfo(-1, null);
                        return;
                    }
                    Thread.sleep(POLL_INTERVAL);
                }
            } catch (InterruptedException e) {
                // stopSearch: the search ends without a word to the listener.
            }
        }, "SearchCard");
        search.start();
    }

    /**
     * Ends the search under way, if any; its listener is not told.
     */
    synchronized void stopSearch() {
        if (search != null) {
            search.interrupt();
            search = null;
        }
    }
}
