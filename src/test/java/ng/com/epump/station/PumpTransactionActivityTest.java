/*
 * Drives PumpTransactionActivity under Robolectric in two modes. One is a pump's own transaction
 * list, started from the inherited pumpsTransactions intent. The other is end of day, started with
 * the "eod" action after a supervisor sign-in, which answers the close-shift question first. Each
 * test builds the screen and waits until the list adapter holds as many rows as the server has
 * matching sales. It then compares totals with sums taken from the same server records, so
 * expected figures follow the seed data rather than being typed in. Rows are acted on by clicking
 * them and then a view in the latest dialog.
 */
package ng.com.epump.station;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.obtatec.cloudpos.aidl.AidlDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pump's transactions (from the pump sheet) and the end-of-day e-sales with their voucher
 * shifts (from Home's EOD tile, or one pump picked for it).
 */
@RunWith(RobolectricTestRunner.class)
public class PumpTransactionActivityTest extends PumpScreens {
    /**
     * The counts and sums below only agree with the screen while these ids match the branch and
     * pump ids in the server's seed records.
     */
    private static final String BRANCH_1 = "b0a80001-0000-4000-8000-000000000001";
    private static final String PUMP_1 = "a0a80001-0000-4000-8000-000000000001";
    private static final String PUMP_2 = "a0a80001-0000-4000-8000-000000000002";

    /** Opens the screen and waits until it lists the number of transactions given. */
    private static PumpTransactionActivity open(Intent intent, long count) {
        // setup() runs create, start and resume, so loading begins here, but the rows arrive
        // later, which is why the wait follows.
        PumpTransactionActivity activity = Robolectric.buildActivity(PumpTransactionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvPumpTrans);
        // The null test comes first because the adapter is unset until the load fills it, and
        // getCount on a null adapter would throw.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return activity;
    }

    /** End of day as Home's EOD tile opens it (all pumps) or the pump picker does (one pump); Ok or Cancel on "close the shift?". */
    private static PumpTransactionActivity endOfDay(String pumpId, String displayName, boolean closeShift, long count) {
        // The role is set before the activity is built, so the screen reads it on create.
        signIn("supervisor");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PumpTransactionActivity.class)
                .putExtra("action", "eod").putExtra("PUMP_DISPLAY_NAME", displayName);
        // With pumpId null no PUMP_ID or PUMP_NAME extra is sent at all, and that absence is what
        // selects all pumps. Whatever pump is passed, PUMP_NAME is always "Pump 2".
        if (pumpId != null)
            intent.putExtra("PUMP_ID", pumpId).putExtra("PUMP_NAME", "Pump 2");
        PumpTransactionActivity activity = Robolectric.buildActivity(PumpTransactionActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(closeShift ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView list = activity.findViewById(R.id.lvPumpTrans);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return activity;
    }

    /** The e-sales (no attendant or manual sales) of the branch, or of one pump. */
    private static List<JsonObject> eSales(String pumpId) {
        // The salesType tests ignore letter case, so "Attendant" or "USUAL" are dropped as well.
        // With pumpId null, every other sale of BRANCH_1 is kept.
        return sales(server, sale -> sale.get("branchId").getAsString().equals(BRANCH_1) && (pumpId == null || sale.get("pumpId").getAsString().equals(pumpId))
                && !sale.get("salesType").getAsString().equalsIgnoreCase("attendant") && !sale.get("salesType").getAsString().equalsIgnoreCase("usual"));
    }

    /**
     * The row click opens that row's option sheet, and the option is then looked up in the latest
     * dialog. An id absent from that dialog gives null, and the click throws.
     */
    private static void tapRow(ListView list, int row, int option) {
        // A null convertView makes the adapter build a fresh row view; position and row id are
        // both passed as the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private static String text(PumpTransactionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAPumpsTransactionsAndSearchesThemByDate() {
        // The unfiltered list must hold every PUMP_1 sale of any date, so the expected count and
        // the cash total both come from the server's records.
        List<JsonObject> sales = sales(server, sale -> sale.get("pumpId").getAsString().equals(PUMP_1));
        PumpTransactionActivity activity = open(pumpsTransactions(), sales.size());
        assertEquals("PMS 1", activity.getSupportActionBar().getTitle());
        // The label must match the sum helper's formatting exactly, e.g. "NGN 148,080.00" as
        // asserted below.
        assertEquals("NGN " + sum(sales, "priceSoldCash"), text(activity, R.id.txtTotalSale));

        // The date fields are reached through Util's static startDate and endDate, so the search
        // dialog must be open before they are set.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // The month comes first: 06/03/2025 is 3 June. Equal start and end dates select that
        // single day.
        Util.startDate.setText("06/03/2025");
        Util.endDate.setText("06/03/2025");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = activity.findViewById(R.id.lvPumpTrans);
        // Only the count is awaited here, because the adapter is already set from the first load.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The card sale of 18,510 and the voucher sale of 129,570 on 3 June.
        assertEquals("NGN 148,080.00", text(activity, R.id.txtTotalSale));
    }

    @Test
    public void printingWithNoPrinterSaysSo() {
        // printerFails is not called here, so the print option finds no printer and reports it.
        PumpTransactionActivity activity = open(pumpsTransactions(), sales(server, sale -> sale.get("pumpId").getAsString().equals(PUMP_1)).size());
        // Row 1 is the second row, so the list must hold at least two sales of PUMP_1.
        tapRow(activity.findViewById(R.id.lvPumpTrans), 1, R.id.rlPrint);
        waitFor(() -> shows(activity, "Printer not available."));
    }

    @Test
    public void printingOnATerminalWhosePrinterFailsSaysSo() {
        PumpTransactionActivity activity = open(pumpsTransactions(), sales(server, sale -> sale.get("pumpId").getAsString().equals(PUMP_1)).size());
        // The failing device service is installed after the screen is built but before the tap, so
        // it is in place when printing asks for a printer.
        printerFails(activity);
        tapRow(activity.findViewById(R.id.lvPumpTrans), 1, R.id.rlPrint);
        waitFor(() -> shows(activity, "Unable to print receipt."));

        // Cancel is chosen so that no shift is closed; this screen only serves the shift reprint.
        PumpTransactionActivity endOfDay = endOfDay(null, "All", false, eSales(null).size());
        printerFails(endOfDay);
        // The shift count loads apart from the list, so it is awaited before the shifts panel is
        // opened.
        waitFor(() -> !text(endOfDay, R.id.txtNShifts).equals("0"));
        // Tapping the count shows the shifts list. Clicking a shift row reprints that shift, which
        // reaches the failing getPrinter.
        endOfDay.findViewById(R.id.lyNShifts).performClick();
        ListView shifts = endOfDay.findViewById(R.id.lvShifts);
        shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
        waitFor(() -> shows(endOfDay, "Unable to print receipt."));
    }

    /** An Obtatec terminal whose device service has no printer to hand out. */
    private static void printerFails(PumpTransactionActivity activity) {
        App app = (App) activity.getApplication();
        app.printerAvailable = 4;
        // Only getPrinter is overridden; its RemoteException is what the screens turn into "Unable
        // to print receipt.".
        app.mserviceManager = new AidlDeviceService.Stub() {
            @Override
            public IBinder getPrinter() throws RemoteException {
                throw new RemoteException("no printer");
            }
        };
    }

    @Test
    public void marksATransactionAsRttOnce() {
        // The same intent serves both openings below, so the second screen shows the same pump.
        Intent intent = pumpsTransactions();
        int count = sales(server, sale -> sale.get("pumpId").getAsString().equals(PUMP_1)).size();
        PumpTransactionActivity activity = open(intent, count);
        ListView rows = activity.findViewById(R.id.lvPumpTrans);
        // The row's id is read before marking, so the stored record can be found afterwards.
        String id = ((PumpTransaction) rows.getAdapter().getItem(0)).getId().toString();
        tapRow(rows, 0, R.id.rlRTT);
        // The comment dialog's text field is found as the first EditText under its decor view.
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) first(comment.getWindow().getDecorView(), EditText.class)).setText("Returned after calibration");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogShows("Transaction successfully marked as RTT"));

        JsonObject sale = server.find("pumpTransactions", "id", id);
        // Marking as RTT sets rtt to the whole totalSale; a delta of 0 means the match must be
        // exact.
        assertEquals(sale.get("totalSale").getAsDouble(), sale.get("rtt").getAsDouble(), 0);
        assertEquals("Returned after calibration", sale.get("rttComment").getAsString());

        // A transaction marked as RTT opens no sheet any more.
        PumpTransactionActivity again = open(intent, count);
        ListView list = again.findViewById(R.id.lvPumpTrans);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The latest dialog may be null or an earlier dialog; null instanceof anything is false,
        // so only a new bottom sheet fails the test.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void endOfDayListsTheBranchsESales() {
        PumpTransactionActivity activity = endOfDay(null, "All", false, eSales(null).size());
        // The PUMP_DISPLAY_NAME extra is shown after "Select Pump: ".
        assertEquals("Select Pump: All", text(activity, R.id.txtSelectPump));
        assertEquals("NGN " + sum(eSales(null), "priceSoldCash"), text(activity, R.id.txtTotalSale));
        // The shown count equals every voucherShifts record of the branch; those records key the
        // branch as BranchId, capitalised, unlike sales' branchId.
        assertEquals(String.valueOf(server.where("voucherShifts", "BranchId", BRANCH_1).size()),
                text(activity, R.id.txtNShifts));
    }

    @Test
    public void closesAndReprintsTheVoucherShift() {
        // Ok here closes the branch's open voucher shift.
        PumpTransactionActivity activity = endOfDay(null, "All", true, eSales(null).size());
        waitFor(() -> shows(activity, "Shift Successfully Closed"));
        // The branch's open shift (from 12:00 on 2 June) ended with its voucher sales.
        JsonObject closed = server.list("voucherShifts").get(1).getAsJsonObject();
        assertEquals(true, closed.get("Ended").getAsBoolean());
        // Voucher sales from the shift's start to its recorded End. These ISO-style timestamps
        // share one fixed layout, so comparing them as strings orders them by time.
        List<JsonObject> vouchers = sales(server, sale -> sale.get("branchId").getAsString().equals(BRANCH_1) && sale.get("salesType").getAsString().equalsIgnoreCase("voucher")
                && sale.get("date").getAsString().compareTo("2025-06-02T12:00:00") >= 0 && sale.get("date").getAsString().compareTo(closed.get("End").getAsString()) <= 0);

        // The screen is reopened with Cancel so the reprint below closes nothing more.
        PumpTransactionActivity again = endOfDay(null, "All", false, eSales(null).size());
        // After the close, the branch has four shifts.
        waitFor(() -> text(again, R.id.txtNShifts).equals("4"));
        again.findViewById(R.id.lyNShifts).performClick();
        ListView shifts = again.findViewById(R.id.lvShifts);
        assertEquals(View.VISIBLE, shifts.getVisibility());
        View row = shifts.getAdapter().getView(1, null, shifts);
        // Row 1 shows the closed shift's litres as the sum of its sales' totalSale, and its cash
        // as the sum of priceSoldCash.
        assertEquals(sum(vouchers, "totalSale") + " ltr(s)", ((TextView) row.findViewById(R.id.txtVolume)).getText().toString());
        assertEquals("NGN " + sum(vouchers, "priceSoldCash"), ((TextView) row.findViewById(R.id.txtAmount)).getText().toString());
        shifts.performItemClick(row, 1, 1);
        // No failing service is set on this screen, so the reprint reports the missing printer.
        waitFor(() -> shows(again, "Printer not available."));
    }

    @Test
    public void closingAPumpWithNoOpenShiftShowsTheServersText() {
        // PUMP_2 has no open shift, so the close fails with the server's own text, while the total
        // still shows that pump's e-sales.
        PumpTransactionActivity activity = endOfDay(PUMP_2, "AGO 1", true, eSales(PUMP_2).size());
        waitFor(() -> shows(activity, "There is no open voucher shift"));
        assertEquals("NGN " + sum(eSales(PUMP_2), "priceSoldCash"), text(activity, R.id.txtTotalSale));
    }
}
