/*
 * Read-only record of a manual pump entry: pump id, names, product, date text and three double
 * readings.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class ManualPumpTrans {
    private UUID id;
    private String name;
    private String displayName;
    private String productName;
    private String date;
    /**
     * Opening and closing reads are kept as given; nothing here derives one from the other or
     * checks that closing is not below opening.
     */
    private double openingRead;
    private double closingRead;
    private double rtt;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProductName() {
        return productName;
    }

    public String getDate() {
        return date;
    }

    public double getOpeningRead() {
        return openingRead;
    }

    public double getClosingRead() {
        return closingRead;
    }

    public double getRtt() {
        return rtt;
    }
}
