package ng.com.epump.station.model;

import java.util.Date;
import java.util.UUID;

public class Payload {
    private UUID id;
    private UUID branchId;
    private UUID companyId;
    /**
     * Stays 0 unless the (int, UUID) constructor or setDays supplies it.
     */
    private int days;

    private String bank;
    /**
     * Capitalised field names such as Account are still reached through the usual getAccount and
     * setAccount accessor pair.
     */
    private String Account;
    private String AccountName;
    private String bankCode;

    // used to consume date ranges
    private String start;
    private String end;

    // pump and tank fields
    private UUID pumpId;
    private double openingRead;
    private UUID tankId;
    private double volume;
    /**
     * Only the two tank constructors set currentVolume; volume, maxCapacity and currentCostPrice
     * are set only by the six-argument one.
     */
    private double currentVolume;
    private double maxCapacity;
    private double currentCostPrice;

    private UUID staffId;
    private String staffName;
    private UUID shiftId;
    private String shiftName;
    private double closingRead;
    /**
     * Set only by the pump reading constructor that also takes staffName, opening and closing
     * reads; elsewhere it stays 0.
     */
    private double RTT;
    private boolean assignment;

    // customer fields
    private String FirstName;
    private String LastName;
    private String CardName;
    private String Gender;
    private String Email;
    private String PhoneNumber;
    private String Street;
    private String State;

    private String PaymentMode;
    private String Description;
    private double amount;
    private String teller_Number;

    private UUID PumpTransactionId;
    private double Odometer;
    /**
     * Also filled by the (UUID, String) shift constructor, which copies its text here as well as
     * into Description.
     */
    private String PlateNumber;

    // device id
    private String di;
    // tag number
    private String tg;
    // timestamp
    private Date dt;

    // token count
    private int tk;
    // tank type
    private String tt;
    // product description
    private String pd;
    // order date
    private String od;
    // total volume
    private double tv;

    // terminal id
    private String ti;
    // total amount
    private double ta;
    // price per litre
    private double pl;

    // phone number
    private String pn;
    // vehicle type
    private String vt;
    // payment method
    private String pm;

    // meter fields
    // name
    private String nm;
    // meter type
    private char mt;
    /**
     * Left null by the three-argument meter constructor, so a null pin means the caller used the
     * pin-less overload or never called setPin.
     */
    private String pin;
    private double price;
    private String productId;
    private boolean esales;
    private String password;

    // document fields
    private UUID categoryId;
    private String Type;
    private String TypeName;
    /**
     * A String, unlike the java.util.Date used for dt; inside the document constructor a parameter
     * also named Date shadows this field, so the setter call there reads the argument.
     */
    private String Date;
    private boolean Resolved;
    private String ImageString;



    // meter registration payload
    public Payload(UUID branchId, String idString, String productId, double price, String password){
        // branchId is assigned first, but if idString is null or not in UUID form, UUID.fromString
        // throws and the object is never returned, so the partial state is never seen.
        this.setBranchId(branchId);
        this.setId(UUID.fromString(idString));
        this.setPrice(price);
        this.setProductId(productId);
        this.setPassword(password);
    }

    // document upload payload
    public Payload(UUID branchId, String Type, String TypeName, String Description, String Date, String ImageString){
        this.setBranchId(branchId);
        this.setType(Type);
        this.setTypeName(TypeName);
        this.setDescription(Description);
        this.setDate(Date);
        this.setImageString(ImageString);
    }

    // meter payload with pin
    public Payload(char meterType, String name, double amount, String pin){
        // Differs from the three-argument overload only by the pin; both store the meter type as a
        // char, so passing a String here will not compile.
        this.setMt(meterType);
        this.setNm(name);
        this.setAmount(amount);
        this.setPin(pin);
    }

    // meter payload
    public Payload(char meterType, String name, double amount){
        this.setMt(meterType);
        this.setNm(name);
        this.setAmount(amount);
    }

    public Payload(UUID branchId, double amount, String paymentMode, String account,
                   String description, UUID categoryId, String date) {
        // The date is stored as the caller's string, with no parsing, next to the category id.
        this.setBranchId(branchId);
        this.setAmount(amount);
        this.setPaymentMode(paymentMode);
        this.setAccount(account);
        this.setDescription(description);
        this.setCategoryId(categoryId);
        this.setDate(date);
    }
    // pump transaction payload
    public Payload(UUID branchId, UUID pumpTransactionId, String plateNumber, double odometer) {
        this.setBranchId(branchId);
        this.setPumpTransactionId(pumpTransactionId);
        this.setOdometer(odometer);
        this.setPlateNumber(plateNumber);
    }



    // full customer payload
    public Payload(UUID branchId, String firstName, String lastName, String cardName,
                   String gender, String phoneNumber, String email, String street, String state){
        // The parameters take phoneNumber before email, so positional callers must follow that
        // order rather than the field declaration order.
        this.branchId = branchId;
        FirstName = firstName;
        LastName = lastName;
        CardName = cardName;
        Email = email;
        PhoneNumber = phoneNumber;
        Gender = gender;
        Street = street;
        State = state;
    }

