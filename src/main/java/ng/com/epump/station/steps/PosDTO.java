/*
 * Plain bean that pairs a terminal number with an amount; until set, these fields start as null
 * and 0.0.
 */
package ng.com.epump.station.steps;

public class PosDTO {
    private String terminalNo;
    private double amount;

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
