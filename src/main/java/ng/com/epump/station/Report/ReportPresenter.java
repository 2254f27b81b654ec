/*
 * Implements the report queries by handing each one to the shared NetworkReqImpl and relaying the
 * outcome. Every method wraps the caller's listener in a new callback of the same type whose
 * onSuccess and onError pass their arguments straight through, so the presenter adds no
 * transformation, caching or error handling of its own. Only acctSummary builds a request body
 * first, copying the range and branch from a Payload into a RequestModel. Callers get the shared
 * object through getInstance, which replaces it with a new presenter whenever the
 * authorized-request flag is set and the access token is non-empty.
 */
package ng.com.epump.station.Report;

import android.app.Activity;

import java.util.List;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.data.NetworkReqImpl;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.EndOfDayReport;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PosVoucherSale;
import ng.com.epump.station.model.ProductSale;
import ng.com.epump.station.model.RequestModel;
import ng.com.epump.station.model.TankSale;

public class ReportPresenter implements ReportContract.reportActionListener{
    private Activity activity;
    private NetworkReqImpl networkReq;
    /**
     * Created when the class loads, so it keeps whatever NetworkReqImpl.getInstance returned at
     * that moment until getInstance replaces it.
     */
    private static ReportPresenter presenterInstance = new ReportPresenter();

    public ReportPresenter(){
        networkReq = NetworkReqImpl.getInstance();
    }

    // Recreates the shared instance once the first authorized request has a token
    public static  ReportPresenter getInstance(){
        // Each call made while both conditions hold builds a new presenter, which re-reads
        // NetworkReqImpl.getInstance; otherwise the existing object is returned unchanged.
        if (Constants.firstAuthorizedRequest && !Constants.ACCESS_TOKEN.isEmpty()){
            presenterInstance = new ReportPresenter();
        }
        return presenterInstance;
    }

    @Override
    public void getTankSales(String start, String end, Callbacks.OnGetTankSalesComplete listener) {
        // The response list and code reach the caller's listener unchanged; that listener must be
        // non-null by the time a callback fires, or the forwarding call throws.
        networkReq.getTankSales(start, end, new Callbacks.OnGetTankSalesComplete() {
            @Override
            public void onSuccess(List<TankSale> response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void getPumpSales(String start, String end, Callbacks.OnGetPumpSalesComplete listener) {
        networkReq.getPumpSales(start, end, new Callbacks.OnGetPumpSalesComplete() {
            @Override
            public void onSuccess(List<ProductSale> response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void getBankTrans(String start, String end, Callbacks.OnGetBankTransComplete listener) {
        networkReq.getBankTrans(start, end, new Callbacks.OnGetBankTransComplete() {
            @Override
            public void onSuccess(List<AmountVM> response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void getPosVoucherSales(String start, String end, Callbacks.OnGetPosVoucherSalesComplete listener) {
        networkReq.getPosVoucherSales(start, end, new Callbacks.OnGetPosVoucherSalesComplete() {
            @Override
            public void onSuccess(List<PosVoucherSale> response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void acctSummary(Payload payload, Callbacks.OnAccountSummaryComplete listener) {
        // The payload and its branch id must be non-null, since getBranchId().toString() runs
        // before any request is made; the branch id is sent as text.
        RequestModel requestModel = new RequestModel();
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());
        requestModel.setBranchId(payload.getBranchId().toString());

        networkReq.accountSummary(requestModel, new Callbacks.OnAccountSummaryComplete() {
            @Override
            public void onSuccess(EndOfDayReport response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }


    @Override
    public void getPosSales(String start, String end, String stationId, Callbacks.OnStringRequestComplete listener) {
        // Success carries only a response code string and no list, so the caller gets no sales
        // data from this callback itself.
        networkReq.getPosSales(start, end, stationId, new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String responseCode) {
                listener.onSuccess(responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

}
