/*
 * Implements the sales operations by turning the caller's arguments into a request object and
 * passing it to the shared NetworkReqImpl with a forwarding callback. The two product-sales
 * queries pass their strings straight through. The other methods copy selected Payload fields into
 * a RequestModel, or into QuickFuelRequest and ReverseQuickFuelRequest for the quick-fuel pair.
 * Every callback relays onSuccess and onError with their arguments unchanged, so results and
 * errors reach the caller exactly as the network layer reports them. The shared presenter comes
 * from getInstance, which swaps in a new one whenever the authorized-request flag is set and the
 * access token is non-empty.
 */
package ng.com.epump.station.Sales;

import android.app.Activity;

import java.util.List;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.data.NetworkReqImpl;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.EOD_Transaction;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.ProductSale;
import ng.com.epump.station.model.ProductSalesDaily;
import ng.com.epump.station.model.ProductSalesMonthly;
import ng.com.epump.station.model.QuickFuelRequest;
import ng.com.epump.station.model.QuickFuelResponse;
import ng.com.epump.station.model.RequestModel;
import ng.com.epump.station.model.ResponseModel;
import ng.com.epump.station.model.ReverseQuickFuelRequest;
import ng.com.epump.station.model.ReverseQuickFuelResponse;

public class SalesPresenter implements SalesContract.salesActionListener{
    private Activity activity;
    private NetworkReqImpl networkReq;
    /**
     * Built when the class loads, before any token may exist; getInstance may replace it later.
     */
    private static SalesPresenter presenterInstance = new SalesPresenter();

    public SalesPresenter(){
        // The network helper is fixed for each presenter; a new one is fetched only when a new
        // presenter is constructed.
        networkReq = NetworkReqImpl.getInstance();
    }

    // Recreates the shared instance once the first authorized request has a token
    public static  SalesPresenter getInstance(){
        // Each call made while both conditions hold creates another presenter that re-reads
        // NetworkReqImpl.getInstance; otherwise the current one is returned.
        if (Constants.firstAuthorizedRequest && !Constants.ACCESS_TOKEN.isEmpty()){
            presenterInstance = new SalesPresenter();
        }
        return presenterInstance;
    }

