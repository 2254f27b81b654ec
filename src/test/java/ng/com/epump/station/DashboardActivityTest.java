package ng.com.epump.station;

import android.app.Activity;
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
 * Jobs 10 and 11 and the company drawer, from signing in on LoginActivity against the stand-in
 * (dashboards.json: today's sales at Ikeja PMS 130 l / 80,210, AGO 50 l / 62,500, at Wuse PMS
 * 200 l / 124,000; yesterday Ikeja PMS 80 l / 49,360, Wuse PMS 50 l / 31,000; on 03/09/2025 Ikeja
 * PMS 200 l and AGO 100 l, 120,000 each).
 */
public class DashboardActivityTest extends DashboardScreenTest {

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
}
