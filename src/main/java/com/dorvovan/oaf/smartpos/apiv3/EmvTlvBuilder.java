/*
 * Collects EMV transaction parameters, mostly from an EmvTransDataEntity, and encodes them as one
 * concatenated TLV byte array. fillFromEntity derives the processing type and code from the flow,
 * the channel and the B9C transaction type, pads the numeric fields to fixed widths and then calls
 * buildTlv. buildTlv trims each field, converts it to bytes and writes each map entry through
 * ByteUtils.getTLVData into a ByteArrayOutputStream. Field state lives in the instance, so values
 * set through the setters or by an earlier fillFromEntity carry over into the next buildTlv.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.emv.EmvAlgorithmTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvChannelTypeEnum;
import com.dorvovan.oaf.apiv3.emv.EmvTransDataEntity;
import com.dorvovan.oaf.apiv3.emv.EmvTransFlowEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * EMV 交易数据Tlv
 *
 */

class EmvTlvBuilder {
    /**
     * Fields hold character strings padded or trimmed to fixed widths before encoding. buildTlv
     * writes the trimmed values back into them.
     */
    private String amount;
    private String cashbackAmount;
    private byte transCode;
    private byte procCode;
    private byte procType;
    private boolean forceOnline;
    private String traceNo;
    private String transDate;
    private String transTime;
    private String merchantName;
    private String merchantId;
    private String terminalId;
    private boolean sm2Alg;
    private boolean defaultEc;
    private boolean qpassFlag;

    EmvTlvBuilder() {
        reset();
    }

