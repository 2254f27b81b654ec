/*
 * Holds four strings from an OTP response: medium, transaction reference, expiry date and mobile
 * number. None is parsed, so the expiry stays text, unlike the converted due date in
 * InvoiceStatus.
 */
package ng.com.epump.station.model;

public class OTPResponse {
    private String medium;
    private String transaction_Reference;
    private String expiry_Date;
    private String mobile;

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getTransaction_Reference() {
        return transaction_Reference;
    }

    public void setTransaction_Reference(String transaction_Reference) {
        this.transaction_Reference = transaction_Reference;
    }

    public String getExpiry_Date() {
        return expiry_Date;
    }

    public void setExpiry_Date(String expiry_Date) {
        this.expiry_Date = expiry_Date;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
