/*
 * Mutable request body with one field for each value any endpoint may take; every field has a
 * setter and only some have getters. A caller makes one instance, sets what its call needs and
 * leaves the rest at Java defaults: null for objects, 0 or false for the primitive numbers and
 * flags. The date can be set as ready text or as a Date, which is turned at once into the
 * yyyy-MM-dd'T'HH:mm:ss form.
 */
package ng.com.epump.station.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Request body shared by most endpoints; each call sets only the fields it needs. Unset objects are
 * left out of the JSON.
 */
public class RequestModel {
    /**
     * branchId and productId are Strings while every other id is a UUID, so callers pass their
     * text form; no format is checked here.
     */
    private String branchId;
    /**
     * id, tankId, pumpId, shiftId and categoryId have getters and setters; companyId, staffId and
     * pumpTransactionId have setters only.
     */
    private UUID id;
    private UUID companyId;
    private UUID tankId;
    private UUID pumpId;
    private UUID shiftId;
    private UUID staffId;
    private UUID pumpTransactionId;
    private UUID categoryId;
    /**
     * start, end and date are plain text: setStart and setEnd store the string as given, so the
     * caller chooses its format, while setDate(Date) always writes yyyy-MM-dd'T'HH:mm:ss.
     */
    private String start;
    private String end;
    private String date;
    /**
     * Amounts, prices, readings and RTT are primitive doubles, so an unset one is 0 rather than
     * absent, and a deliberate 0 looks the same as a value never set; only amount has a getter.
     */
    private double currentVolume;
    private double currentCostPrice;
    private double openingRead;
    private double closingRead;
    private double RTT;
    private double amount;
    private double price;
    private double totalAmount;
    /**
     * esales and assignment start false and token starts 0 until set; assignment has a setter
     * only.
     */
    private boolean esales;
    private boolean assignment;
    private int token;
    /**
     * Each remaining string has a setter; only description, tag, paymentMode and accountNumber can
     * be read back.
     */
    private String description;
    private String shiftName;
    private String firstName;
    private String lastName;
    private String cardName;
    private String gender;
    private String phone;
    private String email;
    private String street;
    private String state;
    private String bank;
    private String teller_Number;
    private String type;
    private String typeName;
    private String imageString;
    private String productId;
    private String password;
    /**
     * odometer is text, not a number, so it is stored exactly as typed.
     */
    private String odometer;
    private String plateNumber;
    private String deviceId;
    private String tag;
    private String transactionType;
    private String product;
    private String transactionId;
    private String pn;
    private String vt;
    private String pumpName;
    private String paymentMode;
    private String accountNumber;

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public UUID getTankId() {
        return tankId;
    }

    public void setTankId(UUID tankId) {
        this.tankId = tankId;
    }

    public UUID getPumpId() {
        return pumpId;
    }

    public void setPumpId(UUID pumpId) {
        this.pumpId = pumpId;
    }

    public UUID getShiftId() {
        return shiftId;
    }

    public void setShiftId(UUID shiftId) {
        this.shiftId = shiftId;
    }

    public void setStaffId(UUID staffId) {
        this.staffId = staffId;
    }

    public void setPumpTransactionId(UUID pumpTransactionId) {
        this.pumpTransactionId = pumpTransactionId;
    }

    public UUID getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(UUID categoryId) {
        this.categoryId = categoryId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getDate() {
        return date;
    }

    public void setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
    }

    public void setCurrentCostPrice(double currentCostPrice) {
        this.currentCostPrice = currentCostPrice;
    }

    public void setOpeningRead(double openingRead) {
        this.openingRead = openingRead;
    }

    public void setClosingRead(double closingRead) {
        this.closingRead = closingRead;
    }

    public void setRTT(double RTT) {
        this.RTT = RTT;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public boolean isEsales() {
        return esales;
    }

    public void setEsales(boolean esales) {
        this.esales = esales;
    }

    public void setAssignment(boolean assignment) {
        this.assignment = assignment;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setTeller_Number(String teller_Number) {
        this.teller_Number = teller_Number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    /**
     * Takes a String, unlike setPumpId and the other UUID setters, so a UUID must be turned into
     * text first, e.g. with toString().
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public void setPumpName(String pumpName) {
        this.pumpName = pumpName;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * Two overloads share this name, so a bare setDate(null) does not compile; cast null to String
     * or Date to choose one.
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * A Date is sent in the server's own date form, for example 2024-05-01T14:30:00.
     */
    public void setDate(Date date) {
        // Uses the device's default time zone and drops milliseconds and zone, so 4 March 2021
        // 05:06:07.123 local becomes 2021-03-04T05:06:07; a new SimpleDateFormat per call keeps
        // that non-thread-safe class unshared.
        this.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }
}
