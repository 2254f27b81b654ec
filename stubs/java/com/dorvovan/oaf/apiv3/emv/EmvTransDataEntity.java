package com.dorvovan.oaf.apiv3.emv;

/**
 * Stand-in for the DorvoVan smart-POS SDK's EMV transaction data (vendor SDK, not served by any
 * registry): the channel and flow, the options, the transaction type (tag 9C), trace number,
 * amounts, date and time, and the merchant and terminal.
 */
public class EmvTransDataEntity {
    private EmvChannelTypeEnum channelType;
    private EmvTransFlowEnum procType;
    private boolean forceOnline;
    private boolean supportEC;
    private boolean defaultEC;
    private byte b9C;
    private String traceNo;
    private String transAmt;
    private String cashbackAmt;
    private String transDate;
    private String transTime;
    private String merName;
    private String merId;
    private String termId;
    private EmvAlgorithmTypeEnum algType;

    public EmvChannelTypeEnum getChannelType() {
        return channelType;
    }

    public EmvTransFlowEnum getProcType() {
        return procType;
    }

    public boolean isForceOnline() {
        return forceOnline;
    }

    public boolean isSupportEC() {
        return supportEC;
    }

    public boolean isDefaultEC() {
        return defaultEC;
    }

    public byte getB9C() {
        return b9C;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public String getCashbackAmt() {
        return cashbackAmt;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public String getMerName() {
        return merName;
    }

    public String getMerId() {
        return merId;
    }

    public String getTermId() {
        return termId;
    }

    public EmvAlgorithmTypeEnum getAlgType() {
        return algType;
    }
}