    @Override
    public void prodSales(String startDate, String endDate, String branchId, Callbacks.OnProductSalesComplete listener) {
        // Takes the same range and branch strings as companyProdSales, but goes through
        // networkReq.sales rather than companySales; both deliver ProductSale lists.
        networkReq.sales(startDate, endDate, branchId, new Callbacks.OnProductSalesComplete() {
            // Forwarding callbacks like this one appear in every method: they add nothing and hand
            // each argument straight to the caller's listener, which must be non-null when the
            // network layer answers.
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
    public void companyProdSales(String startDate, String endDate, String branchId, Callbacks.OnProductSalesComplete listener) {
        networkReq.companySales(startDate, endDate, branchId, new Callbacks.OnProductSalesComplete() {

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
    public void prodDailySales(Payload payload, Callbacks.OnProductSalesDailyComplete listener) {
        RequestModel requestModel = new RequestModel();
        // Only the branch id is copied, so any start or end set on the payload is not sent;
        // getBranchId must be non-null or toString throws before the request.
        requestModel.setBranchId(payload.getBranchId().toString());
        networkReq.dailySales(requestModel, new Callbacks.OnProductSalesDailyComplete() {
            @Override
            public void onSuccess(List<ProductSalesDaily> response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void prodMonthlySales(Payload payload, Callbacks.OnProductSalesMonthlyComplete listener) {
        RequestModel requestModel = new RequestModel();
        // Branch, start and end are all copied here, unlike the daily query.
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());

        networkReq.monthlySales(requestModel, new Callbacks.OnProductSalesMonthlyComplete() {
            @Override
            public void onSuccess(List<ProductSalesMonthly> response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });

    }

    @Override
    public void recordTrans(Payload payload, Callbacks.OnRecordTransComplete listener) {
        RequestModel requestModel = new RequestModel();
        // The branch id is turned into text with toString, so a null payload or branch id throws
        // here before recordTrans is sent.
        requestModel.setBranchId(payload.getBranchId().toString());
        // The closing read, RTT and pump id travel with the branch id; success returns a plain
        // string response.
        requestModel.setClosingRead(payload.getClosingRead());
        requestModel.setRTT(payload.getRTT());
        requestModel.setPumpId(payload.getPumpId());

        networkReq.recordTrans(requestModel, new Callbacks.OnRecordTransComplete() {
            @Override
            public void onSuccess(String response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });

    }

    @Override
    public void updateSales(Payload payload, Callbacks.OnUpdateSalesComplete listener) {
        RequestModel requestModel = new RequestModel();
        requestModel.setBranchId(payload.getBranchId().toString());
        requestModel.setPumpTransactionId(payload.getPumpTransactionId());
        // String.valueOf turns the payload's odometer into text for the request; deviceSales
        // instead passes getOd directly.
        requestModel.setOdometer(String.valueOf(payload.getOdometer()));
        requestModel.setPlateNumber(payload.getPlateNumber());

        networkReq.updateSales(requestModel, new Callbacks.OnUpdateSalesComplete() {
            @Override
            public void onSuccess(String response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });

    }

    @Override
    public void verifyVoucher(Payload payload, Callbacks.OnVerifyVoucherComplete listener) {
        RequestModel requestModel = new RequestModel();
        // Builds the verification request from the same Di, Tg, Dt, Tk and Tt fields that
        // deviceSales sends, plus the branch id; success yields a ResponseModel.
        requestModel.setDeviceId(payload.getDi());
        requestModel.setTag(payload.getTg());
        requestModel.setDate(payload.getDt());
        requestModel.setToken(payload.getTk());
        requestModel.setTransactionType(payload.getTt());
        requestModel.setBranchId(payload.getBranchId().toString());

        networkReq.verifyVoucher(requestModel, new Callbacks.OnVerifyVoucherComplete() {
            @Override
            public void onSuccess(ResponseModel response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void deviceSales(Payload payload, Callbacks.OnDeviceSalesComplete listener) {
        RequestModel requestModel = new RequestModel();
        // Fourteen fields are copied one to one; any field left out of this list is not sent,
        // whatever the payload holds.
        requestModel.setDeviceId(payload.getDi());
        requestModel.setTag(payload.getTg());
        requestModel.setDate(payload.getDt());
        requestModel.setProduct(payload.getPd());
        requestModel.setToken(payload.getTk());
        requestModel.setOdometer(payload.getOd());
        requestModel.setTotalAmount(payload.getTa());
        requestModel.setTransactionId(payload.getTi());
        requestModel.setPrice(payload.getPl());
        requestModel.setTransactionType(payload.getTt());
        requestModel.setPn(payload.getPn());
        requestModel.setVt(payload.getVt());
        requestModel.setPumpName(payload.getPm());
        // The branch id is set last, so a null branch id throws only after all other fields have
        // been copied, and no request goes out.
        requestModel.setBranchId(payload.getBranchId().toString());

        networkReq.deviceSales(requestModel, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void quickFuel(Payload payload, Callbacks.OnQuickFuelComplete listener) {
        // Quick fuel uses its own request type instead of RequestModel and sends no branch id;
        // getAmount fills the Am field.
        QuickFuelRequest quickFuelRequest = new QuickFuelRequest();
        quickFuelRequest.setNm(payload.getNm());
        quickFuelRequest.setPin(payload.getPin());
        quickFuelRequest.setAm(payload.getAmount());
        quickFuelRequest.setMt(payload.getMt());

        // The quick-fuel callback delivers a QuickFuelResponse object rather than a string or
        // list.
        networkReq.quickFuel(quickFuelRequest, new Callbacks.OnQuickFuelComplete() {
            @Override
            public void onSuccess(QuickFuelResponse response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });
    }

    @Override
    public void reverseQuickFuel(Payload payload, Callbacks.OnReverseQuickFuelComplete listener) {
        // A null payload sends nothing and calls neither listener method, so the caller gets no
        // callback at all.
        if (payload != null){
            // Mirrors the quickFuel request without the PIN: Nm, amount and Mt only.
            ReverseQuickFuelRequest quickFuelRequest = new ReverseQuickFuelRequest();
            quickFuelRequest.setNm(payload.getNm());
            quickFuelRequest.setAm(payload.getAmount());
            quickFuelRequest.setMt(payload.getMt());

            networkReq.reverseQuickFuel(quickFuelRequest, new Callbacks.OnReverseQuickFuelComplete() {
                // Success yields a ReverseQuickFuelResponse, which is passed on untouched.
                @Override
                public void onSuccess(ReverseQuickFuelResponse response, String responseCode) {
                    listener.onSuccess(response, responseCode);
                }

                @Override
                public void onError(String message, String title) {
                    listener.onError(message, title);
                }
            });
        }
    }

    @Override
    public void pastTransactions(Payload payload, Callbacks.OnPastTransactionsComplete listener) {
        RequestModel requestModel = new RequestModel();
        // Uses the same start, end and branch mapping as prodMonthlySales; success delivers a list
        // of EOD_Transaction items.
        requestModel.setStart(payload.getStart());
        requestModel.setEnd(payload.getEnd());
        requestModel.setBranchId(payload.getBranchId().toString());

        networkReq.pastTransactions(requestModel, new Callbacks.OnPastTransactionsComplete() {
            @Override
            public void onSuccess(List<EOD_Transaction> response, String responseCode) {
                listener.onSuccess(response, responseCode);
            }

            @Override
            public void onError(String message, String title) {
                listener.onError(message, title);
            }
        });

    }
}
