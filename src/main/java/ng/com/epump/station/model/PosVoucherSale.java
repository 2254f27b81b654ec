/*
 * Read-only trio of sale amounts for retainership, voucher and remis, each a double that stays 0
 * when not filled.
 */
package ng.com.epump.station.model;

public class PosVoucherSale {
    private double amountSoldRetainership;
    private double amountSoldVoucher;
    private double amountSoldRemis;

    public double getAmountSoldRetainership() {
        return amountSoldRetainership;
    }

    public double getAmountSoldVoucher() {
        return amountSoldVoucher;
    }

    public double getAmountSoldRemis() {
        return amountSoldRemis;
    }
}
