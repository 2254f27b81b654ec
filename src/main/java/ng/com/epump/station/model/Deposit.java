/*
 * Carries an amount, an account id and a date string, set through setters only. The date's format
 * is not checked here.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class Deposit {
    private double amount;
    private UUID accountId;
    private String date;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAccountId(UUID accountId) {
        this.accountId = accountId;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
