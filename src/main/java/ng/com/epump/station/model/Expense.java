/*
 * Read-only expense entry: date, payment mode, account and description as strings plus a double
 * amount, getters only, with the date left as unparsed text.
 */
package ng.com.epump.station.model;

public class Expense {
    private String date;
    private String paymentMode;
    private String account;
    private String description;
    private double amount;

    public String getDate() {
        return date;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getAccount() {
        return account;
    }

    public String getDescription() {
        return description;
    }

    public double getAmount() {
        return amount;
    }
}
