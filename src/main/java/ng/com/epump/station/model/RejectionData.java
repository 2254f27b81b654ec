/*
 * Correctable record with read-only name, date and dataType and six figures that each have a
 * getter and setter, so a screen can overwrite the readings, rtt, dips and filled volume before
 * the object is sent on.
 */
package ng.com.epump.station.model;

import java.util.UUID;

/**
 * A rejected pump ("pump") or tank ("tank") record. The whole record, id included, is posted back
 * with the corrected figures, so the server can tell which record it is.
 */
public class RejectionData {
    /**
     * id has no getter or setter, so it keeps whatever value the object was filled with and
     * travels with it unchanged.
     */
    private UUID id;
    private String name;
    private String date;
    private String dataType;
    /**
     * The setters store values as given; nothing keeps a closing value at or above its opening
     * value.
     */
    private double openingReading;
    private double closingReading;
    private double rtt;
    private double openingDip;
    private double closingDip;
    private double filledVolume;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getDataType() {
        return dataType;
    }

    public double getOpeningReading() {
        return openingReading;
    }

    public void setOpeningReading(double openingReading) {
        this.openingReading = openingReading;
    }

    public double getClosingReading() {
        return closingReading;
    }

    public void setClosingReading(double closingReading) {
        this.closingReading = closingReading;
    }

    public double getRtt() {
        return rtt;
    }

    public void setRtt(double rtt) {
        this.rtt = rtt;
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

    public double getFilledVolume() {
        return filledVolume;
    }

    public void setFilledVolume(double filledVolume) {
        this.filledVolume = filledVolume;
    }
}
