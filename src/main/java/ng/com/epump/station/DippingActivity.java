/*
 * Lists dip records for one tank of a branch, taken from the launching intent. On creation it
 * builds a dipping payload with empty start and end values and loads the list through the shared
 * BranchPresenter. The search menu item rebuilds that payload from two dates entered in a dialog
 * and loads again. reqPayload and progress are shared fields, so request() always sends whichever
 * payload was built last. The floating button opens DipTankActivity for the same tank.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.DippingAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Dipping;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class DippingActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    ListView lvDipping;
    FloatingActionButton dippingFab;
    BranchPresenter presenter;
    UUID branchId, tankId;
    Payload reqPayload;
    ProgressDialog progress;
    DippingAdapter dippingAdapter;
    AlertDialog alert;
    String start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dipping);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tank Dippings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        activity = this;
        context = this;

        // Without extras both IDs stay null; the floating button's toString calls would then
        // throw, and the payload builder receives null IDs.
        if (extras != null) {
            branchId = UUID.fromString(extras.getString("BRANCH_ID"));
            tankId = UUID.fromString(extras.getString("TANK_ID"));
        }

        lvDipping = findViewById(R.id.lvDipping);
        dippingFab = findViewById(R.id.dippingFab);

        dippingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DipTankActivity reads both keys back as UUID strings, so the names here must
                // match TANK_ID and BRANCH_ID exactly.
                Intent intent = new Intent(DippingActivity.this, DipTankActivity.class);
                intent.putExtra("TANK_ID", tankId.toString());
                intent.putExtra("BRANCH_ID", branchId.toString());
                startActivity(intent);
            }
        });

        presenter = BranchPresenter.getInstance();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        payloadBuilder.setBranchId(branchId);
        payloadBuilder.setTankId(tankId);
        // The first load sends empty start and end strings; only the search dialog supplies real
        // dates.
        payloadBuilder.setStart("");
        payloadBuilder.setEnd("");
        reqPayload = payloadBuilder.dipingPayload();

        // This single progress dialog is created once and reused by every request(), which shows
        // it at the start and dismisses it in each callback.
        progress = new ProgressDialog(context);
        progress.setMessage("Loading tank dippings...");
        request();
    }

    public void request() {
        progress.show();

        presenter.dippings(reqPayload, new Callbacks.OnDipLoadComplete() {

            @Override
            public void onSuccess(List<Dipping> dippings, String json) {
                // When the list is null, the raw body is parsed and its Message field is shown, or
                // the exception's message if parsing or the lookup fails.
                if (dippings == null){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        Snackbar.make(lvDipping, jsonObject.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception ex) {
                        Snackbar.make(lvDipping, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {

                    // Each successful load builds a new adapter, replacing whatever the list
                    // showed before.
                    dippingAdapter = new DippingAdapter(context, dippings);
                    lvDipping.setAdapter(dippingAdapter);
                }

                progress.dismiss();
            }

            @Override
            public void onError(String errors, String json) {
                Snackbar.make(lvDipping, errors, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search dialog's content comes from Util.dateSearchBox, and the dates are read back
        // through Util's static startDate and endDate fields when the button is pressed.
        if (item.getItemId() == R.id.action_search) {
            alert = Util.alert("Search", "", activity, Util.dateSearchBox(activity), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start = Util.startDate.getText().toString();
                    end = Util.endDate.getText().toString();

                    // A new payload replaces reqPayload before request() runs, so later loads keep
                    // using these dates. The typed text is passed as is, with no format check
                    // here.
                    PayloadBuilder builder = new PayloadBuilder();
                    builder.setBranchId(branchId)
                            .setTankId(tankId)
                            .setStart(start)
                            .setEnd(end);

                    reqPayload = builder.dipingPayload();

                    request();
                    // The alert closes right after the request starts; results arrive later in
                    // request()'s callbacks.
                    alert.dismiss();
                }
            });

        }

        // Every item, including search, falls through to the superclass, and its return value is
        // passed back.
        return super.onOptionsItemSelected(item);
    }
}
