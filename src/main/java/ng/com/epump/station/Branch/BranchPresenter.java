/*
 * Exposes branch-level operations as one presenter: branches, tanks, fills, dips, pumps, shifts,
 * staff, wallets, bank accounts, deposits, expenses, maintenance requests, driver orders, settings
 * and rejection data. Each method turns its arguments into a request and hands it to the shared
 * NetworkReqImpl. Methods that take a Payload first copy selected fields into a fresh
 * RequestModel, while the others pass their arguments straight through. Every method wraps the
 * caller's callback in a new anonymous callback of the same type, which forwards onSuccess and
 * onError unchanged. The only shared state is the singleton instance and the network object it
 * holds, which getInstance replaces once an authorized session exists.
 */
package ng.com.epump.station.Branch;

import android.app.Activity;

import java.util.List;
import java.util.UUID;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.data.NetworkReqImpl;
import ng.com.epump.station.model.AddBankAccountVM;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.BankModel;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.BranchWallet;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Deposit;
import ng.com.epump.station.model.DepositReference;
import ng.com.epump.station.model.Dipping;
import ng.com.epump.station.model.DriverLocationModel;
import ng.com.epump.station.model.Expense;
import ng.com.epump.station.model.ExpenseCategory;
import ng.com.epump.station.model.InvoiceStatus;
import ng.com.epump.station.model.MaintenanceRequest;
import ng.com.epump.station.model.ManualPumpTrans;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.ProductPrice;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.PumpRTT;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.ReferenceVM;
import ng.com.epump.station.model.RegisterRequest;
import ng.com.epump.station.model.RejectionData;
import ng.com.epump.station.model.RequestModel;
import ng.com.epump.station.model.Shift;
import ng.com.epump.station.model.ShiftAssignment;
import ng.com.epump.station.model.Staff;
import ng.com.epump.station.model.State;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.TankDipRequest;
import ng.com.epump.station.model.TankFillVM;
import ng.com.epump.station.model.TankFilled;
import ng.com.epump.station.model.TankTransaction;
import ng.com.epump.station.model.VoucherShift;
import ng.com.epump.station.model.VoucherShiftCloseResponse;
import ng.com.epump.station.steps.EODSummaryDTO;

import okhttp3.MultipartBody;

/**
 * Keeps no per-call state, so concurrent requests share only the network object. Each anonymous
 * wrapper captures the caller's callback, so that callback stays reachable for as long as the
 * network layer holds the wrapper.
 */
public class BranchPresenter implements BranchContract.branchActionListener {

    /**
     * Created eagerly when the class loads, so getInstance never returns null, even before any
     * sign-in. It can later be replaced by getInstance.
     */
    private static BranchPresenter presenterInstance = new BranchPresenter();
    private Activity activity;
    /**
     * Read from NetworkReqImpl.getInstance() when this presenter is constructed, so each presenter
     * keeps the network object that was current at that moment. A presenter rebuilt by getInstance
     * picks up whatever instance is current then.
     */
    private NetworkReqImpl networkReq = NetworkReqImpl.getInstance();

    /**
     * Returns the shared presenter. Because callers that kept an earlier reference still use that
     * presenter's older network object, fetch it through this method instead of caching it across
     * sign-ins.
     */
    public static BranchPresenter getInstance() {
        // Both conditions must hold to rebuild. Because of short-circuit evaluation, ACCESS_TOKEN
        // is only read when firstAuthorizedRequest is true, and it must then be non-null or
        // isEmpty throws. Nothing here resets the flag, so while it stays true and a token is set,
        // every call yields a new presenter rather than the cached one.
        if (Constants.firstAuthorizedRequest && !Constants.ACCESS_TOKEN.isEmpty())
            presenterInstance = new BranchPresenter();
        return presenterInstance;
    }

