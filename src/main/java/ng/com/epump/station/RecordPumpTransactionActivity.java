/*
 * Records a closing meter reading and an RTT value for one pump at a branch, and shows a spinner
 * of the branch's staff. onCreate reads the pump, branch and company ids and the readings from the
 * intent extras and pre-fills the reading fields. It then loads the staff list through
 * requestStaff. Pressing submit parses the inputs, builds a pump-transaction payload and calls
 * request. Both flows share the reqPayload and alert fields: each flow assigns them just before
 * its request method reads them. Leaving the screen in any way returns to PumpActivity with action
 * "trans".
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.Sales.SalesPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Staff;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class RecordPumpTransactionActivity extends AppCompatActivity {
    /**
     * newReading and rtt are reset on every submit; lastReading and manualReading are fixed from
     * the extras in onCreate.
     */
    double newReading = 0, lastReading = 0, manualReading = 0, rtt = 0;
    EditText txtOpeningRead, txtClosingRead, txtRTT;
    /**
     * staffName starts empty and is replaced whenever the spinner reports a selection.
     */
    String pumpName, staffName = "";
    /**
     * companyId stays null when the COMPANY_ID extra is missing or empty, and is passed as null
     * into the staff payload.
     */
    UUID branchId, pumpId, companyId;
    Button btnSubmit;
    Spinner spinStaff;
    Context context;
    Activity activity;
    SalesPresenter presenter;
    BranchPresenter branchPresenter;
    /**
     * Holds whichever payload was built last: the staff payload after onCreate, then the
     * transaction payload after a valid submit.
     */
    Payload reqPayload;
    /**
     * Holds the current loader or message dialog; every callback dismisses the loader and then
     * overwrites this field with the dialog it shows.
     */
    Dialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_pump_transaction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PumpActivity in the back stack and closes the
        // activities above it, instead of stacking a new copy.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PumpActivity.class);
                intent.putExtra("action", "trans");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        activity = this;
        context = this;
        Bundle extras = getIntent().getExtras();
        pumpName = extras.getString("PUMP_NAME", "");
        // BRANCH_ID and PUMP_ID are required: a missing extra passes null to UUID.fromString, and
        // malformed text makes it throw, so the screen fails to start.
        branchId = UUID.fromString(extras.getString("BRANCH_ID"));
        String tempId = extras.getString("COMPANY_ID", "");
        if (!tempId.isEmpty()) {
            companyId = UUID.fromString(tempId);
        }
        pumpId = UUID.fromString(extras.getString("PUMP_ID"));
        lastReading = extras.getDouble("LAST_READING", 0.0f);
        // The extra is read with getFloat, so it must have been stored as a float; a value stored
        // as another type yields the 0 default, which is then widened to double.
        manualReading = extras.getFloat("MANUAL_READING", 0.0f);

        txtOpeningRead = findViewById(R.id.txtOpeningRead);
        txtClosingRead = findViewById(R.id.txtClosingRead);
        txtRTT = findViewById(R.id.txtRTT);
        btnSubmit = findViewById(R.id.btnSubmit);
        spinStaff = findViewById(R.id.spinStaff);

        txtOpeningRead.setText(Util.decThousand(lastReading));
        // Locale.US fixes the decimal point as '.', which Double.parseDouble accepts on submit;
        // for example 1234.56 is shown as "1234.6".
        txtClosingRead.setText(String.format(Locale.US, "%.1f", manualReading));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vRTT = txtRTT.getText().toString();
                String vClosingReading = txtClosingRead.getText().toString();

                // Empty fields become 0 rather than failing; any non-numeric text shows an alert
                // and stops before any payload is built.
                try {
                    if (vRTT.length() <= 0) {
                        rtt = 0f;
                    } else {
                        rtt = Double.parseDouble(vRTT);
                    }

                    if (vClosingReading.length() <= 0) {
                        newReading = 0f;
                    } else {
                        newReading = Double.parseDouble(vClosingReading);
                    }
                } catch (NumberFormatException e) {
                    Util.alert("Invalid Value", "Please enter a valid number", context);
                    return;
                }

                // A closing reading of zero or less is rejected, and an empty field counts as 0;
                // an RTT of 0 is accepted.
                if (newReading > 0) {
                    // presenter is only assigned here, so request must not run before a valid
                    // submit has reached this point.
                    presenter = SalesPresenter.getInstance();
                    PayloadBuilder builder = new PayloadBuilder();
                    builder.setBranchId(branchId);
                    builder.setPumpId(pumpId);
                    builder.setClosingRead(newReading);
                    builder.setRTT(rtt);
                    reqPayload = builder.recPumpTransPayload();
                    // The loader replaces the staff loader in alert, and request then shows it.
                    alert = Util.loader("Recording transaction...", activity);
                    request();
                } else {
                    Util.alert("Invalid Value","The closing reading must be greater than 0", context);
                }
            }
        });

        spinStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                staffName = (String) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Objects.requireNonNull(getSupportActionBar()).setTitle("Record Pump Transaction (" +pumpName+")");

        // The staff load starts as soon as the screen is created, independent of any submit.
        branchPresenter = BranchPresenter.getInstance();
        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        builder.setCompanyId(companyId);
        reqPayload = builder.staffPayload();
        alert = Util.loader("Loading Staff...", activity);
        requestStaff();
    }

    /**
     * Shows the dialog currently held in alert and sends reqPayload to recordTrans. A non-null
     * result counts as success. A null result is treated as a failure whose response is JSON
     * carrying a "message" field. If that parse fails, the exception's message is shown instead.
     * The success dialog's button opens PumpActivity without CLEAR_TOP and finishes this screen.
     */
    public void request() {
        alert.show();
        presenter.recordTrans(reqPayload, new Callbacks.OnRecordTransComplete() {
            @Override
            public void onSuccess(String result, String response) {
                alert.dismiss();
                if (result != null) {
                    //success
                    alert = Util.alert("Record Successful", "Transaction has been recorded for " + pumpName, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PumpActivity.class);
                            intent.putExtra("action", "trans");
                            startActivity(intent);
                            finish();
                        }
                    }, true);
                } else {
                    //Error
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        alert = Util.alert("Error", jsonObject.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // At click time alert refers to this error dialog, because the
                                // assignment above has completed by then.
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                }
            }

            @Override
            public void onError(String error, String response) {
                alert.dismiss();
                alert = Util.alert("Error", error, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Shows the staff loader and asks BranchPresenter for the branch's staff using the staff
     * payload. A null list is handled like a failed recordTrans result, by reading "message" from
     * the JSON response. Otherwise the spinner is filled with the names.
     */
    public void requestStaff() {
        alert.show();
        branchPresenter.staff(reqPayload, new Callbacks.OnStaffComplete() {
            @Override
            public void onSuccess(List<Staff> staff, String response) {
                alert.dismiss();
                if (staff == null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        alert = Util.alert("Error", jsonObject.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    List<String> staffList = new ArrayList<>();
                    // Each entry is first name, a space, then last name, in the order the list
                    // arrives; for example "Ada" and "Obi" become "Ada Obi".
                    for (Staff s : staff) {
                        staffList.add(s.getFirstName() + " " + s.getLastName());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, staffList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinStaff.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onError(String error, String response) {
                alert.dismiss();
                alert = Util.alert("Error", error, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the toolbar's up navigation so that the back key also returns to the existing
        // PumpActivity.
        Intent intent = new Intent(context, PumpActivity.class);
        intent.putExtra("action", "trans");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
