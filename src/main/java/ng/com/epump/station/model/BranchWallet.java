/*
 * Holds a branch's payout account (holder, number, bank and bank code) with its balance.
 * companyId, branchId and payTime can only be set here, while balance and branchCanUpdate can only
 * be read. The ids are strings here, unlike the UUIDs in Branch.
 */
package ng.com.epump.station.model;

public class BranchWallet {
    private String accountName;
    private String accountNumber;
    private String bank;
    private String bankCode;
    private String companyId;
    private String branchId;
    private String payTime;
    private double balance;
    private boolean branchCanUpdate;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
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

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public double getBalance() {
        return balance;
    }

    public boolean isBranchCanUpdate() {
        return branchCanUpdate;
    }
}
