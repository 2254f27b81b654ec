/*
 * Declares the report queries a presenter offers; each takes a range or a payload and delivers its
 * result later through the given Callbacks listener instead of a return value.
 */
package ng.com.epump.station.Report;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;

public interface ReportContract {

    interface reportActionListener{
        void getTankSales(String start, String end, Callbacks.OnGetTankSalesComplete listener);
        void getPumpSales(String start, String end, Callbacks.OnGetPumpSalesComplete listener);
        void getBankTrans(String start, String end, Callbacks.OnGetBankTransComplete listener);
        void getPosVoucherSales(String start, String end, Callbacks.OnGetPosVoucherSalesComplete listener);
        void acctSummary(Payload payload, Callbacks.OnAccountSummaryComplete listener);
        /**
         * Only this query also takes a station id, and its success callback carries a code but no
         * data.
         */
        void getPosSales(String start, String end, String stationId, Callbacks.OnStringRequestComplete listener);

    }
}
