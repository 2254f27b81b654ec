/*
 * Builds the navigation drawer and toolbar that screens in this app extending this activity share.
 * onCreateDrawer reads the saved login state and shows the login screen if the user is not
 * authorized. It then fills the drawer menu according to the saved ROLE and VIEW values and shows
 * a suspension countdown based on a stored invoice status. The drawer is an ExpandableListView
 * whose click listeners start the chosen activity. Before starting it they write PREV_ACTIVITY and
 * any configured extras into the same "credentialFile" preferences, and onBackPressed later reads
 * PREV_ACTIVITY from there.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.adapter.ExpandableListAdapter;
import ng.com.epump.station.model.AccountStatus;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.InvoiceStatus;
import ng.com.epump.station.model.MenuModel;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.steps.EODSummaryDTO;

/**
 * Base activity that supplies the drawer. It does not set its own layout, so the layout it is used
 * with must contain nav_view, toolbar, drawer_layout, expandableListView and
 * txtInvoiceNotification.
 */
public class SideBarActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    Activity activity;
    Context context;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    TextView txtName, txtEmail, txtBalance, txtRefCode, txtSideBranchName;
    /**
     * Connection and authorization modes read from the default preferences, defaulting to "GPRS"
     * and "POS" when nothing is stored.
     */
    String conn_pref, auth_pref, balance, refCode;

    /**
     * Preferences file "credentialFile" holds the login session, role, view and navigation hints.
     * The single editor is shared by onCreateDrawer, onBackPressed and both list click listeners.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    boolean authorized;
    /**
     * role picks which menu entries exist. view ("company", "branch" or empty) decides whether a
     * company user sees the company menu or the branch menu.
     */
    String username, accessToken, firstName, lastName, branchName, role, view;
    /**
     * Stay null when the stored id string is empty.
     */
    UUID companyId, branchId;

    /**
     * Top-level drawer rows, in display order. The adapter and the click listeners index this list
     * by group position.
     */
    List<MenuModel> headerList = new ArrayList<>();
    /**
     * Child rows for each header. Headers without children map to null, which the child click
     * listener checks before indexing.
     */
    HashMap<MenuModel, List<MenuModel>> childList = new HashMap<>();
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;

    /**
     * Holds the dialog currently on screen so its button listeners can dismiss it. Only one dialog
     * is tracked at a time.
     */
    AlertDialog alert;

    /**
     * Must run after the content view is set, because every view below is looked up with
     * findViewById. Menu lists are appended to and never cleared, so calling this twice would
     * duplicate every drawer entry.
     */
    protected void onCreateDrawer(Bundle savedInstanceState) {

        activity = this;
        context = this;
        conn_pref = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("connection_preference", "GPRS");
        auth_pref = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "authorization_preference", "POS");
        settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);

        editor = settings.edit();
        authorized = settings.getBoolean("AUTHORIZED", false);
        username = settings.getString("USERNAME", "");
        accessToken = settings.getString("ACCESS_TOKEN", "");
        firstName = settings.getString("FIRSTNAME", "");
        lastName = settings.getString("LASTNAME", "");
        branchName = settings.getString("BRANCH_NAME", "");
        role = settings.getString("ROLE", "");
        settings.getInt("MENU_ID", 0);

        // UUID.fromString throws IllegalArgumentException on a malformed non-empty value, so only
        // well-formed or empty ids get past this point.
        String brnchId = settings.getString("BRANCH_ID", "");
        if (!brnchId.equals("")) {
            branchId = UUID.fromString(brnchId);
        }
        String comId = settings.getString("COMPANY_ID", "");
        if (!comId.equals("")) {
            companyId = UUID.fromString(comId);
        }
        view = settings.getString("VIEW", "");

        // finish() only schedules the close, so the rest of setup still runs on this instance
        // after the login screen is started.
        if (!authorized) {
            startActivity(new Intent(SideBarActivity.this, LoginActivity.class));
            finish();
        }

        NavigationView navigationView = findViewById(R.id.nav_view);

        View navHeaderView = navigationView.getHeaderView(0);
        txtName = navHeaderView.findViewById(R.id.txtName);
        txtEmail = navHeaderView.findViewById(R.id.txtEmail);
        txtSideBranchName = navHeaderView.findViewById(R.id.txtSideBranchName);
        expandableListView = findViewById(R.id.expandableListView);

        // Order matters: prepareMenuData fills headerList and childList and uses
        // txtSideBranchName, and the adapter built in populateExpandableList reads those lists.
        prepareMenuData();
        populateExpandableList();

        String name = firstName + " " + lastName;
        txtName.setText(name);
        txtEmail.setText(username);
        navigationView.setNavigationItemSelectedListener(SideBarActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        // The toggle ties the hamburger icon on the toolbar to the drawer open and close state.
        toggle = new ActionBarDrawerToggle(
                activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Supervisors get no hamburger toggle, and the action bar is titled "Select Pump" instead.
        if (!role.equalsIgnoreCase("supervisor")) {
            drawer.setDrawerListener(toggle);
            toggle.syncState();
        } else {
            getSupportActionBar().setTitle("Select Pump");
        }

        //load notification from preferences for user to take note
        TextView txtNotification = findViewById(R.id.txtInvoiceNotification);
        // Defaults to "{}". Gson turns that into an InvoiceStatus with unset fields, so
        // getDateDue() returns null and no notice is shown.
        String pref_invoice = settings.getString("INVOICE_STATUS", "{}");
        Type type = new TypeToken<InvoiceStatus>(){}.getType();
        // A null result is guarded below as well.
        InvoiceStatus status = new Gson().fromJson(pref_invoice, type);
        if (status!=null) {
            //logic to show notification
            if (status.getDateDue() != null) {
                // The countdown is shown only for the Warning status and only when a due date is
                // present.
                if (status.getStatus() == AccountStatus.Warning.ordinal()) {
                    // Milliseconds left until the due date. The value is negative once the date
                    // has passed.
                    long diff = status.getDateDue().getTime() - new Date().getTime();
                    txtNotification.setVisibility(View.VISIBLE);
                    // Integer division truncates toward zero. For example, 30 hours left
                    // (108,000,000 ms) gives 1 day and 108,000,000 / 3,600,000 % 24 = 6 hours.
                    int days = (int) (diff / (24 * 60 * 60 * 1000));
                    int hrs = (int) (diff / (60 * 60 * 1000) % 24);
                    String txt;
                    // With 0 days and 5 hours left the text is " 5 Hours". With the date 2 hours
                    // past, days is 0 and hrs is -2, so the branch below runs.
                    if (days > 0) {
                        txt = String.format("%s Days, %s Hours", days, hrs);
                    } else {
                        // Once no whole hour remains, the stored status is changed to Suspended
                        // and saved. On the next start the Warning check fails and the notice is
                        // no longer shown. Display is clamped to 0 hours.
                        if (hrs <= 0) {
                            status.setStatus(AccountStatus.Suspended.ordinal());
                            editor.putString("INVOICE_STATUS", new Gson().toJson(status));
                            editor.commit();
                            editor.apply();
                            hrs = 0;
                        }
                        txt = String.format(" %s Hours", hrs);
                    }
                    // suspension_notice is a format string whose single placeholder receives the
                    // days/hours text.
                    String msg = String.format(getString(R.string.suspension_notice), txt);
                    txtNotification.setText(msg);
                }
            }
        }
    }

    /**
     * Closes an open drawer first. Otherwise it returns to DashboardActivity only when
     * PREV_ACTIVITY is exactly "DashboardActivity", clearing the hint so a second press falls back
     * to the default behaviour.
     */
    @Override
    public void onBackPressed() {

        String prevActivity = settings.getString("PREV_ACTIVITY", "");
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Only the first comparison decides the outcome: when the value equals
            // "DashboardActivity", the other inequality checks always hold.
            if (prevActivity.equals("DashboardActivity") && !prevActivity.equals("SendVoucherActivity") &&
                    !prevActivity.equals("CreateVoucherActivity") && !prevActivity.equals("AddVehicleActivity") &&
                    !prevActivity.equals("")) {
                editor.putString("PREV_ACTIVITY", "");
                editor.apply();
                startActivity(new Intent(SideBarActivity.this, DashboardActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Only closes the drawer. Navigation is handled by the expandable list listeners, not by
     * NavigationView menu items.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Appends drawer entries by role and view. Every role gets "Sign Out" and, when the package
     * info is found, a version row. Company users viewing the company get company-wide items.
     * Company users viewing a branch, and the branch, sub branch manager and supervisor roles with
     * an empty or "branch" view, also get the branch items. A role outside those listed gets no
     * dashboard entry.
     */
    private void prepareMenuData() {

        // Hidden by default and shown later only for a company user looking at a branch.
        txtSideBranchName.setVisibility(View.GONE);

        //Prepare group data
        if (role.equalsIgnoreCase("company")) {
            if (view.equalsIgnoreCase("company")) {
                //set menu items for company

                Drawable homeIcon = getResources().getDrawable(R.drawable.ic_dashboard);
                // "PREV_ACTIVITY:" splits to just ["PREV_ACTIVITY"], because split drops trailing
                // empty strings, so the click handler adds an intent extra with an empty value.
                String[] extraA = {"PREV_ACTIVITY:"};
                MenuModel menuModel = new MenuModel(
                        "Dashboard", true, false, homeIcon, DashboardActivity.class, extraA);
                headerList.add(menuModel);

                // Leaf entries are registered with a null child list so every header has a key in
                // childList.
                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }

                Drawable branchIcon = getResources().getDrawable(R.drawable.ic_business);
                String[] extra = {"PREV_ACTIVITY:"};
                menuModel = new MenuModel("Branches", true, false, branchIcon, BranchesActivity.class, extra);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }

                Drawable settleIcon = getResources().getDrawable(R.drawable.ic_wallet_white);
                menuModel = new MenuModel("Settlement", true, false, settleIcon, SettlementActivity.class, new String[0]);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }

                Drawable priceIcon = getResources().getDrawable(R.drawable.ic_shuffle);
                String[] extraC = {"PREV_ACTIVITY:"};
                menuModel = new MenuModel("Price Change",true, false, priceIcon, ChangePriceActivity.class, extraC);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }

            } else {
                // Shown when a company user is inside a branch view. It leads back to
                // DashboardActivity.
                Drawable homeIcon = getResources().getDrawable(R.drawable.ic_keyboard_backspace);
                // Three-part strings go to preferences, not the intent. "VIEW:COMPANY:0" stores
                // VIEW=COMPANY so the next drawer build shows the company menu. "PREV_ACTIVITY:
                // :0" stores a single space, overwriting the class name the click handler saved
                // just before.
                String[] extras = {"PREV_ACTIVITY: :0", "VIEW:COMPANY:0"};
                MenuModel menuModel = new MenuModel(
                        "Back to Company", true, false, homeIcon, DashboardActivity.class, extras);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }

                Drawable homeIcon1 = getResources().getDrawable(R.drawable.ic_dashboard);
                // For a company user in a branch, "Dashboard" opens ReportActivity rather than
                // DashboardActivity.
                extras = new String[]{"PREV_ACTIVITY: :0"};
                menuModel = new MenuModel("Dashboard", true, false, homeIcon1, ReportActivity.class, extras);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }
            }
        } else if (role.equalsIgnoreCase("branch") || role.equalsIgnoreCase("sub branch manager") || role.equalsIgnoreCase("supervisor")) {
            Drawable homeIcon = getResources().getDrawable(R.drawable.ic_dashboard);
            // "PREV_ACTIVITY: : 0" splits into three parts, so PREV_ACTIVITY is stored as a single
            // space.
            String[] extras = {"PREV_ACTIVITY: : 0"};
            MenuModel menuModel = new MenuModel("Dashboard", true, false, homeIcon, ReportActivity.class, extras);
            headerList.add(menuModel);

            if (!menuModel.hasChildren) {
                childList.put(menuModel, null);
            }
        }

        // An empty view also counts as branch view, so branch-level roles, which may not store a
        // VIEW, reach this block.
        if (view.isEmpty() || (view.equalsIgnoreCase("branch"))) {

            // Only company users see the branch name, since only they can switch between branches.
            if (role.equalsIgnoreCase("company")) {
                txtSideBranchName.setText(branchName);
                txtSideBranchName.setVisibility(View.VISIBLE);
            }

            // Sub branch managers skip Summary and Price Change here, and Settlement further down.
            if (!role.equalsIgnoreCase("sub branch manager")) {

                //Prepare group menu: summary
                Drawable summaryIcon = getResources().getDrawable(R.drawable.ic_action_bargraph);
                MenuModel menuModel = new MenuModel("Summary", true, false, summaryIcon, DashboardActivity.class, new String[0]);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }

                Drawable summaryReconIcon = getResources().getDrawable(R.drawable.ic_shuffle);
                String[] extras = {"PREV_ACTIVITY: :0"};
                menuModel = new MenuModel("Price Change",true, false, summaryReconIcon, ChangePriceActivity.class, extras);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }
            }

            //Prepare group menu: bank
            Drawable walletIcon = getResources().getDrawable(R.drawable.ic_cash_bank_white);
            String[] extras = {};
            // An expandable header with no target class. Clicking it only expands or collapses it,
            // because the group listener starts nothing when hasChildren is set.
            MenuModel menuModel = new MenuModel("Bank", true, true, walletIcon, null, extras);
            headerList.add(menuModel);

            // Children are reached through onChildClick, which looks them up via childList using
            // the header object as the key.
            List<MenuModel> childModelsList = new ArrayList<>();
            Drawable bankDepositIcon = getResources().getDrawable(R.drawable.ic_cash_bank_white);
            MenuModel childModel = new MenuModel(
                    "Bank Deposits",true, false, bankDepositIcon, BankDepositActivity.class, new String[0]);
            childModelsList.add(childModel);

            Drawable walletHistoryIcon = getResources().getDrawable(R.drawable.ic_account_balance);

            childModel = new MenuModel("Bank Accounts",true, false, walletHistoryIcon, BankAccountActivity.class, new String[0]);
            childModelsList.add(childModel);

            // Stores the child list under the header only for expandable headers. A leaf header
            // would be stored with null instead.
            if (menuModel.hasChildren) {
                childList.put(menuModel, childModelsList);
            }

            //prepare fuel menu tank
            Drawable menuFuelIcon = getResources().getDrawable(R.drawable.ic_tank_max);
            // Same three-part form: PREV_ACTIVITY is reset to a space in preferences.
            String[] extrasA = {"PREV_ACTIVITY: :0"};
            menuModel = new MenuModel("Tanks", true, false, menuFuelIcon, TankActivity.class, extrasA);
            headerList.add(menuModel);

            if (!menuModel.hasChildren) {
                childList.put(menuModel, null);
            }

            //prepare fuel menu pump
            menuFuelIcon = getResources().getDrawable(R.drawable.ic_pump);
            // Two parts, so PumpActivity receives an intent extra "action" with the value "trans".
            String[] extrasD = {"action:trans"};
            menuModel = new MenuModel("Pumps", true, false, menuFuelIcon, PumpActivity.class, extrasD);
            headerList.add(menuModel);

            if (!menuModel.hasChildren) {
                childList.put(menuModel, null);
            }

            // Settlement is hidden from sub branch managers.
            if (!role.equalsIgnoreCase("sub branch manager")) {
                //prepare settlement menu
                Drawable qrIcon = getResources().getDrawable(R.drawable.ic_wallet_white);
                menuModel = new MenuModel("Settlement", true, false, qrIcon, SettlementActivity.class, new String[0]);
                headerList.add(menuModel);

                if (!menuModel.hasChildren) {
                    childList.put(menuModel, null);
                }
            }

            //Prepare group menu: manual record
            Drawable manualEODIcon = getResources().getDrawable(R.drawable.ic_manual_record);
            menuModel = new MenuModel("Manual Record", true, false, manualEODIcon, EndOfDayWizardActivity.class, new String[0]);
            headerList.add(menuModel);

            if (!menuModel.hasChildren) {
                childList.put(menuModel, null);
            }

            //Prepare group menu: rejected EOD records
            Drawable rejectedEODIcon = getResources().getDrawable(R.drawable.ic_manual_record);
            // Uses the same icon as Manual Record.
            menuModel = new MenuModel("Rejected EOD Records", true, false, rejectedEODIcon, EODRejectionActivity.class, new String[0]);
            headerList.add(menuModel);

            if (!menuModel.hasChildren) {
                childList.put(menuModel, null);
            }

            //Prepare group menu: expense/manage stations
            Drawable expenseIcon = getResources().getDrawable(R.drawable.ic_dashboard);
            extras = new String[]{};
            // A second expandable header, with one or two children depending on currency.
            menuModel = new MenuModel("Management", true, true, expenseIcon, null, extras);
            headerList.add(menuModel);
            childModelsList = new ArrayList<>();

            Drawable expensesIcon = getResources().getDrawable(R.drawable.ic_expense);
            childModel = new MenuModel("Expenses", true, false, expensesIcon, ExpenseActivity.class, new String[0]);
            childModelsList.add(childModel);

            // Maintenance requests are offered only when Constants.CURRENCY is "ngn",
            // case-insensitive.
            if (Constants.CURRENCY.equalsIgnoreCase("ngn")) {
                Drawable maintenanceIcon = getResources().getDrawable(R.drawable.ic_maintenance);
                childModel = new MenuModel("Maintenace Requests", true, false, maintenanceIcon, MaintenanceActivity.class, new String[0]);
                childModelsList.add(childModel);
            }

            if (menuModel.hasChildren) {
                childList.put(menuModel, childModelsList);
            }
        }

        // Sign Out always follows the role-specific entries. Its click is detected by its menu
        // name, not its class.
        Drawable profileIcon = getResources().getDrawable(R.drawable.ic_power_settings);
        MenuModel menuModel = new MenuModel("Sign Out", true, false, profileIcon, LoginActivity.class, new String[0]);
        headerList.add(menuModel);
        if (!menuModel.hasChildren) {
            childList.put(menuModel, null);
        }

        // If the package info cannot be found, the version row is simply left out.
        try {
            String version = "v " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Built as a non-group entry with no class, so the group click listener neither
            // highlights nor navigates for it. Its "v " prefix is what the highlight check looks
            // for.
            menuModel = new MenuModel(version, false, false, null, null, new String[0]);
            headerList.add(menuModel);
            if (!menuModel.hasChildren) {
                childList.put(menuModel, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the prepared lists to the drawer list and installs the group and child click handlers,
     * which share the editor, context and alert fields.
     */
    private void populateExpandableList() {

        // The adapter receives the same list and map instances that the click listeners index
        // later.
        expandableListAdapter = new ExpandableListAdapter(this, headerList, childList);
        expandableListView.setAdapter(expandableListAdapter);

        //create trigger for group click
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Each header click first highlights the clicked row and clears the highlight on the
            // other visible rows. Then, for leaf headers with a class, it saves PREV_ACTIVITY,
            // applies extras and starts the target, with confirmation dialogs for sign out and the
            // end-of-day wizard.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //get the group header
                final MenuModel group = headerList.get(groupPosition);

                // Walks every header so that only the clicked one keeps the accent colour.
                for (int i = 0; i< headerList.size(); i++) {
                    if (i == groupPosition) {
                        //set color for group
                        if (group.menuName != null && !group.menuName.toLowerCase().startsWith("v ")) {
                            // The version row, whose name starts with "v ", is never highlighted.
                            v.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                        }
                    } else {
                        //set color for others
                        if (expandableListView != null) {
                            // Converts the group index into an on-screen child index. Rows
                            // scrolled out of view give a position that getChildAt treats as
                            // absent.
                            int row = expandableListView.getFlatListPosition(
                                    ExpandableListView.getPackedPositionForGroup(i))
                                    - expandableListView.getFirstVisiblePosition();
                            // Skips groups whose rows are not currently rendered.
                            if (expandableListView.getChildAt(row) != null) {
                                expandableListView.getChildAt(row)
                                        .setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                            }
                        }
                    }
                }

                // Expandable headers and the version row do nothing here apart from the default
                // expand or collapse handling.
                if (group.isGroup) {
                    if (!group.hasChildren) {
                        //Prepare data to be carried over to the next activity
                        if (group.mClass != null) {
                            // Records the target screen name before any extras run. A three-part
                            // PREV_ACTIVITY extra then overwrites it.
                            editor.putString("PREV_ACTIVITY",
                                    group.mClass.getSimpleName());
                            editor.apply();

                            //logout of the app
                            if (group.menuName.equalsIgnoreCase("sign out")) {
                                // Nothing is cleared unless the user confirms in the dialog.
                                alert = Util.alert("Logout", "You're about to logout from the app",
                                        activity, null, "Logout", "Cancel", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alert.dismiss();
                                                // Clears the in-memory session as well as the stored
                                                // one, so code reading Constants no longer sees a
                                                // token.
                                                Constants.AUTHORIZED = false;
                                                Constants.ACCESS_TOKEN = "";
                                                // Clears every key in "credentialFile", including
                                                // AUTHORIZED, so a later onCreateDrawer redirects to
                                                // login.
                                                editor.clear();
                                                editor.commit();

                                                // group.mClass is LoginActivity for the Sign Out
                                                // entry. CLEAR_TOP drops any copy of it above in the
                                                // back stack.
                                                Intent a = new Intent(context, group.mClass);
                                                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(a);
                                                finish();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                alert.dismiss();
                                            }
                                        });
                            } else {
                                final Intent i = new Intent(context, group.mClass);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Extras use "KEY:VALUE" or "KEY:VALUE:X". Three parts store
                                // KEY=VALUE in preferences, two parts add an intent extra, and one
                                // part adds KEY with an empty value.
                                if (group.extras.length > 0) {
                                    for (String s : group.extras) {
                                        // Splitting "VIEW:COMPANY:0" gives three parts.
                                        // "action:trans" gives two. "PREV_ACTIVITY:" gives one,
                                        // since the trailing empty field is dropped.
                                        String[] keyValue = s.split(":");
                                        if (keyValue.length > 2) {
                                            editor.putString(s.split(":")[0], s.split(":")[1]);
                                            editor.apply();
                                        } else if (keyValue.length > 1){
                                            i.putExtra(s.split(":")[0], s.split(":")[1]);
                                        } else {
                                            i.putExtra(s.split(":")[0], "");
                                        }
                                    }
                                }
                                // The end-of-day wizard needs a report date first. The intent is
                                // built above but started only from the dialog's Ok handler.
                                if (group.mClass == EndOfDayWizardActivity.class) {
                                    alert = Util.alert("Report Date", "", activity,
                                            Util.dateBox(activity), "Ok",
                                            "Cancel", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Reads the date entered in the box created by
                                                    // Util.dateBox.
                                                    String date = Util.startDate.getText().toString();
                                                    // An empty date leaves the dialog open and starts
                                                    // nothing.
                                                    if (!date.isEmpty()) {
                                                        Constants.STEPPER_DATA = new EODSummaryDTO();
                                                        Constants.STEPPER_DATA.setDate(date);
                                                        alert.dismiss();
                                                        startActivity(i);
                                                    }
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    alert.dismiss();
                                                }
                                            });
                                } else {
                                    startActivity(i);
                                }
                            }
                        }
                        // The drawer closes for any leaf header, even while a confirmation dialog
                        // is still open.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
                // Returning false lets ExpandableListView carry out its default expand or collapse
                // for the clicked group.
                return false;
            }
        });

        //create trigger for group item click
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Handles rows under expandable headers. It highlights the row, saves PREV_ACTIVITY,
            // applies extras with the same encoding as headers, then starts the child's activity
            // and closes the drawer.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                //set color for the selected case
                v.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

                // Headers registered as leaves map to null, and that case is skipped.
                if (childList.get((headerList.get(groupPosition))) != null) {
                    final MenuModel childModel = childList.get(headerList.get(groupPosition)).get(childPosition);

                    // Child rows without a target class are only highlighted.
                    if (childModel.mClass != null) {
                        //Prepare data to be carried over to the next activity
                        editor.putString("PREV_ACTIVITY",
                                childModel.mClass.getSimpleName());
                        editor.apply();

                        // CLEAR_TOP brings an existing instance of the target to the top instead
                        // of stacking another copy.
                        final Intent i = new Intent(context, childModel.mClass);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The same three-way split rule as the group handler: three parts go to
                        // preferences, two to the intent, one gives an empty extra. The current
                        // child entries all have empty extras.
                        if (childModel.extras.length > 0) {
                            for (String s : childModel.extras) {
                                String[] keyValue = s.split(":");
                                if (keyValue.length > 2) {
                                    editor.putString(s.split(":")[0], s.split(":")[1]);
                                    editor.apply();
                                } else if (keyValue.length > 1){
                                    i.putExtra(s.split(":")[0], s.split(":")[1]);
                                } else {
                                    i.putExtra(s.split(":")[0], "");
                                }
                            }
                        }
                        // The intent is started before the drawer is closed.
                        startActivity(i);
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                    }
                }
                // Returning false leaves click handling to the list's default behaviour.
                return false;
            }
        });
    }
}
