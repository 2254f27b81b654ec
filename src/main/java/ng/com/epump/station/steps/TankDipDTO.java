/*
 * Plain mutable holder for one tank's dip record: the tank id, the opening and closing dip, the
 * volume filled in, a date kept as text, and a display name.
 */
package ng.com.epump.station.steps;

import java.util.UUID;

public class TankDipDTO {
    private UUID tankId;
    /**
     * Dips are stored as given, and no closing-minus-opening figure is derived in this class.
     */
    private double openingDip;
    private double closingDip;
    private double filledVolume;
    /**
     * Kept as a string; no parsing or format is applied here.
     */
    private String date;
    private String name;

    public UUID getTankId() {
        return tankId;
    }

    public void setTankId(UUID tankId) {
        this.tankId = tankId;
    }

    public double getOpeningDip() {
        return openingDip;
    }

    public void setOpeningDip(double openingDip) {
        this.openingDip = openingDip;
    }

    public double getClosingDip() {
        return closingDip;
    }

    public void setClosingDip(double closingDip) {
        this.closingDip = closingDip;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getFilledVolume() {
        return filledVolume;
    }

    public void setFilledVolume(double filledVolume) {
        this.filledVolume = filledVolume;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
