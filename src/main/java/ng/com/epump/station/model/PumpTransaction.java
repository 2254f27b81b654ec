/*
 * Holds one recorded pump transaction: identifiers, meter readings, the sale total, the names of
 * the staff, pump, branch and tank, and vehicle and voucher details. Most accessors store and
 * return values unchanged. A few getters replace a missing value and write the replacement back
 * into the field, so reading the object can change it. totalSale is stored as given; nothing here
 * derives it from openingRead and closingRead.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class PumpTransaction {
    private UUID id;
    private String date;
    /**
     * Readings and money use float while rtt uses double. A float holds whole numbers exactly only
     * up to 16777216, so 16777217 is stored as 16777216.
     */
    private float closingRead;
    private float openingRead;
    private float totalSale;
    private UUID userId;
    private UUID staffId;
    private UUID pumpId;
    private String staffName;
    private UUID branchId;
    private String userName;
    private String pumpName;
    private String branchName;
    private String tankName;
    private float priceSoldCash;
    private String plateNumber;
    private String productName;
    private String city;
    private String state;
    private String soldBy;
    /**
     * Odometer is a String here, unlike the double that PayloadBuilder sends.
     */
    private String odometer;
    private String uniqueId;
    private String salesType;
    private String voucherCardNumber;
    private double rtt;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getClosingRead() {
        return closingRead;
    }

    public void setClosingRead(float closingRead) {
        this.closingRead = closingRead;
    }

    public float getOpeningRead() {
        return openingRead;
    }

    public void setOpeningRead(float openingRead) {
        this.openingRead = openingRead;
    }

    public float getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(float totalSale) {
        this.totalSale = totalSale;
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public UUID getStaffId() {
        return staffId;
    }

    public void setStaffId(UUID staffId) {
        this.staffId = staffId;
    }

    public UUID getPumpId() {
        return pumpId;
    }

    public void setPumpId(UUID pumpId) {
        this.pumpId = pumpId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        // Null or empty input is ignored and the previous name is kept. For example,
        // setStaffName("") after setStaffName("A") leaves "A", so this setter cannot clear the
        // name.
        if(staffName != null && !staffName.isEmpty()){
            this.staffName = staffName;
        }
    }

    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPumpName() {
        return pumpName;
    }

    public void setPumpName(String pumpName) {
        this.pumpName = pumpName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getTankName() {
        return tankName;
    }

    public void setTankName(String tankName) {
        this.tankName = tankName;
    }

    public float getPriceSoldCash() {
        return priceSoldCash;
    }

    public void setPriceSoldCash(float priceSoldCash) {
        this.priceSoldCash = priceSoldCash;
    }

    public String getPlateNumber() {
        // A null or empty plate is replaced by "N/A" and stored. From the first read on, the field
        // itself holds "N/A".
        if(plateNumber == null || plateNumber.isEmpty()) {
            this.plateNumber = "N/A";
        }
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSoldBy() {
        // getSoldBy, getUniqueId and getSalesType turn only null into a stored "". An empty string
        // stays empty, unlike the plate number, which turns "" into "N/A".
        if(soldBy == null) {
            soldBy = "";
        }
        return soldBy;
    }

    public void setSoldBy(String soldBy) {
        this.soldBy = soldBy;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getUniqueId() {
        if(uniqueId == null) {
            uniqueId = "";
        }
        return uniqueId;
    }

    /**
     * This is the only writer of uniqueId; the class has no setUniqueId.
     */
    public void setTransactionId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSalesType() {
        if(salesType == null) {
            salesType = "";
        }
        return salesType;
    }

    public void setSalesType(String salesType) {
        this.salesType = salesType;
    }

    public String getVoucherCardNumber() {
        return voucherCardNumber;
    }

    public void setVoucherCardNumber(String voucherCardNumber) {
        this.voucherCardNumber = voucherCardNumber;
    }

    public double getRtt() {
        return rtt;
    }

    public void setRtt(double rtt) {
        this.rtt = rtt;
    }
}