    public Payload(UUID branchId, UUID id, String description){
        this.branchId = branchId;
        this.id = id;
        this.Description = description;
    }

    public Payload(UUID branchId, UUID tankId,double currentVolume, String start){
        this.branchId = branchId;
        this.tankId = tankId;
        this.currentVolume = currentVolume;
        this.start = start;
    }

    // branch id is also used as company id and id
    public Payload(UUID branchId){
        // All three ids get the same value, so a request that reads any of id, branchId or
        // companyId sees the branch.
        this.branchId = branchId;
        this.companyId = branchId;
        this.id = branchId;
    }

    public Payload(UUID tankId, UUID id){
        // Both arguments are UUIDs, so swapping them compiles silently and puts the tank in id.
        this.setTankId(tankId);
        this.setId(id);
    }

    public Payload(String shiftName, UUID branchId){
        // Argument order alone separates this from the (UUID, String) shift constructor: a String
        // first sets shiftName, a UUID first sets shiftId, id, Description and PlateNumber.
        this.shiftName = shiftName;
        this.branchId = branchId;
    }

    // shift id payload; the text is used as description and plate number
    public Payload(UUID shiftId, String description){
        this.shiftId = shiftId;
        // shiftId is mirrored into id so code that reads getId also gets the shift.
        this.id = shiftId;
        this.Description = description;
        this.setPlateNumber(description);
    }

    // pump closing reading payload
    public Payload(UUID shiftId, double closingRead){
        // Overload choice depends on argument types: new Payload(shift, 50.0) sets closingRead,
        // while new Payload(5, branch) picks the (int, UUID) constructor and sets days.
        this.shiftId = shiftId;
        this.closingRead = closingRead;
    }

    public Payload(int days, UUID branchId){
        this.days = days;
        this.branchId = branchId;
        // As in the single-id constructor, companyId mirrors branchId here.
        this.companyId = branchId;
    }

    public Payload(UUID branchId, String start, String end){
        this.branchId = branchId;
        this.companyId = branchId;
        this.start = start;
        this.end = end;
    }

    public Payload(UUID branchId, UUID tankId, String start, String end){
        // Same argument count as the next constructor; a UUID in second place makes it a tank
        // range, a UUID in last place makes it a pump range.
        this.branchId = branchId;
        this.tankId = tankId;
        this.start = start;
        this.end = end;
    }

    public Payload(UUID branchId, String start, String end, UUID pumpId){
        this.branchId = branchId;
        this.pumpId = pumpId;
        this.start = start;
        this.end = end;
    }

    // bank account payload
    public Payload(String bank, String bankCode, String account, String accountName, UUID branchId){
        // branchId comes last in the parameter list, after the two bank and two account strings.
        this.branchId = branchId;
        this.bank = bank;
        Account = account;
        AccountName = accountName;
        this.bankCode = bankCode;
    }

    // pump staff assignment payload
    public Payload(UUID branchId, UUID shiftId, boolean assignment){
        this.branchId = branchId;
        this.shiftId = shiftId;
        this.assignment = assignment;
    }

    // pump staff assignment payload
    public Payload(UUID companyId, UUID branchId, UUID shiftId, boolean assignment){
        // The four-argument form puts companyId first; the three-argument form above leaves
        // companyId null.
        this.branchId = branchId;
        this.shiftId = shiftId;
        this.assignment = assignment;
        this.companyId = companyId;
    }

    public Payload(UUID branchId, UUID shiftId, UUID pumpId, UUID staffId, double openingRead){
        // Records an opening reading against a shift, pump and staff member; closingRead stays 0
        // here.
        this.branchId = branchId;
        this.shiftId = shiftId;
        this.pumpId = pumpId;
        this.staffId = staffId;
        this.openingRead = openingRead;
    }

    public Payload(UUID pumpId, UUID branchId, String staffName, double openingRead, double closingRead, double RTT){
        // Unlike the previous constructor, the pump id is the first argument and the branch id the
        // second, so two UUIDs passed in the wrong order still compile.
        this.branchId = branchId;
        this.staffName = staffName;
        this.openingRead = openingRead;
        this.closingRead = closingRead;
        this.pumpId = pumpId;
        this.RTT = RTT;
    }

    // shift payment payload
    public Payload(UUID shiftId, double amount, String teller_Number, String bank){
        // Shares amount and bank with other request kinds; shiftId is not copied into id here,
        // unlike the (UUID, String) constructor.
        this.shiftId = shiftId;
        this.amount = amount;
        this.teller_Number = teller_Number;
        this.bank = bank;
    }

    // tank payload
    public Payload(UUID branchId, UUID tankId,double currentVolume,
                    double maxCapacity, double volume, double currentCostPrice){
        // All four numbers are doubles, so their positional order (currentVolume, maxCapacity,
        // volume, currentCostPrice) is the only thing that keeps them apart.
        this.branchId = branchId;
        this.tankId = tankId;
        this.currentVolume = currentVolume;
        this.maxCapacity = maxCapacity;
        this.volume = volume;
        this.currentCostPrice = currentCostPrice;
    }