    /**
     * Called only from the constructor. At that point all fields are still null, so the padded
     * ones start as runs of '0' of their width (traceNo becomes eight zeros), and amount and
     * cashbackAmount stay null, which makes buildTlv skip them.
     */
    private void reset(){
        amount = null;
        cashbackAmount = null;
        transCode = 0;
        procCode = 1;
        procType = 1;
        forceOnline = false;
        traceNo = padLeft(traceNo, 8, '0');
        transDate = padLeft(transDate, 6, '0');
        transTime = padLeft(transTime, 6, '0');
        merchantName = "";
        merchantId = padLeft(merchantId, 15, '0');
        terminalId = padLeft(terminalId, 8, '0');
        sm2Alg = false;
        defaultEc = false;
        qpassFlag = false;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProcCode(byte procCode) {
        this.procCode = procCode;
    }

    public void setProcType(byte procType) {
        this.procType = procType;
    }

    byte[] fillFromEntity(EmvTransDataEntity entity) {
        if (null == entity) {
            return null;
        }

        boolean fromPicc = (entity.getChannelType() == EmvChannelTypeEnum.FROM_PICC);

        //处理类型
        this.procType = 6;

        //交易流程
        if (entity.getProcType() == EmvTransFlowEnum.SIMPLE) {
            LogUtils.debug("");
            this.procType = 1;
        }

        //强制联机
        this.forceOnline = entity.isForceOnline();
        LogUtils.debug("" + forceOnline);

        //默认交易类型
        this.procCode = 1;
        // The EC code 11 needs EC support, the FULL flow, EC as default and a non-PICC channel.
        // The transCode switch below runs afterwards and can override it.
        if (entity.isSupportEC() && entity.getProcType() == EmvTransFlowEnum.FULL && entity.isDefaultEC() && !fromPicc) {
            LogUtils.debug("");
            this.procCode = 11;
        }
        if (entity.getProcType() == EmvTransFlowEnum.QPASS && fromPicc) {
            // Only ever set true here. reset, which runs only in the constructor, is the one place
            // that clears it, so it stays true for later calls on the same builder.
            qpassFlag = true;
        }

        //交易类型
        this.transCode = entity.getB9C();

        //根据交易类型调整处理码
        switch (this.transCode) {
            // Example: B9C 23 yields procCode 38 only in the FULL flow and otherwise keeps the 1
            // or 11 chosen above, while 98, 96 and 99 always replace it with 34, 33 and 35.
            case 98:
                this.procCode = 34;
                break;
            case 23:
                if (entity.getProcType() == EmvTransFlowEnum.FULL) {
                    this.procCode = 38;
                }
                break;
            case 96:
                this.procCode = 33;
                break;
            case 99:
                this.procCode = 35;
                break;
            default:
                break;
        }

        //交易跟踪号
        this.traceNo = padLeft(entity.getTraceNo(), 8, '0');

        //交易金额
        this.amount = entity.getTransAmt();
        // TextUtils.isEmpty treats null and empty alike here. A null amount stays null and
        // buildTlv leaves it out, an empty one stays empty, and anything else is left-padded to
        // 12, e.g. 1500 becomes 000000001500.
        if (!TextUtils.isEmpty(this.amount)) {
            this.amount = padLeft(entity.getTransAmt(), 12, '0');
        }

        //返现金额
        this.cashbackAmount = entity.getCashbackAmt();
        if (!TextUtils.isEmpty(this.cashbackAmount)) {
            this.cashbackAmount = padLeft(entity.getCashbackAmt(), 12, '0');
        }

        //交易日期
        this.transDate = padLeft(entity.getTransDate(), 6, '0');

        //交易时间
        this.transTime = padLeft(entity.getTransTime(), 6, '0');

        //商户名
        this.merchantName = TextUtils.isEmpty(entity.getMerName()) ?
                "" : entity.getMerName();

        //商户号
        this.merchantId = padLeft(entity.getMerId(), 15, '0');

        //终端号
        this.terminalId = padLeft(entity.getTermId(), 8, '0');

        //是否使用SM2算法
        this.sm2Alg = (EmvAlgorithmTypeEnum.SM2.equals(entity.getAlgType())) ? true : false;

        //默认EC
        this.defaultEc = entity.isDefaultEC();

        // Every field set above is encoded at once. sm2Alg compares with equals on the SM2
        // constant, so a null algorithm type counts as not SM2.
        return buildTlv();
    }

    byte[] buildTlv() {
        // Values are gathered in a HashMap keyed by tag string. A later put with an equal key
        // replaces the earlier value, and the loop below follows hash order, not insertion order.
        Map<String, byte[]> map = new HashMap<>();
        map.put( "", new byte[]{this.procType});
        map.put( "", new byte[]{});
        map.put( "", new byte[]{this.procCode});
        map.put( "", new byte[]{this.transCode});

        //交易跟踪号
        this.traceNo = this.traceNo.substring(0, Math.min(8, this.traceNo.length()));
        // Trimming keeps the leftmost 8 characters and stores them back in the field. The same
        // leftmost rule applies to the amount, cashback, merchant ID and terminal ID, whereas date
        // and time below keep their rightmost 6.
        map.put( "", ByteUtils.hexString2ByteArray(this.traceNo));

        //金额
        if (this.amount != null) {
            this.amount = this.amount.substring(0, Math.min(12, this.amount.length()));
            map.put( "", ByteUtils.hexString2ByteArray(this.amount));
        }

        //返现金额
        if (this.cashbackAmount != null) {
            this.cashbackAmount = this.cashbackAmount.substring(0, Math.min(12, this.cashbackAmount.length()));
            map.put( "", ByteUtils.hexString2ByteArray(this.cashbackAmount));
        }

        //日期
        if (this.transDate.length() > 6){
            // Example: an 8-character value 12345678 is cut to its last six, 345678; shorter
            // values are used as they are.
            this.transDate = this.transDate.substring(this.transDate.length()-6, this.transDate.length());
        }
        map.put( "", ByteUtils.hexString2ByteArray(this.transDate));

        //时间
        if (this.transTime.length() > 6){
            this.transTime = this.transTime.substring(this.transTime.length()-6, this.transTime.length());
        }
        map.put( "", ByteUtils.hexString2ByteArray(this.transTime));

        //商户名,可为空
        map.put("", ByteUtils.string2ASCIIByteArray(this.merchantName));

        //商户号
        this.merchantId = this.merchantId.substring(0, Math.min(15, this.merchantId.length()));
        // Merchant and terminal IDs are encoded as ASCII characters, unlike the trace number,
        // amounts, date and time, which go through hexString2ByteArray.
        map.put("", ByteUtils.string2ASCIIByteArray(this.merchantId));

        //终端号
        this.terminalId = this.terminalId.substring(0, Math.min(8, this.terminalId.length()));
        map.put("", ByteUtils.string2ASCIIByteArray(this.terminalId));

        map.put( "", new byte[]{});

        map.put( "", new byte[]{});

        map.put( "", new byte[]{});

        // On an IOException the partial stream is dropped and null is returned. Entries with a
        // null value would be skipped, though every value put above is non-null.
        byte[] result = null;
        ByteArrayOutputStream pos = null;
        try {
            pos = new ByteArrayOutputStream();
            for (String tagValueModel : map.keySet()) {
                byte[] value = map.get(tagValueModel);
                if (null != value) {
                    pos.write( ByteUtils.getTLVData( tagValueModel, value));
                }
            }
            result = pos.toByteArray();
            pos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prepends ch until the length reaches len and never shortens, treating null as empty. For
     * example, padLeft("123", 8, '0') gives 00000123 and padLeft(null, 15, '0') gives fifteen
     * zeros.
     */
    private static String padLeft(String src,int len,char ch) {
        String str = src == null ? "" : src;
        StringBuilder sb = new StringBuilder(str);
        while(sb.length() < len){
            sb.insert(0, ch);
        }
        return sb.toString();
    }
}
