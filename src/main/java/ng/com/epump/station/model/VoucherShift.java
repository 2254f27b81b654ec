/*
 * Holds one voucher shift for a pump at a branch: its label, start and end as text, running volume
 * and amount totals, and an ended flag. Every field has a plain getter and setter with no checks,
 * so nothing keeps the fields consistent with each other.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class VoucherShift {
    private String DisplayName;
    private UUID PumpId;
    private UUID BranchId;
    private String Start;
    /**
     * Totals are single-precision floats, holding about seven significant digits; for example
     * 1234567.89 is stored as 1234567.875.
     */
    private float TotalVolume;
    private float TotalAmount;
    private String End;
    /**
     * Ended is set on its own and is not derived from End, so a shift can hold an End value while
     * Ended is false, or the reverse.
     */
    private boolean Ended;

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public UUID getPumpId() {
        return PumpId;
    }

    public void setPumpId(UUID pumpId) {
        PumpId = pumpId;
    }

    public UUID getBranchId() {
        return BranchId;
    }

    public void setBranchId(UUID branchId) {
        BranchId = branchId;
    }

    public String getStart() {
        return Start;
    }

    public void setStart(String start) {
        Start = start;
    }

    public float getTotalVolume() {
        return TotalVolume;
    }

    public void setTotalVolume(float totalVolume) {
        TotalVolume = totalVolume;
    }

    public float getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        End = end;
    }

    public boolean isEnded() {
        return Ended;
    }

    public void setEnded(boolean ended) {
        Ended = ended;
    }
}
