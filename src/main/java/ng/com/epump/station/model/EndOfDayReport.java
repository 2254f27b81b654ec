/*
 * Carries one end-of-day sales summary as a plain bean of double amounts plus a product name, with
 * a getter and setter for each field. There is no arithmetic between the fields: the difference
 * and the net income are stored as given, not worked out from the other totals. All amounts
 * default to 0.0 and the name to null.
 */
package ng.com.epump.station.model;

public class EndOfDayReport {
    /**
     * The amounts are doubles, so totals a caller adds up from them can pick up binary rounding;
     * round them before comparing or showing them.
     */
    private double TotalAmount;
    private double CreditSold;
    private double CashSold;
    private double vSold;
    private double CashDelivered;
    /**
     * Difference and NetIncome are plain inputs, so a caller that changes a sale amount must also
     * reset these, or they go stale.
     */
    private double Difference;
    private double Expenditure;
    private double NetIncome;
    private double BankDeposit;
    private double BankWithDrawal;
    private double POSSale;
    private double VouchSale;
    private double RetainershipSale;
    private double RTT;
    private String ProdName;

    public double getRetainershipSale() {
        return RetainershipSale;
    }

    public void setRetainershipSale(double retainershipSale) {
        RetainershipSale = retainershipSale;
    }

    public String getProdName() {
        return ProdName;
    }

    public void setProdName(String prodName) {
        ProdName = prodName;
    }

    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        TotalAmount = totalAmount;
    }

    public double getCreditSold() {
        return CreditSold;
    }

    public void setCreditSold(double creditSold) {
        CreditSold = creditSold;
    }

    public double getCashSold() {
        return CashSold;
    }

    public void setCashSold(double cashSold) {
        CashSold = cashSold;
    }

    /**
     * The lower-case first letter makes the bean property name vSold, unlike the capitalised names
     * of the other fields.
     */
    public double getvSold() {
        return vSold;
    }

    public void setvSold(double vSold) {
        this.vSold = vSold;
    }

    public double getCashDelivered() {
        return CashDelivered;
    }

    public void setCashDelivered(double cashDelivered) {
        CashDelivered = cashDelivered;
    }

    public double getDifference() {
        return Difference;
    }

    public void setDifference(double difference) {
        Difference = difference;
    }

    public double getExpenditure() {
        return Expenditure;
    }

    public void setExpenditure(double expenditure) {
        Expenditure = expenditure;
    }

    public double getNetIncome() {
        return NetIncome;
    }

    public void setNetIncome(double netIncome) {
        NetIncome = netIncome;
    }

    public double getBankDeposit() {
        return BankDeposit;
    }

    public void setBankDeposit(double bankDeposit) {
        BankDeposit = bankDeposit;
    }

    public double getBankWithDrawal() {
        return BankWithDrawal;
    }

    public void setBankWithDrawal(double bankWithDrawal) {
        BankWithDrawal = bankWithDrawal;
    }

    public double getPOSSale() {
        return POSSale;
    }

    /**
     * The parameter shadows the field, so the assignment needs this to reach it; the same holds in
     * setRTT and setvSold.
     */
    public void setPOSSale(double POSSale) {
        this.POSSale = POSSale;
    }

    public double getVouchSale() {
        return VouchSale;
    }

    public void setVouchSale(double vouchSale) {
        VouchSale = vouchSale;
    }

    public double getRTT() {
        return RTT;
    }

    public void setRTT(double RTT) {
        this.RTT = RTT;
    }
}
