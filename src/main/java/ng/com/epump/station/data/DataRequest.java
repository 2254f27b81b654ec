/*
 * Declares, as the nested NetworkRequest contract, the remote calls the station client makes:
 * authentication, sales and tank reports, pump, shift and staff management, deposits, wallets,
 * expenses, maintenance requests and driver orders. Each method returns void and reports its
 * outcome through a listener from Callbacks, so a caller reads the result only inside onSuccess or
 * onError. Inputs come as bare String ids and dates, as the general RequestModel, or as a
 * dedicated request model, and uploads use an OkHttp MultipartBody.Part. The outer DataRequest
 * interface declares nothing itself and serves only to namespace NetworkRequest.
 */
package ng.com.epump.station.data;

import ng.com.epump.station.model.AddBankAccountVM;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BranchWallet;
import ng.com.epump.station.model.Deposit;
import ng.com.epump.station.model.DriverLocationModel;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.QuickFuelRequest;
import ng.com.epump.station.model.RegisterRequest;
import ng.com.epump.station.model.RejectionData;
import ng.com.epump.station.model.RequestModel;
import ng.com.epump.station.model.ResetPasswordRequest;
import ng.com.epump.station.model.ReverseQuickFuelRequest;
import ng.com.epump.station.model.TankDipRequest;
import ng.com.epump.station.steps.EODSummaryDTO;

import okhttp3.MultipartBody;

