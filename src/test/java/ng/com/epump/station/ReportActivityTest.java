/*
 * Checks the company's branch list, the branch dashboard in ReportActivity and its date filter,
 * and the drawer entries each role sees, against seeded data. The nine dashboard figures are read
 * together through texts over FIGURES. They are compared as one space-joined string with await,
 * which keeps reading until the screen has loaded. Opening a branch from the list writes the view
 * and branch into preferences, and the dashboard screen then follows them.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import ng.com.epump.station.model.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branches and the branch drawers: the company's branches, the branch day dashboard and its
 * date filter (seed in dashboards.json; today at Wuse: PMS 180 l sold for 111,600 of which card
 * 24,800, voucher and remis 18,600, retainership 6,200, RTT 5, deposit 40,000; tank dips from
 * 18,185 yesterday to 18,010; expenses from money.json, where the first load's blank dates take all
 * of Wuse's, 12,000).
 */
public class ReportActivityTest extends DashboardScreenTest {
    /**
     * This order fixes the expected strings: total, cash, POS, voucher, retainership, RTT,
     * expense, deposit and cash at hand.
     */
    private static final int[] FIGURES = {R.id.txtTotal, R.id.txtCash, R.id.txtPOS, R.id.txtVoucher,
            R.id.txtRetainership, R.id.txtRTT, R.id.txtExpense, R.id.txtDeposit, R.id.txtCashAtHand};

    @Test
    public void branchDayDashboardAndDateFilter() {
        ReportActivity report = openWuse();
        // Cash 62,000 = 111,600 − 24,800 − 18,600 − 6,200. Cash at hand 9,995 = 62,000 − 40,000
        // deposit − 12,000 expense − 5 RTT.
        await("111,600.00 62,000.00 24,800.00 18,600.00 6,200.00 5.00 12,000.00 40,000.00 9,995.00", () -> texts(report, FIGURES));
        assertEquals("PMS 180.00 ltrs", row(report.findViewById(R.id.productRecycler), 0));
        RecyclerView tanks = report.findViewById(R.id.tankSalesRecycler);
        // Tank sales are the dip fall, 18,185 − 18,010 = 175 litres. The PMS surplus below is 180
        // sold − 175 = 5.
        await("PMS 175.00 ltrs", () -> row(tanks, 0));
        RecyclerView surplus = report.findViewById(R.id.surplusRecycler);
        assertEquals("PMS 5.00 ltrs", row(surplus, 0));
        assertEquals("AGO 0.00 ltrs", row(surplus, 1));
        // Waits until the pumps list cached in preferences holds that pump's id.
        waitFor(() -> prefs().getString("PUMPS", "").contains("\"id\":\"a0a80001-0000-4000-8000-000000000003\""));

        shadowOf(report).clickMenuItem(R.id.action_search);
        // Only the start date is set; with the month first it reads 3 September.
        Util.startDate.setText("03/09/2025");
        ok();
        // That day cash at hand is 120,000 cash − 100,000 deposit = 20,000.
        await("120,000.00 120,000.00 0.00 0.00 0.00 0.00 0.00 100,000.00 20,000.00", () -> texts(report, FIGURES));
        await("PMS 200.00 ltrs", () -> row(surplus, 0));
    }

    @Test
    public void listFilterSortAndOpenBranch() {
        BranchesActivity branches = open(drawer(open(signIn("company")), "Branches"));
        ListView list = branches.findViewById(R.id.lvBranch);
        // Until both branches are listed the supplier yields an empty string, so no row is read
        // early.
        await("Demo Fuels Ikeja", () -> list.getCount() == 2 ? name(list, 0) : "");
        assertTrue(text(list.getAdapter().getView(0, null, list)).contains("PMS Volume: 0.00 ltrs"));
        assertTrue(text(list.getAdapter().getView(1, null, list)).contains("PMS Volume: 180.00 ltrs"));
        // Sorting by PMS volume puts the branch with 180 litres before the one with 0.
        shadowOf(branches).clickMenuItem(R.id.sortpms);
        assertEquals("Demo Fuels Wuse", name(list, 0));

        EditText filter = branches.findViewById(R.id.txtFilter);
        // A filter that matches nothing leaves both branches listed rather than none.
        filter.setText("nothing like it");
        waitFor(() -> list.getCount() == 2);
        // "abuja" leaves only the Wuse branch.
        filter.setText("abuja");
        waitFor(() -> list.getCount() == 1);
        assertEquals("Demo Fuels Wuse", name(list, 0));
        // Clicking a branch stores VIEW, BRANCH_ID and BRANCH_NAME in preferences before the next
        // activity starts.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(branches).getNextStartedActivity();
        assertEquals("BRANCH b0a80001-0000-4000-8000-000000000002 Demo Fuels Wuse", prefs().getString("VIEW", "") + " "
                + prefs().getString("BRANCH_ID", "") + " " + prefs().getString("BRANCH_NAME", ""));

        ReportActivity report = open(next);
        await("111,600.00", () -> text(report.findViewById(R.id.txtTotal)));
        // A company user sees "Back to Company" ahead of the branch drawer's entries.
        assertEquals(Arrays.asList("Back to Company", "Dashboard", "Summary", "Price Change", "Bank", "Tanks", "Pumps",
                "Settlement", "Manual Record", "Rejected EOD Records", "Management", "Sign Out"), entries(report));
        assertEquals(ReportActivity.class.getName(), drawer(report, "Dashboard").getComponent().getClassName());
        assertEquals(DashboardActivity.class.getName(), drawer(report, "Back to Company").getComponent().getClassName());
        // Taking "Back to Company" sets VIEW back to COMPANY.
        assertEquals("COMPANY", prefs().getString("VIEW", ""));
    }

    @Test
    public void branchDrawersByRole() {
        Activity report = open(signIn("branch"));
        assertEquals(Arrays.asList("Dashboard", "Summary", "Price Change", "Bank", "Tanks", "Pumps", "Settlement",
                "Manual Record", "Rejected EOD Records", "Management", "Sign Out"), entries(report));
        ExpandableListView menu = report.findViewById(R.id.expandableListView);
        // The drawer's last group shows the version text.
        assertEquals("v 1.0", text(menu.getExpandableListAdapter().getGroupView(menu.getExpandableListAdapter().getGroupCount() - 1, false, null, menu)));
        assertEquals(ReportActivity.class.getName(), drawer(report, "Dashboard").getComponent().getClassName());
        assertEquals(TankActivity.class.getName(), drawer(report, "Tanks").getComponent().getClassName());
        Intent pumps = drawer(report, "Pumps");
        // Pumps opens PumpActivity with the action extra "trans".
        assertEquals(PumpActivity.class.getName() + " trans", pumps.getComponent().getClassName() + " " + pumps.getStringExtra("action"));

        // Preferences are cleared so nothing from the branch sign-in carries into the sub-branch
        // one.
        prefs().edit().clear().commit();
        Activity subBranch = open(signIn("subbranch"));
        // The sub-branch drawer has no Summary, Price Change or Settlement.
        assertEquals(Arrays.asList("Dashboard", "Bank", "Tanks", "Pumps", "Manual Record", "Rejected EOD Records",
                "Management", "Sign Out"), entries(subBranch));
    }

    private static String name(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list).findViewById(R.id.txtName));
    }
}
