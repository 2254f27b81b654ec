/*
 * Holds one product's sales figures, with getters that fall back to a second field when the first
 * is null. Values may be present as product/volume/amount or as productName/volumeSold/amountSold,
 * and the getters return whichever is present.
 */
package ng.com.epump.station.model;

public class ProductSale {
    private String product = null;
    /**
     * productName, volumeSold and amountSold have no setter in this class.
     */
    private String productName = null;
    private Double volume = null;
    private Double amount = null;
    private Double volumeSold = null;
    private Double amountSold = null;
    private Double rtt = null;
    private Double rttAmount = null;

    public String getProduct() {
        return product == null ? productName : product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * If both volume and volumeSold are null, unboxing into the double return type throws
     * NullPointerException. getAmount behaves the same way.
     */
    public double getVolume() {
        return volume == null ? volumeSold : volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;

    }

    public double getAmount() {
        return  amount == null? amountSold : amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * A null rtt reads as 0.0, and getRttAmount does the same.
     */
    public Double getRtt() {
        return rtt == null ? 0 : rtt;
    }

    public void setRtt(Double rtt) {
        this.rtt = rtt;
    }

    public Double getRttAmount() {
        return rttAmount == null ? 0 : rttAmount;
    }

    public void setRttAmount(Double rttAmount) {
        this.rttAmount = rttAmount;
    }
}