public interface DataRequest {
    interface NetworkRequest{
        /**
         * Login yields a TokenResponse; register yields only a token String.
         */
        void login(String username, String password, Callbacks.OnLoginComplete callback);
        void register(RegisterRequest request, Callbacks.OnRegisterComplete callback);
        /**
         * sales and companySales share one listener and differ only in whether the range is for an
         * account or a company; dates are passed as Strings and nothing here fixes their format.
         */
        void sales(String accountId, String dateFrom, String dateTo, Callbacks.OnProductSalesComplete callback);
        void companySales(String companyId, String dateFrom, String dateTo, Callbacks.OnProductSalesComplete callback);
        void monthlySales(RequestModel requestModel, Callbacks.OnProductSalesMonthlyComplete callback);
        void dailySales(RequestModel requestModel, Callbacks.OnProductSalesDailyComplete callback);
        void recordTrans(RequestModel requestModel, Callbacks.OnRecordTransComplete callback);
        /**
         * rtt and pumpTrans both report List<PumpTransaction>; getRTT further down is the call
         * that returns PumpRTT entries.
         */
        void rtt(RequestModel requestModel, Callbacks.OnPumpTransComplete callback);
        void pumpTrans(RequestModel requestModel, Callbacks.OnPumpTransComplete callback);
        /**
         * This call and the next two take only a date range and no account id, unlike sales.
         */
        void getPumpSales(String dateFrom, String dateTo, Callbacks.OnGetPumpSalesComplete callback);
        void getTankSales(String dateFrom, String dateTo, Callbacks.OnGetTankSalesComplete callback);
        void getBankTrans(String accountId, String date,  Callbacks.OnGetBankTransComplete callback);
        void getPosVoucherSales(String dateFrom, String dateTo, Callbacks.OnGetPosVoucherSalesComplete callback);
        /**
         * Sends an EODSummaryDTO and gets back a bare String through OnStringRequestComplete,
         * while accountSummary returns a full EndOfDayReport.
         */
        void branchEODSummary(EODSummaryDTO endOfDayReport, Callbacks.OnStringRequestComplete callback);
        void accountSummary(RequestModel requestModel, Callbacks.OnAccountSummaryComplete callback);
        void tanks(RequestModel requestModel, Callbacks.OnTanksComplete callback);
        void pumps(String accountId, Callbacks.OnPumpsComplete callback);
        void tankTrans(RequestModel requestModel, Callbacks.OnTankTransComplete callback);
        /**
         * Reuses the tank-transaction listener, so discharges arrive as List<TankTransaction>.
         */
        void tankDischarge(RequestModel requestModel, Callbacks.OnTankTransComplete callback);
        void fillTank(RequestModel requestModel, Callbacks.OnFillTankComplete callback);
        void tankDip(RequestModel requestModel, Callbacks.OnTankDipComplete callback);
        /**
         * startFill and endFill take the same TankDipRequest type and both answer with a
         * TankFillVM.
         */
        void startFill(TankDipRequest tankDipRequest, Callbacks.OnTankFillComplete callback);
        void endFill(TankDipRequest tankDipRequest, Callbacks.OnTankFillComplete callback);
        void getFilledTanks(String dateFrom, String dateTo, Callbacks.OnTanksFilledComplete callback);
        void dipping(RequestModel requestModel, Callbacks.OnDipLoadComplete callback);
        /**
         * Takes both the invoice number and the account id.
         */
        void getInvoiceStatus(String invoiceNumber, String accountId, Callbacks.OnInvoiceStatusComplete callback);
        void voucherShifts(RequestModel requestModel, Callbacks.OnVoucherShiftsComplete callback);
        void verifyVoucher(RequestModel requestModel, Callbacks.OnVerifyVoucherComplete callback);
        void deviceSales(RequestModel requestModel, Callbacks.OnDeviceSalesComplete callback);
        void quickFuel(QuickFuelRequest quickFuelRequest, Callbacks.OnQuickFuelComplete callback);
        /**
         * Takes its own ReverseQuickFuelRequest, not the QuickFuelRequest used to start the sale.
         */
        void reverseQuickFuel(ReverseQuickFuelRequest quickFuelRequest, Callbacks.OnReverseQuickFuelComplete callback);
        void updateSales(RequestModel requestModel, Callbacks.OnUpdateSalesComplete callback);
        void pastTransactions(RequestModel requestModel, Callbacks.OnPastTransactionsComplete callback);
        void prodPrices(RequestModel requestModel, Callbacks.OnProductPricesComplete callback);
        void getCompany(Callbacks.OnCompaniesComplete callback);
        void branches(String companyId, Callbacks.OnBranchesComplete callback);
        /**
         * Takes no company id, unlike branches, and reports through the same listener.
         */
        void getBranch(Callbacks.OnBranchesComplete callback);
        void staff(RequestModel requestModel, Callbacks.OnStaffComplete callback);
        void createStaff(RequestModel requestModel, Callbacks.OnCreateStaffComplete callback);
        void createShift(RequestModel requestModel, Callbacks.OnCreateShiftComplete callback);
        void shift(RequestModel requestModel, Callbacks.OnShiftsLoadComplete callback);
        void assignShift(RequestModel requestModel, Callbacks.OnAssignShiftComplete callback);
        void shiftAssignments(RequestModel requestModel, Callbacks.OnShiftAssignmentsLoadComplete callback);
        /**
         * Needs the device id alongside the Deposit; success returns a ReferenceVM plus an account
         * tag.
         */
        void deposit(String deviceId, Deposit deposit, Callbacks.OnDepositComplete callback);
        void shiftDeposit(RequestModel requestModel, Callbacks.OnShiftDepositComplete callback);
        void closeShift(RequestModel requestModel, Callbacks.OnCloseShiftComplete callback);
        /**
         * Takes only a voucher shift id and reports through the close-shift listener, so opening
         * and closing share one callback type.
         */
        void startShift(String voucherShiftId, Callbacks.OnCloseShiftComplete callback);
        /**
         * Interface members are implicitly public, so this modifier changes nothing.
         */
        public void states(Callbacks.OnStatesLoadComplete callback);
        void getBranchWallet(String branchId, Callbacks.OnBranchWalletLoadComplete callback);

        /**
         * Returns a BranchWallet even for a company, through the same listener as getBranchWallet.
         */
        void getCompanyWallet(String companyId, Callbacks.OnBranchWalletLoadComplete callback);

