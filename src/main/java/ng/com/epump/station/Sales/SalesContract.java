/*
 * Declares the sales operations a presenter offers: range-based product sales queries, plus
 * payload-driven calls that record readings, update or report device sales, verify vouchers, run
 * and reverse quick fuel, and list past transactions, each answering through its own Callbacks
 * listener.
 */
package ng.com.epump.station.Sales;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;

public interface SalesContract {

    interface salesActionListener{
        /**
         * Product and company product sales share one signature and listener type, and take the
         * range and branch as separate strings.
         */
        void prodSales(String startDate, String endDate, String branchId, Callbacks.OnProductSalesComplete listener);
        void prodDailySales(Payload payload, Callbacks.OnProductSalesDailyComplete listener);
        void prodMonthlySales(Payload payload, Callbacks.OnProductSalesMonthlyComplete listener);
        void companyProdSales(String startDate, String endDate, String branchId, Callbacks.OnProductSalesComplete listener);
        void recordTrans(Payload payload, Callbacks.OnRecordTransComplete listener);
        void updateSales(Payload payload, Callbacks.OnUpdateSalesComplete listener);
        void verifyVoucher(Payload payload, Callbacks.OnVerifyVoucherComplete listener);
        void deviceSales(Payload payload, Callbacks.OnDeviceSalesComplete listener);
        void quickFuel(Payload payload, Callbacks.OnQuickFuelComplete listener);
        void reverseQuickFuel(Payload payload, Callbacks.OnReverseQuickFuelComplete listener);
        void pastTransactions(Payload payload, Callbacks.OnPastTransactionsComplete listener);
    }
}
