/*
 * Mutable row of a product name with a volume and an amount; only volume can change after
 * construction, through setVolume.
 */
package ng.com.epump.station.model;

/**
 * One product row (PMS, AGO, DPK or LPG) with its volume and amount.
 */
public class ProductItem {
    private String name;
    private double volume;
    private double amount;

    /**
     * The shorter constructors leave the missing figures at 0, so new ProductItem(name, 20) has
     * volume 20 and amount 0.
     */
    public ProductItem(String name) {
        this.name = name;
    }

    public ProductItem(String name, double volume) {
        this.name = name;
        this.volume = volume;
    }

    public ProductItem(String name, double volume, double amount) {
        this.name = name;
        this.volume = volume;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getAmount() {
        return amount;
    }
}
