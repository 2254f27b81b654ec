package ng.com.epump.station.model;

import java.util.Date;
import java.util.UUID;

public class PayloadBuilder
{

    /**
     * Read as a String by priceChangePayload. Read as a UUID by startFillPayload, endFillPayload,
     * rttPayload and idPayload.
     */
    private UUID id;
    private UUID branchId;
    private UUID categoryId;
    private UUID companyId;
    private String start;
    private String end;
    private UUID pumpId;
    private String staffName;
    private String shiftName;
    private UUID shiftId;
    private UUID staffId;
    private UUID tankId;
    /**
     * openingRead is sent by both assignShiftPayload and recPumpTransPayload. closingRead is sent
     * only by recPumpTransPayload.
     */
    private double openingRead;
    private double closingRead;
    private double volume;
    private double currentVolume;
    private double maxCapacity;
    private double currentCostPrice;
    /**
     * Read only by recPumpTransPayload, as its last argument.
     */
    private double RTT;
    private int days;
    /**
     * Shared by pumpsPayload and staffPayload. If setAssignment is never called, both send false.
     */
    private boolean assignment;
    private String teller_Number;
    private double amount;
    private String bank;
    private String bankCode;
    private String FirstName;
    private String LastName;
    private String CardName;
    private String Email;
    private String PhoneNumber;
    private String Street;
    private String State;
    private String Gender;
    private String PaymentMode;
    private String Account;
    private String AccountName;
    private String Description;
    /**
     * Read only by updateSalesPayload.
     */
    private UUID PumpTransactionId;
    private String pin;
    private String phoneNo;
    private double totalAmount;
    private String paymentMethod;
    private String type;
    private String typeName;
    /**
     * Text date read by recordExpensePayload and recordRequestPayload. The Date in timestamp is a
     * separate field, read only by verifyVoucherPayload and deviceSalesPayload.
     */
    private String date;
    private String deviceId;
    private String tankType;
    private String tagNumber;
    private int tokenCount;
    private String vehicleType;
    private Date timestamp;
    private String name;
    /**
     * price feeds only priceChangePayload, and pricePerLitre feeds only deviceSalesPayload.
     * Setting one leaves the other at 0.
     */
    private double price;
    private String productDescription;
    private String orderDate;
    private String terminalId;
    private double pricePerLitre;
    private String productId;
    private String password;
    private String PlateNumber;
    private double Odometer;
    private String ImageString;
    private char meterType;

    public PayloadBuilder setId(UUID id) {
        this.id = id;
        return this;
    }

    public PayloadBuilder setBranchId(UUID branchId) {
        this.branchId = branchId;
        return this;
    }

    public PayloadBuilder setCategoryId(UUID id) {
        this.categoryId = id;
        return this;
    }

    public PayloadBuilder setCompanyId(UUID companyId) {
        this.companyId = companyId;
        return this;
    }

    public PayloadBuilder setStart(String start) {
        this.start = start;
        return this;
    }

    public PayloadBuilder setEnd(String end) {
        this.end = end;
        return this;
    }

    public PayloadBuilder setPumpId(UUID pumpId) {
        this.pumpId = pumpId;
        return this;
    }

    public PayloadBuilder setStaffName(String name)
    {
        this.staffName = name;
        return this;
    }

    public PayloadBuilder setShiftName(String shiftName)
    {
        this.shiftName = shiftName;
        return this;
    }

    public PayloadBuilder setShiftId(UUID shiftId)
    {
        this.shiftId = shiftId;
        return this;
    }

    public PayloadBuilder setStaffId(UUID staffId)
    {
        this.staffId = staffId;
        return this;
    }

    public PayloadBuilder setTankId(UUID tankId) {
        this.tankId = tankId;
        return this;
    }

    public PayloadBuilder setOpeningRead(double openingRead) {
        this.openingRead = openingRead;
        return this;
    }

    public PayloadBuilder setClosingRead(double closingRead) {
        this.closingRead = closingRead;
        return this;
    }

    public PayloadBuilder setVolume(double volume) {
        this.volume = volume;
        return this;
    }

