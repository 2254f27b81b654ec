/*
 * Lists the branch's expenses. onCreate creates a loader and calls request with no dates. The
 * search menu reads a date range from Util's search box and calls request again, and the button
 * opens RecordExpenseActivity. The one alert field holds whatever dialog is current: request shows
 * it and replaces it on failure, so a fresh loader must be assigned before each request.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.ExpenseAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Expense;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class ExpenseActivity extends SideBarActivity {

    Activity activity;
    Context context;
    ListView lvExpense;
    LinearLayout layNoExpense;

    ExpenseAdapter expenseAdapter;
    FloatingActionButton expenseFab;

    BranchPresenter presenter;
    PayloadBuilder builder;
    Payload reqPayload;
    Dialog alert;
    /**
     * Null until the first search, and passed to the presenter as they are.
     */
    String start, end;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        super.onCreateDrawer(savedInstanceState);
        activity = this;
        context = this;

        layNoExpense = findViewById(R.id.layNoExpense);
        lvExpense = findViewById(R.id.lvExpense);
        expenseFab = findViewById(R.id.expenseFab);
        expenseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecordExpenseActivity.class);
                // The branch id is sent as a string extra under "BRANCH_ID".
                intent.putExtra("BRANCH_ID", String.valueOf(branchId));
                startActivity(intent);
            }
        });

        presenter = BranchPresenter.getInstance();

        builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        reqPayload = builder.expensePayload();

        // request shows this loader through the shared alert field.
        alert = Util.loader("Fetching Expenses...", activity);

        request();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            alert = Util.alert("Search", "", activity, Util.dateSearchBox(activity), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                    // Util.startDate and Util.endDate are the fields of the box built by
                    // dateSearchBox for this dialog.
                    start = Util.startDate.getText().toString();
                    end = Util.endDate.getText().toString();
                    // The search dialog was dismissed, so a new loader is put in alert for request
                    // to show.
                    alert = Util.loader("Fetching Expenses...", activity);
                    request();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
        }
        // The search dialog opens, but the superclass still handles the item.
        return super.onOptionsItemSelected(item);
    }

    public void request() {
        // Shows whatever dialog is in alert, which the callers set to a loader just before.
        alert.show();
        presenter.expenses(branchId.toString(), start, end, new Callbacks.OnExpensesLoadComplete() {
            @Override
            public void onSuccess(List<Expense> data, String resp) {
                alert.dismiss();
                // A null list means the server sent an error body whose lowercase "message" key is
                // shown. A parse failure shows the exception text.
                if(data == null) {
                    layNoExpense.setVisibility(View.VISIBLE);
                    lvExpense.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        alert = Util.alert("Error", jsonObject.getString("message"), activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                    }
                                }, false);
                    }
                } else if (data.size() > 0) {
                    layNoExpense.setVisibility(View.GONE);
                    lvExpense.setVisibility(View.VISIBLE);
                    expenseAdapter = new ExpenseAdapter(context, data);
                    lvExpense.setAdapter(expenseAdapter);
                } else {
                    layNoExpense.setVisibility(View.VISIBLE);
                    lvExpense.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String msg, String resp) {
                // The loader is closed before its field is reused for the error dialog.
                alert.dismiss();
                alert = Util.alert("Error", msg, activity,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
            }
        });
    }
}
