/*
 * Holds one tank's sales summary: volume sold, volume filled and opening dip as doubles, labelled
 * by tank and product name, with every member storing and returning values as given.
 */
package ng.com.epump.station.model;

public class TankSale {
    /**
     * No relation between volumeSold, volumeFilled and openingDip is enforced or computed here.
     */
    private double volumeSold;
    private String productName;
    private double openingDip;
    private double volumeFilled;
    private String tankName;

    public double getVolumeSold() {
        return volumeSold;
    }

    public void setVolumeSold(double volumeSold) {
        this.volumeSold = volumeSold;
    }

    public double getVolumeFilled() {
        return volumeFilled;
    }

    public void setVolumeFilled(double volumeFilled) {
        this.volumeFilled = volumeFilled;
    }

    public double getOpeningDip() {
        return openingDip;
    }

    public void setOpeningDip(double openingDip) {
        this.openingDip = openingDip;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTankName() {
        return tankName;
    }

    public void setTankName(String tankName) {
        this.tankName = tankName;
    }
}