    public PayloadBuilder setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
        return this;
    }

    public PayloadBuilder setMaxCapacity(double maxCapacity) {
        this.maxCapacity = maxCapacity;
        return this;
    }

    /**
     * The setter name has a lower-case c. The value is read only by fillTankPayload.
     */
    public PayloadBuilder setcurrentCostPrice(double currentCostPrice) {
        this.currentCostPrice = currentCostPrice;
        return this;
    }

    public PayloadBuilder setRTT(double RTT) {
        this.RTT = RTT;
        return this;
    }

    public PayloadBuilder setDays(int days) {
        this.days = days;
        return this;
    }

    public PayloadBuilder setAssignment(boolean assignment) {
        this.assignment = assignment;
        return this;
    }

    public PayloadBuilder setTellerNumber(String teller_Number) {
        this.teller_Number = teller_Number;
        return this;
    }

    public PayloadBuilder setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PayloadBuilder setBank(String bank) {
        this.bank = bank;
        return this;
    }

    public PayloadBuilder setBankCode(String bankCode) {
        this.bankCode = bankCode;
        return this;
    }

    public PayloadBuilder setFirstName(String firstName) {
        this.FirstName = firstName;
        return this;
    }

    public PayloadBuilder setLastName(String lastName) {
        this.LastName = lastName;
        return this;
    }

    public PayloadBuilder setCardName(String cardName) {
        this.CardName = cardName;
        return this;
    }

    public PayloadBuilder setEmail(String email) {
        this.Email = email;
        return this;
    }

    /**
     * Writes PhoneNumber, which only createStaffPayload reads. setPn writes the separate phoneNo
     * field, which only deviceSalesPayload reads.
     */
    public PayloadBuilder setPhone(String phone) {
        this.PhoneNumber = phone;
        return this;
    }

    public PayloadBuilder setStreet(String street) {
        this.Street = street;
        return this;
    }

    public PayloadBuilder setState(String state) {
        this.State = state;
        return this;
    }

    public PayloadBuilder setGender(String gender) {
        this.Gender = gender;
        return this;
    }

    public PayloadBuilder setPaymentMode(String paymentMode) {
        this.PaymentMode = paymentMode;
        return this;
    }

    public PayloadBuilder setAccount(String account) {
        this.Account = account;
        return this;
    }

    public PayloadBuilder setAccountName(String accountName) {
        this.AccountName = accountName;
        return this;
    }

    public PayloadBuilder setDescription(String description) {
        this.Description = description;
        return this;
    }

    public PayloadBuilder setPumpTransactionId(UUID pumpTransactionId) {
        PumpTransactionId = pumpTransactionId;
        return this;
    }

    public PayloadBuilder setOdometer(double odometer)
    {
        this.Odometer = odometer;
        return this;
    }

    public PayloadBuilder setPlateNumber(String plateNumber)
    {
        this.PlateNumber = plateNumber;
        return this;
    }

    /**
     * From here on, setters with short names write fields whose names differ from the setter, and
     * the assignment in each body is the only mapping. For example, setTt fills tankType, which
     * verifyVoucherPayload and deviceSalesPayload read.
     */
    public PayloadBuilder setTt(String tankType)
    {
        this.tankType = tankType;
        return this;
    }

    public PayloadBuilder setTg(String tagNumber)
    {
        this.tagNumber = tagNumber;
        return this;
    }

    /**
     * tokenCount is an int and stays 0 when this setter is not called.
     */
    public PayloadBuilder setTk(int tokenCount)
    {
        this.tokenCount = tokenCount;
        return this;
    }

    public PayloadBuilder setVt(String vehicleType)
    {
        this.vehicleType = vehicleType;
        return this;
    }

    public PayloadBuilder setDi(String deviceId)
    {
        this.deviceId = deviceId;
        return this;
    }

    public PayloadBuilder setDt(Date timeStamp)
    {
        this.timestamp = timeStamp;
        return this;
    }

    /**
     * Writes pricePerLitre, not price. priceChangePayload reads price, which only setPrice sets.
     */
    public PayloadBuilder setPl(double price)
    {
        this.pricePerLitre = price;
        return this;
    }

    public PayloadBuilder setPd(String productDescription)
    {
        this.productDescription = productDescription;
        return this;
    }

    public PayloadBuilder setOd(String orderDate)
    {
        this.orderDate = orderDate;
        return this;
    }

    public PayloadBuilder setTi(String terminalId)
    {
        this.terminalId = terminalId;
        return this;
    }

    public PayloadBuilder setTa(double totalAmount)
    {
        this.totalAmount = totalAmount;
        return this;
    }

    public PayloadBuilder setPn(String PhoneNo)
    {
        this.phoneNo = PhoneNo;
        return this;
    }

    public PayloadBuilder setPm(String paymentMethod)
    {
        this.paymentMethod = paymentMethod;
        return this;
    }

    public PayloadBuilder setType(String type)
    {
        this.type = type;
        return this;
    }

    public PayloadBuilder setTypeName(String typeName)
    {
        this.typeName = typeName;
        return this;
    }

    public PayloadBuilder setDate(String date)
    {
        this.date = date;
        return this;
    }

    public PayloadBuilder setImageString(String Image)
    {
        this.ImageString = Image;
        return this;
    }

    public PayloadBuilder setMt(char meterType)
    {
        this.meterType = meterType;
        return this;
    }
    public PayloadBuilder setNm(String name)
    {
        this.name = name;
        return this;
    }

    public PayloadBuilder setPin(String pin)
    {
        this.pin = pin;
        return this;
    }

    public PayloadBuilder setPrice(double price)
    {
        this.price = price;
        return this;
    }

    public PayloadBuilder setProductId(String ProductId)
    {
        this.productId = ProductId;
        return this;
    }


    /**
     * Stored as given and read only by priceChangePayload.
     */
    public PayloadBuilder setPassword(String password)
    {
        this.password = password;
        return this;
    }


    /**
     * id.toString() throws NullPointerException if setId was never called. The other factory
     * methods only pass field references, so null fields reach the constructor unchanged. This is
     * the only method that passes id as a String.
     */
    public Payload priceChangePayload() {
        return new Payload(branchId, id.toString(), productId, price, password);
    }

    /**
     * productSalesPayload, productSalesMonthlyPayload, productReportPayload,
     * accountSummaryPayload, expensePayload and transListPayload all pass the same three fields
     * and build identical payloads. companyProductSalesPayload uses the same UUID, String, String
     * overload with companyId in the first slot.
     */
    public Payload productSalesPayload() {
        return new Payload(branchId, start, end);
    }

    public Payload companyProductSalesPayload() {
        return new Payload(companyId, start, end);
    }

    public Payload productSalesMonthlyPayload() {
        return new Payload(branchId, start, end);
    }

    public Payload productReportPayload() {
        return new Payload(branchId, start, end);
    }

    /**
     * Sends id with PlateNumber. endFillPayload below sends tankId then id; both are UUIDs, so a
     * swapped order would still compile.
     */
    public Payload startFillPayload() {
        return  new Payload(id, PlateNumber);
    }

    public Payload endFillPayload() {
        return new Payload(tankId, id);
    }

    /**
     * branchesPayload, tanksPayload, productPricesPayload, bankAccountPayload and idPayload all
     * call the one-UUID constructor and differ only in which field they pass.
     */
    public Payload branchesPayload() {
        return  new Payload(companyId);
    }

    public Payload accountSummaryPayload() {
        return new Payload(branchId, start, end);
    }

    public Payload tanksPayload() {
        return new Payload(branchId);
    }

    /**
     * tankTransPayload and dipingPayload pass the same four fields in the same order and build
     * identical payloads.
     */
    public Payload tankTransPayload() {
        return new Payload(branchId, tankId, start, end);
    }

    /**
     * The order is branch, tank, then the doubles currentVolume, maxCapacity, volume and
     * currentCostPrice. Any two of the doubles can be swapped without a compile error.
     */
    public Payload fillTankPayload() {
        return new Payload(branchId, tankId, currentVolume, maxCapacity, volume , currentCostPrice);
    }

    /**
     * Sends currentVolume together with start; end is not used.
     */
    public Payload tankDipPayload() {
        return new Payload(branchId,tankId, currentVolume, start);
    }

    public Payload dipingPayload() {
        return new Payload(branchId, tankId, start, end);
    }

    /**
     * pumpsPayload leaves out companyId. staffPayload sends companyId first, followed by branchId,
     * shiftId and assignment.
     */
    public Payload pumpsPayload() {
        return new Payload(branchId, shiftId, assignment);
    }

    public Payload pumpTransPayload() {
        return new Payload(branchId, start, end, pumpId);
    }

    /**
     * pumpId comes first and branchId second, whereas pumpTransPayload leads with branchId and
     * puts pumpId last.
     */
    public Payload recPumpTransPayload() {
        return new Payload(pumpId, branchId, staffName, openingRead, closingRead, RTT);
    }

    public Payload productPricesPayload() {
        return  new Payload(branchId);
    }

    public Payload staffPayload() {
        return new Payload(companyId, branchId, shiftId, assignment);
    }

    /**
     * Passes (String, UUID), while shiftPayload passes (UUID, String), so the two reach different
     * constructors.
     */
    public Payload createShiftPayload() {
        return new Payload(shiftName, branchId);
    }

    public Payload assignShiftPayload() {
        return new Payload(branchId, shiftId, pumpId, staffId, openingRead);
    }

    public Payload shiftPayload() {
        return new Payload(shiftId, shiftName);
    }

    /**
     * Uses the same UUID, String overload as shiftPayload, with Description in place of shiftName.
     */
    public Payload closeShiftPayload() {
        return new Payload(shiftId, Description);
    }

    /**
     * teller_Number is the value set through setTellerNumber.
     */
    public Payload shiftDepositPayload() {
        return new Payload(shiftId, amount, teller_Number, bank);
    }

    /**
     * Eight String arguments follow branchId, so their order must match the constructor's
     * parameters exactly. Swapping Email and PhoneNumber, for example, would still compile.
     */
    public Payload createStaffPayload() {
        return new Payload(branchId, FirstName, LastName, CardName, Gender, PhoneNumber, Email, Street, State);
    }

    public Payload expensePayload() {
        return new Payload(branchId, start, end);
    }

    /**
     * categoryId is read only here, and date is the String from setDate.
     */
    public Payload recordExpensePayload() {
        return  new Payload(branchId, amount, PaymentMode, Account, Description, categoryId, date);
    }

    public Payload bankAccountPayload() {
        return new Payload(branchId);
    }

    /**
     * Four Strings come first and branchId last, the reverse of most methods here, which lead with
     * branchId.
     */
    public Payload addBankAccountPayload() {
        return  new Payload(bank, bankCode, Account, AccountName, branchId);
    }

    public Payload rttPayload() {
        return new Payload(branchId, id, Description);
    }

    /**
     * Odometer is a double here and is filled by setOdometer.
     */
    public Payload updateSalesPayload() {
        return new Payload(branchId,PumpTransactionId,PlateNumber, Odometer);
    }

    /**
     * timestamp is the Date from setDt, and tokenCount is 0 if setTk was not called.
     */
    public Payload verifyVoucherPayload() {
        return new Payload(deviceId, tagNumber, timestamp, tokenCount, tankType, branchId);
    }

    /**
     * Fourteen positional arguments, several of them adjacent Strings, so a reordering compiles
     * silently.
     */
    public Payload deviceSalesPayload() {
        return new Payload(deviceId, branchId, tagNumber, timestamp, productDescription, tokenCount, orderDate, totalAmount, terminalId, pricePerLitre, tankType, phoneNo, vehicleType, paymentMethod);
    }

    public Payload idPayload() {
        return  new Payload(id);
    }

    public Payload recordRequestPayload() {
        return new Payload(branchId, type, typeName, Description, date, ImageString);
    }

    /**
     * Sends the same values as reverseQuickFuelPayload plus pin. name comes from setNm and
     * meterType from setMt.
     */
    public Payload quickFuelPayload()
    {
        return new Payload(meterType, name, amount, pin);
    }

    public Payload reverseQuickFuelPayload()
    {
        return new Payload(meterType, name, amount);
    }

    public Payload transListPayload() {
        return new Payload(branchId, start, end);
    }
}
