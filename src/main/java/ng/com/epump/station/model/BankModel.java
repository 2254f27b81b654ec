/*
 * Pairs a bank's name with its code, both plain strings with getters and setters. Nothing here
 * checks or normalizes either value.
 */
package ng.com.epump.station.model;

public class BankModel {
    private String bankName;
    private String bankCode;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
