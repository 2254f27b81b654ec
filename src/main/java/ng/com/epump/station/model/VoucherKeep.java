package ng.com.epump.station.model;

/**
 * A verified voucher kept on the device with its amount. Two keeps are equal when their vouchers
 * match, ignoring case, as the voucher lookups do.
 */
public class VoucherKeep {
    private String voucher;
    private double amount;
    private boolean processed;

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VoucherKeep)) return false;
        VoucherKeep that = (VoucherKeep) o;
        return voucher == null ? that.voucher == null : voucher.equalsIgnoreCase(that.voucher);
    }

    @Override
    public int hashCode() {
        return voucher == null ? 0 : voucher.toLowerCase().hashCode();
    }
}