        void bankAccounts(RequestModel requestModel, Callbacks.OnBanksLoadComplete callback);

        /**
         * Needs both company and branch ids, while bankAccounts takes a RequestModel.
         */
        void companyBankAccounts(String companyId, String branchId, Callbacks.OnBanksLoadComplete callback);
        void getDeposits(String accountId, String dateFrom, String dateTo, Callbacks.OnDepositsLoadComplete callback);
        void addBank(AddBankAccountVM accountVM, Callbacks.OnAddBankComplete callback);
        void banks(Callbacks.OnBanksComplete callback);
        void expenseCategories(String accountId, Callbacks.OnExpenseCategoriesLoadComplete callback);
        void expenses(String accountId, String dateFrom, String dateTo, Callbacks.OnExpensesLoadComplete callback);
        /**
         * The RequestModel carries the expense fields and the part carries the attached file.
         */
        void recordExpense(RequestModel requestModel, MultipartBody.Part file, Callbacks.OnRecordExpenseComplete callback);
        void mProperties(Callbacks.OnListStringComplete callback);
        void getTerminals(String accountId, Callbacks.OnListStringComplete callback);
        void pumpsManualTrans(String accountId, String pumpId, Callbacks.OnPumpManualTransComplete callback);
        void pumpDetail(RequestModel requestModel, Callbacks.OnPumpDetailComplete callback);
        void recordRequest(RequestModel requestModel, Callbacks.OnRecordRequestComplete callback);
        /**
         * Uploads only a file part, with no RequestModel, and reuses the record-request listener.
         */
        void requestImage(MultipartBody.Part request, Callbacks.OnRecordRequestComplete callback);
        void mRequests(RequestModel requestModel, Callbacks.OnMaintenanceRequestsLoadComplete callback);
        /**
         * Takes an int driver id, while the other ids here are Strings.
         */
        void getDriverOrders(int driverId, Callbacks.OnProductOrdersLoadComplete callback);
        void updateOrderStatus(ProductOrder order, Callbacks.OnProductOrderUpdateComplete callback);
        /**
         * addBranchWallet, addCompanyWallet and cashOut report through OnRequestComplete, so
         * success delivers no data.
         */
        void addBranchWallet(BranchWallet branchWallet, Callbacks.OnRequestComplete callback);
        void addCompanyWallet(BranchWallet branchWallet, Callbacks.OnRequestComplete callback);
        void cashOut(String branchId, AmountVM topUp, Callbacks.OnRequestComplete callback);
        void resolveRequest(RequestModel request, Callbacks.OnResolveRequestComplete callback);
        void priceChange(RequestModel requestModel, Callbacks.OnPriceChangeComplete callback);
        void getBranchSettings(String accountId , Callbacks.OnBranchSettingsComplete callback);
        void resetPassword(ResetPasswordRequest resetPasswordRequest, Callbacks.OnRequestComplete callback);
        void updateDriverLocation(DriverLocationModel driverLocationModel, Callbacks.OnRequestComplete callback);
        void getCode(Callbacks.OnStringRequestComplete callback);
        void getRTT(String dateFrom, String dateTo, Callbacks.OnRTTComplete callback);
        /**
         * The only date-range sales call that also takes a branch id; its result is a bare String.
         */
        void getPosSales(String dateFrom,String dateTo, String branchId, Callbacks.OnStringRequestComplete callback);
        void getRejectionData(String branchId,Callbacks.OnRejectionDataComplete callback);
        /**
         * Takes the id of the record to change plus the new RejectionData.
         */
        void updateRejectedData(String rejectedDataId,RejectionData rejectionData, Callbacks.OnStringRequestComplete callback);
        /**
         * Sends an email and a message text; success delivers an OTPResponse.
         */
        void forgotPassword(String email,String message, Callbacks.OnOTPComplete callback);
    }

}
