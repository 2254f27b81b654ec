/*
 * Checks the end-of-day receipt and the monthly sales chart against sale records written straight
 * into the test server's pumpTransactions list. Each test clears that list, adds its sales through
 * sale(), signs in as the branch manager and builds the screen. It then waits for the asynchronous
 * result: text on SerialPort.PAPER for the receipt, or the cached SALES_TRANSACTION preference for
 * the chart.
 */
package ng.com.epump.station;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android_serialport_api.SerialPort;

import static ng.com.epump.station.CardSaleTesting.dialog;
import static ng.com.epump.station.CardSaleTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day's summary printed on the terminal's serial printer, and the monthly
 * sales chart. Nothing in the app opens these screens, so they are started as the host would,
 * after signing in as the branch manager; the sales are the records the stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSaleSummaryTest extends CardSaleTesting {
    @Before
    public void noSales() {
        // Removes from the front until the list is empty, so each test sees only the sales it adds
        // itself.
        while (server.list("pumpTransactions").size() > 0)
            server.list("pumpTransactions").remove(0);
    }

    @Test
    public void dailySummaryPrintsTheDaysSales() throws Exception {
        SerialPort.libAvailable = 1;
        // Printer output collects in SerialPort.PAPER; resetting it keeps text from an earlier
        // test from satisfying the waits below.
        SerialPort.PAPER.reset();
        signIn("branch@demo.test", "branch123");

        DailySummaryActivity empty = Robolectric.buildActivity(DailySummaryActivity.class).setup().get();
        // With no sales, the screen shows a dialog instead of printing, and its OK button leads to
        // ReportActivity.
        assertEquals("No transaction found for this day", text(dialog("No transaction"), android.R.id.message));
        dialog("No transaction").findViewById(android.R.id.button1).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        // Today's date in the yyyy-MM-dd form the sale dates begin with, so T-1, T-2 and T-4 fall
        // on today.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Worked total: only T-1 (6,170) and T-2 (5,000) are both today and on the first branch
        // id, giving 11,170.00; T-3 is on another day and T-4 on another branch.
        sale("T-1", today + "T08:15:00", "b0a80001-0000-4000-8000-000000000001", "PMS", 10, 6170);
        sale("T-2", today + "T09:30:00", "b0a80001-0000-4000-8000-000000000001", "PMS", 4, 5000);
        sale("T-3", "2020-01-02T09:30:00", "b0a80001-0000-4000-8000-000000000001", "PMS", 1, 617);
        sale("T-4", today + "T09:45:00", "b0a80001-0000-4000-8000-000000000002", "PMS", 1, 620);
        Robolectric.buildActivity(DailySummaryActivity.class).setup();
        // Waits for the total line, which is printed last, before reading the whole receipt.
        waitFor(() -> SerialPort.PAPER.toString().contains("Total Amount Sold"));
        String receipt = SerialPort.PAPER.toString();
        assertTrue(receipt, receipt.contains("End of Day Report"));
        assertTrue(receipt, receipt.contains("Trans. ID:  T-1") && receipt.contains("Trans. ID:  T-2"));
        assertFalse(receipt, receipt.contains("T-3") || receipt.contains("T-4"));
        assertTrue(receipt, receipt.contains("Total Amount Sold: NGN 11,170.00"));
    }

    @Test
    public void monthlyChartSumsEachProductByMonth() {
        // PMS is 100 + 50 = 150 litres in October and AGO is 30 litres in November; the chart
        // holds litres, not the cash amounts.
        sale("M-1", "2026-10-03T10:00:00", "b0a80001-0000-4000-8000-000000000001", "PMS", 100, 61700);
        sale("M-2", "2026-10-20T10:00:00", "b0a80001-0000-4000-8000-000000000001", "PMS", 50, 30850);
        sale("M-3", "2026-11-05T10:00:00", "b0a80001-0000-4000-8000-000000000001", "AGO", 30, 37500);
        signIn("branch@demo.test", "branch123");

        SalesTransactionActivity chart = Robolectric.buildActivity(SalesTransactionActivity.class).setup().get();
        // Waits until the fetched sales are cached under SALES_TRANSACTION before reading the
        // static chartData.
        waitFor(() -> !chart.getSharedPreferences("credentialFile", Context.MODE_PRIVATE).getString("SALES_TRANSACTION", "").isEmpty());
        assertEquals(List.of("Oct 2026", "Nov 2026"), SalesTransactionActivity.chartData.Months);
        assertEquals(List.of("PMS", "AGO"), SalesTransactionActivity.chartData.ProdName);
        // A product with no sales in a month gets 0.0 in that month's slot, so each product list
        // is as long as Months.
        assertEquals(List.of(150.0, 0.0), SalesTransactionActivity.chartData.Products.get("PMS"));
        assertEquals(List.of(0.0, 30.0), SalesTransactionActivity.chartData.Products.get("AGO"));
    }

    /** A sale record as the pump controller's sales leave it in the stand-in. */
    static void sale(String id, String date, String branchId, String product, double litres, double amount) {
        // closingRead minus openingRead equals totalSale, so the meter difference and the litres
        // agree; for 10 litres, the meter goes from 10000.0 to 10010.0. Only id, date, branchId,
        // product, litres and amount vary between sales.
        JsonObject sale = new JsonObject();
        sale.addProperty("id", id);
        sale.addProperty("date", date);
        sale.addProperty("branchId", branchId);
        sale.addProperty("pumpName", "Pump 1");
        sale.addProperty("productName", product);
        sale.addProperty("salesType", "Voucher");
        sale.addProperty("plateNumber", "LND-123AA");
        sale.addProperty("openingRead", 10000.0);
        sale.addProperty("closingRead", 10000.0 + litres);
        sale.addProperty("totalSale", litres);
        sale.addProperty("priceSoldCash", amount);
        server.list("pumpTransactions").add(sale);
    }
}
