/*
 * Collects one branch's end-of-day figures for a date: POS transactions, pump readings, tank dips,
 * mobile money and one expense. The getters never return null: an unset list or expense yields a
 * fresh empty object, and the list setters copy their argument.
 */
package ng.com.epump.station.steps;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EODSummaryDTO {

    private String date;
    private UUID branchId;
    private List<PosDTO> posTrans;
    private List<PumpReadingDTO> pumpReading;
    private List<TankDipDTO> tankDip;
    private double mobileMoney = 0.0D;
    private ExpenseDTO expense;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public  List<PosDTO> getPosTrans() {
        // The empty list returned for an unset field is not stored, so items added to it are lost
        // unless the list is passed back through setPosTrans.
        return posTrans == null ? new ArrayList<>() : posTrans;
    }

    public void setPosTrans(List<PosDTO> posTrans) {
        // The list is copied, so later changes to the caller's list do not reach this object; a
        // null argument throws NullPointerException.
        this.posTrans = new ArrayList<>(posTrans);
    }

    public ExpenseDTO getExpense() {
        // As with the lists, a new ExpenseDTO made here is not kept, so edits to it survive only
        // if it is passed back through setExpense.
        return expense == null ? new ExpenseDTO() : expense;
    }

    public void setExpense(ExpenseDTO expense) {
        this.expense = expense;
    }

    public List<PumpReadingDTO> getPumpReading() {
        return pumpReading == null ? new ArrayList<>() : pumpReading;
    }

    public void setPumpReading(List<PumpReadingDTO> pumpReading) {
        this.pumpReading = new ArrayList<>(pumpReading);
    }

    public  List<TankDipDTO> getTankDip() {
        return tankDip == null ? new ArrayList<>() : tankDip;
    }

    public void setTankDip( List<TankDipDTO> tankDip) {
        this.tankDip = new ArrayList<>(tankDip);
    }

    public double getMobileMoney() {
        return mobileMoney;
    }

    public void setMobileMoney(double mobileMoney) {
        this.mobileMoney = mobileMoney;
    }
}
