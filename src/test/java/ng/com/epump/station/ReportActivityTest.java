package ng.com.epump.station;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import ng.com.epump.station.model.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 and 13 and the branch drawers: the company's branches, the branch day dashboard and its
 * date filter (seed in dashboards.json; today at Ikeja: sales 142,710 of which POS 50,000, voucher
 * and remis 18,510, retainership 12,500, RTT 5, deposit 50,000; tank dips PMS 125 l, AGO 50 l;
 * expenses from money.json, where the first load's blank dates take all of Ikeja's, 23,500).
 */
public class ReportActivityTest extends DashboardScreenTest {
    private static final int[] FIGURES = {R.id.txtTotal, R.id.txtCash, R.id.txtPOS, R.id.txtVoucher,
            R.id.txtRetainership, R.id.txtRTT, R.id.txtExpense, R.id.txtDeposit, R.id.txtCashAtHand};

    @Test
    public void branchDayDashboardAndDateFilter() {
        ReportActivity report = open(signIn("branch"));
        await("142,710.00 61,700.00 50,000.00 18,510.00 12,500.00 5.00 23,500.00 50,000.00 -11,805.00", () -> texts(report, FIGURES));
        assertEquals("PMS 130.00 ltrs", row(report.findViewById(R.id.productRecycler), 0));
        assertEquals("AGO 50.00 ltrs", row(report.findViewById(R.id.pumpSalesRecycler), 1));
        RecyclerView tanks = report.findViewById(R.id.tankSalesRecycler);
        await("PMS 125.00 ltrs", () -> row(tanks, 0));
        RecyclerView surplus = report.findViewById(R.id.surplusRecycler);
        assertEquals("PMS 5.00 ltrs", row(surplus, 0));
        assertEquals("AGO 0.00 ltrs", row(surplus, 1));
        await(() -> prefs().getString("PUMPS", "").contains("\"name\":\"Pump 2\""));

        shadowOf(report).clickMenuItem(R.id.action_search);
        Util.startDate.setText("03/09/2025");
        ok();
        await("240,000.00 240,000.00 0.00 0.00 0.00 0.00 0.00 100,000.00 140,000.00", () -> texts(report, FIGURES));
        await("PMS 200.00 ltrs", () -> row(surplus, 0));
    }

    @Test
    public void listFilterSortAndOpenBranch() {
        BranchesActivity branches = open(drawer(open(signIn("company")), "Branches"));
        ListView list = branches.findViewById(R.id.lvBranch);
        await("Demo Fuels Ikeja", () -> list.getCount() == 2 ? name(list, 0) : "");
        assertTrue(text(list.getAdapter().getView(0, null, list)).contains("PMS Volume: 130.00 ltrs"));
        assertTrue(text(list.getAdapter().getView(1, null, list)).contains("PMS Volume: 200.00 ltrs"));
        shadowOf(branches).clickMenuItem(R.id.sortpms);
        assertEquals("Demo Fuels Wuse", name(list, 0));
        shadowOf(branches).clickMenuItem(R.id.sortAgo);
        assertEquals("Demo Fuels Ikeja", name(list, 0));

        EditText filter = branches.findViewById(R.id.txtFilter);
        filter.setText("nothing like it");
        await(() -> list.getCount() == 2);
        filter.setText("abuja");
        await(() -> list.getCount() == 1);
        assertEquals("Demo Fuels Wuse", name(list, 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(branches).getNextStartedActivity();
        assertEquals("BRANCH b0a80001-0000-4000-8000-000000000002 Demo Fuels Wuse", prefs().getString("VIEW", "") + " "
                + prefs().getString("BRANCH_ID", "") + " " + prefs().getString("BRANCH_NAME", ""));

        ReportActivity report = open(next);
        await("124,000.00", () -> text(report.findViewById(R.id.txtTotal)));
        assertEquals(Arrays.asList("Back to Company", "Dashboard", "Summary", "Price Change", "Bank", "Tanks", "Pumps",
                "Settlement", "Manual Record", "Rejected EOD Records", "Management", "Sign Out"), entries(report));
        assertEquals(ReportActivity.class.getName(), drawer(report, "Dashboard").getComponent().getClassName());
        assertEquals(DashboardActivity.class.getName(), drawer(report, "Back to Company").getComponent().getClassName());
        assertEquals("COMPANY", prefs().getString("VIEW", ""));
    }

    @Test
    public void branchDrawersByRole() {
        Activity report = open(signIn("branch"));
        assertEquals(Arrays.asList("Dashboard", "Summary", "Price Change", "Bank", "Tanks", "Pumps", "Settlement",
                "Manual Record", "Rejected EOD Records", "Management", "Sign Out"), entries(report));
        assertEquals(ReportActivity.class.getName(), drawer(report, "Dashboard").getComponent().getClassName());
        assertEquals(TankActivity.class.getName(), drawer(report, "Tanks").getComponent().getClassName());
        Intent pumps = drawer(report, "Pumps");
        assertEquals(PumpActivity.class.getName() + " trans", pumps.getComponent().getClassName() + " " + pumps.getStringExtra("action"));

        prefs().edit().clear().commit();
        Activity subBranch = open(signIn("subbranch"));
        assertEquals(Arrays.asList("Dashboard", "Bank", "Tanks", "Pumps", "Manual Record", "Rejected EOD Records",
                "Management", "Sign Out"), entries(subBranch));
    }

    private static String name(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list).findViewById(R.id.txtName));
    }
}
