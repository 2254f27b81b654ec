/*
 * Builds a branch's daily sales report: fuel volumes per product from pump readings and from tank
 * readings, the pump-minus-tank surplus, and cash figures derived from sales, POS, vouchers,
 * expenses and bank deposits. onCreate first renders lists cached as JSON in shared preferences,
 * then request() fires several presenter calls whose callbacks re-cache the fresh lists and
 * re-render them. The rendering methods share the money fields and each recomputes cash = totalSum
 * - (pos + retainership_sales + e_sales) and cashAtHand = cash - (expense + rtt + cashToBank), so
 * the cash at hand shown reflects whichever results have arrived so far. Pump and tank volumes are
 * kept in fields so either processing method can rebuild the surplus list.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.Report.ReportPresenter;
import ng.com.epump.station.adapter.ProductAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.Expense;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.PosVoucherSale;
import ng.com.epump.station.model.ProductItem;
import ng.com.epump.station.model.ProductSale;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.TankSale;

import org.json.JSONObject;

public class ReportActivity extends SideBarActivity {
    /**
     * Horizontal lists for product volumes, pump sales (which shares the product adapter), tank
     * sales, and the pump-minus-tank surplus.
     */
    RecyclerView productRecycler, pumpSalesRecycler, tankSalesRecycler, surplusRecycler;
    ReportPresenter presenter;
    BranchPresenter branchPresenter;
    PayloadBuilder builder;
    Payload reqPayload;
    AlertDialog alert;
    List<ProductSale> productSales;
    List<TankSale> tankSales;

    TextView txtTotal, txtCash, txtPOS, txtCashAtHand, txtRTT, txtExpense, txtVoucher, totalCurrency, txtDeposit, txtRetainership;
    RelativeLayout layPMS, layAGO, layDPK, layTotal;

    /**
     * Money fields behind the cash figures: pos is set only by the getPosSales callback, e_sales
     * and retainership_sales by processPOSVoucher, expense by sumExpense, cashToBank by
     * sumCashToBack, and rtt by processSales.
     */
    double pos = 0.0, e_sales = 0.0, retainership_sales = 0.0, cash, expense = 0.0, cashToBank, rtt, cashAtHand;
    double balance;
    /**
     * Date strings passed to the presenter calls; start is empty on the first request and is
     * filled with today's date partway through request(), while end stays empty until the date
     * filter copies start into it.
     */
    String start = "", end = "";
    /**
     * Grows with += in processSales across calls; only request() clears it, so the figures depend
     * on that reset happening before fresh sales are processed.
     */
    double totalSum = 0;
    double rttAmount = 0;
    Gson gson;

    Dialog progress;
    /**
     * Per-product volumes kept between calls so the surplus (pump minus tank) can be rebuilt by
     * whichever of processSales or processTankSales runs second; each stays zero until its method
     * has run once.
     */
    double tankAgo, tankPms, tankDpk, tankLpg;
    double pumpAgo, pumpPms, pumpDpk, pumpLpg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        super.onCreateDrawer(savedInstanceState);
        activity = this;
        context = this;
        // Loader dialog that request() shows and the callbacks dismiss.
        progress = ng.com.epump.station.model.Util.loader("Fetching transactions...", activity);
        gson = new Gson();

        // Cached lists written by earlier successful fetches; the "[]" default parses to an empty
        // list, so a first launch renders zeros before the network calls return.
        String json = settings.getString("NEW_DASHBOARD_SALES", "[]");
        String jsonTS = settings.getString("NEW_DASHBOARD_TANK_SALES", "[]");
        String jsonPos = settings.getString("NEW_DASHBOARD_POS", "[]");
        String jsonExp = settings.getString("NEW_DASHBOARD_EXP", "[]");
        String jsonCB = settings.getString("NEW_DASHBOARD_BT", "[]");

        // Supervisors are sent to HomeActivity and this screen finishes without binding any views
        // or issuing requests.
        if (role.equalsIgnoreCase("supervisor")) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            productSales = new ArrayList<>();
            tankSales = new ArrayList<>();
            productRecycler = (RecyclerView)findViewById(R.id.productRecycler);
            pumpSalesRecycler = (RecyclerView)findViewById(R.id.pumpSalesRecycler);
            tankSalesRecycler = (RecyclerView)findViewById(R.id.tankSalesRecycler);
            surplusRecycler = (RecyclerView)findViewById(R.id.surplusRecycler);
            productRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            pumpSalesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            tankSalesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            surplusRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            txtTotal=(TextView)findViewById(R.id.txtTotal);

            layPMS=(RelativeLayout) findViewById(R.id.layPMS);
            layAGO=(RelativeLayout) findViewById(R.id.layAGO);
            layDPK=(RelativeLayout) findViewById(R.id.layDPK);
            layTotal=(RelativeLayout) findViewById(R.id.layTotal);

            txtVoucher=(TextView) findViewById(R.id.txtVoucher);
            txtCash=(TextView) findViewById(R.id.txtCash);
            txtRTT=(TextView) findViewById(R.id.txtRTT);
            txtExpense=(TextView) findViewById(R.id.txtExpense);
            txtDeposit=(TextView) findViewById(R.id.txtDeposit);
            txtRetainership=(TextView)findViewById(R.id.txtRetainership);
            totalCurrency=(TextView)findViewById(R.id.totalCurrency);
            totalCurrency.setText(ng.com.epump.station.model.Constants.CURRENCY_CODE);

            txtCashAtHand=(TextView) findViewById(R.id.txtCashAtHand);
            txtPOS=(TextView) findViewById(R.id.txtPOS);

            if(!json.isEmpty()) {
                productSales = gson.fromJson(json, new TypeToken<List<ProductSale>>() {}.getType());
            }
            // Runs before processTankSales, so the tank fields are still zero here and the first
            // surplus list equals the pump volumes until processTankSales rebuilds it.
            processSales(productSales);

            if(!jsonTS.isEmpty()) {
                tankSales = gson.fromJson(jsonTS, new TypeToken<List<TankSale>>() {}.getType());
            }
            processTankSales(tankSales);

            // Cash to bank report
            if(!jsonCB.isEmpty()) {
                List<AmountVM> transList = gson.fromJson(jsonCB, new TypeToken<List<AmountVM>>() {
                }.getType());
                // Sets cashToBank, which is one of the deductions in cash at hand.
                sumCashToBack(transList);
            }
            // Expenses for the day
            if(!jsonExp.isEmpty()) {
                List<Expense> expenses = gson.fromJson(jsonExp, new TypeToken<List<Expense>>() {}.getType());
                sumExpense(expenses);
            }
            if(!jsonPos.isEmpty()) {
                List<PosVoucherSale> posVouchers = gson.fromJson(jsonPos, new TypeToken<List<PosVoucherSale>>() {}.getType());
                // Sets e_sales and retainership_sales, the non-cash deductions from totalSum.
                processPOSVoucher(posVouchers);
            }

            presenter = ReportPresenter.getInstance();
            branchPresenter = BranchPresenter.getInstance();
            builder = new PayloadBuilder();
            builder.setBranchId(branchId);
            reqPayload = builder.productReportPayload();
            // Refreshes every figure from the server; the cached rendering above stays on screen
            // until each callback replaces its part.
            request();

            // Fetches and caches the pump list; nothing on this screen is drawn from it.
            requestPump();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        // this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if( id == R.id.action_search){
            // On confirm, the chosen day is read from the date box's start field and used as both
            // start and end, so a single day is re-queried through request().
            alert = ng.com.epump.station.model.Util.alert("Date Filter", "", activity, ng.com.epump.station.model.Util.dateBox(activity),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            start = ng.com.epump.station.model.Util.startDate.getText().toString();
                            end = start;
                            request();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts all report fetches at once; they complete in any order, and each success handler
     * caches its list and re-renders only its own part, recomputing the shared cash figures from
     * whatever fields are set at that moment.
     */
    public void request(){
        // Shown once while every completion dismisses it, so the loader disappears at the first
        // response even if others are still pending; the getPosSales success path does not dismiss
        // it.
        progress.show();

        // Cleared because processSales adds to totalSum, rttAmount and rtt; without this, the
        // cached sales rendered in onCreate would be summed again with the fresh ones. pos is not
        // cleared and keeps its last value until getPosSales returns.
        totalSum = 0;
        rttAmount = 0;
        rtt = 0;
        e_sales = 0;
        retainership_sales = 0;
        expense = 0;
        cashToBank = 0;
        cash = 0;

        // Caches branch settings as JSON under BRANCH_SETTINGS; a failure is ignored and leaves
        // the previous cache in place.
        branchPresenter.getBranchSettings(branchId.toString(), new Callbacks.OnBranchSettingsComplete() {
            @Override
            public void onSuccess(BranchSettings result, String message) {
                editor.putString("BRANCH_SETTINGS", new Gson().toJson(result));
                editor.commit();
                editor.apply();
            }

            @Override
            public void onError(String message, String errorMessage) {

            }
        });

        // Pump sales for the start date; success re-caches them and rebuilds the product, pump and
        // surplus lists and the totals.
        presenter.getPumpSales(branchId.toString(), start, new Callbacks.OnGetPumpSalesComplete() {
            @Override
            public void onSuccess(List<ProductSale> result, String message) {
                String productJson = gson.toJson(result);
                editor.putString("NEW_DASHBOARD_SALES", productJson);
                editor.apply();
                processSales(result);
                progress.dismiss();
            }

            @Override
            public void onError(String message, String errorMessage) {
                progress.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });

        // Sub branch managers skip the tank-sales fetch, so the tank list and tank fields keep the
        // values rendered from the cache.
        if(!role.equalsIgnoreCase("sub branch manager")) {
            presenter.getTankSales(branchId.toString(), start, new Callbacks.OnGetTankSalesComplete() {
                @Override
                public void onSuccess(List<TankSale> result, String message) {
                    String productJson = gson.toJson(result);
                    editor.putString("NEW_DASHBOARD_TANK_SALES", productJson);
                    editor.apply();
                    processTankSales(result);
                    progress.dismiss();
                }

                @Override
                public void onError(String message, String errorMessage) {
                    progress.dismiss();
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }

        // Bank transfers for the day; their amounts are summed into cashToBank.
        presenter.getBankTrans(branchId.toString(), start, new Callbacks.OnGetBankTransComplete() {
            @Override
            public void onSuccess(List<AmountVM> result, String message) {
                String productJson = gson.toJson(result);
                editor.putString("NEW_DASHBOARD_BT", productJson);
                editor.apply();
                sumCashToBack(result);
                progress.dismiss();
            }

            @Override
            public void onError(String message, String errorMessage) {
                progress.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });

        // Expenses are requested for the start to end range, which is one day after a date filter
        // because end equals start.
        branchPresenter.expenses(branchId.toString(), start, end, new Callbacks.OnExpensesLoadComplete() {
            @Override
            public void onSuccess(List<Expense> result, String message) {
                String productJson = gson.toJson(result);
                editor.putString("NEW_DASHBOARD_EXP", productJson);
                editor.apply();
                sumExpense(result);
                progress.dismiss();
            }

            @Override
            public void onError(String message, String errorMessage) {
                progress.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });

        // Fills start with today's date as two-digit month, two-digit day and four-digit year in
        // the US locale; it happens after the earlier calls have used the empty value, and start
        // keeps this date for later requests.
        if(start == null || start.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date date = new Date();
            start = format.format(date);
        }

        presenter.getPosSales(branchId.toString(), start, end, new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String message) {
                // The response body is taken as a plain number; Double.parseDouble throws
                // NumberFormatException if it is not numeric.
                pos = Double.parseDouble(message);
                txtPOS.setText(ng.com.epump.station.model.Util.decThousand(pos));
                // Example: totalSum 100000, pos 20000, retainership 5000, e_sales 10000 gives cash
                // 65000; with expense 3000, rtt 2000 and cashToBank 40000, cash at hand is 20000.
                cash = totalSum - (pos + retainership_sales + e_sales);
                txtCash.setText(ng.com.epump.station.model.Util.decThousand(cash));
                cashAtHand = cash - (expense + rtt + cashToBank);
                // With no sales amount, cash at hand shows N/A rather than a negative figure built
                // only from deductions.
                String txt = totalSum > 0 ? ng.com.epump.station.model.Util.decThousand(cashAtHand) : "N/A";
                txtCashAtHand.setText(txt);
            }

            @Override
            public void onError(String message, String errorMessage) {
                progress.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });

        // Voucher, remis and retainership sales; success re-caches them and recomputes the cash
        // figures.
        presenter.getPosVoucherSales(branchId.toString(), start, new Callbacks.OnGetPosVoucherSalesComplete(){
            @Override
            public void onSuccess(List<PosVoucherSale> result, String message) {
                String productJson = gson.toJson(result);
                editor.putString("NEW_DASHBOARD_POS", productJson);
                editor.apply();
                processPOSVoucher(result);
                progress.dismiss();
            }

            @Override
            public void onError(String message, String errorMessage) {
                progress.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sums volume per product code case-insensitively into PMS, AGO, DPK and LPG; a sale with any
     * other code adds no volume but still adds to the money totals. Totals accumulate onto the
     * fields, so callers rely on request() having reset them.
     */
    void processSales(List<ProductSale> result) {
        double pms = 0, ago = 0, dpk = 0, lpg = 0;
        for(ProductSale p: result) {
            if(p.getProduct().equalsIgnoreCase("pms")){
                pms += p.getVolume();
            }else if(p.getProduct().equalsIgnoreCase("ago")){
                ago += p.getVolume();
            }else if(p.getProduct().equalsIgnoreCase("dpk")){
                dpk += p.getVolume();
            }else if(p.getProduct().equalsIgnoreCase("lpg")){
                lpg += p.getVolume();
            }

            // Outside the product branches, so every sale counts toward totalSum, rttAmount and
            // rtt whatever its product.
            totalSum += p.getAmount();
            rttAmount +=p.getRttAmount();
            rtt += p.getRtt();

        }

        List<ProductItem> items = new ArrayList<>();
        ProductItem pmsItem = new ProductItem("PMS", pms);
        ProductItem agoItem = new ProductItem("AGO", ago);
        ProductItem dpkItem = new ProductItem("DPK", dpk);
        ProductItem lpgItem = new ProductItem("LPG", lpg);
        // Items are added in the order PMS, AGO, LPG, DPK, which is the display order.
        items.add(pmsItem);
        items.add(agoItem);
        items.add(lpgItem);
        items.add(dpkItem);

        // One adapter instance serves both the product and pump-sales lists, so they show the same
        // items.
        ProductAdapter adapter = new ProductAdapter(context, items, true, false);
        productRecycler.setAdapter(adapter);
        pumpSalesRecycler.setAdapter(adapter);

        pumpAgo = ago;
        pumpDpk = dpk;
        pumpPms = pms;
        pumpLpg = lpg;

        List<ProductItem> surplusItems = new ArrayList<>();
        // Surplus is pump volume minus tank volume; for example pump PMS 5000 and tank PMS 4800
        // gives 200, and a negative value means the tanks recorded more than the pumps.
        ProductItem pmsSurplus = new ProductItem("PMS", (pumpPms - tankPms));
        ProductItem agoSurplus = new ProductItem("AGO", (pumpAgo - tankAgo));
        ProductItem dpkSurplus = new ProductItem("DPK", (pumpDpk - tankDpk));
        ProductItem lpgSurplus = new ProductItem("LPG", (pumpLpg - tankLpg));

        surplusItems.add(pmsSurplus);
        surplusItems.add(agoSurplus);
        surplusItems.add(lpgSurplus);
        surplusItems.add(dpkSurplus);

        ProductAdapter surplusAdapter = new ProductAdapter(context, surplusItems, true, false);
        surplusRecycler.setAdapter(surplusAdapter);

        // Uses pos, retainership_sales and e_sales as they stand; if their responses have not
        // arrived yet, these hold earlier or cached values.
        cash = totalSum - (pos + retainership_sales + e_sales);

        txtRTT.setText(ng.com.epump.station.model.Util.decThousand(rtt));
        txtCash.setText(ng.com.epump.station.model.Util.decThousand(cash));

        txtTotal.setText(ng.com.epump.station.model.Util.decThousand(totalSum));


        // Re-displays the current expense so the label matches the cash at hand computed below.
        txtExpense.setText(ng.com.epump.station.model.Util.decThousand(expense));

        cashAtHand = cash - (expense + rtt + cashToBank);
        String txt = totalSum > 0 ? ng.com.epump.station.model.Util.decThousand(cashAtHand) : "N/A";
        txtCashAtHand.setText(txt);
    }

    /**
     * Sums sold volume per product case-insensitively, ignoring other products, stores the totals
     * in the tank fields and redraws the tank and surplus lists; it changes no money figure.
     */
    void processTankSales(List<TankSale> ts) {
        double pms = 0, ago = 0, dpk = 0, lpg = 0;
        for(TankSale p: ts) {
            if(p.getProductName().equalsIgnoreCase("pms")){
                pms += p.getVolumeSold();
            }else if(p.getProductName().equalsIgnoreCase("ago")){
                ago += p.getVolumeSold();
            }else if(p.getProductName().equalsIgnoreCase("dpk")){
                dpk += p.getVolumeSold();
            }else if(p.getProductName().equalsIgnoreCase("lpg")){
                lpg += p.getVolumeSold();
            }
        }
        tankAgo = ago;
        tankDpk = dpk;
        tankPms = pms;
        tankLpg = lpg;

        List<ProductItem> items = new ArrayList<>();
        ProductItem pmsItem = new ProductItem("PMS", pms);
        ProductItem agoItem = new ProductItem("AGO", ago);
        ProductItem dpkItem = new ProductItem("DPK", dpk);
        ProductItem lpgItem = new ProductItem("LPG", lpg);
        items.add(pmsItem);
        items.add(agoItem);
        items.add(lpgItem);
        items.add(dpkItem);

        ProductAdapter adapter = new ProductAdapter(context, items, true, false);
        tankSalesRecycler.setAdapter(adapter);

        // Rebuilt here as well so the surplus is right whichever of the pump or tank results
        // arrives last.
        List<ProductItem> surplusItems = new ArrayList<>();
        ProductItem pmsSurplus = new ProductItem("PMS", (pumpPms - tankPms));
        ProductItem agoSurplus = new ProductItem("AGO", (pumpAgo - tankAgo));
        ProductItem dpkSurplus = new ProductItem("DPK", (pumpDpk - tankDpk));
        ProductItem lpgSurplus = new ProductItem("LPG", (pumpLpg - tankLpg));
        surplusItems.add(pmsSurplus);
        surplusItems.add(agoSurplus);
        surplusItems.add(lpgSurplus);
        surplusItems.add(dpkSurplus);

        ProductAdapter surplusAdapter = new ProductAdapter(context, surplusItems, true, false);
        surplusRecycler.setAdapter(surplusAdapter);
    }

    /**
     * Both totals are reset first, so repeated calls replace rather than add; voucher and remis
     * amounts both go into e_sales, and retainership is kept separate.
     */
    void processPOSVoucher(List<PosVoucherSale> result) {
        e_sales = 0;
        retainership_sales = 0;
        for(PosVoucherSale r: result) {
            retainership_sales += r.getAmountSoldRetainership();
            e_sales += r.getAmountSoldVoucher();
            e_sales += r.getAmountSoldRemis();
        }
        // With no sales, cash is set to totalSum without the POS and voucher deductions.
        if (totalSum > 0) {
            cash = totalSum - (pos + retainership_sales + e_sales);
        } else {
            // With totalSum zero or negative, the POS and voucher amounts are not subtracted, so
            // cash equals totalSum.
            cash = totalSum;
        }
        cashAtHand = cash - (expense + rtt + cashToBank);
        txtCashAtHand.setText(totalSum > 0 ? ng.com.epump.station.model.Util.decThousand(cashAtHand) : "N/A");

        txtCash.setText(ng.com.epump.station.model.Util.decThousand(cash));
        txtRetainership.setText(ng.com.epump.station.model.Util.decThousand(retainership_sales));
        txtVoucher.setText(ng.com.epump.station.model.Util.decThousand(e_sales));
    }

    /**
     * Replaces cashToBank with the sum of the transfer amounts; unlike sumExpense it iterates
     * result directly, so a null list throws NullPointerException.
     */
    void sumCashToBack(List<AmountVM> result) {
        cashToBank = 0;
        for(AmountVM r: result) {
            cashToBank += r.getAmount();
        }
        cash = totalSum - (pos + retainership_sales + e_sales);
        cashAtHand = cash - (expense + rtt + cashToBank);
        String txt = totalSum > 0 ? ng.com.epump.station.model.Util.decThousand(cashAtHand) : "N/A";
        txtCashAtHand.setText(txt);

        // The deposit label shows cashToBank even when cash at hand reads N/A.
        txtDeposit.setText(ng.com.epump.station.model.Util.decThousand(cashToBank));
    }

    /**
     * A null list leaves expense at zero; otherwise the amounts are summed and both the expense
     * and cash-at-hand labels are refreshed.
     */
    void sumExpense(List<Expense> result) {
        expense = 0;
        if (result != null) for (Expense e : result) {
            expense += e.getAmount();
        }
        cash = totalSum - (pos + retainership_sales + e_sales);
        cashAtHand = cash - (expense + rtt + cashToBank);
        String txt = totalSum > 0 ? ng.com.epump.station.model.Util.decThousand(cashAtHand) : "N/A";
        txtCashAtHand.setText(txt);
        txtExpense.setText(ng.com.epump.station.model.Util.decThousand(expense));
    }

    /**
     * On a non-null result the pump list is cached under PUMPS with commit, which writes
     * synchronously. On a null result the message is parsed as JSON and its Message field is
     * logged, and a parse failure logs the exception text instead. Request errors are ignored.
     */
    public void requestPump() {
        branchPresenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> result, String message) {
                if(result == null){
                    try {
                        JSONObject obj = new JSONObject(message);
                        String msg = obj.getString("Message");
                        Log.d("ERROR", msg);
                    } catch (Exception e) {
                        Log.d("ERROR", e.getMessage());
                    }
                } else {
                    String productJson = gson.toJson(result);
                    editor.putString("PUMPS", productJson);
                    editor.commit();
                }
            }

            @Override
            public void onError(String message, String errorMessage) {
            }
        });
    }
}
