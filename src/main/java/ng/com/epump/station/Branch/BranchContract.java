/*
 * Declares the station operations a branch presenter must provide, covering pumps and tanks,
 * shifts and staff, banks, maintenance, expenses, deposits, driver orders, wallets and end-of-day
 * data. Every method returns nothing and reports its outcome through the Callbacks listener passed
 * as its last argument, so implementations decide how and when results arrive. Many operations
 * take a generic Payload rather than typed parameters, so the implementation, not this contract,
 * fixes which fields each one reads.
 */
package ng.com.epump.station.Branch;

import java.util.UUID;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.AddBankAccountVM;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BranchWallet;
import ng.com.epump.station.model.Deposit;
import ng.com.epump.station.model.DriverLocationModel;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.RegisterRequest;
import ng.com.epump.station.model.RejectionData;
import ng.com.epump.station.model.TankDipRequest;
import ng.com.epump.station.steps.EODSummaryDTO;

import okhttp3.MultipartBody;

public interface BranchContract {
    interface branchActionListener{
        void states(Callbacks.OnStatesLoadComplete onStatesLoadComplete);
        void branches(String companyId, Callbacks.OnBranchesComplete onBranchesComplete);
        void pumpDetail(Payload payload, Callbacks.OnPumpDetailComplete onPumpDetailComplete);
        /**
         * Pumps take the branch id as a String, while tanks on the next line take a UUID, so a
         * caller holding one form must convert it for the other.
         */
        void pumps(String branchId, Callbacks.OnPumpsComplete onPumpsComplete);
        void tanks(UUID branchId, Callbacks.OnTanksComplete onTanksComplete);
        /**
         * Tank transactions and discharges share one callback type, so a single listener class can
         * handle both results.
         */
        void tankTrans(Payload payload, Callbacks.OnTankTransComplete onTankTransComplete);
        void tankDischarge(Payload payload, Callbacks.OnTankTransComplete onTankTransComplete);

        void fillTank(Payload payload, Callbacks.OnFillTankComplete onFillTankComplete);
        /**
         * Starting and ending a fill both take a TankDipRequest and share OnTankFillComplete.
         * fillTank above instead takes a Payload and its own callback.
         */
        void startFill(TankDipRequest payload, Callbacks.OnTankFillComplete onStartFillComplete);
        void endFill(TankDipRequest payload, Callbacks.OnTankFillComplete onEndFillComplete);
        void getFilledTanks(String month, String year, Callbacks.OnTanksFilledComplete onTanksFilledComplete);
        void getBranchSettings(String companyId, Callbacks.OnBranchSettingsComplete onBranchSettingsComplete);

        void dippings(Payload payload, Callbacks.OnDipLoadComplete onDipLoadComplete);
        void pumpTrans(Payload payload, Callbacks.OnPumpTransComplete onPumpTransComplete);
        void pumpsManualTrans(String companyId, String userId, Callbacks.OnPumpManualTransComplete onPumpManualTransComplete);
        /**
         * rtt reports through the same callback type as pumpTrans, so its result has the same
         * shape as pump transactions.
         */
        void rtt(Payload payload, Callbacks.OnPumpTransComplete onPumpTransComplete);
        void tankDip(Payload payload, Callbacks.OnTankDipComplete onTankDipComplete);

        void assignShift(Payload payload, Callbacks.OnAssignShiftComplete onAssignShiftComplete);
        void createShift(Payload payload, Callbacks.OnCreateShiftComplete onCreateShiftComplete);
        void createStaff(Payload payload, Callbacks.OnCreateStaffComplete onCreateStaffComplete);
        void closeShift(Payload payload, Callbacks.OnCloseShiftComplete onCloseShiftComplete);
        void closeVoucherShift(Payload payload, Callbacks.OnCloseVoucherShiftComplete onCloseVoucherShiftComplete);
        void banks(Callbacks.OnBanksComplete onBanksComplete);
        /**
         * Bank accounts can be listed two ways: by Payload here, or by explicit company and branch
         * Strings on the next line. Both deliver through OnBanksLoadComplete.
         */
        void bankAccounts(Payload payload, Callbacks.OnBanksLoadComplete onBanksLoadComplete);
        void companyBankAccounts(String company, String branch, Callbacks.OnBanksLoadComplete onBanksLoadComplete);
        void shiftDeposit(Payload payload, Callbacks.OnShiftDepositComplete onShiftDepositComplete);

