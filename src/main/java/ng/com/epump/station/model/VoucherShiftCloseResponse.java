/*
 * Holds the figures for one closed voucher shift: label, start and end as text, and the volume and
 * amount as floats. Each field has a plain getter and setter with no validation.
 */
package ng.com.epump.station.model;

public class VoucherShiftCloseResponse {
    private String DisplayName;
    private String Start;
    private String End;
    /**
     * Float totals keep about seven significant digits, so large amounts lose their cents.
     */
    private float Volume;
    private float Amount;

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getStart() {
        return Start;
    }

    public void setStart(String start) {
        Start = start;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        End = end;
    }

    public float getVolume() {
        return Volume;
    }

    public void setVolume(float volume) {
        Volume = volume;
    }

    public float getAmount() {
        return Amount;
    }

    public void setAmount(float amount) {
        Amount = amount;
    }
}
