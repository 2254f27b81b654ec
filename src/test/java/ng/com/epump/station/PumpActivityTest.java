/*
 * Drives the pump list screen and the screens its per-pump sheet opens, under Robolectric against
 * the server the base class provides. The pumps helper signs in, opens the list with the "trans"
 * action and waits until the last row has a bound view holder. The sheet helper then taps one row,
 * picks an option in the dialog that tap shows and returns the intent it started, which the tests
 * build into the next activity. Sums and the latest sale are worked out from the server's
 * "pumpTransactions" list and compared with the formatted text the screens show.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Pump;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's "Pumps" screen and what its pump sheet opens: details and recording a reading.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpActivityTest extends PumpScreens {
    /** Signs in and opens Pumps as the drawer does; waits for the branch's pumps. */
    private static PumpActivity pumps(String role, int count) {
        signIn(role);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PumpActivity.class).putExtra("action", "trans");
        PumpActivity activity = Robolectric.buildActivity(PumpActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.lvPump);
        // Clicks need a bound view holder, so waiting only for the item count is not enough; the
        // last position being bound shows the rows were laid out.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null);
        return activity;
    }

    /** Taps the pump's row and picks the option of its sheet; returns the screen it opens. */
    private static Intent sheet(PumpActivity activity, int row, int option) {
        ((RecyclerView) activity.findViewById(R.id.lvPump)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The latest dialog is the sheet the row click just showed.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Reading the next started activity also consumes it, so each call sees only the screen
        // this option opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheBranchsPumps() {
        // This role's branch has two pumps. The readings appear with thousands separators and two
        // decimals, so 10000 shows as "10,000.00".
        PumpActivity activity = pumps("branch", 2);
        assertTrue(shows(activity, "PMS 1"));
        assertTrue(shows(activity, "AGO 1"));
        assertTrue(shows(activity, "10,000.00"));
        assertTrue(shows(activity, "5,000.00"));
    }

    @Test
    public void subBranchManagerOnlyViewsTransactions() {
        PumpActivity activity = pumps("subbranch", 1);
        ((RecyclerView) activity.findViewById(R.id.lvPump)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // For this role the sheet hides details and recording and leaves only the transactions
        // option visible.
        assertEquals(View.GONE, sheet.findViewById(R.id.rlDetail).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rlRecordTransaction).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rlViewTransactions).getVisibility());
    }

    @Test
    public void showsAPumpsDetails() {
        Intent intent = sheet(pumps("branch", 2), 0, R.id.rlDetail);
        assertEquals(PumpDetailsActivity.class.getName(), intent.getComponent().getClassName());
        PumpDetailsActivity details = Robolectric.buildActivity(PumpDetailsActivity.class, intent).setup().get();
        TextView totalSale = details.findViewById(R.id.txtTotalSale);
        // Only the sales of the pump in row 0 count; the filter matches its id.
        List<JsonObject> sales = sales(server, sale -> sale.get("pumpId").getAsString().equals("a0a80001-0000-4000-8000-000000000001"));
        // The latest sale is picked by comparing the date strings as text.
        JsonObject last = Collections.max(sales, Comparator.comparing(sale -> sale.get("date").getAsString()));
        // The screen fills asynchronously, so the test waits on the first figure. txtTotalSale is
        // checked against the priceSoldCash sum, while txtTotalVolume is checked against the
        // totalSale sum.
        waitFor(() -> totalSale.getText().toString().equals(sum(sales, "priceSoldCash")));
        assertEquals(sum(sales, "totalSale"), ((TextView) details.findViewById(R.id.txtTotalVolume)).getText().toString());
        // The last-transaction figure is that single sale's totalSale, formatted the same way as
        // the sums.
        assertEquals(sum(List.of(last), "totalSale"), ((TextView) details.findViewById(R.id.txtLastTransVolume)).getText().toString());

        // Opened without a pump, the screen goes back to the pumps.
        PumpDetailsActivity none = Robolectric.buildActivity(PumpDetailsActivity.class).setup().get();
        // With no pump extra, the details screen starts the pump list instead of showing anything.
        assertEquals(PumpActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyReplyIsAnAnswerNotAFailure() {
        signIn("branch");
        String branch = "b0a80001-0000-4000-8000-0000000000ee";
        // Answers the pumps request for this branch with an empty body.
        server.on("GET /branch/Pumps/" + branch, call -> "");
        // A one-element array lets the anonymous callback store its outcome.
        String[] outcome = new String[1];
        BranchPresenter.getInstance().pumps(branch, new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String rawResponse) {
                outcome[0] = "answered " + pumps;
            }

            @Override
            public void onError(String errorMessage, String errorResponse) {
                outcome[0] = "failed " + errorMessage;
            }
        });
        // An empty body must reach onSuccess with a null list; string concatenation turns that
        // null list into "null".
        assertEquals("answered null", waitFor(() -> outcome[0]));
    }

    @Test
    public void recordsAReading() {
        PumpActivity activity = pumps("branch", 2);
        RecordPumpTransactionActivity record = Robolectric.buildActivity(RecordPumpTransactionActivity.class,
                sheet(activity, 1, R.id.rlRecordTransaction)).setup().get();
        // Row 1's pump has 5,000 as its last reading, and the form opens with it as the opening
        // reading.
        assertEquals("5,000.00", ((EditText) record.findViewById(R.id.txtOpeningRead)).getText().toString());
        Spinner staff = record.findViewById(R.id.spinStaff);
        // The staff list loads asynchronously; two entries are expected, with the first one
        // selected.
        waitFor(() -> staff.getAdapter() != null && staff.getAdapter().getCount() == 2);
        assertEquals("Gbenga Attendant", staff.getSelectedItem());
        ((EditText) record.findViewById(R.id.txtClosingRead)).setText("5150");
        ((EditText) record.findViewById(R.id.txtRTT)).setText("10");
        record.findViewById(R.id.btnSubmit).performClick();
        // Submitting records the reading, and the confirmation dialog names the pump.
        waitFor(() -> dialogShows("Transaction has been recorded for Pump 2"));

        // The newest sale is the last entry of the list.
        JsonObject sale = server.list("pumpTransactions").get(server.list("pumpTransactions").size() - 1).getAsJsonObject();
        // The volume is closing minus opening: 5150 - 5000 = 150. The 10 of RTT is stored
        // separately.
        assertEquals(150.0, sale.get("totalSale").getAsDouble(), 0);
        assertEquals(10.0, sale.get("rtt").getAsDouble(), 0);
        // 140 litres sold at 1,250.
        assertEquals(175000.0, sale.get("priceSoldCash").getAsDouble(), 0);

        // Ok goes back to the pumps, which show the new reading.
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Builds the screen the Ok button started.
        PumpActivity again = Robolectric.buildActivity(PumpActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(again, "5,150.00"));
    }

    @Test
    public void refusesAReadingTheCodeOrServerRejects() {
        RecordPumpTransactionActivity record = Robolectric.buildActivity(RecordPumpTransactionActivity.class,
                sheet(pumps("branch", 2), 0, R.id.rlRecordTransaction)).setup().get();
        EditText closing = record.findViewById(R.id.txtClosingRead);
        // An empty reading is refused at once, so no wait is needed before checking the dialog.
        closing.setText("");
        record.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogShows("The closing reading must be greater than 0"));

        // 9990 is below the pump's last reading of 10000, and this refusal is waited for.
        closing.setText("9990");
        record.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> dialogShows("The closing reading cannot be less than the last reading (10000.0)"));
    }

    @Test
    public void aReadingWrittenWithACommaIsRefusedNotACrash() {
        Locale locale = Locale.getDefault();
        // The default locale is changed for the whole JVM; the finally block restores it so later
        // tests parse as before.
        Locale.setDefault(Locale.GERMANY);
        try {
            RecordPumpTransactionActivity record = Robolectric.buildActivity(RecordPumpTransactionActivity.class,
                    sheet(pumps("branch", 2), 0, R.id.rlRecordTransaction)).setup().get();
            // On a German device the prefilled manual reading still parses.
            EditText closing = record.findViewById(R.id.txtClosingRead);
            // The prefilled manual reading is "0.0", which is refused as not greater than 0 rather
            // than failing to parse.
            assertEquals("0.0", closing.getText().toString());
            record.findViewById(R.id.btnSubmit).performClick();
            assertTrue(dialogShows("The closing reading must be greater than 0"));

            // A reading typed as the screen shows one, with a thousands comma.
            closing.setText("10,150");
            record.findViewById(R.id.btnSubmit).performClick();
            // The comma reading is reported as invalid instead of throwing.
            assertTrue(dialogShows("Please enter a valid number"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void closedPumpsStopRefreshing() {
        signIn("branch");
        ActivityController<PumpActivity> controller = Robolectric.buildActivity(PumpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PumpActivity.class).putExtra("action", "trans")).setup();
        PumpActivity activity = controller.get();
        // Runs the activity through pause, stop and destroy.
        controller.pause().stop().destroy();
        // After destroy, no refresh runnable may still be queued on the timer handler.
        assertFalse(activity.timerHandler.hasCallbacks(activity.timerRunnable));
    }
}
