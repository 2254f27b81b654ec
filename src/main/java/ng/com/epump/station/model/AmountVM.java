/*
 * Holds one amount as a double, read and set through accessors.
 */
package ng.com.epump.station.model;

public class AmountVM {
    private double amount;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
