/*
 * Groups the completion listeners that the NetworkRequest methods in DataRequest take as their
 * last argument, with one nested interface per kind of result. Every listener declares
 * onError(message, messageHeader). Nearly all pair it with onSuccess(result, message), where the
 * result is a model object, a list of models or a plain String, matching what the request returns.
 * Three differ in their success signature: OnStringRequestComplete passes only the String,
 * OnRequestComplete passes nothing, and OnDepositComplete names its second String accountTag
 * instead of message. The class holds no state and only namespaces the interfaces, so a caller
 * implements one and hands it to the matching request method.
 */
package ng.com.epump.station.data;

import java.util.List;

import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.BankModel;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.BranchWallet;
import ng.com.epump.station.model.Company;
import ng.com.epump.station.model.DepositReference;
import ng.com.epump.station.model.Dipping;
import ng.com.epump.station.model.EOD_Transaction;
import ng.com.epump.station.model.EndOfDayReport;
import ng.com.epump.station.model.Expense;
import ng.com.epump.station.model.ExpenseCategory;
import ng.com.epump.station.model.InvoiceStatus;
import ng.com.epump.station.model.MaintenanceRequest;
import ng.com.epump.station.model.ManualPumpTrans;
import ng.com.epump.station.model.OTPResponse;
import ng.com.epump.station.model.PosVoucherSale;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.ProductPrice;
import ng.com.epump.station.model.ProductSale;
import ng.com.epump.station.model.ProductSalesDaily;
import ng.com.epump.station.model.ProductSalesMonthly;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.PumpRTT;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.QuickFuelResponse;
import ng.com.epump.station.model.ReferenceVM;
import ng.com.epump.station.model.RejectionData;
import ng.com.epump.station.model.ResponseModel;
import ng.com.epump.station.model.ReverseQuickFuelResponse;
import ng.com.epump.station.model.Shift;
import ng.com.epump.station.model.ShiftAssignment;
import ng.com.epump.station.model.Staff;
import ng.com.epump.station.model.State;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.TankFillVM;
import ng.com.epump.station.model.TankFilled;
import ng.com.epump.station.model.TankSale;
import ng.com.epump.station.model.TankTransaction;
import ng.com.epump.station.model.TokenResponse;
import ng.com.epump.station.model.VoucherShift;
import ng.com.epump.station.model.VoucherShiftCloseResponse;

public class Callbacks {
    /**
     * Taken by login; success delivers the whole TokenResponse, while registration below hands
     * back only an access token String.
     */
    public interface OnLoginComplete {
        void onError(String message, String messageHeader);
        void onSuccess(TokenResponse tokenResponse, String message);
    }

    /**
     * Taken by register, which sends a RegisterRequest and gets back a bare accessToken String
     * rather than a TokenResponse.
     */
    public interface OnRegisterComplete {
        void onError(String message, String messageHeader);
        void onSuccess(String accessToken, String message);
    }

