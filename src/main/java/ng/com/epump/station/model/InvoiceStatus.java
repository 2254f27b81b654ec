/*
 * Holds an invoice summary: the amount due, the amount due within a week, a status code, and a due
 * date kept as a raw string that is converted only when read.
 */
package ng.com.epump.station.model;

import java.util.Date;

public class InvoiceStatus {

    private double totalAmountDue; // total amount
    private double totalAmountDueInAWeek;
    private String dateDue; // date the invoice is due
    /**
     * Defaults to -1 rather than 0, which marks a status that was never set, unless a caller sets
     * -1 itself.
     */
    private int status = -1;

    public double getTotalAmountDue() {
        return totalAmountDue;
    }

    public void setTotalAmountDue(double totalAmountDue) {
        this.totalAmountDue = totalAmountDue;
    }

    public double getTotalAmountDueInAWeek() {
        return totalAmountDueInAWeek;
    }

    public void setTotalAmountDueInAWeek(double totalAmountDueInAWeek) {
        this.totalAmountDueInAWeek = totalAmountDueInAWeek;
    }

    public Date getDateDue() {
        // A null string gives null and is never passed to the converter, so a bad date string
        // shows up only when this getter is called.
        if (dateDue != null)
            return Util.csDateToJava(dateDue);
        else
            return null;

    }

    public void setDateDue(String dateDue) {
        this.dateDue = dateDue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
