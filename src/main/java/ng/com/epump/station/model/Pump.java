/*
 * Holds one pump's ids, names, network details and meter figures. Only name and displayName have
 * setters; every other field keeps its default (null, 0 or false) unless filled without them, and
 * is read through its getter.
 */
package ng.com.epump.station.model;

import java.util.UUID;

/**
 * SSID, password and ipAddress reach the pump's own Wi-Fi controller. The manual readings are floats
 * because the record screen reads them back from an Intent with getFloat.
 */
public class Pump {
    private UUID id;
    private UUID branchId;
    private String name;
    private String displayName;
    private String productName;
    private String deviceName;
    /**
     * Kept exactly as stored; nothing here checks the address or the network name.
     */
    private String ipAddress;
    private String SSID;
    private String password;
    private String lastSeen;
    private String lastTransactionTime;
    /**
     * Opening, closing and current readings are doubles while the manual pair below are floats, so
     * a double reading needs a cast to go into the float pair.
     */
    private double openingReading;
    private double closingReading;
    private double currentReading;
    /**
     * A float keeps about seven significant digits: a reading of 1234567.89 is held as
     * 1234567.875.
     */
    private float manualOpeningReading;
    private float manualClosingReading;
    private double lastReading;
    private double lastTransactionVolume;
    /**
     * totalSale and totalVolume are stored figures; nothing here derives them from the readings or
     * the price.
     */
    private double totalSale;
    private double totalVolume;
    private double currentSellingPrice;
    private double POSMultiplierPrice;
    private double POSMultiplierVolume;
    private boolean connected;

    public UUID getId() {
        return id;
    }

    public UUID getBranchId() {
        return branchId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProductName() {
        return productName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSSID() {
        return SSID;
    }

    public String getPassword() {
        return password;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getLastTransactionTime() {
        return lastTransactionTime;
    }

    public double getOpeningReading() {
        return openingReading;
    }

    public double getClosingReading() {
        return closingReading;
    }

    public double getCurrentReading() {
        return currentReading;
    }

    public float getManualOpeningReading() {
        return manualOpeningReading;
    }

    public float getManualClosingReading() {
        return manualClosingReading;
    }

    public double getLastReading() {
        return lastReading;
    }

    public double getLastTransactionVolume() {
        return lastTransactionVolume;
    }

    public double getTotalSale() {
        return totalSale;
    }

    public double getTotalVolume() {
        return totalVolume;
    }

    public double getCurrentSellingPrice() {
        return currentSellingPrice;
    }

    public double getPOSMultiplierPrice() {
        return POSMultiplierPrice;
    }

    public double getPOSMultiplierVolume() {
        return POSMultiplierVolume;
    }

    public boolean isConnected() {
        return connected;
    }
}