        void shift(Payload payload, Callbacks.OnShiftsLoadComplete onShiftsLoadComplete);
        void shiftAssignments(Payload payload, Callbacks.OnShiftAssignmentsLoadComplete onShiftAssignmentsLoadComplete);
        void staff(Payload payload, Callbacks.OnStaffComplete onStaffComplete);
        /**
         * Starting a shift takes only the shift id, not a Payload, and reuses the close-shift
         * callback type.
         */
        void startShift(String shiftId, Callbacks.OnCloseShiftComplete onStartShiftComplete);
        void voucherShifts(Payload payload, Callbacks.OnVoucherShiftsComplete onVoucherShiftsComplete);

        //Maintenances
        void recordRequest(Payload payload, Callbacks.OnRecordRequestComplete listener);
        /**
         * Uploads an image as a multipart part and answers through the same callback type as
         * recordRequest.
         */
        void requestImage(MultipartBody.Part body, Callbacks.OnRecordRequestComplete listener);
        void mRequests(Payload payload, Callbacks.OnMaintenanceRequestsLoadComplete onMaintenanceRequestsLoadComplete);
        /**
         * Takes no input and yields a list of Strings, the same callback type that getTerminals
         * uses.
         */
        void mProperties(Callbacks.OnListStringComplete onListStringComplete);
        void resolveRequest(Payload payload, Callbacks.OnResolveRequestComplete onResolveRequestComplete);

        void prodPrices(Payload payload, Callbacks.OnProductPricesComplete onProductPricesComplete);

        void expenses(String userId, String date, String companyId, Callbacks.OnExpensesLoadComplete onExpensesLoadComplete);
        void expenseCategories(String companyId, Callbacks.OnExpenseCategoriesLoadComplete onExpenseCategoriesLoadComplete);
        void recordExpense(Payload expenses, MultipartBody.Part files, Callbacks.OnRecordExpenseComplete onRecordExpenseComplete);

        /**
         * Cash-out success carries no data, while deposit returns its own OnDepositComplete
         * result.
         */
        void cashOut(String companyId, AmountVM amountVM, Callbacks.OnRequestComplete onRequestComplete);
        void deposit(String companyId, Deposit depositVM, Callbacks.OnDepositComplete onDepositComplete);
        void getDeposits(String branchId, String companyId, String userId, Callbacks.OnDepositsLoadComplete onDepositsLoadComplete);

        void updateOrderStatus(ProductOrder order, Callbacks.OnProductOrderUpdateComplete onProductOrderUpdateComplete);
        /**
         * Driver orders are looked up by an int id, unlike the String and UUID ids used elsewhere
         * in this contract.
         */
        void getDriverOrders(int driverId, Callbacks.OnProductOrdersLoadComplete onProductOrdersLoadComplete);
        void updateDriverLocation(DriverLocationModel locationModel, Callbacks.OnRequestComplete onRequestComplete);

        void getCode(Callbacks.OnStringRequestComplete onRequestComplete);
        void getBranchWallet(String branchId, Callbacks.OnBranchWalletLoadComplete onRequestComplete);
        void addBranchWallet(BranchWallet branchWallet, Callbacks.OnRequestComplete onRequestComplete);
        /**
         * Company wallets load through the branch wallet callback type, so both arrive as the same
         * model.
         */
        void getCompanyWallet(String companyId, Callbacks.OnBranchWalletLoadComplete onRequestComplete);
        void getInvoiceStatus(String invoiceId, String invoiceType, Callbacks.OnInvoiceStatusComplete onRequestComplete);

        void getTerminals(String branchId, Callbacks.OnListStringComplete onRequestComplete);
        void register(RegisterRequest request, Callbacks.OnRegisterComplete onRequestComplete);
        void addCompanyWallet(BranchWallet branchWallet, Callbacks.OnRequestComplete onRequestComplete);
        void addBank(AddBankAccountVM bankDetails, Callbacks.OnAddBankComplete onRequestComplete);

        /**
         * Submits an EODSummaryDTO from the steps package and answers with a single String.
         */
        void branchEODSummary(EODSummaryDTO eodSummary, Callbacks.OnStringRequestComplete onRequestComplete);
        void getRejectionData(String id, Callbacks.OnRejectionDataComplete onProductPricesComplete);
        void updateRejectedData(String id, RejectionData request, Callbacks.OnStringRequestComplete onRequestComplete);

        /**
         * Takes explicit branch and company ids and its own OnRTTComplete callback, unlike the
         * Payload-based rtt above.
         */
        void getRTT(String branchId, String companyId, Callbacks.OnRTTComplete onRTTComplete);

    }
}
