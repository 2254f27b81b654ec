/*
 * Read-only holder for one deposit: a double amount, the account and reference, and the recorded
 * date kept as unparsed text, each with a getter and no setter.
 */
package ng.com.epump.station.model;

public class DepositReference {
    private double amount;
    private String account;
    private String reference;
    private String dateRecorded;

    public double getAmount() {
        return amount;
    }

    public String getAccount() {
        return account;
    }

    public String getReference() {
        return reference;
    }

    public String getDateRecorded() {
        return dateRecorded;
    }
}
