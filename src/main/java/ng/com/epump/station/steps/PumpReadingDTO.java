/*
 * Plain bean for one pump's reading. It holds the pump's id, name and product, its opening and
 * closing reads, and an rtt figure, each with its own getter and setter.
 */
package ng.com.epump.station.steps;

import java.util.UUID;

public class PumpReadingDTO {
    private UUID pumpId;
    private String name;
    private String product;
    /**
     * Nothing here keeps closingRead at or above openingRead. Each setter takes any double as
     * given, including negatives and NaN.
     */
    private double openingRead;
    private double closingRead;
    private double rtt;

    public UUID getPumpId() {
        return pumpId;
    }

    public void setPumpId(UUID pumpId) {
        this.pumpId = pumpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public double getOpeningRead() {
        return openingRead;
    }

    public void setOpeningRead(double openingRead) {
        this.openingRead = openingRead;
    }

    public double getClosingRead() {
        return closingRead;
    }

    public void setClosingRead(double closingRead) {
        this.closingRead = closingRead;
    }

    public double getRtt() {
        return rtt;
    }

    public void setRtt(double rtt) {
        this.rtt = rtt;
    }
}