    public Payload(String di,
                   String tg, Date dt, int tk, String tt, UUID branchId){
        // The timestamp object is stored as passed, not copied, so later changes to that Date are
        // visible through getDt.
        this.di = di;
        this.tg = tg;
        this.dt = dt;
        this.tk = tk;
        this.tt = tt;
        this.branchId = branchId;
    }

    public Payload(String di, UUID branchId, String tg, Date dt, String pd,
                   int tk, String od, double ta, String ti, double pl,
                   String tt, String pn, String vt, String pm) {
        // Fills the tag sale fields but not tv, which stays 0 unless setTv is called.
        this.di = di;
        this.branchId = branchId;
        this.tg = tg;
        this.dt = dt;
        this.pd = pd;
        this.tk = tk;
        this.od = od;
        this.ta = ta;
        this.ti = ti;
        this.pl = pl;
        this.tt = tt;
        this.pn = pn;
        this.vt = vt;
        this.pm = pm;
    }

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

    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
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

    public UUID getPumpId() {
        return pumpId;
    }

    /**
     * The parameter is named id but it writes pumpId, not the id field.
     */
    public void setPumpId(UUID id) {
        this.pumpId = id;
    }

    public double getOpeningRead() {
        return openingRead;
    }

    public void setOpeningRead(double openingRead) {
        this.openingRead = openingRead;
    }



    public UUID getTankId() {
        return tankId;
    }

    public void setTankId(UUID tankId) {
        this.tankId = tankId;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
    }

    public double getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(double maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public double getCurrentCostPrice() {
        return currentCostPrice;
    }

    public void setCurrentCostPrice(double currentCostPrice) {
        this.currentCostPrice = currentCostPrice;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public UUID getStaffId() {
        return staffId;
    }

    public void setStaffId(UUID staffId) {
        this.staffId = staffId;
    }

    public double getClosingRead() {
        return closingRead;
    }

    public void setClosingRead(double closingRead) {
        this.closingRead = closingRead;
    }

    public double getRTT() {
        return RTT;
    }

    public void setRTT(double RTT) {
        this.RTT = RTT;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public UUID getShiftId() {
        return shiftId;
    }

    public void setShiftId(UUID shiftId) {
        this.shiftId = shiftId;
    }

    public boolean isAssignment() {
        return assignment;
    }

    public void setAssignment(boolean assignment) {
        this.assignment = assignment;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }


    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getTeller_Number() {
        return teller_Number;
    }

    public void setTeller_Number(String teller_Number) {
        this.teller_Number = teller_Number;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getStreet() {
        return Street;
    }

    public void setStreet(String street) {
        Street = street;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        PaymentMode = paymentMode;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public UUID getPumpTransactionId() {
        return PumpTransactionId;
    }

    public void setPumpTransactionId(UUID pumpTransactionId) {
        PumpTransactionId = pumpTransactionId;
    }

    public double getOdometer() {
        return Odometer;
    }

    public void setOdometer(double odometer) {
        Odometer = odometer;
    }

    public String getPlateNumber() {
        return PlateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        PlateNumber = plateNumber;
    }

    public String getDi() {
        return di;
    }

    public void setDi(String di) {
        this.di = di;
    }

    public String getTg() {
        return tg;
    }

    public void setTg(String tg) {
        this.tg = tg;
    }

    public int getTk() {
        return tk;
    }

    public void setTk(int tk) {
        this.tk = tk;
    }

    public Date getDt() {
        return dt;
    }

    public void setDt(Date dt) {
        this.dt = dt;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    public String getOd() {
        return od;
    }

    public void setOd(String od) {
        this.od = od;
    }

    public String getTi() {
        return ti;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public double getTa() {
        return ta;
    }

    public void setTa(double ta) {
        this.ta = ta;
    }

    /**
     * Returns 0 unless setTv was called, because no constructor assigns tv.
     */
    public double getTv() {
        return tv;
    }

    public void setTv(double tv) {
        this.tv = tv;
    }

    public double getPl() {
        return pl;
    }

    public void setPl(double pl) {
        this.pl = pl;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    /**
     * Returns the date text exactly as the caller supplied it; nothing here checks its format.
     */
    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    /**
     * Defaults to false because no constructor sets it.
     */
    public boolean isResolved() {
        return Resolved;
    }

    public void setResolved(boolean resolved) {
        Resolved = resolved;
    }

    public String getImageString() {
        return ImageString;
    }

    public void setImageString(String imageString) {
        ImageString = imageString;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public char getMt() {
        return mt;
    }

    public void setMt(char mt) {
        this.mt = mt;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * False unless setEsales(true) was called; no constructor assigns it.
     */
    public boolean isEsales() {
        return esales;
    }

    public void setEsales(boolean esales) {
        this.esales = esales;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Non-null only after the seven-argument expense constructor or setCategoryId.
     */
    public UUID getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(UUID categoryId) {
        this.categoryId = categoryId;
    }
}