    /**
     * Passes the company id straight to the network layer without a RequestModel. It relays the
     * branch list and message, or the error pair, to the caller exactly as received, null or empty
     * values included.
     */
    @Override
    public void branches(String companyId, Callbacks.OnBranchesComplete onBranchesComplete) {
        // Each call creates a fresh wrapper, so two overlapping calls keep separate callbacks and
        // neither can deliver into the other's caller.
        networkReq.branches(companyId, new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> branchList, String responseMsg) {
                // Forwarded without a try/catch, so an exception thrown by the caller's handler
                // propagates to whichever code invoked this wrapper. The same holds for every
                // wrapper in this class.
                onBranchesComplete.onSuccess(branchList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onBranchesComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Wraps the branch UUID in a RequestModel as its string form, the 36-character hyphenated text
     * produced by UUID.toString. A null branchId throws NullPointerException before any request is
     * made.
     */
    @Override
    public void tanks(UUID branchId, Callbacks.OnTanksComplete onTanksComplete) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(branchId.toString());
        networkReq.tanks(requestModel, new Callbacks.OnTanksComplete() {
            @Override
            public void onSuccess(List<Tank> tankList, String responseMsg) {
                onTanksComplete.onSuccess(tankList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onTanksComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Requests one tank's transactions by copying the payload's branch, tank id, start and end
     * into the request. The start and end values pass through untouched, so their format is
     * whatever the Payload holds.
     */
    @Override
    public void tankTrans(Payload payload, Callbacks.OnTankTransComplete onTankTransComplete) {
        RequestModel requestModel = new RequestModel();
        // getBranchId() must be non-null here because toString is called on it. The same holds for
        // every Payload-based method that reads the branch id, except priceChange, which checks
        // for null first.
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setTankId(payload.getTankId());
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());
        networkReq.tankTrans(requestModel, new Callbacks.OnTankTransComplete() {
            @Override
            public void onSuccess(List<TankTransaction> tankTransList, String responseMsg) {
                onTankTransComplete.onSuccess(tankTransList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onTankTransComplete.onError(errorMsg, response);
            }
        });

    }

    /**
     * Builds the same request shape as tankTrans (branch, tank, start, end) and reports through
     * the same OnTankTransComplete type, but sends through networkReq.tankDischarge. The caller
     * therefore receives discharge records typed as TankTransaction items.
     */
    @Override
    public void tankDischarge(Payload payload, Callbacks.OnTankTransComplete onTankTransComplete) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setTankId(payload.getTankId());
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());
        networkReq.tankDischarge(requestModel, new Callbacks.OnTankTransComplete() {
            @Override
            public void onSuccess(List<TankTransaction> tankTransList, String responseMsg) {
                onTankTransComplete.onSuccess(tankTransList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onTankTransComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Unlike tankTrans, the tank id goes into the request's generic id field through setId rather
     * than setTankId. It travels with the current volume and cost price, and the network layer's
     * string result is relayed unchanged.
     */
    @Override
    public void fillTank(Payload payload, Callbacks.OnFillTankComplete onFillTankComplete) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setId(payload.getTankId());
        requestModel.setCurrentVolume(payload.getCurrentVolume());
        requestModel.setCurrentCostPrice(payload.getCurrentCostPrice());
        networkReq.fillTank(requestModel, new Callbacks.OnFillTankComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onFillTankComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onFillTankComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Hands the TankDipRequest to the network layer untouched, without a RequestModel. startFill
     * and endFill share the OnTankFillComplete type, so both deliver a TankFillVM.
     */
    @Override
    public void startFill(TankDipRequest dipRequest, Callbacks.OnTankFillComplete onTankFillComplete) {
        networkReq.startFill(dipRequest, new Callbacks.OnTankFillComplete() {
            @Override
            public void onSuccess(TankFillVM data, String responseMsg) {
                onTankFillComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onTankFillComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Counterpart of startFill, using the same request and callback types. This presenter keeps no
     * record of a started fill, so any ordering between startFill and endFill is up to the caller.
     */
    @Override
    public void endFill(TankDipRequest dipRequest, Callbacks.OnTankFillComplete onTankFillComplete) {
        networkReq.endFill(dipRequest, new Callbacks.OnTankFillComplete() {
            @Override
            public void onSuccess(TankFillVM data, String responseMsg) {
                onTankFillComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onTankFillComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Takes only a start and an end string, with no branch or tank id, and forwards both
     * unchanged. The TankFilled list is relayed as received.
     */
    @Override
    public void getFilledTanks(
            String start, String end, Callbacks.OnTanksFilledComplete onTanksFilledComplete
    ) {
        networkReq.getFilledTanks(start, end, new Callbacks.OnTanksFilledComplete() {
            @Override
            public void onSuccess(List<TankFilled> data, String responseMsg) {
                onTanksFilledComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onTanksFilledComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Records a dip. The request carries branch, tank, current volume and start but no end,
     * whereas dippings reads a start-to-end range for the same tank fields.
     */
    @Override
    public void tankDip(Payload payload, Callbacks.OnTankDipComplete onTankDipComplete) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setTankId(payload.getTankId());
        requestModel.setCurrentVolume(payload.getCurrentVolume());
        requestModel.setStart(payload.getStart());
        networkReq.tankDip(requestModel, new Callbacks.OnTankDipComplete() {
            @Override
            public void onSuccess(String message, String responseMsg) {
                onTankDipComplete.onSuccess(message, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onTankDipComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Lists one tank's dips over the payload's range through networkReq.dipping. End is set before
     * start, but each setter fills its own field, so the order has no effect on the request.
     */
    @Override
    public void dippings(Payload payload, Callbacks.OnDipLoadComplete onDipLoadComplete) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setTankId(payload.getTankId());
        requestModel.setEnd(payload.getEnd());
        requestModel.setStart(payload.getStart());
        networkReq.dipping(requestModel, new Callbacks.OnDipLoadComplete() {
            @Override
            public void onSuccess(List<Dipping> dips, String message) {
                onDipLoadComplete.onSuccess(dips, message);
            }

            @Override
            public void onError(String error, String message) {
                onDipLoadComplete.onError(error, message);
            }
        });
    }

    /**
     * Takes the branch id already as a String, unlike the Payload-based methods, so no UUID
     * conversion or null check happens here. A null id is passed on as null.
     */
    @Override
    public void pumps(String branchId, Callbacks.OnPumpsComplete onPumpsComplete) {
        networkReq.pumps(branchId, new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumpList, String responseMsg) {
                onPumpsComplete.onSuccess(pumpList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onPumpsComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Forwards the branch and pump ids as plain strings, with no RequestModel, and relays the
     * ManualPumpTrans list unchanged.
     */
    @Override
    public void pumpsManualTrans(String branchId, String pumpId, Callbacks.OnPumpManualTransComplete onPumpManualTransComplete) {
        networkReq.pumpsManualTrans(branchId, pumpId, new Callbacks.OnPumpManualTransComplete() {
            @Override
            public void onSuccess(List<ManualPumpTrans> pumpManualTrans, String responseMsg) {
                onPumpManualTransComplete.onSuccess(pumpManualTrans, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onPumpManualTransComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Only the payload's id is copied into the request and every other Payload field is ignored,
     * so the pump's identifier must be placed in Payload.id rather than pumpId. The branch id is
     * not read, so a null branch does not matter here.
     */
    @Override
    public void pumpDetail(Payload payload, Callbacks.OnPumpDetailComplete onPumpDetailComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setId(payload.getId());
        networkReq.pumpDetail(responseModel, new Callbacks.OnPumpDetailComplete() {
            @Override
            public void onSuccess(Pump pump, String responseMsg) {
                onPumpDetailComplete.onSuccess(pump, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onPumpDetailComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Besides branch, pump, start and end, this copies the payload's isEsales flag through
     * setEsales. It is the only request in this class that carries that flag.
     */
    @Override
    public void pumpTrans(Payload payload, Callbacks.OnPumpTransComplete onPumpTransComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setPumpId(payload.getPumpId());
        responseModel.setStart(payload.getStart());
        responseModel.setEnd(payload.getEnd());
        responseModel.setEsales(payload.isEsales());
        networkReq.pumpTrans(responseModel, new Callbacks.OnPumpTransComplete() {
            @Override
            public void onSuccess(List<PumpTransaction> pumpTransList, String responseMsg) {
                onPumpTransComplete.onSuccess(pumpTransList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onPumpTransComplete.onError(errorMsg, response);
            }
        });

    }

    /**
     * Uses the same branch, pump and start-to-end fields as pumpTrans, without the esales flag.
     * The result is a list of VoucherShift items.
     */
    @Override
    public void voucherShifts(Payload payload, Callbacks.OnVoucherShiftsComplete callback) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setPumpId(payload.getPumpId());
        responseModel.setStart(payload.getStart());
        responseModel.setEnd(payload.getEnd());
        networkReq.voucherShifts(responseModel, new Callbacks.OnVoucherShiftsComplete() {
            @Override
            public void onSuccess(List<VoucherShift> data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });

    }

    /**
     * Closes a voucher shift using only branch and pump, with no shift id or time range in the
     * request. The reply arrives as a VoucherShiftCloseResponse and is relayed unchanged.
     */
    @Override
    public void closeVoucherShift(Payload payload, Callbacks.OnCloseVoucherShiftComplete callback) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setPumpId(payload.getPumpId());
        networkReq.closeVoucherShift(responseModel, new Callbacks.OnCloseVoucherShiftComplete() {
            @Override
            public void onSuccess(
                    VoucherShiftCloseResponse data, String responseMsg
            ) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });

    }

    /**
     * Sends the branch, the payload's id and a description. It reuses OnPumpTransComplete, so the
     * caller receives a PumpTransaction list rather than the PumpRTT items that getRTT returns.
     */
    @Override
    public void rtt(Payload payload, Callbacks.OnPumpTransComplete callback) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setId(payload.getId());
        responseModel.setDescription(payload.getDescription());
        networkReq.rtt(responseModel, new Callbacks.OnPumpTransComplete() {
            @Override
            public void onSuccess(List<PumpTransaction> data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Reads records for one branch on one date string, both passed through as given. The anonymous
     * wrapper captures callback, which is allowed because the parameter is final; other methods
     * here rely on their parameters being effectively final instead.
     */
    @Override
    public void getRTT(
            String branchId, String date, final Callbacks.OnRTTComplete callback
    ) {
        networkReq.getRTT(branchId, date, new Callbacks.OnRTTComplete() {
            @Override
            public void onSuccess(List<PumpRTT> data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Copies only the branch id from the payload and relays the ProductPrice list. Any other
     * Payload fields are ignored.
     */
    @Override
    public void prodPrices(Payload payload, Callbacks.OnProductPricesComplete onProductPricesComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        networkReq.prodPrices(responseModel, new Callbacks.OnProductPricesComplete() {
            @Override
            public void onSuccess(List<ProductPrice> productPriceList, String responseMsg) {
                onProductPricesComplete.onSuccess(productPriceList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onProductPricesComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Copies the branch, shift id, assignment flag and company id. Whatever values the payload
     * holds, null ids included, reach the request, since nothing here checks them.
     */
    @Override
    public void staff(Payload payload, Callbacks.OnStaffComplete onStaffComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setShiftId(payload.getShiftId());
        responseModel.setAssignment(payload.isAssignment());
        responseModel.setCompanyId(payload.getCompanyId());
        networkReq.staff(responseModel, new Callbacks.OnStaffComplete() {
            @Override
            public void onSuccess(List<Staff> staffList, String responseMsg) {
                onStaffComplete.onSuccess(staffList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onStaffComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Maps the payload's personal details into the request field by field. The phone number comes
     * from getPhoneNumber but is stored with setPhone, so the two classes name it differently. The
     * network layer's string reply is relayed unchanged.
     */
    @Override
    public void createStaff(
            Payload payload, Callbacks.OnCreateStaffComplete onCreateStaffComplete
    ) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setFirstName(payload.getFirstName());
        responseModel.setLastName(payload.getLastName());
        responseModel.setCardName(payload.getCardName());
        responseModel.setGender(payload.getGender());
        responseModel.setPhone(payload.getPhoneNumber());
        responseModel.setEmail(payload.getEmail());
        responseModel.setStreet(payload.getStreet());
        responseModel.setState(payload.getState());
        networkReq.createStaff(responseModel, new Callbacks.OnCreateStaffComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onCreateStaffComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onCreateStaffComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Needs only the branch and the shift name. The string returned for the created shift is
     * relayed unchanged.
     */
    @Override
    public void createShift(
            Payload payload, Callbacks.OnCreateShiftComplete onCreateShiftComplete
    ) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setShiftName(payload.getShiftName());
        networkReq.createShift(responseModel, new Callbacks.OnCreateShiftComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onCreateShiftComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onCreateShiftComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends staff, pump, branch, shift id, shift name and opening reading in one request. The
     * opening reading passes through as given, so its unit and precision are whatever the payload
     * holds.
     */
    @Override
    public void assignShift(Payload payload, Callbacks.OnAssignShiftComplete onAssignShiftComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setStaffId(payload.getStaffId());
        responseModel.setPumpId(payload.getPumpId());
        responseModel.setBranchId(payload.getBranchId().toString());
        responseModel.setShiftId(payload.getShiftId());
        responseModel.setOpeningRead(payload.getOpeningRead());
        responseModel.setShiftName(payload.getShiftName());
        networkReq.assignShift(responseModel, new Callbacks.OnAssignShiftComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onAssignShiftComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onAssignShiftComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Lists a branch's shifts, copying only the branch id from the payload.
     */
    @Override
    public void shift(Payload payload, Callbacks.OnShiftsLoadComplete onShiftsLoadComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setBranchId(payload.getBranchId().toString());
        networkReq.shift(responseModel, new Callbacks.OnShiftsLoadComplete() {
            @Override
            public void onSuccess(List<Shift> shiftList, String responseMsg) {
                onShiftsLoadComplete.onSuccess(shiftList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onShiftsLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Keyed by shift id alone. No branch id is read, so a null branch in the payload does not fail
     * this call.
     */
    @Override
    public void shiftAssignments(
            Payload payload, Callbacks.OnShiftAssignmentsLoadComplete onShiftAssignmentsLoadComplete
    ) {
        RequestModel responseModel = new RequestModel();
        responseModel.setShiftId(payload.getShiftId());
        networkReq.shiftAssignments(responseModel, new Callbacks.OnShiftAssignmentsLoadComplete() {
            @Override
            public void onSuccess(List<ShiftAssignment> shiftAssignments, String responseMsg) {
                onShiftAssignmentsLoadComplete.onSuccess(shiftAssignments, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onShiftAssignmentsLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Copies the shift id, amount, bank and teller number. No validation happens here, so a zero,
     * negative or null amount reaches the network layer as given.
     */
    @Override
    public void shiftDeposit(Payload payload, Callbacks.OnShiftDepositComplete onShiftDepositComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setShiftId(payload.getShiftId());
        responseModel.setAmount(payload.getAmount());
        responseModel.setBank(payload.getBank());
        responseModel.setTeller_Number(payload.getTeller_Number());
        networkReq.shiftDeposit(responseModel, new Callbacks.OnShiftDepositComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onShiftDepositComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onShiftDepositComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends the shift id and a description. Its callback type, OnCloseShiftComplete, is also used
     * by startShift.
     */
    @Override
    public void closeShift(Payload payload, Callbacks.OnCloseShiftComplete onCloseShiftComplete) {
        RequestModel responseModel = new RequestModel();
        responseModel.setShiftId(payload.getShiftId());
        responseModel.setDescription(payload.getDescription());
        networkReq.closeShift(responseModel, new Callbacks.OnCloseShiftComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onCloseShiftComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onCloseShiftComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Starts a shift from a branch id string alone and reuses OnCloseShiftComplete as its callback
     * type. Start and close results therefore arrive through the same interface shape, and the
     * caller must tell them apart by which call it made.
     */
    @Override
    public void startShift(
            String branchId, Callbacks.OnCloseShiftComplete onStartShiftComplete
    ) {
        networkReq.startShift(branchId, new Callbacks.OnCloseShiftComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onStartShiftComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onStartShiftComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Takes no arguments and relays the State list unchanged, for example to fill the state field
     * used by createStaff.
     */
    @Override
    public void states(Callbacks.OnStatesLoadComplete onStatesLoadComplete) {
        networkReq.states(new Callbacks.OnStatesLoadComplete() {
            @Override
            public void onSuccess(List<State> states, String responseMsg) {
                onStatesLoadComplete.onSuccess(states, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onStatesLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Loads a branch wallet by its string id and relays the BranchWallet or the error pair
     * unchanged.
     */
    @Override
    public void getBranchWallet(
            String branchId, Callbacks.OnBranchWalletLoadComplete onBranchWalletLoadComplete
    ) {
        networkReq.getBranchWallet(branchId,
                new Callbacks.OnBranchWalletLoadComplete() {
                    @Override
                    public void onSuccess(BranchWallet data, String responseMsg) {
                        onBranchWalletLoadComplete.onSuccess(data, responseMsg);
                    }

                    @Override
                    public void onError(String errorMsg, String response) {
                        onBranchWalletLoadComplete.onError(errorMsg, response);
                    }
                });
    }

    /**
     * Uses the same OnBranchWalletLoadComplete type and BranchWallet result as getBranchWallet,
     * but is keyed by company id. Company and branch wallets therefore share one model type.
     */
    @Override
    public void getCompanyWallet(
            String companyId, Callbacks.OnBranchWalletLoadComplete onBranchWalletLoadComplete
    ) {
        networkReq.getCompanyWallet(companyId,
                new Callbacks.OnBranchWalletLoadComplete() {
                    @Override
                    public void onSuccess(BranchWallet data, String responseMsg) {
                        onBranchWalletLoadComplete.onSuccess(data, responseMsg);
                    }

                    @Override
                    public void onError(String errorMsg, String response) {
                        onBranchWalletLoadComplete.onError(errorMsg, response);
                    }
                });
    }

    /**
     * Sends the wallet object unchanged. OnRequestComplete's onSuccess takes no arguments, so the
     * caller learns only that the request succeeded and gets no data back.
     */
    @Override
    public void addCompanyWallet(BranchWallet wallet, Callbacks.OnRequestComplete callback) {
        networkReq.addCompanyWallet(wallet, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Mirrors addCompanyWallet, with the same BranchWallet type and argument-less success, but
     * sends through networkReq.addBranchWallet.
     */
    @Override
    public void addBranchWallet(BranchWallet wallet, final Callbacks.OnRequestComplete callback) {
        networkReq.addBranchWallet(wallet, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Passes the company and branch ids as given, without a RequestModel, and relays the
     * BankAccount list.
     */
    @Override
    public void companyBankAccounts(
            String companyId, String branchID, Callbacks.OnBanksLoadComplete onBanksLoadComplete
    ) {
        networkReq.companyBankAccounts(companyId, branchID, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> data, String responseMsg) {
                onBanksLoadComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onBanksLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Unlike companyBankAccounts, builds a RequestModel from the payload's branch id only. Both
     * methods deliver a BankAccount list through OnBanksLoadComplete.
     */
    @Override
    public void bankAccounts(Payload payload, Callbacks.OnBanksLoadComplete onBanksLoadComplete) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        networkReq.bankAccounts(requestModel, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> data, String responseMsg) {
                onBanksLoadComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onBanksLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends the Deposit object together with the branch id string. On success the caller receives
     * a ReferenceVM, relayed unchanged.
     */
    @Override
    public void deposit(
            String branchId, Deposit deposit, Callbacks.OnDepositComplete depositComplete
    ) {
        networkReq.deposit(branchId, deposit, new Callbacks.OnDepositComplete() {
            @Override
            public void onSuccess(ReferenceVM data, String responseMsg) {
                depositComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                depositComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Lists DepositReference entries for a branch between startDate and endDate. All three are
     * strings passed through as given.
     */
    @Override
    public void getDeposits(
            String branchId, String startDate, String endDate, Callbacks.OnDepositsLoadComplete depositComplete
    ) {
        networkReq.getDeposits(branchId, startDate, endDate, new Callbacks.OnDepositsLoadComplete() {
            @Override
            public void onSuccess(
                    List<DepositReference> deposits,
                    String responseMsg
            ) {
                depositComplete.onSuccess(deposits, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                depositComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends an AmountVM for a branch. As with the wallet methods, success carries no data.
     */
    @Override
    public void cashOut(String branchId, AmountVM amount, final Callbacks.OnRequestComplete callback) {
        networkReq.cashOut(branchId, amount, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Loads a branch's expense categories. The ids of these categories are what recordExpense
     * expects in the payload's category id.
     */
    @Override
    public void expenseCategories(
            String branchId, Callbacks.OnExpenseCategoriesLoadComplete onExpenseCategoriesLoadComplete
    ) {
        networkReq.expenseCategories(branchId, new Callbacks.OnExpenseCategoriesLoadComplete() {
            @Override
            public void onSuccess(
                    List<ExpenseCategory> data, String responseMsg
            ) {
                onExpenseCategoriesLoadComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onExpenseCategoriesLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Lists expenses for a branch between startTime and endTime, passed as given strings, and
     * relays the Expense list.
     */
    @Override
    public void expenses(
            String branchId, String startTime, String endTime,
            Callbacks.OnExpensesLoadComplete onExpensesLoadComplete
    ) {
        networkReq.expenses(branchId, startTime, endTime, new Callbacks.OnExpensesLoadComplete() {
            @Override
            public void onSuccess(List<Expense> data, String responseMsg) {
                onExpensesLoadComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onExpensesLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Copies branch, amount, payment mode, account, description, category and date into the
     * request and sends it with the image part. The account comes from getAccount but is stored
     * with setAccountNumber. The image part is passed as received, so whether null is accepted is
     * up to networkReq.recordExpense.
     */
    @Override
    public void recordExpense(
            Payload payload, MultipartBody.Part imagePart, Callbacks.OnRecordExpenseComplete onRecordExpenseComplete
    ) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setAmount(payload.getAmount());
        requestModel.setPaymentMode(payload.getPaymentMode());
        requestModel.setAccountNumber(payload.getAccount());
        requestModel.setDescription(payload.getDescription());
        requestModel.setCategoryId(payload.getCategoryId());
        requestModel.setDate(payload.getDate());
        networkReq.recordExpense(requestModel, imagePart, new Callbacks.OnRecordExpenseComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onRecordExpenseComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onRecordExpenseComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends the AddBankAccountVM unchanged and relays the string reply.
     */
    @Override
    public void addBank(AddBankAccountVM bank, final Callbacks.OnAddBankComplete callback) {
        networkReq.addBank(bank, new Callbacks.OnAddBankComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Returns BankModel items, a different type from the BankAccount lists returned by
     * bankAccounts and companyBankAccounts.
     */
    @Override
    public void banks(Callbacks.OnBanksComplete callback) {
        networkReq.banks(new Callbacks.OnBanksComplete() {
            @Override
            public void onSuccess(List<BankModel> bankList, String responseMsg) {
                callback.onSuccess(bankList, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Takes no arguments and relays a plain list of strings through OnListStringComplete, the same
     * callback type getTerminals uses.
     */
    @Override
    public void mProperties(Callbacks.OnListStringComplete callback) {
        networkReq.mProperties(new Callbacks.OnListStringComplete() {
            @Override
            public void onSuccess(List<String> data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Copies only the payload's id into the request, so the identifier for the maintenance
     * requests to load must be in Payload.id. The branch id is not read.
     */
    @Override
    public void mRequests(
            Payload payload, Callbacks.OnMaintenanceRequestsLoadComplete onMaintenanceRequestsLoadComplete
    ) {
        RequestModel requestModel = new RequestModel();
        requestModel.setId(payload.getId());
        networkReq.mRequests(requestModel, new Callbacks.OnMaintenanceRequestsLoadComplete() {
            @Override
            public void onSuccess(List<MaintenanceRequest> data, String responseMsg) {
                onMaintenanceRequestsLoadComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onMaintenanceRequestsLoadComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends branch, type, type name, description and an image string. The image goes inside the
     * request as a string, whereas requestImage uploads a MultipartBody.Part.
     */
    @Override
    public void recordRequest(
            Payload payload, Callbacks.OnRecordRequestComplete onRecordRequestComplete
    ) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setType(payload.getType());
        requestModel.setTypeName(payload.getTypeName());
        requestModel.setDescription(payload.getDescription());
        requestModel.setImageString(payload.getImageString());
        networkReq.recordRequest(requestModel, new Callbacks.OnRecordRequestComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                onRecordRequestComplete.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                onRecordRequestComplete.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends a price change. Unlike the other Payload-based methods, this one tolerates a payload
     * without a branch id.
     */
    public void priceChange(Payload payload, Callbacks.OnPriceChangeComplete callback) {
        RequestModel requestModel = new RequestModel();
        // A null branch id is skipped here, leaving the request's branch id at RequestModel's
        // default, so this method cannot throw on a missing branch as the other Payload-based
        // methods do.
        if (payload.getBranchId() != null)
            requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setPrice(payload.getPrice());
        requestModel.setId(payload.getId());
        requestModel.setProductId(payload.getProductId());
        // The password is copied into the request as received; this presenter neither keeps nor
        // checks it.
        requestModel.setPassword(payload.getPassword());
        networkReq.priceChange(requestModel, new Callbacks.OnPriceChangeComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Uploads a single multipart part and reuses OnRecordRequestComplete, so the caller gets a
     * string reply in the same shape as recordRequest.
     */
    @Override
    public void requestImage(MultipartBody.Part part, final Callbacks.OnRecordRequestComplete callback) {
        networkReq.requestImage(part, new Callbacks.OnRecordRequestComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Resolves a request using the payload's id and amount only. No branch id is read, and the
     * amount passes through unvalidated.
     */
    @Override
    public void resolveRequest(Payload payload, Callbacks.OnResolveRequestComplete callback) {
        RequestModel requestModel = new RequestModel();
        requestModel.setId(payload.getId());
        requestModel.setAmount(payload.getAmount());
        networkReq.resolveRequest(requestModel, new Callbacks.OnResolveRequestComplete() {
            @Override
            public void onSuccess(String data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }


    /**
     * Sends the RegisterRequest unchanged. The success string, named accessToken, is relayed to
     * the caller without being stored here, so saving it, if needed, is the caller's job.
     */
    @Override
    public void register(RegisterRequest registrationData, final Callbacks.OnRegisterComplete callback) {
        networkReq.register(registrationData, new Callbacks.OnRegisterComplete() {
            @Override
            public void onSuccess(String accessToken, String responseMsg) {
                callback.onSuccess(accessToken, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Uses OnStringRequestComplete, whose onSuccess takes a single string and no response message.
     * The code value is relayed unchanged.
     */
    @Override
    public void getCode(Callbacks.OnStringRequestComplete callback) {
        networkReq.getCode(new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String code) {
                callback.onSuccess(code);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });

    }


    /**
     * Passes the integer status filter as given, with no range check, and relays the ProductOrder
     * list.
     */
    @Override
    public void getDriverOrders(int status, Callbacks.OnProductOrdersLoadComplete callback) {
        networkReq.getDriverOrders(status, new Callbacks.OnProductOrdersLoadComplete() {
            @Override
            public void onSuccess(List<ProductOrder> orders, String responseMsg) {
                callback.onSuccess(orders, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }


    /**
     * Sends the ProductOrder and returns the updated order from the network layer as a separate
     * object. Callers should use that returned order rather than assume their own copy was
     * changed.
     */
    @Override
    public void updateOrderStatus(
            ProductOrder order, Callbacks.OnProductOrderUpdateComplete callback
    ) {
        networkReq.updateOrderStatus(order, new Callbacks.OnProductOrderUpdateComplete() {
            @Override
            public void onSuccess(ProductOrder updatedOrder, String responseMsg) {
                callback.onSuccess(updatedOrder, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends the DriverLocationModel unchanged. Success carries no data, so the caller only learns
     * that the update was accepted.
     */
    @Override
    public void updateDriverLocation(
            DriverLocationModel driverLocationModel, Callbacks.OnRequestComplete callback) {
        networkReq.updateDriverLocation(driverLocationModel, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Looks up an invoice status by order id and branch id, both passed as given, and relays the
     * InvoiceStatus.
     */
    @Override
    public void getInvoiceStatus(
            String orderId, String branchId, Callbacks.OnInvoiceStatusComplete callback
    ) {
        networkReq.getInvoiceStatus(orderId, branchId, new Callbacks.OnInvoiceStatusComplete() {
            @Override
            public void onSuccess(InvoiceStatus invoiceStatus, String responseMsg) {
                callback.onSuccess(invoiceStatus, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Sends the end-of-day summary DTO unchanged. The reply is a single status string delivered
     * through OnStringRequestComplete.
     */
    @Override
    public void branchEODSummary(EODSummaryDTO summary, final Callbacks.OnStringRequestComplete callback) {
        networkReq.branchEODSummary(summary, new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String status) {
                callback.onSuccess(status);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Passes the bin number string as given and relays the terminals as a plain list of strings.
     */
    @Override
    public void getTerminals(String binNumber, Callbacks.OnListStringComplete callback) {
        networkReq.getTerminals(binNumber, new Callbacks.OnListStringComplete() {
            @Override
            public void onSuccess(List<String> data, String responseMsg) {
                callback.onSuccess(data, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Loads a branch's settings by string id and relays the BranchSettings object unchanged.
     */
    @Override
    public void getBranchSettings(String branchId, Callbacks.OnBranchSettingsComplete callback) {
        networkReq.getBranchSettings(branchId, new Callbacks.OnBranchSettingsComplete() {
            @Override
            public void onSuccess(BranchSettings branchSettings, String responseMsg) {
                callback.onSuccess(branchSettings, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });
    }

    /**
     * Loads the RejectionData list for a branch. An item from this list is what updateRejectedData
     * sends back.
     */
    @Override
    public void getRejectionData(
            String branchId, Callbacks.OnRejectionDataComplete callback
    ) {
        networkReq.getRejectionData(branchId, new Callbacks.OnRejectionDataComplete() {
            @Override
            public void onSuccess(List<RejectionData> rejectionData, String responseMsg) {
                callback.onSuccess(rejectionData, responseMsg);
            }

            @Override
            public void onError(String errorMsg, String response) {
                callback.onError(errorMsg, response);
            }
        });

    }

    /**
     * Sends one RejectionData item together with its branch id and relays the single status
     * string. The item is passed as the caller built it, with no check against what
     * getRejectionData returned.
     */
    @Override
    public void updateRejectedData(String branchId, RejectionData rejectionData, Callbacks.OnStringRequestComplete updateRejectionComplete) {

        networkReq.updateRejectedData(branchId, rejectionData, new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String status) {
                updateRejectionComplete.onSuccess(status);
            }

            @Override
            public void onError(String errorMsg, String response) {
                updateRejectionComplete.onError(errorMsg, response);
            }
        });
    }
}
