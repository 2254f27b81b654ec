/*
 * Shows a fuel-sales dashboard with per-product volume and amount for today, yesterday and the
 * month to date, for either a branch or a whole company. onCreate works out the dates, fills three
 * horizontal lists with zero placeholder rows, and sends a first request. Each successful response
 * fills one list and then, as reqRange steps from "today" to "yesterday" to "month", sends the
 * request for the next period, so the three loads run one after another. The loading dialog closes
 * after the month response or on any error. The search menu sets search and sends one request for
 * a chosen range; its response replaces the first list and hides the other two. request() and
 * companyRequest() share the same per-product totals and chaining, but only request() also saves
 * branch settings.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.Sales.SalesPresenter;
import ng.com.epump.station.adapter.ProductAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.ProductItem;
import ng.com.epump.station.model.ProductSale;
import ng.com.epump.station.model.Util;

public class DashboardActivity extends SideBarActivity {

    /**
     * Singleton assigned in onCreate before any request is sent; request() and companyRequest()
     * both go through it.
     */
    SalesPresenter presenter;
    RecyclerView salesRecycler, yesterdayRecycler, monthRecycler;
    /**
     * Header rows for the yesterday and month sections; a search hides them with their lists, and
     * nothing in this class makes them visible again.
     */
    LinearLayout rlDay, rlYesterday, rlMonth;

    TextView txtDay, txtYesterday, txtMonth;

    int days = 0;
    Payload reqPayload;
    PayloadBuilder builder;
    /**
     * weekStart is the first day of the week that contains yesterday, not today, because the
     * shared calendar has already moved back one day when it is read; monthStart keeps the current
     * time of day.
     */
    Date today, yesterday, weekStart, monthStart;
    Calendar todayCalendar, yesterdayCalendar, weekCalendar, monthCalendar;
    /**
     * Which period the next successful non-search response belongs to; it starts at "today" and
     * moves to "yesterday" then "month" inside the callbacks, and nothing here resets it, so the
     * chain runs once per activity instance.
     */
    String reqRange = "today";

    /**
     * Formats request dates as month/day/year with two-digit month and day, e.g. the fifth of
     * March gives 03/05 followed by the four-digit year; Locale.US keeps the digits and order
     * independent of the device language.
     */
    SimpleDateFormat sdf;

    /**
     * Set to true when a search is confirmed; nothing in this class sets it back to false, so
     * every later response, including one still pending from the startup chain, is drawn as a
     * search result.
     */
    boolean search = false;

    /**
     * Starts as the loading dialog, but onOptionsItemSelected replaces it with the search dialog,
     * so later dismiss() calls in the callbacks act on whichever dialog was stored last.
     */
    Dialog alert;

    BranchPresenter branchPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;
        // Credentials come from the private "credentialFile" preferences; a missing key gives an
        // empty string rather than null.
        settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();
        accessToken = settings.getString("ACCESS_TOKEN","");
        username = settings.getString("USERNAME","");

        // Shown before any request so progress is visible during the chained calls; it is
        // dismissed by the month response, a search response or any error.
        alert = Util.loader("Fetching transactions...", activity);
        alert.show();

        sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // All four share one Calendar instance, so each step builds on the previous one.
        todayCalendar = Calendar.getInstance();
        yesterdayCalendar = todayCalendar;
        weekCalendar = todayCalendar;
        monthCalendar = todayCalendar;

        today = todayCalendar.getTime();
        // From here on the shared calendar stands at yesterday, so the week step below starts from
        // yesterday.
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = yesterdayCalendar.getTime();

        weekCalendar.set(Calendar.DAY_OF_WEEK, weekCalendar.getFirstDayOfWeek());
        weekStart = weekCalendar.getTime();

        // Puts the shared calendar back at today, undoing the one-day shift, before moving it to
        // the first of the month.
        monthCalendar.setTime(today);
        monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        monthStart = monthCalendar.getTime();



        rlDay = findViewById(R.id.rlDay);
        rlYesterday = findViewById(R.id.rlYesterday);
        rlMonth = findViewById(R.id.rlMonth);

        txtDay = findViewById(R.id.txtDay);
        txtYesterday = findViewById(R.id.txtYesterday);
        txtMonth = findViewById(R.id.txtMonth);

        salesRecycler = findViewById(R.id.salesRecycler);
        yesterdayRecycler = findViewById(R.id.yesterdayRecycler);
        monthRecycler = findViewById(R.id.monthRecycler);

        salesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        yesterdayRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        monthRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));


        Date now = new Date();
        // Builds a suffix of the form " (MMM dd, yyyy - MMM dd, yyyy)" running from the first of
        // the month to the current moment, appended to the label text set in the layout.
        String month = " (" + new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(monthStart.getTime()) + " - " + new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(now) + ")";
        // Appends today's date in parentheses to whatever text the layout gave the label; the
        // yesterday label is treated the same way.
        txtDay.setText(String.format("%s (%s)", txtDay.getText(), new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(today) ));
        txtYesterday.setText(String.format("%s (%s)", txtYesterday.getText(), new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(yesterday) ));
        // Only the month label gets a range.
        txtMonth.setText(String.format("%s%s", txtMonth.getText(), month));


        // Fills the lists with zero rows so all three sections show before the first response; it
        // needs the recyclers and context assigned above.
        initializer();

        // Both presenters come from getInstance(), so they are assigned before the requests below
        // use them.
        presenter = SalesPresenter.getInstance();
        branchPresenter = BranchPresenter.getInstance();

        builder = new PayloadBuilder();

        alert.show();

        // In company view with a company id, company totals are requested with today as both start
        // and end; without a company id it falls back to the branch. Outside company view the
        // branch request goes out with empty start and end dates. With no usable id, nothing is
        // requested and the loader stays open.
        if(view.equalsIgnoreCase("company")){
            String tday = sdf.format(today);
            String tday2 = sdf.format(today);
            if (companyId != null) {
                companyRequest(companyId.toString(), tday, tday2);
            } else if (branchId != null) {
                request(branchId.toString(), tday, tday2);
            }
        }else{
            if (branchId != null) {
                request(branchId.toString(), "", "");
            }
        }

    }


    //Search
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        // Returning true makes the inflated search item appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Get search transactions
        if (item.getItemId() == R.id.action_search) {
            // Opens a date search box; when the user confirms, the start and end text is read from
            // Util's static startDate and endDate fields and sent as typed, not reformatted
            // through sdf.
            alert = Util.alert("Search", "", activity, Util.dateSearchBox(activity), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search = true;
                    // The today heading is reused to show the searched range, since the search
                    // result is drawn into the today list.
                    txtDay.setText(Util.startDate.getText().toString()+" - "+Util.endDate.getText().toString());
                    // Same choice as in onCreate: company totals only in company view with a
                    // company id, otherwise the branch if its id exists; with neither, the dialog
                    // just closes.
                    if (view.equalsIgnoreCase("company") && companyId != null) {
                        String start = Util.startDate.getText().toString();
                        String end = Util.endDate.getText().toString();
                        companyRequest(companyId.toString(), start, end);
                    }else if (branchId != null) {
                        request(branchId.toString(), Util.startDate.getText().toString(), Util.endDate.getText().toString());
                    }
                    alert.dismiss();

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();

                }
            });
        }

        // Every item, search included, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }



    /**
     * All three recyclers share one adapter over the same list, so the placeholder rows stay until
     * each response sets its own adapter. Rows are added as PMS, AGO, LPG, DPK, the order also
     * used when results are drawn.
     */
    private void initializer(){

        List<ProductItem> productList = new ArrayList<>();
        ProductItem pms = new ProductItem("PMS", 0.00, 0.00);
        ProductItem ago = new ProductItem("AGO", 0.00, 0.00);
        ProductItem dpk = new ProductItem("DPK", 0.00, 0.00);
        ProductItem lpg = new ProductItem("LPG", 0.00, 0.00);

        productList.add(pms);
        productList.add(ago);
        productList.add(lpg);
        productList.add(dpk);


        final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
        salesRecycler.setAdapter(productAdapter);
        yesterdayRecycler.setAdapter(productAdapter);
        monthRecycler.setAdapter(productAdapter);
    }

    private void request(final String branchId, final String startDate, final String endDate){

        // Branch settings are fetched once per chained request; each success stores them as JSON
        // under BRANCH_SETTINGS, and failures are ignored.
        branchPresenter.getBranchSettings(branchId, new Callbacks.OnBranchSettingsComplete() {
            @Override
            public void onSuccess(BranchSettings settings, String msg) {
                editor.putString("BRANCH_SETTINGS", new Gson().toJson(settings));
                editor.commit();
                editor.apply();
            }

            @Override
            public void onError(String title, String msg) {

            }
        });

        // The response is interpreted by reqRange when it arrives, not when it was sent; this
        // holds because the chain sends the next request only from inside this callback.
        presenter.prodSales(branchId, startDate, endDate, new Callbacks.OnProductSalesComplete() {
            @Override
            public void onSuccess(List<ProductSale> productSaleList, String msg) {

                double pmsVolume = 0.00;
                double pmsAmount = 0.00;
                double agoVolume = 0.00;
                double agoAmount = 0.00;
                double dpkVolume = 0.00;
                double dpkAmount = 0.00;
                double lpgVolume = 0.00;
                double lpgAmount = 0.00;
                // Sums volume and amount per product. A sale with no product name counts toward
                // PMS. Names other than the four are dropped. Two PMS rows with volumes 10 and 5
                // give pmsVolume = 15.
                for(int i=0; i<productSaleList.size(); i++){
                    double vol = productSaleList.get(i).getVolume();
                    if(productSaleList.get(i).getProduct() == null){
                        pmsVolume = pmsVolume + productSaleList.get(i).getVolume();
                        pmsAmount = pmsAmount +  productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("pms")){
                        pmsVolume = pmsVolume + productSaleList.get(i).getVolume();
                        pmsAmount = pmsAmount + productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("ago")) {
                        agoVolume = agoVolume + productSaleList.get(i).getVolume();
                        agoAmount = agoAmount + productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("dpk")) {
                        dpkVolume = dpkVolume + productSaleList.get(i).getVolume();
                        dpkAmount = dpkAmount + productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("lpg")) {
                        lpgVolume = lpgVolume + productSaleList.get(i).getVolume();
                        lpgAmount = lpgAmount + productSaleList.get(i).getAmount();
                    }
                }
                // A search result goes into the today list and hides the yesterday and month
                // sections with their headers.
                if(search){
                    // A product with no matching sales shows 0 volume and 0 amount, because its
                    // sums keep their starting value.
                    List<ProductItem> productList = new ArrayList<>();
                    ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                    ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                    ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                    ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                    productList.add(pms);
                    productList.add(ago);
                    productList.add(lpg);
                    productList.add(dpk);


                    final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                    salesRecycler.setAdapter(productAdapter);
                    yesterdayRecycler.setVisibility(View.GONE);
                    monthRecycler.setVisibility(View.GONE);
                    rlYesterday.setVisibility(View.GONE);
                    rlMonth.setVisibility(View.GONE);
                    alert.dismiss();
                }else {
                    // First link of the chain: fills today's list, then asks for yesterday alone,
                    // using yesterday as both start and end.
                    if (reqRange.equalsIgnoreCase("today")) {
                        List<ProductItem> productList = new ArrayList<>();
                        ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                        ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                        ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                        ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                        productList.add(pms);
                        productList.add(ago);
                        productList.add(lpg);
                        productList.add(dpk);


                        final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                        salesRecycler.setAdapter(productAdapter);

                        long diff = today.getTime() - yesterday.getTime();
                        days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                        // reqRange must change before the next request is sent, so that its
                        // response lands in the yesterday branch.
                        reqRange = "yesterday";
                        String yesStartDate = sdf.format(yesterday);
                        String yesEndDate = sdf.format(yesterday);
                        DashboardActivity.this.request(branchId, yesStartDate, yesEndDate);
                    } else if (reqRange.equalsIgnoreCase("yesterday")) {

                        // Second link: fills yesterday's list, then requests the first of the
                        // month through today; on the 15th that range covers the 1st to the 15th.
                        List<ProductItem> productList = new ArrayList<>();
                        ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                        ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                        ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                        ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                        productList.add(pms);
                        productList.add(ago);
                        productList.add(lpg);
                        productList.add(dpk);


                        final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                        yesterdayRecycler.setAdapter(productAdapter);

                        long diff = today.getTime() - monthStart.getTime();
                        days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                        // Moving to "month" first makes the next response take the final branch,
                        // which ends the chain.
                        reqRange = "month";
                        String monthStartDate = sdf.format(monthStart);
                        String monthEndDate = sdf.format(today);
                        DashboardActivity.this.request(branchId, monthStartDate, monthEndDate);
                    } else {
                        // Last link: fills the month list and closes the loader; no further
                        // request is sent.
                        List<ProductItem> productList = new ArrayList<>();
                        ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                        ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                        ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                        ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                        productList.add(pms);
                        productList.add(ago);
                        productList.add(lpg);
                        productList.add(dpk);

                        final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                        monthRecycler.setAdapter(productAdapter);

                        alert.dismiss();
                    }
                }
            }



            // Any failure closes the loader and stops the chain; reqRange keeps its value, so
            // lists not yet reached keep their zero placeholders.
            @Override
            public void onError(String code, String result) {
                alert.dismiss();
            }
        });

    }

    /**
     * Company-wide counterpart of request(): it uses the same search handling and the same today,
     * yesterday, month chain, but goes through companyProdSales and does not fetch branch
     * settings.
     */
    private void companyRequest(final String companyId, final String startDate, final String endDate){

        presenter.companyProdSales(companyId, startDate, endDate, new Callbacks.OnProductSalesComplete() {
            @Override
            public void onSuccess(List<ProductSale> productSaleList, String msg) {

                double pmsVolume = 0.00;
                double pmsAmount = 0.00;
                double agoVolume = 0.00;
                double agoAmount = 0.00;
                double dpkVolume = 0.00;
                double dpkAmount = 0.00;
                double lpgVolume = 0.00;
                double lpgAmount = 0.00;
                // Totals per product follow the same rules as in request().
                for(int i=0; i<productSaleList.size(); i++){
                    double vol = productSaleList.get(i).getVolume();
                    if(productSaleList.get(i).getProduct() == null){
                        pmsVolume = pmsVolume + productSaleList.get(i).getVolume();
                        pmsAmount = pmsAmount +  productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("pms")){
                        pmsVolume = pmsVolume + productSaleList.get(i).getVolume();
                        pmsAmount = pmsAmount + productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("ago")) {
                        agoVolume = agoVolume + productSaleList.get(i).getVolume();
                        agoAmount = agoAmount + productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("dpk")) {
                        dpkVolume = dpkVolume + productSaleList.get(i).getVolume();
                        dpkAmount = dpkAmount + productSaleList.get(i).getAmount();
                    }else if(productSaleList.get(i).getProduct().equalsIgnoreCase("lpg")) {
                        lpgVolume = lpgVolume + productSaleList.get(i).getVolume();
                        lpgAmount = lpgAmount + productSaleList.get(i).getAmount();
                    }
                }

                // As in request(), a search response replaces the today list and hides the other
                // two sections.
                if(search){
                    List<ProductItem> productList = new ArrayList<>();
                    ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                    ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                    ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                    ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                    productList.add(pms);
                    productList.add(ago);
                    productList.add(lpg);
                    productList.add(dpk);


                    final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                    salesRecycler.setAdapter(productAdapter);
                    yesterdayRecycler.setVisibility(View.GONE);
                    monthRecycler.setVisibility(View.GONE);
                    rlYesterday.setVisibility(View.GONE);
                    rlMonth.setVisibility(View.GONE);
                    alert.dismiss();
                }else {
                    if (reqRange.equalsIgnoreCase("today")) {
                        List<ProductItem> productList = new ArrayList<>();
                        ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                        ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                        ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                        ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                        productList.add(pms);
                        productList.add(ago);
                        productList.add(lpg);
                        productList.add(dpk);


                        final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                        salesRecycler.setAdapter(productAdapter);

                        // The next request reuses the captured companyId parameter, so the whole
                        // chain stays on one company.
                        reqRange = "yesterday";
                        String yesStartDate = sdf.format(yesterday);
                        String yesEndDate = sdf.format(yesterday);
                        DashboardActivity.this.companyRequest(companyId, yesStartDate, yesEndDate);
                    } else if (reqRange.equalsIgnoreCase("yesterday")) {

                        List<ProductItem> productList = new ArrayList<>();
                        ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                        ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                        ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                        ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                        productList.add(pms);
                        productList.add(ago);
                        productList.add(lpg);
                        productList.add(dpk);


                        final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                        yesterdayRecycler.setAdapter(productAdapter);

                        // The month range runs from monthStart to today, both formatted with sdf.
                        reqRange = "month";
                        String monthStartDate = sdf.format(monthStart);
                        String monthEndDate = sdf.format(today);
                        DashboardActivity.this.companyRequest(companyId, monthStartDate, monthEndDate);
                    } else {
                        List<ProductItem> productList = new ArrayList<>();
                        ProductItem pms = new ProductItem("PMS", pmsVolume, pmsAmount);
                        ProductItem ago = new ProductItem("AGO", agoVolume, agoAmount);
                        ProductItem dpk = new ProductItem("DPK", dpkVolume, dpkAmount);
                        ProductItem lpg = new ProductItem("LPG", lpgVolume, lpgAmount);

                        productList.add(pms);
                        productList.add(ago);
                        productList.add(lpg);
                        productList.add(dpk);

                        final ProductAdapter productAdapter = new ProductAdapter(context, productList, true, true);
                        // Month results end the company chain and close the loader.
                        monthRecycler.setAdapter(productAdapter);

                        alert.dismiss();
                    }
                }
            }

            // On failure the loader closes and no further period is requested.
            @Override
            public void onError(String code, String result) {
                alert.dismiss();
            }
        });

    }


}
