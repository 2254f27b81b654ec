/*
 * Exercises the shift screens end to end. Tests seed shift and assignment records straight into
 * the server's live lists, sign in as the branch user, start DailyShiftActivity, and then follow
 * the intents each screen starts by tapping rows, sheet options and dialog buttons. Replies to the
 * HTTP calls arrive on the main looper, so each step that needs server data goes through await.
 * await idles the looper and polls a condition, usually one read from the visible view tree by
 * shown. StaffTest imports the static helpers defined here.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ng.com.epump.station.model.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shifts: DailyShiftActivity, which nothing in the app starts, is started as the host
 * would after a branch manager signs in; the rest follows from its list, sheet and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest extends StandInTest {
    /**
     * Branch ID put on each shift that the shift helper creates, and passed as BRANCH_ID when
     * screens are started directly.
     */
    static final String BRANCH = "b0a80001-0000-4000-8000-000000000001";
    /**
     * Empties the server's shift list before each test, so list positions and the no-shift view
     * depend only on what the test adds. The list is fetched again on each pass and its first
     * element removed until none is left.
     */
    @Before
    public void noShifts() {
        while (server.list("shifts").size() > 0)
            server.list("shifts").remove(0);
    }

    @Test
    public void createAndStartShift() {
        signIn("branch@demo.test", "branch123");
        DailyShiftActivity shifts = Robolectric.buildActivity(DailyShiftActivity.class).setup().get();
        // Waits until the empty-list view shows and the loading dialog has closed; getLatestDialog
        // must not be null here, so a loader must have been shown.
        await(() -> shifts.findViewById(R.id.layNoShift).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());

        shifts.findViewById(R.id.shiftFab).performClick();
        // open also asserts that the FAB started CreateShiftActivity, and it consumes that intent.
        CreateShiftActivity create = open(shifts, CreateShiftActivity.class);
        // Submitting with no name gives the required-name message.
        create.findViewById(R.id.btnCreateShift).performClick();
        await(() -> shown(create).contains("The shift name is required"));
        ((EditText) create.findViewById(R.id.txtShiftName)).setText("Morning");
        create.findViewById(R.id.btnCreateShift).performClick();
        await(() -> shown(create).contains("Shift successfully created"));
        ok();

        // OK on the success dialog starts the shift list again.
        DailyShiftActivity list = open(create, DailyShiftActivity.class);
        await(() -> shown(list).contains("Morning"));
        row(list, R.id.lvShift, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // A shift without a start time offers no Close option on its sheet.
        assertEquals(View.GONE, sheet.findViewById(R.id.rlClose).getVisibility());
        sheet.findViewById(R.id.rlStart).performClick();
        // Today's date in the format the list uses for start times, so the started row can be
        // matched.
        String today = Util.parseDate(new Date(), "EEE MMM dd, yyyy");
        await(() -> shown(list).contains("Shift successfully started") && shown(list).contains(today));
    }

    @Test
    public void closeShiftWithTankDips() {
        // A started shift with one pump assigned at an opening reading of 9800.
        JsonObject shift = shift("Afternoon", "2025-01-10T06:00:00");
        assign(shift, "a0a80001-0000-4000-8000-000000000001", 9800);
        signIn("branch@demo.test", "branch123");
        DailyShiftActivity shifts = Robolectric.buildActivity(DailyShiftActivity.class).setup().get();
        await(() -> shown(shifts).contains("Afternoon"));

        row(shifts, R.id.lvShift, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlClose).performClick();
        // The close option opens a dialog with one dip field per tank, each hinted with its tank's
        // name.
        await(() -> shown(shifts).contains("Tank 2 Dipping"));
        // The dip fields sit together in one LinearLayout, found as the parent of the field hinted
        // for the first tank; child 0 takes the first tank's dip and child 1 the second's.
        LinearLayout dips = (LinearLayout) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view -> view instanceof TextView && "Tank 1 Dipping".equals(String.valueOf(((TextView) view).getHint()))).getParent();
        ((EditText) dips.getChildAt(0)).setText("21000");
        ((EditText) dips.getChildAt(1)).setText("14000");
        ok();
        // Once the dips are accepted, the list activity finishes itself.
        await(shifts::isFinishing);
        assertTrue(shift.get("closed").getAsBoolean());
        // The server keeps the dips as tankId:value pairs, each followed by a bar, in tank order.
        assertEquals("d0a80001-0000-4000-8000-000000000001:21000|d0a80001-0000-4000-8000-000000000002:14000|", shift.get("dips").getAsString());
        // The assignment's closing reading is taken from the pump's current reading.
        assertEquals(server.find("pumps", "id", "a0a80001-0000-4000-8000-000000000001").get("currentReading").getAsDouble(), server.where("shiftAssignments", "shiftId", shift.get("id").getAsString()).get(0).getAsJsonObject().get("closingReading").getAsDouble(), 0);

        DailyShiftActivity again = open(shifts, DailyShiftActivity.class);
        // The reopened list shows the end time after a dash, formatted by Util.csDateToJString.
        await(() -> shown(again).contains(" - " + Util.csDateToJString(shift.get("endTime").getAsString())));
    }

    @Test
    public void assignStaffToPump() {
        // A shift with no start time, so it has not started.
        JsonObject shift = shift("Night", null);
        signIn("branch@demo.test", "branch123");
        DailyShiftActivity shifts = Robolectric.buildActivity(DailyShiftActivity.class).setup().get();
        await(() -> shown(shifts).contains("Night"));
        row(shifts, R.id.lvShift, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlAssignment).performClick();
        ShiftAssignmentActivity assignments = open(shifts, ShiftAssignmentActivity.class);
        await(() -> ((RecyclerView) assignments.findViewById(R.id.lvShiftAssignment)).getAdapter() != null);

        assignments.findViewById(R.id.shiftFab).performClick();
        AssignShiftActivity assign = open(assignments, AssignShiftActivity.class);
        Spinner staff = assign.findViewById(R.id.spinStaff);
        Spinner pump = assign.findViewById(R.id.spinPump);
        // Each spinner holds two entries once the staff and pump replies arrive; position 1 picks
        // the second entry.
        await(() -> staff.getCount() == 2 && pump.getCount() == 2);
        staff.setSelection(1);
        pump.setSelection(1);
        // Lets the spinners' selection callbacks run before the opening reading is typed and
        // submitted.
        idle();
        ((EditText) assign.findViewById(R.id.txtOpeningRead)).setText("5012.5");
        assign.findViewById(R.id.btnCreateShift).performClick();
        // The confirmation names the chosen pump and staff member.
        await(() -> shown(assign).contains("Shift Assignment created on AGO 1 for Halima Attendant"));
        ok();
        // OK then sends the user to the shift list.
        assertEquals(DailyShiftActivity.class.getName(), shadowOf(assign).getNextStartedActivity().getComponent().getClassName());

        // Back from the assign screen starts the assignment list again, where the new row shows
        // the opening reading 5012.5 as 5,012.50.
        assign.onBackPressed();
        ShiftAssignmentActivity back = open(assign, ShiftAssignmentActivity.class);
        await(() -> shown(back).contains("Halima Attendant") && shown(back).contains("AGO 1") && shown(back).contains("Opening:  5,012.50"));

        // Closing from the assignment (long press) is refused while the shift has not started.
        row(back, R.id.lvShiftAssignment, 0).performLongClick();
        // OK confirms the close request, which is then refused because the shift has no start
        // time.
        ok();
        await(() -> shown(back).contains("The shift has not started"));
    }

    @Test
    public void shiftDeposit() {
        JsonObject shift = shift("Evening", "2025-01-10T14:00:00");
        signIn("branch@demo.test", "branch123");
        DailyShiftActivity shifts = Robolectric.buildActivity(DailyShiftActivity.class).setup().get();
        await(() -> shown(shifts).contains("Evening"));
        row(shifts, R.id.lvShift, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDeposit).performClick();
        ShiftDepositActivity deposit = open(shifts, ShiftDepositActivity.class);
        // Waits for the single deposit account to load, then lets its selection settle.
        await(() -> ((Spinner) deposit.findViewById(R.id.spinAcct)).getCount() == 1);
        idle();

        deposit.findViewById(R.id.btnDeposit).performClick();
        // An empty amount and reference are refused at once without a server call, so no await is
        // needed.
        assertTrue(shown(deposit).contains("All values are required"));
        ok();
        ((EditText) deposit.findViewById(R.id.txtAmount)).setText("25000");
        ((EditText) deposit.findViewById(R.id.txtReference)).setText("TLR-0042");
        deposit.findViewById(R.id.btnDeposit).performClick();
        await(() -> shown(deposit).contains("Shift deposit successfully submitted"));
        // The server stores the deposit under the shift's ID. bank holds the account's bank name
        // with its number in brackets, and the reference goes in teller_Number.
        JsonObject stored = server.where("shiftDeposits", "shiftId", shift.get("id").getAsString()).get(0).getAsJsonObject();
        assertEquals(25000.0, stored.get("amount").getAsDouble(), 0);
        assertEquals("First Bank (3012345678)", stored.get("bank").getAsString());
        assertEquals("TLR-0042", stored.get("teller_Number").getAsString());
    }

    @Test
    public void startThenCloseRefused() {
        // Rows follow insertion order here: position 0 is this started shift, and position 1 is
        // the unstarted one added next.
        JsonObject closing = shift("Afternoon", "2025-01-10T06:00:00");
        shift("Night", null);
        signIn("branch@demo.test", "branch123");
        DailyShiftActivity shifts = Robolectric.buildActivity(DailyShiftActivity.class).setup().get();
        await(() -> shown(shifts).contains("Night"));

        row(shifts, R.id.lvShift, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlStart).performClick();
        // The progress message is visible straight after the tap, before any reply has been
        // handled.
        assertTrue(shown(shifts).contains("Starting shift..."));
        // Waits for the success text and for the progress dialog to close.
        await(() -> shown(shifts).contains("Shift successfully started") && !ShadowDialog.getLatestDialog().isShowing());

        // Another device closes the shift while this list shows it open.
        closing.addProperty("closed", true);
        row(shifts, R.id.lvShift, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlClose).performClick();
        await(() -> shown(shifts).contains("Tank 2 Dipping"));
        // Keeps the dip dialog to check that it is dismissed once the refusal is acknowledged.
        Dialog dips = ShadowDialog.getLatestDialog();
        // Submits the dips dialog, and the refusal comes back as a message.
        ok();
        await(() -> shown(shifts).contains("The shift is already closed"));
        ok();
        assertFalse(dips.isShowing());
    }

    @Test
    public void openShiftShowsNoEndTime() {
        // Thirty closed shifts, each with an end time, fill the list ahead of the open one, which
        // lands at position 30.
        for (int i = 1; i <= 30; i++)
            shift("Closed " + i, "2025-01-10T06:00:00").addProperty("endTime", "2025-01-10T14:00:00");
        shift("Open", "2025-01-11T06:00:00");
        signIn("branch@demo.test", "branch123");
        DailyShiftActivity shifts = Robolectric.buildActivity(DailyShiftActivity.class).setup().get();
        await(() -> shown(shifts).contains("Closed 1"));

        // Scrolling down reuses the rows of the shifts that went off the top.
        RecyclerView list = shifts.findViewById(R.id.lvShift);
        // Twenty scrolls of 300 pixels move far past the first screen, so row 30 is bound into a
        // holder that earlier showed a closed shift.
        for (int i = 0; i < 20; i++)
            list.scrollBy(0, 300);
        View open = row(shifts, R.id.lvShift, 30);
        assertEquals("Open", ((TextView) open.findViewById(R.id.txtShiftName)).getText().toString());
        // The open shift's end field must be empty, so binding must clear the end time that the
        // recycled row held.
        assertEquals("", ((TextView) open.findViewById(R.id.txtEnd)).getText().toString());
    }

    @Test
    public void numbersThatDoNotParseAreRefused() {
        JsonObject shift = shift("Evening", "2025-01-10T14:00:00");
        signIn("branch@demo.test", "branch123");
        // AssignShiftActivity is started directly with the extras it reads: branch, shift ID and
        // shift name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssignShiftActivity.class)
                .putExtra("BRANCH_ID", BRANCH).putExtra("SHIFT_ID", shift.get("id").getAsString()).putExtra("SHIFT_NAME", "Evening");
        AssignShiftActivity assign = Robolectric.buildActivity(AssignShiftActivity.class, intent).setup().get();
        await(() -> ((Spinner) assign.findViewById(R.id.spinStaff)).getCount() == 2 && ((Spinner) assign.findViewById(R.id.spinPump)).getCount() == 2);
        idle();
        ((EditText) assign.findViewById(R.id.txtOpeningRead)).setText(".");
        // A lone point typed as the opening reading is refused before anything is sent.
        assign.findViewById(R.id.btnCreateShift).performClick();
        assertTrue(shown(assign).contains("Opening reading must be a number"));
        ok();

        // setClass changes the same Intent in place, so the deposit screen gets the same extras.
        ShiftDepositActivity deposit = Robolectric.buildActivity(ShiftDepositActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ShiftDepositActivity.class)).setup().get();
        await(() -> ((Spinner) deposit.findViewById(R.id.spinAcct)).getCount() == 1);
        idle();
        ((EditText) deposit.findViewById(R.id.txtAmount)).setText(".");
        ((EditText) deposit.findViewById(R.id.txtReference)).setText("TLR-0043");
        deposit.findViewById(R.id.btnDeposit).performClick();
        // A lone point as the amount is refused with the greater-than-zero message, and the server
        // then holds no deposit for the shift.
        assertTrue(shown(deposit).contains("The amount must be greater than zero"));
        assertEquals(0, server.where("shiftDeposits", "shiftId", shift.get("id").getAsString()).size());
    }

    /** A shift of the branch in the stand-in's state, started at the given time or not started. */
    static JsonObject shift(String name, String startTime) {
        // A random ID keeps shifts from clashing across tests. closed starts false, and startTime
        // is left out when null, which the screens treat as not started.
        JsonObject shift = new JsonObject();
        shift.addProperty("id", UUID.randomUUID().toString());
        shift.addProperty("branchId", BRANCH);
        shift.addProperty("name", name);
        shift.addProperty("closed", false);
        if (startTime != null)
            shift.addProperty("startTime", startTime);
        // Adding the record to the server's list makes it visible to the next request. The
        // returned object stays linked to it, so a test can change it later, as
        // startThenCloseRefused does with closed.
        server.list("shifts").add(shift);
        return shift;
    }

    /**
     * Assigns the pump to the shift. The pump name is always PMS 1 whatever pump ID is given, and
     * the shift ID element is shared with the shift record.
     */
    static void assign(JsonObject shift, String pumpId, double openingReading) {
        JsonObject assignment = new JsonObject();
        assignment.add("shiftId", shift.get("id"));
        assignment.addProperty("pumpId", pumpId);
        assignment.addProperty("pumpName", "PMS 1");
        assignment.addProperty("openingReading", openingReading);
        server.list("shiftAssignments").add(assignment);
    }

    /** Starts the activity that the given one asked to start last, with its intent. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once; if no intent is waiting, the next line fails on null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the activity with that intent, so it gets the extras the previous screen put on
        // it.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks OK on the latest dialog. */
    static void ok() {
        // Handles both the AppCompat and the platform AlertDialog classes; any other kind of
        // latest dialog fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        // Lets the click's handlers, and the work they post, run.
        idle();
    }

    /** The row view at the position of a RecyclerView, once laid out. */
    static View row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        // View holders exist only after layout, so the list is laid out first; a position that is
        // not bound at that size gives a null holder.
        layOut(view);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts (and hints) that the activity and its latest dialog show. */
    static String shown(Activity activity) {
        // Each visible TextView adds one line of its text and hint separated by a bar, so hints
        // such as field labels can be matched too; a missing hint appends "null".
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is read, so a dismissed dialog's text no longer
        // matches.
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Lists are laid out before their children are read, since they have no rows until then.
        if (view instanceof RecyclerView || view instanceof AbsListView)
            layOut(view);
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('|').append(((TextView) view).getHint()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    private static void layOut(View view) {
        // Exact 1080 by 1920 pixel specs give the view a fixed size that does not depend on the
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first view of the tree that is the one looked for. */
    static View find(View view, Predicate<View> which) {
        // Searches depth-first, parent before children, and returns null when no view matches.
        if (which.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), which);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs what is due on the main looper, with a frame's time for layout and selection. */
    static void idle() {
        // Advances the looper's clock by 20 ms, so work posted with a short delay runs along with
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until the condition holds (10 s at most). */
    static void await(BooleanSupplier done) {
        // The 10 s limit is wall-clock time, because replies come from a real HTTP thread.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean())
                return;
            try {
                // Sleeping gives that thread time to deliver a reply before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the limit, so a condition met at the last moment still passes;
        // otherwise the test fails with this message.
        assertTrue("not shown within 10 s", done.getAsBoolean());
    }
}
