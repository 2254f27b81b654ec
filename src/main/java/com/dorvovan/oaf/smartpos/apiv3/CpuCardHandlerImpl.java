/*
 * Drives one card slot through the native Ddi interface to power the card, exchange APDUs and
 * activate or remove RF cards. The slot fixed in the constructor sends each call either to the
 * ddi_rf_* functions or to the ddi_iccpsam_* functions, which take a slot number from
 * SlotTypeConverter.getSlotNo. Native calls signal success with 0, and the methods turn that into
 * booleans, integer codes or null; most of them catch exceptions instead of passing them on.
 * Power-on, activation, power-off and removal record the slot's card state in the shared
 * CardStateTracker singleton. RF power-on itself happens in DdiCardReader.open, not here.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.card.cpu.APDUEntity;
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrRfIdcApdu;

import java.util.Arrays;

/**
 * cpu卡片操作实现
 *
 */
class CpuCardHandlerImpl implements CPUCardHandler {
    /**
     * Set once in the constructor. It picks the RF or contact/PSAM native path in powerOn,
     * powerOff and both exchangeAPDUCmd overloads, and it is the key under which CardStateTracker
     * records this handler's state.
     */
    private CardSlotTypeEnum slotType;

    /**
     * 构造
     *
     * @param contactCpu    卡槽号
     */
    CpuCardHandlerImpl(CardSlotTypeEnum contactCpu) {
        slotType = contactCpu;
    }

