/*
 * Signs in as the company or opens the Wuse branch, then reads the sales rows of
 * DashboardActivity's today, yesterday and month lists and checks drawer navigation. Rows load
 * asynchronously, so each test awaits one row before reading the rest. Each expected row text
 * gives the product, litres and amount.
 */
package ng.com.epump.station;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;

import ng.com.epump.station.model.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sales summaries and the company drawer, from signing in on LoginActivity against the stand-in
 * (dashboards.json: sales at Wuse today PMS 180 l / 111,600, yesterday 80 l / 49,600, on 03/09/2025
 * 200 l / 120,000; none at Ikeja on those days).
 */
public class DashboardActivityTest extends DashboardScreenTest {

    @Test
    public void companySalesTodayYesterdayAndMonth() {
        DashboardActivity dashboard = open(signIn("company"));
        RecyclerView today = dashboard.findViewById(R.id.salesRecycler);
        RecyclerView yesterday = dashboard.findViewById(R.id.yesterdayRecycler);
        RecyclerView month = dashboard.findViewById(R.id.monthRecycler);
        // The month total includes yesterday only when yesterday is in the current month: 180 + 80
        // = 260 l and 111,600 + 49,600 = 161,200. On the first of a month, it is today's 180 l and
        // 111,600 alone.
        boolean sameMonth = LocalDate.now().minusDays(1).getMonth() == LocalDate.now().getMonth();
        await(sameMonth ? "PMS 260.00 ltrs NGN 161,200.00" : "PMS 180.00 ltrs NGN 111,600.00", () -> row(month, 0));
        assertEquals("PMS 180.00 ltrs NGN 111,600.00", row(today, 0));
        // A product with no sales still gets a row of zeros.
        assertEquals("AGO 0.00 ltrs NGN 0.00", row(today, 1));
        assertEquals("PMS 80.00 ltrs NGN 49,600.00", row(yesterday, 0));
    }

    @Test
    public void branchSummaryAndDateSearch() {
        DashboardActivity summary = open(drawer(openWuse(), "Summary"));
        RecyclerView today = summary.findViewById(R.id.salesRecycler);
        RecyclerView yesterday = summary.findViewById(R.id.yesterdayRecycler);
        boolean sameMonth = LocalDate.now().minusDays(1).getMonth() == LocalDate.now().getMonth();
        await(sameMonth ? "PMS 260.00 ltrs NGN 161,200.00" : "PMS 180.00 ltrs NGN 111,600.00",
                () -> row(summary.findViewById(R.id.monthRecycler), 0));
        assertEquals("PMS 180.00 ltrs NGN 111,600.00", row(today, 0));
        assertEquals("PMS 80.00 ltrs NGN 49,600.00", row(yesterday, 0));
        // Opening the branch also caches its settings.
        assertTrue(prefs().getString("BRANCH_SETTINGS", "").contains("\"readingForManual\":\"closing\""));

        shadowOf(summary).clickMenuItem(R.id.action_search);
        // The search dialog's date fields are static on Util, so the test fills them directly
        // before confirming.
        Util.startDate.setText("03/09/2025");
        Util.endDate.setText("03/09/2025");
        ok();
        await("PMS 200.00 ltrs NGN 120,000.00", () -> row(today, 0));
        assertEquals("AGO 0.00 ltrs NGN 0.00", row(today, 1));
        // A date search shows one range in the first list and hides the yesterday list; the
        // heading shows that range.
        assertEquals(View.GONE, yesterday.getVisibility());
        assertEquals("03/09/2025 - 03/09/2025", ((TextView) summary.findViewById(R.id.txtDay)).getText().toString());
    }

    @Test
    public void companyDrawerOpensItsScreens() {
        DashboardActivity dashboard = open(signIn("company"));
        assertEquals(Arrays.asList("Dashboard", "Branches", "Settlement", "Price Change", "Sign Out"), entries(dashboard));
        String[][] targets = {{"Dashboard", "DashboardActivity"}, {"Branches", "BranchesActivity"},
                {"Settlement", "SettlementActivity"}, {"Price Change", "ChangePriceActivity"}};
        // Each entry but Sign Out must start its screen; the entry name is the failure message.
        for (String[] target : targets)
            assertEquals(target[0], "ng.com.epump.station." + target[1], drawer(dashboard, target[0]).getComponent().getClassName());
    }

    @Test
    public void signingOutClosesTheScreen() {
        DashboardActivity dashboard = open(signIn("company"));
        drawer(dashboard, "Sign Out");
        // Signing out asks first; confirming opens LoginActivity and finishes the dashboard.
        ok();
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
