/*
 * Runs the tank screens against the test server: sign-in, the tank list and its per-tank sheet,
 * details with truck fills, dips, discharges, fills, and the trend list and chart. Expected
 * volumes come from the server's tank records through volume and litres, so assertions follow
 * whatever earlier tests left. Screens are either reached by tapping rows and sheet options and
 * following each started intent, or started directly with the extras they read. A truck fill spans
 * two screens: startFill leaves the fill stored under the tank's ID in preferences, and endFill on
 * the fill screen clears it once a valid closing dip is accepted.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ng.com.epump.station.model.Util;

import static ng.com.epump.station.DashboardScreenTest.dialog;
import static ng.com.epump.station.DashboardScreenTest.open;
import static ng.com.epump.station.DashboardScreenTest.prefs;
import static ng.com.epump.station.DashboardScreenTest.row;
import static ng.com.epump.station.DashboardScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tank screens from signing in on LoginActivity against the stand-in (tanks of seed.json, dips and
 * tank transactions of tanks.json). Its static helpers serve the end-of-day tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class TankActivityTest extends StandInTest {
    /**
     * Branch and tank IDs of the seeded records; TANK_1 and TANK_2 are the first and second rows
     * of the tank list.
     */
    static final String BRANCH = "b0a80001-0000-4000-8000-000000000001";
    static final String TANK_1 = "d0a80001-0000-4000-8000-000000000001";
    static final String TANK_2 = "d0a80001-0000-4000-8000-000000000002";

    @Test
    public void residentialSignInListsTheBranchTanks() {
        // The residential role is sent straight to the tank list, with its branch stored.
        Intent next = signIn("residential");
        assertEquals(TankActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BRANCH, prefs().getString("BRANCH_ID", ""));
        TankActivity tanks = open(next);
        RecyclerView list = tanks.findViewById(R.id.lvTank);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Each row joins name, product, capacity and volume; the volume comes from the server, so
        // any earlier change is allowed for.
        assertEquals("Tank 1 PMS Capacity:  33,000.00 ltr(s) Volume:  " + litres(TANK_1) + " ltr(s)", row(list, 0));
        assertEquals("Tank 2 AGO Capacity:  33,000.00 ltr(s) Volume:  " + litres(TANK_2) + " ltr(s)", row(list, 1));
        // The loaded tanks are also cached in preferences under TANKS.
        assertTrue(prefs().getString("TANKS", "").contains("Tank 2"));
    }

    @Test
    public void tankDetailsAndTruckFill() {
        TankActivity tanks = tanks("branch");
        // Details on row 1 opens the second tank.
        TankDetailsActivity details = open(sheet(tanks, 1, R.id.rlDetail));
        assertEquals(litres(TANK_2), text(details.findViewById(R.id.txtCurrentVolume)));
        assertEquals("33,000.00", text(details.findViewById(R.id.txtmaxCapacity)));

        details.findViewById(R.id.fillBtn).performClick();
        // OK on the fill dialog with no plate is refused.
        ok();
        assertTrue(dialog().contains("Truck Plate Number is compulsory"));
        Intent started = startFill(details, "KJA-123-XY", "12000");
        // A running fill is kept under the tank's ID, and its plate under the fill ID followed by
        // _PLATE_NUMBER.
        String fillId = prefs().getString(TANK_2, "");
        assertFalse(fillId.isEmpty());
        assertEquals("KJA-123-XY", prefs().getString(fillId + "_PLATE_NUMBER", ""));

        TankFillDetailsActivity fill = open(started);
        assertEquals("12,000.00", text(fill.findViewById(R.id.txtFillStartVolume)));
        ((App) fill.getApplication()).printerAvailable = 3;
        endFill(fill, "30500");
        // The filled volume is the closing dip less the opening: 30,500 − 12,000 = 18,500.
        waitFor(() -> text(fill.findViewById(R.id.txtFilledVolume)).equals("18,500.00"));
        assertEquals("30,500.00", text(fill.findViewById(R.id.txtFillEndVolume)));
        // The closing dip becomes the tank's volume, and the fill entry is removed from
        // preferences.
        assertEquals("30,500.00", litres(TANK_2));
        assertEquals("", prefs().getString(TANK_2, ""));
        assertTrue(printed("Tank Filling Receipt") && printed("KJA-123-XY") && printed("18,500.00"));
    }

    @Test
    public void dippingsByTankAndDatesAndANewDip() {
        TankActivity tanks = tanks("branch");
        DippingActivity dippings = open(sheet(tanks, 0, R.id.rlDip));
        ListView list = dippings.findViewById(R.id.lvDipping);
        waitFor(() -> list.getAdapter() != null);
        // The seeded dips give at least two rows before filtering.
        int all = list.getAdapter().getCount();
        assertTrue(all >= 2);
        shadowOf(dippings).clickMenuItem(R.id.action_search);
        // The search dialog's date fields are reached through Util's static startDate and endDate.
        Util.startDate.setText("11/20/2026");
        Util.endDate.setText("11/30/2026");
        ok();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The one dip in range shows its volume, its date and a formatted timestamp.
        assertTrue(text(list.getAdapter().getView(0, null, list)).matches("Volume: +24800.0 Date: +11/20/2026 .*Fri Nov 20, 2026 07:04 AM"));

        dippings.findViewById(R.id.dippingFab).performClick();
        DipTankActivity dip = open(shadowOf(dippings).getNextStartedActivity());
        ((EditText) dip.findViewById(R.id.txtVolume)).setText("21000");
        // With no date picked, the dip is not sent and no alert appears.
        dip.findViewById(R.id.btnFillTank).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no date, no dip", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        dip.findViewById(R.id.txtDate).performClick();
        // The date field opens two dialogs in turn, and each OK accepts one of them.
        ok();
        ok();
        ((EditText) dip.findViewById(R.id.txtVolume)).setText("40000");
        dip.findViewById(R.id.btnFillTank).performClick();
        // A dip above the 33,000 capacity is refused with a message in the screen's own views
        // rather than a dialog.
        waitFor(() -> text(dip.getWindow().getDecorView()).contains("The dip is greater than the tank's maximum capacity"));
        ((EditText) dip.findViewById(R.id.txtVolume)).setText("21000");
        dip.findViewById(R.id.btnFillTank).performClick();
        waitFor(() -> dialog().contains("Dip successfully recorded"));
        // The recorded dip becomes the tank's volume.
        assertEquals("21,000.00", litres(TANK_1));
        ok();
        // OK returns to the tank list.
        assertEquals(TankActivity.class.getName(), shadowOf(dip).getNextStartedActivity().getComponent().getClassName());
        // The dip list is reopened with the tank and branch extras and must have gained exactly
        // one row.
        dippings = open(new Intent(tanks, DippingActivity.class).putExtra("TANK_ID", TANK_1).putExtra("BRANCH_ID", BRANCH));
        ListView again = dippings.findViewById(R.id.lvDipping);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == all + 1);
    }

    @Test
    public void leavingWhileDischargesLoadClosesTheirLoader() throws InterruptedException {
        tanks("branch");
        // create() alone starts the load and shows its loader without resuming the activity.
        ActivityController<TankDischargeActivity> discharges = Robolectric.buildActivity(TankDischargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TankDischargeActivity.class).putExtra("TANK_ID", TANK_1).putExtra("BRANCH_ID", BRANCH)).create();
        Dialog loader = ShadowDialog.getLatestDialog();
        // Destroying the activity must dismiss the loader.
        discharges.destroy();
        assertFalse(loader.isShowing());
        // The reply that comes after is taken without a crash.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dischargesAndFillTank() {
        tanks("branch");
        // Nothing in the app starts the discharge list; it is started as the host would, with the extras it reads.
        double before = volume(TANK_1);
        // The extras carry the current volume and the 33,000 capacity that the fill screen checks
        // against.
        TankDischargeActivity discharges = open(new Intent(RuntimeEnvironment.getApplication(), TankDischargeActivity.class)
                .putExtra("TANK_ID", TANK_1).putExtra("BRANCH_ID", BRANCH).putExtra("TANK_NAME", "Tank 1")
                .putExtra("CURRENT_VOLUME", before).putExtra("MAX_CAPACITY", 33000.0));
        ListView list = discharges.findViewById(R.id.lvDischarge);
        waitFor(() -> list.getAdapter() != null);
        int count = list.getAdapter().getCount();
        // The first discharge row shows the litres and the date.
        assertEquals("9,000.00 ltrs Sun Nov 01, 2026 9:00 AM", text(list.getAdapter().getView(0, null, list)));

        discharges.findViewById(R.id.dischargeFab).performClick();
        FillTankActivity fill = open(shadowOf(discharges).getNextStartedActivity());
        ((EditText) fill.findViewById(R.id.txtVolume)).setText(String.valueOf(33001 - before));
        // Typing 33001 − before would take the tank one litre past 33,000; for example, with
        // 24,800 held the volume typed is 8,201, so the fill is refused.
        fill.findViewById(R.id.btnFillTank).performClick();
        assertTrue(dialog().contains("The volume is greater than the tank's maximum capacity"));
        ((EditText) fill.findViewById(R.id.txtVolume)).setText("5000");
        ((EditText) fill.findViewById(R.id.txtPrice)).setText("590");
        // 5,000 litres at a price of 590 are accepted; the server adds them to the volume and
        // takes 590 as the cost price.
        fill.findViewById(R.id.btnFillTank).performClick();
        waitFor(() -> dialog().contains("Tank 1 filled with 5,000.00 ltr(s)"));
        assertEquals(before + 5000, volume(TANK_1), 0.001);
        assertEquals(590.0, server.find("tanks", "id", TANK_1).get("currentCostPrice").getAsDouble(), 0.001);

        // request() reloads the list, and the new fill comes last.
        discharges.request();
        waitFor(() -> list.getAdapter().getCount() == count + 1);
        // Only the litres before " ltrs" are compared, since the row's date is the time of the
        // fill.
        assertEquals("5,000.00 ltrs", text(list.getAdapter().getView(count, null, list)).split(" ltrs")[0] + " ltrs");
    }

    @Test
    public void tankTrendListAndDates() {
        tanks("branch");
        // TankActivity's view() would start it, but nothing calls view(); started as the host would.
        TankTransactionActivity trend = open(new Intent(RuntimeEnvironment.getApplication(), TankTransactionActivity.class)
                .putExtra("TANK_ID", TANK_1).putExtra("TANK_NAME", "Tank 1"));
        ListView list = trend.findViewById(R.id.lvTankTrans);
        // At least two rows show before the date filter is applied.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        shadowOf(trend).clickMenuItem(R.id.action_search);
        Util.startDate.setText("11/02/2026");
        Util.endDate.setText("11/30/2026");
        ok();
        // Only the transaction of 11/20 falls in 11/02–11/30.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("24,800.00 ltrs Fri Nov 20, 2026 7:00 AM", text(list.getAdapter().getView(0, null, list)));

        // The Chart tab draws the same transactions: a point of each one's volume, labelled with its date.
        ((TabLayout) trend.findViewById(R.id.tabs)).getTabAt(1).select();
        // The chart tab's header repeats the range in the list's date format.
        assertEquals("Sales Transaction Chart between Mon Nov 02, 2026 & Mon Nov 30, 2026", text(trend.findViewById(R.id.txtChartInfo)));
        View chart = trend.findViewById(R.id.chartTankTrans);
        // Two seconds of looper time let the chart's delayed work run before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        chart.layout(0, 0, 1080, 1200);
        // Robolectric's shadow canvas records the text drawn on it, so the labels can be read back
        // as strings.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
            drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        assertTrue(drawn.containsAll(Arrays.asList("Tank 1", "Fri Nov 20, 2026", "24800.0")));
        // The 11/01 point falls before the range and is not drawn.
        assertFalse(drawn.contains("Sun Nov 01, 2026"));
    }

    @Test
    public void newDipTakesTheVolumeTypedAndTheHourPicked() {
        // The default zone is saved and restored in finally, because it is global to the JVM.
        TimeZone zone = TimeZone.getDefault();
        // The station's clock reads mid-afternoon.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that makes the local hour 15. At 10 UTC, floorMod(16, 24) − 11 = 5
        // gives GMT+05:00. At 2 UTC, floorMod(24, 24) − 11 = −11 gives GMT−11:00, which is 15:00
        // of the day before. Offsets stay between −11 and +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", Math.floorMod(15 - utcHour + 11, 24) - 11)));
        try {
            signIn("branch");
            // Started as DippingActivity's add button starts it.
            DipTankActivity dip = open(new Intent(RuntimeEnvironment.getApplication(), DipTankActivity.class)
                    .putExtra("BRANCH_ID", BRANCH).putExtra("TANK_ID", TANK_1));
            ((EditText) dip.findViewById(R.id.txtVolume)).setText("21000");
            dip.findViewById(R.id.btnFillTank).performClick();
            // The first OK accepts the date and the second the hour, so the dip is timed in the
            // afternoon.
            dip.findViewById(R.id.txtDate).performClick();
            ok();
            ok();
            ((EditText) dip.findViewById(R.id.txtVolume)).setText("");
            // An emptied volume and a lone point must both stop before the progress dialog, so
            // nothing is sent.
            dip.findViewById(R.id.btnFillTank).performClick();
            assertFalse("an emptied volume sends no dip", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            ((EditText) dip.findViewById(R.id.txtVolume)).setText(".");
            dip.findViewById(R.id.btnFillTank).performClick();
            assertFalse("a lone point sends no dip", ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            ((EditText) dip.findViewById(R.id.txtVolume)).setText("22000");
            dip.findViewById(R.id.btnFillTank).performClick();
            waitFor(() -> dialog().contains("Dip successfully recorded"));
            assertEquals("22,000.00", litres(TANK_1));
            String recorded = server.find("tanks", "id", TANK_1).get("dipDate").getAsString();
            // Characters 11 and 12 of the recorded timestamp are the hour, which must be 12 or
            // later.
            assertTrue("taken in the afternoon, not at " + recorded, Integer.parseInt(recorded.substring(11, 13)) >= 12);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fillTankTakesOnlyTheFiguresTyped() {
        tanks("branch");
        double before = volume(TANK_1);
        // The current cost price is kept to show that an emptied price field leaves it unchanged.
        double price = server.find("tanks", "id", TANK_1).get("currentCostPrice").getAsDouble();
        FillTankActivity fill = open(new Intent(RuntimeEnvironment.getApplication(), FillTankActivity.class)
                .putExtra("TANK_ID", TANK_1).putExtra("BRANCH_ID", BRANCH).putExtra("TANK_NAME", "Tank 1")
                .putExtra("CURRENT_VOLUME", before).putExtra("MAX_CAPACITY", 33000.0));
        ((EditText) fill.findViewById(R.id.txtVolume)).setText(".");
        fill.findViewById(R.id.btnFillTank).performClick();
        // A lone point is refused as not a number.
        assertTrue(dialog().contains("Please enter a valid number"));

        ((EditText) fill.findViewById(R.id.txtVolume)).setText(String.valueOf(33001 - before));
        ((EditText) fill.findViewById(R.id.txtPrice)).setText("640");
        fill.findViewById(R.id.btnFillTank).performClick();
        assertTrue(dialog().contains("The volume is greater than the tank's maximum capacity"));
        ((EditText) fill.findViewById(R.id.txtVolume)).setText("1000");
        ((EditText) fill.findViewById(R.id.txtPrice)).setText("");
        // With the price emptied, only the volume is sent.
        fill.findViewById(R.id.btnFillTank).performClick();
        waitFor(() -> dialog().contains("Tank 1 filled with 1,000.00 ltr(s)"));
        assertEquals(before + 1000, volume(TANK_1), 0.001);
        assertEquals("the emptied price is not sent", price, server.find("tanks", "id", TANK_1).get("currentCostPrice").getAsDouble(), 0.001);
    }

    @Test
    public void truckFillRefusesADipThatIsNotANumber() {
        // Details on row 0 opens the first tank.
        TankDetailsActivity details = open(sheet(tanks("branch"), 0, R.id.rlDetail));
        details.findViewById(R.id.fillBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPlate)).setText("KJA-125-XY");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtOpening)).setText(".");
        ok();
        // A lone point as the opening dip is refused and no fill starts; OK dismisses the message.
        assertTrue(dialog().contains("Tank Dip value must be a number"));
        ok();

        TankFillDetailsActivity fill = open(startFill(details, "KJA-125-XY", "20000"));
        endFill(fill, ".");
        // A closing dip that is not a number leaves an error on the screen, and the fill record
        // stays in place.
        assertTrue(text(fill.getWindow().getDecorView()).contains("Enter a valid Tank Dip value"));
        assertFalse("the fill still runs", prefs().getString(TANK_1, "").isEmpty());
        // Tapping Fill again reopens the closing-dip dialog.
        fill.findViewById(R.id.fillBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("21000");
        ok();
        // 21,000 − 20,000 = 1,000 litres filled, after which the fill entry is cleared.
        waitFor(() -> text(fill.findViewById(R.id.txtFilledVolume)).equals("1,000.00"));
        assertEquals("", prefs().getString(TANK_1, ""));
    }

    // ---- helpers shared by the tank, end-of-day and device tests ----

    /** Signs in and opens the tank list as the drawer's "Tanks" does, once it shows the tanks. */
    static TankActivity tanks(String role) {
        // Opens TankActivity directly, then waits until both seeded tanks are listed.
        signIn(role);
        TankActivity tanks = open(new Intent(RuntimeEnvironment.getApplication(), TankActivity.class));
        waitFor(() -> ((RecyclerView) tanks.findViewById(R.id.lvTank)).getAdapter().getItemCount() == 2);
        return tanks;
    }

    /** Taps a tank row and an option of its sheet; returns the screen started. */
    static Intent sheet(TankActivity tanks, int position, int option) {
        RecyclerView list = tanks.findViewById(R.id.lvTank);
        // Lays the list out at 1080 by 1920 so rows exist; position indexes the laid-out children,
        // so the row must be on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(position).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Returns, and consumes, the intent that the sheet option started.
        return shadowOf(tanks).getNextStartedActivity();
    }

    /** On a tank's details, Fill with the truck's plate and opening dip; returns the fill screen it starts. */
    static Intent startFill(TankDetailsActivity details, String plate, String opening) {
        details.findViewById(R.id.fillBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtPlate)).setText(plate);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtOpening)).setText(opening);
        ok();
        // The fill screen starts only after the server replies, hence the wait.
        return waitFor(() -> shadowOf(details).getNextStartedActivity());
    }

    /** Waits out the fill screen's countdown, then ends the fill with the closing dip. */
    static void endFill(TankFillDetailsActivity fill, String closing) {
        // The first tap starts the countdown, 11 s of looper time run it out, and the second tap
        // opens the closing-dip dialog.
        fill.findViewById(R.id.fillBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        fill.findViewById(R.id.fillBtn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText(closing);
        ok();
    }

    static double volume(String tankId) {
        // Read from the server's record, so it reflects whatever the tests have changed.
        return server.find("tanks", "id", tankId).get("currentVolume").getAsDouble();
    }

    static String litres(String tankId) {
        // Formatted with Util.decThousand as the screens show it, for example 30500 as 30,500.00.
        return Util.decThousand(volume(tankId));
    }

    static boolean printed(String line) {
        // True when any log line under the PrinterStandIn tag contains the text.
        return ShadowLog.getLogsForTag("PrinterStandIn").stream().anyMatch(log -> log.msg.contains(line));
    }

    /** Taps the Ok button of the dialog shown last (the app's or a platform one, such as a date picker). */
    static void ok() {
        // Handles both AlertDialog classes. The idle afterwards runs everything already due,
        // without moving the clock forward.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