    @Override
    public boolean powerOn(byte[] atr) {
        try {
            // atr is the caller's output buffer, so a null one fails before any hardware call.
            if (null == atr) return false;

            // RF reports success without any native call and without updating CardStateTracker;
            // only the contact path below powers the card.
            if (slotType == CardSlotTypeEnum.RF) return true;

            // Scratch buffer for the native call; its first byte is read below as the ATR length.
            byte[] outATRBuff = new byte[64];

            int iResult = Ddi.ddi_iccpsam_poweron(SlotTypeConverter.getSlotNo(slotType), outATRBuff);
            LogUtils.debug("", iResult);

            if (iResult != 0) {
                LogUtils.debug("poweron fail");
                return false;
            }

            CardStateTracker.getInstance().setCardState(slotType, true);
            LogUtils.debug("", ByteUtils.byteArray2HexStringWithSpace(outATRBuff));

            // Copies the length byte plus that many ATR bytes. For example, a first byte of 19
            // copies 20 bytes, so atr needs room for outATRBuff[0]+1 bytes; a shorter atr throws
            // inside the try and the method returns false.
            System
                    .arraycopy(outATRBuff, 0, atr, 0, outATRBuff[0] + 1);

            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void powerOff() {
        // Native return codes are ignored here. The tracker is cleared only when none of the calls
        // throws, because an exception skips the setCardState line.
        try{
            if (slotType == CardSlotTypeEnum.RF) {
                Ddi.ddi_rf_poweroff();
                Ddi.ddi_rf_close();
            } else {
                Ddi.ddi_iccpsam_poweroff(SlotTypeConverter.getSlotNo(slotType));
                Ddi.ddi_iccpsam_close( SlotTypeConverter.getSlotNo(slotType));
            }

            CardStateTracker.getInstance().setCardState(slotType, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int exchangeAPDUCmd(APDUEntity apduEntity) {
        // Result codes are -2 for a null entity, -1 for a native failure, a reply shorter than two
        // bytes or any exception, and 0 on success. The exceptions include a null dataIn, which
        // the debug log below dereferences.
        if (null == apduEntity) return -2;

        try {
            //debug info
            LogUtils.debug(""
                    + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getCla()})
                    + "" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getIns()})
                    + "\n" + "getLc:" + apduEntity.getLc()
                    + "\n" + "getLe:" + apduEntity.getLe()
                    + "\n" + "getDataInLen:" + apduEntity.getDataIn().length
                    + "\n" + "getP1:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP1()})
                    + "\n" + "getP2:" + ByteUtils.byteArray2HexStringWithSpace(new byte[]{apduEntity.getP2()})
                    + "\n" + "getDataIn:" + ByteUtils.byteArray2HexStringWithSpace(apduEntity.getDataIn()));

            // Sized for the longest command: 4 header bytes, one Lc byte, Lc data bytes and one Le
            // byte, i.e. Lc+6. outLen tracks how much of it is really sent.
            byte[] pApduSend = new byte[apduEntity.getLc()+6];
            byte[] pApduRecv = new byte[256];
            int[] pApduRecvLen = new int[1];
            int iResult;
            int outLen;

            //组APDU, 填充命令头
            //填充cla
            pApduSend[0] = apduEntity.getCla();

            //填充CMD
            pApduSend[1] = apduEntity.getIns();

            //填充P1
            pApduSend[2] = apduEntity.getP1();

            //填充P2
            pApduSend[3] = apduEntity.getP2();

            //处理lc
            outLen = 4;
            // Lc and its data are appended only when Lc's low byte is non-zero, and dataIn must
            // hold at least Lc bytes or arraycopy throws. Example: Lc=5 with Le=0 sends 4+1+5 = 10
            // bytes, and a non-zero Le adds an eleventh.
            if ((apduEntity.getLc() & 0xFF) > 0){
                //填充Lc
                pApduSend[outLen] = (byte) (apduEntity.getLc() & 0xFF);
                outLen += 1;

                //填充data
                System.arraycopy(apduEntity.getDataIn(), 0, pApduSend,
                        outLen, apduEntity.getLc());
                outLen += apduEntity.getLc();
            }

            //处理le
            if ((apduEntity.getLe() & 0xFF) > 0){
                //填充
                pApduSend[outLen] = (byte) (apduEntity.getLe() & 0xFF);
                outLen += 1;
            }

            LogUtils.debug("", ByteUtils.byteArray2HexStringWithSpace(pApduSend), outLen);

            //发送APDU命令
            if (slotType == CardSlotTypeEnum.RF) {
                // The maximum reply length passed is 255, one less than the receive buffer. The RF
                // exchange takes no slot number.
                iResult = Ddi.ddi_rf_exchange_apdu(
                        pApduSend,
                        outLen,
                        pApduRecv,
                        pApduRecvLen,
                        pApduRecv.length - 1);
                LogUtils.debug("ddi_rf_exchange_apdu return:{}",  iResult);
            } else {
                iResult = Ddi.ddi_iccpsam_exchange_apdu(SlotTypeConverter.getSlotNo(slotType),
                        pApduSend,
                        outLen,
                        pApduRecv,
                        pApduRecvLen,
                        pApduRecv.length - 1);

                LogUtils.debug("", iResult);

            }

            if (iResult != 0) {
                LogUtils.debug("exchangeAPDUCmd fail");
                return -1;
            }

            LogUtils.debug("", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(pApduRecv, 0, pApduRecvLen[0])));

            // A valid reply must end with the two status bytes; a shorter one returns -1 and
            // leaves the entity untouched.
            if (pApduRecvLen[0] < 2) {
                return -1;
            }

            //交换数据
            byte swa = pApduRecv[pApduRecvLen[0]-2];
            // The last two received bytes become swa/swb and everything before them becomes
            // dataOut. For example, a reply 01 02 90 00 gives dataOut 01 02, dataOutLen 2, swa
            // 0x90 and swb 0x00.
            byte swb = pApduRecv[pApduRecvLen[0]-1];
            apduEntity.setSwa(swa);
            apduEntity.setSwb(swb);
            apduEntity.setDataOut(Arrays.copyOfRange(pApduRecv, 0, pApduRecvLen[0]-2));

            apduEntity.setDataOutLen(pApduRecvLen[0] - 2);

            return 0;
        } catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     *
     * @param pApduSend apdu命令
     * @return 响应, 响应数据+sw1+sw2
     */
    @Override
    public byte[] exchangeAPDUCmd(byte[] pApduSend){
        // Raw variant: the caller's complete APDU is sent unchanged. It returns null for input
        // under 4 bytes or a non-zero native result; otherwise it returns the whole reply,
        // trailing status bytes included, without checking that they are present.
        byte[] pApduRecv = new byte[256];
        int[] pApduRecvLen = new int[1];
        int iResult;
        if(pApduSend == null || pApduSend.length<4)return null;

        if (slotType == CardSlotTypeEnum.RF) {
            iResult = Ddi.ddi_rf_exchange_apdu(
                    pApduSend,
                    pApduSend.length,
                    pApduRecv,
                    pApduRecvLen,
                    pApduRecv.length - 1);
            LogUtils.debug("ddi_rf_exchange_apdu return:{}",  iResult);
        } else {
            iResult = Ddi.ddi_iccpsam_exchange_apdu(SlotTypeConverter.getSlotNo(slotType),
                    pApduSend,
                    pApduSend.length,
                    pApduRecv,
                    pApduRecvLen,
                    pApduRecv.length - 1);

            LogUtils.debug("", iResult);

        }

        if (iResult != 0) {
            return null;
        }

        LogUtils.debug("", ByteUtils.byteArray2HexStringWithSpace(Arrays.copyOfRange(pApduRecv, 0, pApduRecvLen[0])));

        return Arrays.copyOfRange(pApduRecv, 0, pApduRecvLen[0]); //返回数据+swa+swb
    }


    @Override
    public byte[] exchangeAPDUCmdForIdentityCard(byte[] apdu) {
        // There is no null check and no try block, so a null apdu throws here. The APDU travels in
        // a StrRfIdcApdu through ddi_innerkey_ioctl_identity_card. On result 0 the output struct's
        // apdu array is returned as is, and its reported length is only logged.
        LogUtils.debug("", ByteUtils.byteArray2HexString(apdu));
        StrRfIdcApdu send = new StrRfIdcApdu();
        StrRfIdcApdu out = new StrRfIdcApdu();
        send.setLen(apdu.length);
        send.setApdu(apdu);
        int ret =  Ddi.ddi_innerkey_ioctl_identity_card(send,out);
        LogUtils.debug("result:{}", ret);
        if(ret ==0){
            LogUtils.debug("out len:{}",out.getLen());
            LogUtils.debug("", ByteUtils.byteArray2HexString(out.getApdu()));
            return out.getApdu();
        }else{
            return null;
        }
    }

    @Override
    public boolean active(){
        try{
            // Always uses the RF activate call, whatever slotType is. A 0 result marks slotType as
            // holding a card; a failure or an exception returns false and leaves the tracked state
            // alone.
            int ret = Ddi.ddi_rf_activate();
            LogUtils.debug("activate return:{}", ret);
            if(ret == 0){
                CardStateTracker.getInstance().setCardState(slotType, true);
                return true;
            }else{
                return false;
            }

        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("active fail");
            return false;
        }
    }

    @Override
    public boolean remove(){
        try{
            // Counterpart of active: a 0 from the RF remove call clears the tracked state for
            // slotType, and any other result leaves it as it was.
            int ret = Ddi.ddi_rf_remove();
            LogUtils.debug("remove return:{}", ret);
            if(ret == 0){
                CardStateTracker.getInstance().setCardState(slotType, false);
                return true;
            }else{
                return false;
            }

        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("remove fail");
            return false;
        }
    }
}
