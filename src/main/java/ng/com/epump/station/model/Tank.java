/*
 * Holds one tank's record: UUIDs for the tank, branch, product and dealer, doubles for volumes,
 * prices and dip readings, branch location text, and dates as strings. Apart from getDipDateOnly,
 * every member is a plain getter or setter. Values come back exactly as set, with no range checks
 * and no checks between fields, such as currentVolume against maxCapacity. Unset doubles read as
 * 0, unset strings and UUIDs as null, and hasATG as false.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class Tank {
    private UUID id;
    private UUID branchId;
    private UUID productId;
    private UUID dealerId;
    private String productName;
    private String branchName;
    private String name;
    /**
     * currentVolume and actualVolume are stored apart; nothing here derives one from the other.
     */
    private double currentVolume;
    private double actualVolume;
    private double currentCostPrice;
    private double currentSellingPrice;
    private double maxCapacity;
    /**
     * Dates stay as raw strings; only dipDate has a formatted view, through getDipDateOnly.
     */
    private String dateCreated;
    private String dateModified;
    private String dipDate;
    private UUID lastDippingId;
    private String lastDipping;
    private String branchStreet;
    private String branchState;
    private String city;
    private double reOrderLevel;
    /**
     * The ATG readings are set independently of hasATG, so they can hold values even when hasATG
     * is false.
     */
    private double atgWaterVolume;
    private double atgVolume;
    private String lastATGDate;
    /**
     * openingDip, closingDip and filledVolume are stored independently; no member computes one
     * from the others.
     */
    private double openingDip;
    private double closingDip;
    private double filledVolume;
    private boolean hasATG;

    /**
     * Zero when unset, so an unset probe cannot be told apart from a probe numbered 0.
     */
    private int probeId;
    private String lastFillDate;
    /**
     * lastFillVolume and lastFillDate are set on their own; nothing keeps them in step with
     * filledVolume.
     */
    private double lastFillVolume;
    private double temperature;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
    }

    public double getActualVolume() {
        return actualVolume;
    }

    public void setActualVolume(double actualVolume) {
        this.actualVolume = actualVolume;
    }

    public double getCurrentCostPrice() {
        return currentCostPrice;
    }

    public void setCurrentCostPrice(double currentCostPrice) {
        this.currentCostPrice = currentCostPrice;
    }

    public double getCurrentSellingPrice() {
        return currentSellingPrice;
    }

    public void setCurrentSellingPrice(double currentSellingPrice) {
        this.currentSellingPrice = currentSellingPrice;
    }

    public double getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(double maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDipDate() {
        return dipDate;
    }

    /**
     * A null or empty dipDate is returned as is rather than passed to Util. Otherwise the string
     * goes through Util.csDateToJava, and that result goes to Util.parseDate with the pattern
     * "MM/dd/yyyy". The output is whatever those two calls produce, and how malformed input is
     * handled rests with them.
     */
    public String getDipDateOnly(){
        return (dipDate == null || dipDate.isEmpty()) ? dipDate :
                Util.parseDate(Util.csDateToJava(dipDate), "MM/dd/yyyy");
    }

    public void setDipDate(String dipDate) {
        this.dipDate = dipDate;
    }

    public UUID getLastDippingId() {
        return lastDippingId;
    }

    public void setLastDippingId(UUID lastDippingId) {
        this.lastDippingId = lastDippingId;
    }

    public String getLastDipping() {
        return lastDipping;
    }

    public void setLastDipping(String lastDipping) {
        this.lastDipping = lastDipping;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public UUID getDealerId() {
        return dealerId;
    }

    public void setDealerId(UUID dealerId) {
        this.dealerId = dealerId;
    }

    public String getBranchStreet() {
        return branchStreet;
    }

    public void setBranchStreet(String branchStreet) {
        this.branchStreet = branchStreet;
    }

    public String getBranchState() {
        return branchState;
    }

    public void setBranchState(String branchState) {
        this.branchState = branchState;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }


    /**
     * Named isHasATG because the field is hasATG and the boolean getter adds an is prefix to it.
     */
    public boolean isHasATG() {
        return hasATG;
    }

    public void setHasATG(boolean hasATG) {
        this.hasATG = hasATG;
    }

    public double getReOrderLevel() {
        return reOrderLevel;
    }

    public void setReOrderLevel(double reOrderLevel) {
        this.reOrderLevel = reOrderLevel;
    }

    /**
     * The accessor names use upper-case ATG, while the fields are spelled atgWaterVolume,
     * atgVolume and lastATGDate.
     */
    public double getATGWaterVolume() {
        return atgWaterVolume;
    }

    public void setATGWaterVolume(double atgWaterVolume) {
        this.atgWaterVolume = atgWaterVolume;
    }

    public double getATGVolume() {
        return atgVolume;
    }

    public void setATGVolume(double atgVolume) {
        this.atgVolume = atgVolume;
    }

    public String getLastATGDate() {
        return lastATGDate;
    }

    public void setLastATGDate(String lastATGDate) {
        this.lastATGDate = lastATGDate;
    }

    public int getProbeId() {
        return probeId;
    }

    public void setProbeId(int probeId) {
        this.probeId = probeId;
    }

    public String getLastFillDate() {
        return lastFillDate;
    }

    public void setLastFillDate(String lastFillDate) {
        this.lastFillDate = lastFillDate;
    }

    public double getLastFillVolume() {
        return lastFillVolume;
    }

    public void setLastFillVolume(double lastFillVolume) {
        this.lastFillVolume = lastFillVolume;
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
