/*
 * Charts the branch's monthly product sales volumes as a line chart. onCreate draws any cached
 * result from SALES_TRANSACTION at once, then requests fresh data through SalesPresenter; each
 * successful response is cached back and redrawn. The search menu collects start and end dates and
 * reissues the same request with that range. processChart pivots the month-by-product list into
 * one volume series per product aligned to the month labels, stores it in the static chartData,
 * and passes it to Draw.drawChart.
 */
package ng.com.epump.station;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ng.com.epump.station.Sales.SalesPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.ChartData;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.ProductSale;
import ng.com.epump.station.model.ProductSalesMonthly;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.view.Draw;

public class SalesTransactionActivity extends SideBarActivity {

    LineChart consumptionChart;
    String start, end;
    TextView txtChartInfo;
    SalesPresenter presenter;
    ProgressDialog progress;
    /**
     * Static and replaced on every processChart call, so it always holds the most recently drawn
     * data for other classes to read.
     */
    public static ChartData chartData;
    Gson gson;
    Payload reqPayload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_transaction);
        super.onCreateDrawer(savedInstanceState);
        activity = this;
        context = this;
        // settings, branchId and editor are not declared here, so they come from SideBarActivity.
        accessToken = settings.getString("ACCESS_TOKEN", "");
        username = settings.getString("USERNAME", "");
        gson = new Gson();
        String prodSales = settings.getString("SALES_TRANSACTION", "");
        List<ProductSalesMonthly> prodSalesMonthly;
        txtChartInfo = findViewById(R.id.txtChartInfo);
        consumptionChart = findViewById(R.id.consumptionChart);

        // Drawing the cached copy first gives a chart before the network call returns.
        if (!prodSales.isEmpty()){
            prodSalesMonthly = gson.fromJson(prodSales, new TypeToken<List<ProductSalesMonthly>>(){}.getType());
            processChart(prodSalesMonthly);
        }
        progress = new ProgressDialog(context);
        progress.setMessage("Fetching transactions...");
        progress.show();


        // The first request carries only the branch id, with no date range.
        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        reqPayload = builder.productSalesMonthlyPayload();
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
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setTitle("Search")
                    .setView(Util.dateSearchBox(activity))
                    .setCancelable(false)
                    .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Util.startDate and Util.endDate are the fields of the box built by
                            // dateSearchBox, read when Search is pressed.
                            start = Util.startDate.getText().toString();
                            end = Util.endDate.getText().toString();

                            final PayloadBuilder builder = new PayloadBuilder();
                            builder.setBranchId(branchId)
                                    .setStart(start)
                                    .setEnd(end);
                            reqPayload = builder.productSalesMonthlyPayload();
                            request();
                        }
                    })

                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

            android.app.AlertDialog alert = builder.create();
            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }

    public void request() {
        // Shown again on each call because a search reuses the same dialog that the previous
        // response dismissed.
        progress.show();
        presenter = SalesPresenter.getInstance();
        presenter.prodMonthlySales(reqPayload, new Callbacks.OnProductSalesMonthlyComplete() {
            @Override
            public void onSuccess(List<ProductSalesMonthly> prodSalesMonthly, String msg) {
                String productList = gson.toJson(prodSalesMonthly);
                // commit() writes synchronously; the cache is replaced only on success, and an
                // error just closes the progress dialog, leaving the current chart.
                editor.putString("SALES_TRANSACTION", productList);
                editor.commit();
                processChart(prodSalesMonthly);
                progress.dismiss();
            }

            @Override
            public void onError(String errMsg, String message) {
                progress.dismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    void processChart(List<ProductSalesMonthly> pdx) {
        // First pass gathers distinct product names in first-seen order and one month label per
        // entry, so month ends up as long as pdx.
        List<String> productName, month;
        chartData = new ChartData();
        month = new ArrayList<>();
        productName = new ArrayList<>();
        HashMap<String, Object> products = new HashMap<>();

        for (int x = 0; x < pdx.size(); x++) {
            ProductSalesMonthly prod = pdx.get(x);
            for (int s = 0; s < prod.getProducts().size(); s++) {
                String prodString = prod.getProducts().get(s).getProduct();
                String productString = prod.getProducts().get(s).getProduct();
                boolean hasProd = false;
                for (int c = 0; c < productName.size(); c++) {
                    // A name matching an existing entry case-insensitively is skipped, so "PMS"
                    // then "pms" keeps only "PMS"; a null product is never added.
                    if (productString == null || productName.get(c).equalsIgnoreCase(prodString) || prodString.isEmpty()) {
                        hasProd = true;
                    }
                }
                if (!hasProd && productString != null) {
                    productName.add(productString);
                }
            }
            month.add(pdx.get(x).getMonth());
        }

        // Example: Jan [PMS 100] and Feb [AGO 50, PMS 80] give names [PMS, AGO], PMS [100.0, 80.0]
        // and AGO [0.0, 50.0].
        for (int product = 0; product < productName.size(); product++) {
            String productString = productName.get(product);
            List<Double> monthlyProductSale = new ArrayList<>();
            // One volume is added per month. A month that does not contain the product gets zero,
            // so the values line up with the month labels.
            for (int a = 0; a < pdx.size(); a++) {
                List<ProductSale> inner = pdx.get(a).getProducts();
                boolean found = false;
                // Only the first match in a month is used, so a product listed twice in one month
                // contributes one volume.
                for (int b = 0; b < inner.size() && !found; b++) {
                    if (inner.get(b).getProduct() != null && inner.get(b).getProduct().equalsIgnoreCase(productString)) {
                        monthlyProductSale.add(inner.get(b).getVolume());
                        found = true;
                    }
                }
                if (!found) {
                    monthlyProductSale.add(0.0);
                }
            }
            products.put(productString, monthlyProductSale);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar c = Calendar.getInstance();
        // Any range set by the search box wins; an unset end becomes today and an unset start a
        // week before today, both as MM/dd/yyyy.
        end = Util.end;
        start = Util.start;
        if (end == null || end.isEmpty()) {
            end = dateFormat.format(c.getTime());
        }

        if (start == null || start.isEmpty()) {
            // Adding -7 to DAY_OF_WEEK rolls the calendar back seven days, crossing month ends as
            // needed.
            c.add(Calendar.DAY_OF_WEEK, -7);
            start = dateFormat.format(c.getTime());
        }


        chartData.Months = month;
        chartData.End = end;
        chartData.Start = start;
        chartData.ProdName = productName;
        chartData.Products = products;

        // The chart's description label is turned off before Draw fills in the data and the info
        // text.
        consumptionChart.getDescription().setEnabled(false);
        Draw.drawChart(chartData, consumptionChart, txtChartInfo);

    }

}
