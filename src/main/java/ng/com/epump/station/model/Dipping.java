package ng.com.epump.station.model;

import java.util.UUID;

/**
 * date and recordedOn are the server's date strings. parsedDate is the dipping date in the form
 * the app sent when it asked for the dippings.
 */
public class Dipping {
    private UUID tankId;
    private double openingDip;
    private double filledVolume;
    private double actualVolume;
    private String date;
    private String recordedOn;
    private String parsedDate;

    public UUID getTankId() {
        return tankId;
    }

    public double getOpeningDip() {
        return openingDip;
    }

    public double getFilledVolume() {
        return filledVolume;
    }

    public double getActualVolume() {
        return actualVolume;
    }

    public String getDate() {
        return date;
    }

    public String getRecordedOn() {
        return recordedOn;
    }

    public String getParsedDate() {
        return parsedDate;
    }
}
