/*
 * Lets a user name a new shift for the branch whose id arrives in the "BRANCH_ID" intent extra,
 * and sends it through the shared BranchPresenter. The click listener builds the payload and
 * loader dialog, then calls request(). Both share the reqPayload and alert fields, so request()
 * depends on the listener having set them first. A server message or parse error appears in a
 * Snackbar, and the other branch shows a confirmation dialog that leads on to DailyShiftActivity.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class CreateShiftActivity extends AppCompatActivity {
    BranchPresenter presenter;
    EditText txtShiftName;
    Button btnSubmit;
    Payload reqPayload;
    UUID branchId;
    Dialog alert;
    Activity activity;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_shift);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Add Shift");

        Bundle extras = getIntent().getExtras();

        activity = this;
       context = this;


        // The extra must hold a UUID string, or UUID.fromString throws here while the screen is
        // being created.
        branchId = UUID.fromString(extras.getString("BRANCH_ID"));

        txtShiftName = findViewById(R.id.txtShiftName);
        btnSubmit = findViewById(R.id.btnCreateShift);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is fetched on each click, and request() depends on this assignment
                // having run.
                presenter = BranchPresenter.getInstance();
                PayloadBuilder pb = new PayloadBuilder();
                pb.setShiftName(txtShiftName.getText().toString());
                pb.setBranchId(branchId);

                reqPayload = pb.createShiftPayload();

                // The loader is only built here; request() shows it, and the callbacks later
                // dismiss whichever dialog the alert field holds at that moment.
                alert = Util.loader("Creating shift...",activity);

                request();


            }
        });
    }

    public void request() {
        alert.show();

        presenter.createShift(reqPayload, new Callbacks.OnCreateShiftComplete() {
            @Override
            public void onSuccess(String e, String response) {

                // The loader is dismissed before branching, so neither outcome leaves it on
                // screen.
                alert.dismiss();
                // A null result means the server rejected the request; the response carries the message
                if (e == null) {
                    try {
                        JSONObject o = new JSONObject(response);

                        // The text is read from the "Message" key. A response that is not JSON, or
                        // lacks that key, throws JSONException, and the catch shows that
                        // exception's message instead.
                        Snackbar.make(txtShiftName, o.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    } catch (Exception ex) {
                        Snackbar.make(txtShiftName, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }else {
                    // The alert field now holds this dialog, so the button's alert.dismiss()
                    // closes it rather than the already dismissed loader.
                    alert = Util.alert("Successful", "Shift successfully created",activity,new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alert.dismiss();
                            Intent i = new Intent(context,DailyShiftActivity.class);
                            startActivity(i);
                            // Finishing removes the form, so going back from DailyShiftActivity
                            // does not return to it.
                            finish();
                        }
                    },true);
                }
            }

            @Override
            public void onError(String e, String response) {

                // The error string from the callback is shown as-is in a Snackbar anchored to the
                // name field.
                Snackbar.make(txtShiftName, e, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                alert.dismiss();
            }
        });
    }

}
