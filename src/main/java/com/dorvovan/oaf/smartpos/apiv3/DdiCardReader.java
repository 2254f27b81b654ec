/*
 * Implements CardReader over the native Ddi interface. Card searching is handed to the
 * SlotTypeConverter singleton, while open, close, presence checks, RF type detection and ETU
 * setting call the ddi_iccpsam_* or ddi_rf_* functions directly. Contact (ICC) and PSAM slots
 * share one native path keyed by the slot number from SlotTypeConverter.getSlotNo, and RF uses
 * another. Presence and type checks poll the native status up to five times, counting a value
 * above 1 as a card present.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardReader;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener;
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum;
import com.obmelio.ddiinterface.Ddi;

import java.util.HashSet;

/**
 * 卡片读取操作实现
 *
 */
class DdiCardReader implements CardReader {

    /**
     *
     * @param slotTypeList 卡槽号
     * @param timeout 超时时间
     * @param onCardInfoListener 回调接口
     * @return 0 成功 其他失败
     */
    @Override
    public int searchCard(HashSet<CardSlotTypeEnum> slotTypeList, int timeout, OnCardInfoListener onCardInfoListener) {
        // A negative timeout or a missing listener is rejected with -2 before any search starts.
        // slotTypeList is passed on unchecked, and 0 only means the request and listener were
        // handed to SlotTypeConverter.
        if (timeout < 0 || null == onCardInfoListener) {
            return -2;
        }
        SlotTypeConverter.getInstance().searchCard(slotTypeList, timeout, onCardInfoListener);
        return 0;
    }

    @Override
    public void stopSearch() {
        SlotTypeConverter.getInstance().stopSearch();
    }

    @Override
    public void open(CardSlotTypeEnum cardSlotTypeEnum) {
        // Native open results are ignored. ICC and PSAM cases run the same call and differ only in
        // the slot number, and slot types not listed do nothing.
        switch (cardSlotTypeEnum) {
            case ICC1:
            case ICC2:
            case ICC3:{
                Ddi.ddi_iccpsam_open(SlotTypeConverter.getSlotNo(cardSlotTypeEnum));
            }
            break;

            case RF: {
                Ddi.ddi_rf_open();
                // The RF field is powered right after opening, with the byte value 7 built from
                // 1|2|4. As a result, CpuCardHandlerImpl.powerOn makes no native call for RF.
                Ddi.ddi_rf_poweron((byte) ((byte) ((byte) 1 | 2) | 4));
            }
            break;

            case PSAM1:
            case PSAM2:
            case PSAM3:
            {
                Ddi.ddi_iccpsam_open(SlotTypeConverter.getSlotNo(cardSlotTypeEnum));
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void close(CardSlotTypeEnum cardSlotTypeEnum) {
        switch (cardSlotTypeEnum) {
            case ICC1:
            case ICC2:
            case ICC3: {
                Ddi.ddi_iccpsam_close(SlotTypeConverter.getSlotNo(cardSlotTypeEnum));
            }
            break;

            case RF: {
                Ddi.ddi_rf_close();
            }
            break;

            case PSAM1:
            case PSAM2:
            case PSAM3:
            {
                Ddi.ddi_iccpsam_close(SlotTypeConverter.getSlotNo(cardSlotTypeEnum));
            }
            break;

            default:
                break;
        }
    }

    @Override
    public boolean isCardExist(CardSlotTypeEnum cardSlotTypeEnum) {
        // Retry budget: the status is polled up to five times back to back with no delay between
        // polls.
        int count = 5;
        switch (cardSlotTypeEnum) {
            case ICC1:
            case ICC2:
            case ICC3:
            case PSAM1:
            case PSAM2:
            case PSAM3: {
                open(cardSlotTypeEnum);
                while (count-- > 0){
                    int iStatus = Ddi.ddi_iccpsam_get_status(SlotTypeConverter.getSlotNo(cardSlotTypeEnum));
                    LogUtils.debug("", iStatus);
                    // Returning here leaves the slot open; only the no-card outcome reaches the
                    // close call below.
                    if (iStatus > 1) return true;
                }
                close(cardSlotTypeEnum);
            }
            break;

            case RF:{
                open(cardSlotTypeEnum);
                while (count-- > 0){
                    int iStatus = Ddi.ddi_rf_get_status();
                    LogUtils.debug("ddi_rf_get_status {}", iStatus);
                    if (iStatus > 1) return true;
                }

                close(cardSlotTypeEnum);
            }
            break;

            default:
            break;
        }
        return false;
    }

    @Override
    public RfCardTypeEnum getRfCardType(CardSlotTypeEnum cardSlotTypeEnum) {
        int count = 5;
        int CardStatus = 0;

        if (cardSlotTypeEnum != CardSlotTypeEnum.RF) {
            return null;
        }

        while (count-- > 0){
            CardStatus = Ddi.ddi_rf_get_status();
            LogUtils.debug("ddi_rf_get_status {}", CardStatus);
            // Unlike isCardExist, this does not open the RF slot first. The first status above 1
            // within five polls is mapped through SlotTypeConverter.toRfCardType; if none appears,
            // the method returns null.
            if (CardStatus > 1) return SlotTypeConverter.toRfCardType(CardStatus);
        }

        return null;
    }

    @Override
    public void setETU(CardSlotTypeEnum cardSlotTypeEnum,int nETU) {
        open(cardSlotTypeEnum);
        // Opens the slot first, then narrows both the slot number and nETU to a byte, so an nETU
        // of 300 is sent as 44.
        Ddi.ddi_iccpsam_ioctl_etud((byte)SlotTypeConverter.getSlotNo(cardSlotTypeEnum),(byte) nETU);
    }
}
