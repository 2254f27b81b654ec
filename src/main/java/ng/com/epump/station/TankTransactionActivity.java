/*
 * Shows one tank's transactions in two tabs, a list and a chart, fetched from the server through
 * BranchPresenter. onCreate reads the session values from the "credentialFile" preferences and the
 * tank name and id from the launching intent, builds a request payload and calls request(). When
 * results arrive, request() stores them in tankTrans and hands a new adapter to the list view that
 * the list tab registered through onFragmentInteraction. It also redraws the chart if the chart
 * tab's view is in the pager. The search menu rebuilds the payload with a start and end date and
 * calls request() again, so the latest fetch replaces what is shown.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.TankTransAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.ChartData;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.TankTransaction;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.view.Draw;

import org.json.JSONObject;

public class TankTransactionActivity extends AppCompatActivity implements TankTransactionListFragment.OnFragmentInteractionListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * start and end stay null until a search is run; processChart copies them into the chart data,
     * so a chart drawn from the first fetch carries no date range.
     */
    String accessToken,username,role,start,end;
    UUID branchId,tankId;
    Activity activity;
    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    BranchPresenter presenter;
    Payload reqPayload;
    ProgressDialog progress;
    /**
     * Static, so it outlives this instance; it holds this activity's pager, and onDestroy clears
     * it only while it still points here.
     */
    static View v;
    /**
     * The last successful fetch, in the order the presenter returned it; the list adapter and
     * processChart both read it.
     */
    List<TankTransaction> tankTrans;
    List<TankTransaction> reversedtankTrans;
    TankTransAdapter tankTransAdapter;
    /**
     * Null until the list tab calls onFragmentInteraction; a fetch that finishes before then
     * builds the adapter but has no list to set it on.
     */
    ListView mLvTankTrans;

    String tankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank_trans);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        context = this;

        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        accessToken = settings.getString("ACCESS_TOKEN", "");
        username = settings.getString("USERNAME", "");
        role = settings.getString("ROLE", "");
        // The branch id and the tank id below are parsed as UUID text and go into every payload
        // built here.
        branchId = UUID.fromString(settings.getString("BRANCH_ID", ""));

        Bundle extras = getIntent().getExtras();
        // The extras must contain TANK_NAME and TANK_ID; tankName becomes the chart's only series
        // name.
        tankName = extras.getString("TANK_NAME");
        tankId = UUID.fromString(extras.getString("TANK_ID"));

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        v = mViewPager;
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Tab titles come from SectionsPagerAdapter.getPageTitle: "List" at position 0 and "Chart"
        // at 1.
        tabLayout.setupWithViewPager(mViewPager);

        presenter = BranchPresenter.getInstance();

        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId).setTankId(tankId);
        // The first payload carries only the branch and tank, with no dates; the search handler
        // replaces it with a dated one.
        reqPayload = builder.tankTransPayload();



        // One dialog serves every request: request() shows it, each callback path that gets past
        // the destroyed check dismisses it, and onDestroy dismisses it too.
        progress = new ProgressDialog(context);
        progress.setMessage("Fetching tank trend...");

        request();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_search:
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setTitle("Search")
                        .setView(Util.dateSearchBox(activity))
                        .setCancelable(false)
                        .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // The dates are read from Util's static startDate and endDate
                                // fields when Search is pressed, and kept in start and end so
                                // processChart can label the chart's range.
                                start = Util.startDate.getText().toString();
                                end = Util.endDate.getText().toString();

                                PayloadBuilder builder = new PayloadBuilder();
                                builder.setBranchId(branchId).setTankId(tankId).
                                        setStart(start).setEnd(end);
                                // Replaces reqPayload, so the new date range is used by this
                                // request and any later one.
                                reqPayload = builder.tankTransPayload();

                                request();

                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                break;
        }

        // Every item, including search after its dialog is shown, still goes on to the superclass,
        // whose result is returned.
        return super.onOptionsItemSelected(item);
    }



    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch(position){
                // Position 0 is the list tab and 1 the chart tab, matching getPageTitle; getCount
                // returns 2, so only these positions are asked for.
                case 0: return new TankTransactionListFragment();
                case 1: return new TankTransactionChartFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch(position){
                case 0: return "List";
                case 1: return "Chart";
            }
            return null;
        }
    }





    /**
     * Shows the progress dialog, then asks the presenter for the transactions described by
     * reqPayload; both callbacks return at once if the activity is already destroyed, so a late
     * reply touches no dead views.
     */
    public void request(){
        progress.show();

        presenter.tankTrans(reqPayload, new Callbacks.OnTankTransComplete() {
            @Override
            public void onSuccess(List<TankTransaction> tankTrans, String responseBody) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                // A null list means the reply carried no data: its body is read as JSON and the
                // "Message" field is shown, or the parse error's message if the body isn't such
                // JSON.
                if(tankTrans == null){
                    try{
                        JSONObject respObj = new JSONObject(responseBody);
                        Snackbar.make(mViewPager, respObj.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }catch(Exception ex){
                        Snackbar.make(mViewPager, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }else{
                    // Assigned through TankTransactionActivity.this because the callback parameter
                    // has the same name as the field.
                    TankTransactionActivity.this.tankTrans = tankTrans;

                    tankTransAdapter = new TankTransAdapter(context, TankTransactionActivity.this.tankTrans);
                    if(mLvTankTrans != null){
                        mLvTankTrans.setAdapter(tankTransAdapter);
                    }
                    // The chart view exists only once the chart tab's fragment has made its view;
                    // until then nothing is drawn.
                    if(mViewPager.findViewById(R.id.chartTankTrans) != null){
                        processChart();
                    }

                }
                // Reached on both branches, so the dialog closes whether or not data came back.
                progress.dismiss();
            }

            @Override
            public void onError(String title, String message) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                // Shows the error title in a snackbar, then closes the dialog.
                Snackbar.make(mViewPager, title, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }


    @Override
    public void onFragmentInteraction(ListView lv) {
        // Called by the list tab with its ListView; the next successful request sets its adapter
        // there.
        this.mLvTankTrans = lv;
    }

    @Override
    protected void onDestroy() {
        progress.dismiss();
        // Cleared only when it still refers to this pager, so a newer instance that has already
        // set v keeps its value.
        if (v == mViewPager) v = null;
        super.onDestroy();
    }

    /**
     * Draws the fetched transactions on the Chart tab as one line of the tank's volume, in the
     * List tab's order, each point labelled with its date.
     */
    void processChart(){
        // Builds one series: n transactions give n volumes and n labels in list order, so three
        // transactions become three points, each labelled with its date converted by
        // Util.csDateToJString.
        ChartData chartData = new ChartData();
        List<Double> volumes = new ArrayList<>();
        chartData.Months = new ArrayList<>();
        for (TankTransaction tankTransaction : tankTrans) {
            volumes.add(tankTransaction.getVolume());
            chartData.Months.add(Util.csDateToJString(tankTransaction.getDate()));
        }
        // The tank name is both the only entry in ProdName and the key of its volume list in
        // Products.
        chartData.ProdName = Collections.singletonList(tankName);
        chartData.Products = new HashMap<>();
        chartData.Products.put(tankName, volumes);
        chartData.Start = start;
        chartData.End = end;
        Draw.drawChart(chartData, (LineChart) mViewPager.findViewById(R.id.chartTankTrans), (TextView) mViewPager.findViewById(R.id.txtChartInfo));
    }
}
