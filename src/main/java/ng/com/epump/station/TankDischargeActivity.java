/*
 * Lists discharge transactions for one tank, identified by the branch and tank ids passed in the
 * launching intent. onCreate builds a request payload from those ids and calls request. request
 * asks the shared BranchPresenter for the tank's discharges and either binds them to the list or
 * shows the server's error in a Snackbar. The search menu item replaces the payload with one that
 * also carries a start and end date, then repeats request. The floating button forwards the same
 * tank details to FillTankActivity.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.TankTransAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.TankTransaction;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class TankDischargeActivity extends AppCompatActivity {

    ListView lvDischarge;
    TankTransAdapter dischargeAdapter;
    BranchPresenter presenter;
    ProgressDialog progress;
    UUID branchId;
    UUID tankId;
    Payload reqPayload;
    Context context;
    Activity activity;
    String tankName;
    AlertDialog alertDialog;
    String start;
    String end;
    FloatingActionButton dischargeFab;
    double currentVolume;
    double maxCapacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank_discharge);

        Bundle intent = getIntent().getExtras();
        activity = this;
        context = this;
        if (intent != null) {
            tankName = intent.getString("TANK_NAME", "");
            branchId = UUID.fromString(intent.getString("BRANCH_ID"));
            tankId = UUID.fromString(intent.getString("TANK_ID"));
            // Volume and capacity default to 0 when absent; this screen only passes them on to
            // FillTankActivity.
            currentVolume = intent.getDouble("CURRENT_VOLUME", 0);
            maxCapacity = intent.getDouble("MAX_CAPACITY", 0);
        }
        lvDischarge = (ListView) findViewById(R.id.lvDischarge);
        dischargeFab = (FloatingActionButton) findViewById(R.id.dischargeFab);

        // The tank's ids go over as strings, together with its name, volume and capacity, so the
        // fill screen works on the same tank.
        dischargeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TankDischargeActivity.this, FillTankActivity.class);
                intent.putExtra("TANK_ID", tankId.toString());
                intent.putExtra("BRANCH_ID", branchId.toString());
                intent.putExtra("TANK_NAME",tankName);
                intent.putExtra("CURRENT_VOLUME",currentVolume);
                intent.putExtra("MAX_CAPACITY",maxCapacity);
                startActivity(intent);

            }
        });

        presenter = BranchPresenter.getInstance();

        // The first load carries no date range; only the search dialog sets start and end on the
        // builder.
        PayloadBuilder payloadbuilder = new PayloadBuilder();
        payloadbuilder.setBranchId(branchId);
        payloadbuilder.setTankId(tankId);
        reqPayload = payloadbuilder.dipingPayload();

        // One dialog is reused across every request call, and each callback path dismisses it.
        progress = new ProgressDialog(context);
        progress.setMessage("Loading tank discharge...");

        this.request();
    }


    /**
     * Sends whatever reqPayload currently holds, so the payload must be built before the first
     * call, as onCreate does.
     */
    public void request() {
        progress.show();
        presenter.tankDischarge(reqPayload, new Callbacks.OnTankTransComplete() {
            @Override
            public void onSuccess(List<TankTransaction> list, String response) {

                // A null list means the call returned without data. The raw response is then
                // parsed as a JSON object and its Message field is shown; if it does not parse,
                // the exception's own message is shown instead.
                if (list == null) {
                    try {
                        JSONObject errObj = new JSONObject(response);
                        Snackbar.make(lvDischarge, errObj.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception err) {
                        Snackbar.make(lvDischarge, err.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // A new adapter replaces any earlier one, so a date search swaps in the whole
                    // new list rather than appending to it.
                    dischargeAdapter = new TankTransAdapter(context, list);
                    lvDischarge.setAdapter(dischargeAdapter);
                }
                progress.dismiss();
            }

            @Override
            public void onError(String errorMessage, String errorUrl) {
                Snackbar.make(lvDischarge, errorMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A request still loading would leave its dialog on a window that is gone.
        progress.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The positive handler reads the dates as text from Util.startDate and Util.endDate.
            // It rebuilds the payload from scratch with the same branch and tank ids, so the
            // filter applies to this tank. The negative handler only cancels the dialog.
            alertDialog = Util.alert("Search", "", activity, Util.dateSearchBox(activity), new View.OnClickListener() {
                @Override
                    public void onClick(View view) {
                        start = Util.startDate.getText().toString();
                        end = Util.endDate.getText().toString();

                        PayloadBuilder builder = new PayloadBuilder();
                        builder.setBranchId(branchId)
                                .setTankId(tankId)
                                .setStart(start)
                                .setEnd(end);

                        reqPayload = builder.dipingPayload();
                        request();
                    }
                }, new View.OnClickListener() {
                    @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                    }
                }
            );
        }

        // The search item still falls through to the superclass, whose result is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }
}
