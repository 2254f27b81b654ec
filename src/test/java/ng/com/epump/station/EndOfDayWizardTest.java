/*
 * Walks EndOfDayWizardActivity, a ViewPager of pump reading pages, tank dip pages, POS amounts,
 * expenses and a summary, and checks what the submission leaves on the server. A page is found
 * through a TextView showing a pump or tank id (page), and its inputs are found by view id
 * (field). next presses Next and gives the looper a pass. The wizard opens from the drawer's
 * Manual Record entry, which first asks for a date; the test sets Util.startDate and confirms.
 * Rejected records are listed from another drawer entry and resubmitted through
 * UpdateRejectedRecordActivity, and two tests repeat checks under a comma-decimal locale.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Util;

import static ng.com.epump.station.DashboardScreenTest.dialog;
import static ng.com.epump.station.DashboardScreenTest.open;
import static ng.com.epump.station.DashboardScreenTest.row;
import static ng.com.epump.station.DashboardScreenTest.text;
import static ng.com.epump.station.TankActivityTest.ok;
import static ng.com.epump.station.TankActivityTest.tanks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manual end-of-day record from the drawer (tanks.json holds a truck fill of tank
 * 1 that day), and the records the stand-in rejected (eod.json holds two), listed and corrected.
 */
@RunWith(RobolectricTestRunner.class)
public class EndOfDayWizardTest extends StandInTest {
    /**
     * These ids are shown as text on the pages, and page() finds a page by matching one of them,
     * ignoring case.
     */
    static final String PUMP_1 = "a0a80001-0000-4000-8000-000000000001";
    static final String PUMP_2 = "a0a80001-0000-4000-8000-000000000002";
    static final String PUMP_3 = "a0a80001-0000-4000-8000-000000000003";
    static final String TANK_3 = "d0a80001-0000-4000-8000-000000000003";