    /**
     * Shared by sales (keyed by account id) and companySales (keyed by company id).
     * OnGetPumpSalesComplete carries the same List<ProductSale>, but the two interfaces are
     * separate types, so a listener written for one cannot be passed where the other is expected.
     */
    public interface OnProductSalesComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<ProductSale> result, String message);
    }

    /**
     * Used by dailySales, which sends a RequestModel; the monthly variant below has the same shape
     * with ProductSalesMonthly elements.
     */
    public interface OnProductSalesDailyComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<ProductSalesDaily> result, String message);
    }

    public interface OnProductSalesMonthlyComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<ProductSalesMonthly> result, String message);
    }

    /**
     * Used by recordTrans; the String-result shape here recurs in fillTank, tankDip, deviceSales,
     * updateSales, createStaff, createShift, assignShift, shiftDeposit, closeShift, addBank and
     * recordExpense.
     */
    public interface OnRecordTransComplete {
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnGetTankSalesComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<TankSale> result, String message);
    }

    /**
     * Used by getPumpSales, which takes only a date range and no account id.
     */
    public interface OnGetPumpSalesComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<ProductSale> result, String message);
    }

    /**
     * Used by getBankTrans, which takes an account id and a single date rather than a range.
     */
    public interface OnGetBankTransComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<AmountVM> result, String message);
    }

    public interface OnGetPosVoucherSalesComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<PosVoucherSale> result, String message);
    }

    /**
     * Used by accountSummary to deliver an EndOfDayReport; branchEODSummary sends an EODSummaryDTO
     * but reports through OnStringRequestComplete instead.
     */
    public interface OnAccountSummaryComplete{
        void onError(String message, String messageHeader);
        void onSuccess(EndOfDayReport endOfDayReport, String message);
    }

    public interface OnTanksComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<Tank> result, String message);
    }

    /**
     * Shared by tankTrans and tankDischarge, which both return List<TankTransaction>.
     */
    public interface OnTankTransComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<TankTransaction> tankTransactions, String message);
    }

    public interface OnFillTankComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    /**
     * Shared by startFill and endFill, which both send a TankDipRequest and receive a TankFillVM.
     */
    public interface OnTankFillComplete{
        void onError(String message, String messageHeader);
        void onSuccess(TankFillVM result, String message);
    }

    /**
     * Used by getFilledTanks for a date range.
     */
    public interface OnTanksFilledComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<TankFilled> result, String message);
    }

    public interface OnTankDipComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    /**
     * Used by dipping for a list of readings, while tankDip above returns only a String.
     */
    public interface OnDipLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<Dipping> result, String message);
    }

    /**
     * Used by pumps for a whole account; a single pump comes back through OnPumpDetailComplete.
     */
    public interface OnPumpsComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<Pump> result, String message);
    }

    /**
     * Shared by branches(companyId) and getBranch(), which takes no id.
     */
    public interface OnBranchesComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<Branch> result, String message);
    }

    public interface OnCompaniesComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<Company> result, String message);
    }

    /**
     * Shared by rtt and pumpTrans; the PumpRTT list comes only through OnRTTComplete, which getRTT
     * uses.
     */
    public interface OnPumpTransComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<PumpTransaction> result, String message);
    }

    public interface OnRTTComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<PumpRTT> result, String message);
    }

    public interface OnVoucherShiftsComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<VoucherShift> result, String message);
    }

    /**
     * Used by verifyVoucher, which delivers a ResponseModel rather than a String.
     */
    public interface OnVerifyVoucherComplete{
        void onError(String message, String messageHeader);
        void onSuccess(ResponseModel result, String message);
    }

    public interface OnDeviceSalesComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    /**
     * Used by quickFuel; its reversal below returns a separate response type.
     */
    public interface OnQuickFuelComplete {
        void onError(String message, String messageHeader);
        void onSuccess(QuickFuelResponse result, String message);
    }

    public interface OnReverseQuickFuelComplete {
        void onError(String message, String messageHeader);
        void onSuccess(ReverseQuickFuelResponse result, String message);
    }

    /**
     * Used by pastTransactions to deliver EOD_Transaction items.
     */
    public interface OnPastTransactionsComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<EOD_Transaction> result, String message);

    }

    public interface OnUpdateSalesComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnProductPricesComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<ProductPrice> result, String message);
    }

    /**
     * Used by staff to list members; createStaff below reports with a String only.
     */
    public interface OnStaffComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<Staff> result, String message);
    }

    public interface OnCreateStaffComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnCreateShiftComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    /**
     * Used by shift; shift creation, assignment and assignment listing have their own listeners
     * beside it.
     */
    public interface OnShiftsLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<Shift> result, String message);
    }

    public interface OnAssignShiftComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnShiftAssignmentsLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<ShiftAssignment> result, String message);
    }

    /**
     * Used by deposit; the second success argument is an account tag, not a status message, so
     * code that treats it as text for the user would show the wrong value.
     */
    public interface OnDepositComplete{
        void onError(String message, String messageHeader);
        void onSuccess(ReferenceVM reference, String accountTag);
    }

    public interface OnShiftDepositComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    /**
     * Shared by closeShift and startShift, so one listener type reports both opening and closing a
     * shift.
     */
    public interface OnCloseShiftComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnCloseVoucherShiftComplete{
        void onError(String message, String messageHeader);
        void onSuccess(VoucherShiftCloseResponse result, String message);
    }

    public interface OnStatesLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<State> result, String message);
    }

    /**
     * Shared by getBranchWallet and getCompanyWallet; both deliver a BranchWallet.
     */
    public interface OnBranchWalletLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(BranchWallet result, String message);
    }

    /**
     * Used by bankAccounts and companyBankAccounts for the account list; the list of banks
     * themselves uses OnBanksComplete with BankModel elements.
     */
    public interface OnBanksLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<BankAccount> result, String message);
    }

    public interface OnDepositsLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<DepositReference> result, String message);
    }

    public interface OnAddBankComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnBanksComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<BankModel> result, String message);
    }

    public interface OnExpenseCategoriesLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<ExpenseCategory> result, String message);
    }

    public interface OnExpensesLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<Expense> result, String message);
    }

    public interface OnRecordExpenseComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    /**
     * Shared by mProperties and getTerminals, both returning plain string lists.
     */
    public interface OnListStringComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<String> result, String message);
    }

    public interface OnPumpManualTransComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<ManualPumpTrans> result, String message);
    }

    public interface OnPumpDetailComplete{
        void onError(String message, String messageHeader);
        void onSuccess(Pump result, String message);
    }

    /**
     * Shared by recordRequest and the requestImage upload.
     */
    public interface OnRecordRequestComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnResolveRequestComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }
    public interface OnPriceChangeComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result, String message);
    }

    public interface OnMaintenanceRequestsLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<MaintenanceRequest> result, String message);
    }

    public interface OnProductOrdersLoadComplete{
        void onError(String message, String messageHeader);
        void onSuccess(List<ProductOrder> result, String message);
    }

    /**
     * Used by updateOrderStatus; success returns the updated ProductOrder.
     */
    public interface OnProductOrderUpdateComplete{
        void onError(String message, String messageHeader);
        void onSuccess(ProductOrder productOrder, String message);
    }

    public interface OnBranchSettingsComplete{
        void onError(String message, String messageHeader);
        void onSuccess(BranchSettings result, String message);
    }

    /**
     * Success passes only the result String with no separate message; used by branchEODSummary,
     * getCode, getPosSales and updateRejectedData.
     */
    public interface OnStringRequestComplete{
        void onError(String message, String messageHeader);
        void onSuccess(String result);
    }

    /**
     * Success carries no data at all; used by addBranchWallet, addCompanyWallet, cashOut,
     * resetPassword and updateDriverLocation.
     */
    public interface OnRequestComplete{
        void onError(String message, String messageHeader);
        void onSuccess();
    }
    /**
     * Used by getInvoiceStatus; the second success argument is named result rather than message.
     */
    public interface OnInvoiceStatusComplete{
        void onError(String message, String messageHeader);
        void onSuccess(InvoiceStatus invoiceStatus, String result);
    }
    public interface OnRejectionDataComplete {
        void onError(String message, String messageHeader);
        void onSuccess(List<RejectionData> rejectionData, String message);
    }
    /**
     * Used by forgotPassword; like the invoice listener, its second success argument is named
     * result.
     */
    public interface OnOTPComplete{
        void onError(String message, String messageHeader);
        void onSuccess(OTPResponse otpResponse, String result);
    }

}
