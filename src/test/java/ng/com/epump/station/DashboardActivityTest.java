package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import ng.com.epump.station.model.Util;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 and 11 and the company drawer, from signing in on LoginActivity against the stand-in
 * (dashboards.json: today's sales at Ikeja PMS 130 l / 80,210, AGO 50 l / 62,500, at Wuse PMS
 * 200 l / 124,000; yesterday Ikeja PMS 80 l / 49,360, Wuse PMS 50 l / 31,000; on 03/09/2025 Ikeja
 * PMS 200 l and AGO 100 l, 120,000 each). Its static helpers serve the other dashboard tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        server.setPaid(true);
        System.setProperty("epump.api.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void companySalesTodayYesterdayAndMonth() {
        DashboardActivity dashboard = open(signIn("company"));
        RecyclerView today = dashboard.findViewById(R.id.salesRecycler);
        RecyclerView yesterday = dashboard.findViewById(R.id.yesterdayRecycler);
        RecyclerView month = dashboard.findViewById(R.id.monthRecycler);
        await(() -> month.getAdapter() != today.getAdapter());

        assertEquals("PMS 330.00 ltrs NGN 204,210.00", row(today, 0));
        assertEquals("AGO 50.00 ltrs NGN 62,500.00", row(today, 1));
        assertEquals("LPG 0.00 ltrs NGN 0.00", row(today, 2));
        assertEquals("PMS 130.00 ltrs NGN 80,360.00", row(yesterday, 0));
        boolean sameMonth = LocalDate.now().minusDays(1).getMonth() == LocalDate.now().getMonth();
        assertEquals(sameMonth ? "PMS 460.00 ltrs NGN 284,570.00" : "PMS 330.00 ltrs NGN 204,210.00", row(month, 0));
    }

    @Test
    public void branchSummaryAndDateSearch() {
        Activity report = open(signIn("branch"));
        DashboardActivity summary = open(drawer(report, "Summary"));
        RecyclerView today = summary.findViewById(R.id.salesRecycler);
        RecyclerView yesterday = summary.findViewById(R.id.yesterdayRecycler);
        await(() -> ((RecyclerView) summary.findViewById(R.id.monthRecycler)).getAdapter() != today.getAdapter());
        assertEquals("PMS 130.00 ltrs NGN 80,210.00", row(today, 0));
        assertEquals("AGO 50.00 ltrs NGN 62,500.00", row(today, 1));
        assertEquals("PMS 80.00 ltrs NGN 49,360.00", row(yesterday, 0));
        assertTrue(prefs().getString("BRANCH_SETTINGS", "").contains("\"readingForManual\":\"closing\""));

        shadowOf(summary).clickMenuItem(R.id.action_search);
        Util.startDate.setText("03/09/2025");
        Util.endDate.setText("03/09/2025");
        ok();
        await("PMS 200.00 ltrs NGN 120,000.00", () -> row(today, 0));
        assertEquals("AGO 100.00 ltrs NGN 120,000.00", row(today, 1));
        assertEquals(View.GONE, yesterday.getVisibility());
        assertEquals("03/09/2025 - 03/09/2025", ((TextView) summary.findViewById(R.id.txtDay)).getText().toString());
    }

    @Test
    public void companyDrawerOpensItsScreens() {
        DashboardActivity dashboard = open(signIn("company"));
        assertEquals(Arrays.asList("Dashboard", "Branches", "Settlement", "Price Change", "Sign Out"), entries(dashboard));
        String[][] targets = {{"Dashboard", "DashboardActivity"}, {"Branches", "BranchesActivity"},
                {"Settlement", "SettlementActivity"}, {"Price Change", "ChangePriceActivity"}};
        for (String[] target : targets)
            assertEquals(target[0], "ng.com.epump.station." + target[1], drawer(dashboard, target[0]).getComponent().getClassName());
    }

    // ---- helpers shared by the dashboard tests ----

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
    }

    /** Signs in on LoginActivity as the seed user of that role (<role>@demo.test) types it; returns what login starts. */
    static Intent signIn(String role) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(role + "@demo.test");
        ((EditText) login.findViewById(R.id.password)).setText(role + "123");
        login.findViewById(R.id.email_sign_in_button).performClick();
        return await(() -> shadowOf(login).getNextStartedActivity());
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the check gives a value other than null or false (10 s at most). */
    static <T> T await(Supplier<T> check) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = check.get();
            if (result != null && !Boolean.FALSE.equals(result))
                return result;
            if (System.currentTimeMillis() > end)
                fail("not shown within 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the text shown is the one expected (10 s at most). */
    static void await(String expected, Supplier<String> shown) {
        try {
            await(() -> expected.equals(shown.get()));
        } catch (AssertionError e) {
            assertEquals(expected, shown.get());
            throw e;
        }
    }

    /** The drawer's entries, without the version line. */
    static List<String> entries(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            names.add(text(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
        names.removeIf(name -> name.startsWith("v "));
        return names;
    }

    /** Taps a drawer entry and returns the screen it starts. */
    static Intent drawer(Activity activity, String entry) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int position = entries(activity).indexOf(entry);
        assertTrue(entry, position >= 0);
        list.performItemClick(adapter.getGroupView(position, false, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible texts of a list row, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    static String row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView);
    }

    /** The visible texts of the views with these ids, space separated. */
    static String texts(Activity activity, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids)
            text.append(text.length() > 0 ? " " : "").append(text(activity.findViewById(id)));
        return text.toString();
    }

    /** The visible texts in a view, space separated. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            text.append(text.length() > 0 && !child.isEmpty() ? " " : "").append(child);
        }
        return text.toString();
    }

    /** The texts of the dialog shown last. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    /** Taps the Ok button of the dialog shown last. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