    @Test
    public void manualRecordFromTheDrawer() {
        // On 11/25/2026 tank 1 has a truck fill, which the tank page shows below.
        EndOfDayWizardActivity wizard = manualRecord("11/25/2026");
        View root = wizard.getWindow().getDecorView();

        // Pump 1 has no reading yet; pump 2's opening is its last recorded closing (4,900), below its last sale's 5,000.
        waitFor(() -> page(root, PUMP_1) != null);
        // Pump 1's opening is taken from the server's lastReading, so a 250-litre sale follows and
        // the stored reading can be checked afterwards.
        double opening = server.find("pumps", "id", PUMP_1).get("lastReading").getAsDouble();
        field(root, PUMP_1, R.id.txtOpeningRead).setText(String.valueOf(opening));
        field(root, PUMP_1, R.id.txtClosingRead).setText(String.valueOf(opening + 250));
        next(wizard);
        assertEquals("4900.0", field(root, PUMP_2, R.id.txtOpeningRead).getText().toString());
        field(root, PUMP_2, R.id.txtClosingRead).setText("5100");
        next(wizard);

        waitFor(() -> page(root, TankActivityTest.TANK_1) != null);
        // The filled volume comes prefilled from the day's truck fill: 3000.00.
        assertEquals("3000.00", field(root, TankActivityTest.TANK_1, R.id.txtFilledVolume).getText().toString());
        field(root, TankActivityTest.TANK_1, R.id.txtOpeningDip).setText("20000");
        field(root, TankActivityTest.TANK_1, R.id.txtClosingDip).setText("19500");
        next(wizard);
        field(root, TankActivityTest.TANK_2, R.id.txtOpeningDip).setText("15000");
        field(root, TankActivityTest.TANK_2, R.id.txtClosingDip).setText("14800");
        next(wizard);

        // The POS page exists only once the wizard reaches it, so the test waits for it, then lays
        // it out so the two account rows have child views.
        RecyclerView pos = waitFor(() -> (RecyclerView) wizard.findViewById(R.id.recyclerPOS));
        lay(pos);
        assertEquals(2, pos.getChildCount());
        ((EditText) pos.getChildAt(0).findViewById(R.id.txtAmount)).setText("20000");
        ((EditText) pos.getChildAt(1).findViewById(R.id.txtAmount)).setText("15000");
        // The second press passes the step after POS without entering anything, which brings up
        // the summary.
        next(wizard);
        next(wizard);

        TextView total = waitFor(() -> (TextView) wizard.findViewById(R.id.txtPOS));
        // 20000 plus 15000 gives 35,000.00, with a separator and two decimals.
        assertEquals("35,000.00", total.getText().toString());
        // The product row includes pump 1's 250 litres, its closing minus its opening.
        assertTrue(row(wizard.findViewById(R.id.productRecycler), 0).contains("250"));
        next(wizard);
        // The first Ok confirms the submission, and the second closes the success message, which
        // starts ReportActivity.
        ok();
        waitFor(() -> dialog().contains("End of Day summary submitted"));
        ok();
        assertEquals(ReportActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        // One summary is stored, and tank 1's volume becomes its closing dip of 19500. The day's
        // dipping keeps the 3000 filled, pump 1's lastReading advances by 250, and pump 2's entry
        // lands in rejectedRecords.
        assertEquals(1, server.list("summaries").size());
        assertEquals(19500.0, TankActivityTest.volume(TankActivityTest.TANK_1), 0.001);
        assertEquals(3000.0, server.where("tankDippings", "parsedDate", "11/25/2026").get(0).getAsJsonObject().get("filledVolume").getAsDouble(), 0.001);
        assertEquals(opening + 250, server.find("pumps", "id", PUMP_1).get("lastReading").getAsDouble(), 0.001);
        assertEquals(1, server.where("rejectedRecords", "pumpId", PUMP_2).size());
    }

    @Test
    public void subBranchManagerWalksTodaysRecordToItsSummary() {
        Activity report = open(signIn("subbranch"));
        drawer(report, "Manual Record");
        // Today's date in the same month-first US format as the fixed dates used elsewhere.
        Util.startDate.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        ok();
        EndOfDayWizardActivity wizard = open(shadowOf(report).getNextStartedActivity());
        View root = wizard.getWindow().getDecorView();

        // The day's dips of tank 3 (dashboards.json) are loaded with the wizard.
        waitFor(() -> page(root, PUMP_3) != null);
        // Pump 3's readings give 20 litres, and tank 3's dips fall from 18185 to 18010.
        field(root, PUMP_3, R.id.txtOpeningRead).setText("2180");
        field(root, PUMP_3, R.id.txtClosingRead).setText("2200");
        next(wizard);
        waitFor(() -> page(root, TANK_3) != null);
        field(root, TANK_3, R.id.txtOpeningDip).setText("18185");
        field(root, TANK_3, R.id.txtClosingDip).setText("18010");
        // No POS amounts are entered, so the summary's POS total is 0.00.
        for (int step = 0; step < 3; step++)
            next(wizard);
        TextView total = waitFor(() -> (TextView) wizard.findViewById(R.id.txtPOS));
        assertEquals("0.00", total.getText().toString());
    }

    @Test
    public void mobileMoneyStepperAndAClosingBelowTheOpeningRefused() {
        Activity host = tanks("branch");
        // The setting is committed synchronously before the wizard opens, so the wizard builds the
        // stepper that has a mobile money step.
        DashboardScreenTest.prefs().edit().putString("BRANCH_SETTINGS", "{\"showMobileMoney\":true}").commit();
        drawer(host, "Manual Record");
        Util.startDate.setText("11/26/2026");
        ok();
        EndOfDayWizardActivity wizard = open(shadowOf(host).getNextStartedActivity());
        View root = wizard.getWindow().getDecorView();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layoutStepperWithMobileMoney).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.layoutStepper).getVisibility());

        waitFor(() -> page(root, PUMP_1) != null);
        field(root, PUMP_1, R.id.txtOpeningRead).setText("20000");
        // A closing below its opening is carried through every step and refused only at the last
        // Next, with the red-marking dialog.
        field(root, PUMP_1, R.id.txtClosingRead).setText("19000");
        for (int step = 0; step < 6; step++)
            next(wizard);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.layoutMoMo).getVisibility());
        next(wizard);
        assertTrue(dialog().contains("Kindly correct items marked in red"));
    }

    @Test
    public void aCachedTankTheBranchNoLongerHasKeepsItsPage() {
        Activity host = tanks("branch");
        // The cache still lists a tank that the stand-in no longer serves; the pages built from it are walked to the end.
        JsonArray cached = JsonParser.parseString(DashboardScreenTest.prefs().getString("TANKS", "")).getAsJsonArray();
        JsonObject dropped = cached.get(0).getAsJsonObject().deepCopy();
        dropped.addProperty("id", "d0a80001-0000-4000-8000-0000000000ff");
        cached.add(dropped);
        DashboardScreenTest.prefs().edit().putString("TANKS", cached.toString()).commit();
        drawer(host, "Manual Record");
        Util.startDate.setText("11/26/2026");
        ok();
        EndOfDayWizardActivity wizard = open(shadowOf(host).getNextStartedActivity());
        waitFor(() -> page(wizard.getWindow().getDecorView(), PUMP_1) != null);
        for (int step = 0; step < 2; step++)
            next(wizard);
        // After two presses the cache has been refreshed without the extra id; three more presses
        // must still reach the POS page.
        waitFor(() -> !DashboardScreenTest.prefs().getString("TANKS", "").contains(dropped.get("id").getAsString()));
        for (int step = 0; step < 3; step++)
            next(wizard);
        waitFor(() -> wizard.findViewById(R.id.recyclerPOS) != null);
    }

    @Test
    public void rejectedRecordsListedAndCorrected() {
        Activity host = tanks("branch");
        EODRejectionActivity rejections = open(drawer(host, "Rejected EOD Records"));
        RecyclerView list = rejections.findViewById(R.id.recyclerRejection);
        waitFor(() -> list.getAdapter() != null);
        // Kept so the list can be expected to hold one record fewer after the correction.
        int count = list.getAdapter().getItemCount();
        // A row starts with product, pump and date, and shows the rejected opening of 9800.00.
        assertTrue(row(list, 0).startsWith("PMS 1 11/20/2026"));
        assertTrue(row(list, 0).contains("9800.00"));

        lay(list);
        list.getChildAt(0).performClick();
        UpdateRejectedRecordActivity update = open(shadowOf(rejections).getNextStartedActivity());
        assertEquals("9800.00", ((EditText) update.findViewById(R.id.txtOpeningRead)).getText().toString());
        // Replacing the rejected opening with the pump's current lastReading lets the server
        // accept it. The rejection is removed, and a sale is stored with closing 10300 and
        // totalSale equal to 10300 minus the opening.
        double opening = server.find("pumps", "id", PUMP_1).get("lastReading").getAsDouble();
        ((EditText) update.findViewById(R.id.txtOpeningRead)).setText(String.valueOf(opening));
        update.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> dialog().contains("Recorded Successfully Updated"));
        ok();
        assertEquals(0, server.where("rejectedRecords", "pumpId", PUMP_1).size());
        JsonElement sale = server.where("pumpTransactions", "closingRead", "10300.0").get(0);
        assertEquals(10300 - opening, sale.getAsJsonObject().get("totalSale").getAsDouble(), 0.001);

        // After Ok the update screen starts the rejection list again.
        rejections = open(shadowOf(update).getNextStartedActivity());
        RecyclerView again = rejections.findViewById(R.id.recyclerRejection);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == count - 1);
    }

    @Test
    public void aLoneDecimalPointInTheWizardsNumberFields() {
        EndOfDayWizardActivity wizard = manualRecord("11/26/2026");
        View root = wizard.getWindow().getDecorView();

        // "." is the first keystroke of ".5", in a pump reading, a tank dip, a POS amount and the
        // expense amount.
        waitFor(() -> page(root, PUMP_1) != null);
        field(root, PUMP_1, R.id.txtOpeningRead).setText(".");
        // The lone "." must not block Next; two presses reach the tank pages.
        for (int step = 0; step < 2; step++)
            next(wizard);
        waitFor(() -> page(root, TankActivityTest.TANK_1) != null);
        field(root, TankActivityTest.TANK_1, R.id.txtOpeningDip).setText(".");
        for (int step = 0; step < 2; step++)
            next(wizard);
        RecyclerView pos = waitFor(() -> (RecyclerView) wizard.findViewById(R.id.recyclerPOS));
        lay(pos);
        ((EditText) pos.getChildAt(0).findViewById(R.id.txtAmount)).setText(".");
        next(wizard);
        View expense = (View) waitFor(() -> (View) wizard.findViewById(R.id.txtPrevExpense)).getParent();
        ((EditText) expense.findViewById(R.id.txtAmount)).setText(".");
        ((EditText) expense.findViewById(R.id.txtAmount)).setText(".5");
        assertEquals(0.5, Constants.STEPPER_DATA.getExpense().getAmount(), 0);
    }

    @Test
    @Config(qualifiers = "de")
    public void aCommaDecimalLocaleKeepsTheWizardsFiguresReadable() {
        EndOfDayWizardActivity wizard = manualRecord("11/25/2026");
        View root = wizard.getWindow().getDecorView();

        // Coming back to pump 1 shows its RTT again; tank 1 shows the day's truck fill.
        waitFor(() -> page(root, PUMP_1) != null);
        // Going forward and back must keep the RTT; it returns formatted with a point, as 250.00,
        // even under the de locale.
        field(root, PUMP_1, R.id.txtRTT).setText("250");
        next(wizard);
        wizard.findViewById(R.id.btnPrev).performClick();
        waitFor(() -> true);
        assertEquals("250.00", field(root, PUMP_1, R.id.txtRTT).getText().toString());
        for (int step = 0; step < 2; step++)
            next(wizard);
        waitFor(() -> page(root, TankActivityTest.TANK_1) != null);
        assertEquals("3000.00", field(root, TankActivityTest.TANK_1, R.id.txtFilledVolume).getText().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void rejectedDipSentBackUnchangedShowsWhyUnderACommaLocale() {
        Activity host = tanks("branch");
        EODRejectionActivity rejections = open(drawer(host, "Rejected EOD Records"));
        RecyclerView list = rejections.findViewById(R.id.recyclerRejection);
        waitFor(() -> list.getAdapter() != null);
        lay(list);
        int tank = 0;
        // Scans rows by their bound text for the first one starting with "Tank 1"; with the list
        // laid out, that index is also the child to tap.
        while (!row(list, tank).startsWith("Tank 1"))
            tank++;
        list.getChildAt(tank).performClick();
        UpdateRejectedRecordActivity update = open(shadowOf(rejections).getNextStartedActivity());

        // The stand-in still refuses the dip (closing above opening + filled) and says why.
        update.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> dialog().contains("The closing dip is more than the opening dip and the volume filled"));
        // The loading dialog must be closed once the refusal arrives.
        assertFalse(update.loader.isShowing());
    }

    /** Taps a drawer entry; returns the screen it starts (none yet for Manual Record, which asks for a date first). */
    static Intent drawer(Activity activity, String entry) {
        // Matches each group's whole text, so the entry name must be exact. For Manual Record no
        // screen has started yet, so the returned intent is null.
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            if (text(group).equals(entry)) {
                list.performItemClick(group, i, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer entry " + entry);
    }

    /** Presses the wizard's Next button. */
    static void next(EndOfDayWizardActivity wizard) {
        wizard.findViewById(R.id.btnNext).performClick();
        // The always-true wait gives the main looper a pass, letting the work posted by the tap
        // run.
        waitFor(() -> true);
    }

    /** The pager page that shows the pump or tank with the id, or null. */
    static View page(View view, String id) {
        // Searches depth-first for a TextView whose text equals the id, then climbs until the
        // parent is the ViewPager, which makes the climbed view the page itself. The matching text
        // must lie inside a pager.
        if (view instanceof TextView && id.equalsIgnoreCase(((TextView) view).getText().toString())) {
            while (!(view.getParent() instanceof ViewPager))
                view = (View) view.getParent();
            return view;
        }
        // Children are searched in order, so the first match wins; a view that is not a group
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = page(((ViewGroup) view).getChildAt(i), id);
            if (found != null)
                return found;
        }
        return null;
    }

    static EditText field(View root, String id, int field) {
        // page returns null until the wizard shows the id, so callers wait for the page before
        // using this.
        return page(root, id).findViewById(field);
    }

    static void lay(View list) {
        // Exact 1080 by 1920 specs make the list attach child views for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Opens the manual record wizard from a branch user's drawer for the given day. */
    private EndOfDayWizardActivity manualRecord(String date) {
        // tanks("branch") signs in as a branch user and returns a screen with the drawer.
        Activity host = tanks("branch");
        drawer(host, "Manual Record");
        // Sets the date straight into the prompt's field and confirms it, after which the wizard
        // is the next started activity.
        Util.startDate.setText(date);
        ok();
        return open(shadowOf(host).getNextStartedActivity());
    }
}
