/*
 * Lets the user assign one staff member to one pump for a shift chosen by the caller. onCreate
 * reads BRANCH_ID, SHIFT_ID and SHIFT_NAME from the Intent. It then fires two independent requests
 * that fill the staff and pump spinners and keep the loaded lists in staff and pumps. The spinners
 * hold only display strings, so on submit the chosen names are mapped back to ids by matching them
 * against those lists, and the assignment payload is sent through request. Every loader and
 * message dialog shares the alert field, and click listeners dismiss whatever alert points to at
 * click time.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.Staff;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class AssignShiftActivity extends AppCompatActivity {
    Spinner spinStaff;
    Spinner spinPump;
    Button btnSubmit;

    /**
     * An empty string means nothing has been picked yet. The spinner listeners fill these in, and
     * submit will not proceed while the pump or staff name is empty.
     */
    String staffName = "";
    String pumpName = "";
    String shiftName = "";
    /**
     * Stays 0 when the reading box is left empty. After a successful parse it keeps that value for
     * later submits.
     */
    double openingRead = 0;

    /**
     * Reassigned for each request: first the staff payload, then the pumps payload, then the
     * assignment payload on submit.
     */
    Payload reqPayload;
    Dialog alert;
    Activity activity;
    BranchPresenter presenter;

    List<Staff> staff;
    List<Pump> pumps;

    /**
     * pumpId and staffId are resolved from the spinner names at submit. If no name matches, they
     * keep their earlier value, which is null on the first submit.
     */
    UUID pumpId;
    UUID staffId;
    UUID branchId;
    UUID shiftId;
    Context context;
    EditText txtOpeningRead;
    TextView lblOpeningRead;

    /**
     * Holds the isConnected flag of the pump last picked in the spinner.
     */
    boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_shift);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Assign Shift");

        Bundle extras = getIntent().getExtras();

        activity = this;
        context = this;
        // The caller must supply all three extras. A missing or malformed id makes UUID.fromString
        // throw here, and the screen fails to open.
        branchId = UUID.fromString(extras.getString("BRANCH_ID"));
        shiftId = UUID.fromString(extras.getString("SHIFT_ID"));
        shiftName = extras.getString("SHIFT_NAME");

        txtOpeningRead = findViewById(R.id.txtOpeningRead);
        lblOpeningRead = findViewById(R.id.lblOpeningRead);

        btnSubmit = findViewById(R.id.btnCreateShift);

        spinStaff = findViewById(R.id.spinStaff);
        spinPump = findViewById(R.id.spinPump);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These names are set only by the spinner listeners below, so this shows "All
                // fields are required" until both lists have loaded and have a selection.
                if (pumpName.length() > 0 && staffName.length() > 0) {
                    // An empty box is allowed and sends the current openingRead.
                    if (txtOpeningRead.getText().length() > 0) {
                        try {
                            // For example, "1520.75" gives 1520.75, while "1,520" throws, shows
                            // the alert and returns before any request.
                            openingRead = Double.parseDouble(txtOpeningRead.getText().toString());
                        } catch (NumberFormatException e) {
                            alert = Util.alert("Invalid Value", "Opening reading must be a number", activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                }
                            }, false);
                            return;
                        }
                    }
                    // pumps and staff are non-null here because both names can be set only after
                    // their lists load. The match is case-insensitive on the spinner's display
                    // name, so with duplicate names the first pump in the list wins.
                    for (Pump val : pumps) {
                        if (val.getDisplayName().equalsIgnoreCase(pumpName)) {
                            pumpId = val.getId();
                            break;
                        }
                    }

                    for (Staff val : staff) {
                        // Built in the same "first last" form as the spinner label so the
                        // comparison can match.
                        String name = val.getFirstName() + " " + val.getLastName();
                        if (name.equalsIgnoreCase(staffName)) {
                            staffId = val.getId();
                            break;
                        }
                    }

                    presenter = BranchPresenter.getInstance();

                    PayloadBuilder builder = new PayloadBuilder();
                    builder.setBranchId(branchId);
                    builder.setShiftId(shiftId);
                    builder.setPumpId(pumpId);
                    builder.setStaffId(staffId);
                    builder.setOpeningRead(openingRead);
                    builder.setShiftName(shiftName);
                    // Replaces whichever load payload the field held, since request sends the
                    // field.
                    reqPayload = builder.assignShiftPayload();

                    // request shows this loader, and its callbacks dismiss it.
                    alert = Util.loader("Creating shift...", activity);
                    request();
                } else {
                    alert = Util.alert("Invalid Value", "All fields are required", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }, false);
                }
            }
        });

        spinStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                staffName =  (String) adapterView.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        spinPump.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pumpName = (String) adapterView.getItemAtPosition(i);
                for (Pump val : pumps) {
                    if (val.getDisplayName().equalsIgnoreCase(pumpName)) {
                        connected = val.isConnected();
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        presenter = BranchPresenter.getInstance();
        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        builder.setShiftId(shiftId);
        builder.setAssignment(true);
        reqPayload = builder.staffPayload();

        // Staff loading takes its loader from the alert field and keeps it, while pumps use their
        // own loader, so both can be shown together and dismissed independently.
        alert = Util.loader("Loading Staff...", activity);
        requestStaff();

        // requestStaff has already handed its payload to presenter.staff, so replacing the field
        // here does not change the staff request. The pumps request uses branchId rather than this
        // payload.
        reqPayload = builder.pumpsPayload();
        requestPumps();
    }

    /**
     * Reopens the shift assignment screen with the three extras it needs. finish removes this
     * screen from the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent back = new Intent(context, ShiftAssignmentActivity.class);
        back.putExtra("BRANCH_ID", String.valueOf(branchId));
        back.putExtra("SHIFT_ID", String.valueOf(shiftId));
        back.putExtra("SHIFT_NAME", shiftName);
        startActivity(back);
        finish();
    }

    /**
     * alert must hold a loader before this is called. Null data in onSuccess means no result came
     * back: the error text is the body's JSON "message", or the exception text if the body is not
     * JSON or has no message.
     */
    public void request() {
        alert.show();

        presenter.assignShift(reqPayload, new Callbacks.OnAssignShiftComplete() {
            @Override
            public void onSuccess(String data, String body) {
                alert.dismiss();
                if (data == null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject  = new JSONObject(body);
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
                    // Only this success dialog passes true. Dismissing it opens DailyShiftActivity
                    // and finishes this screen.
                    alert = Util.alert("Successful", "Shift Assignment created on " + pumpName + " for "  + staffName, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            Intent intent = new Intent(context, DailyShiftActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, true);
                }
            }

            @Override
            public void onError(String data, String body) {
                alert.dismiss();
                alert = Util.alert("Error", data, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Must run while alert still holds the staff loader. Error dialogs created later are stored in
     * alert, never in staffAlert.
     */
    public void requestStaff() {
        final Dialog staffAlert = alert;
        staffAlert.show();

        presenter.staff(reqPayload, new Callbacks.OnStaffComplete() {
            @Override
            public void onSuccess(List<Staff> data, String body) {
                staffAlert.dismiss();
                if (data == null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject  = new JSONObject(body);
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
                    // Kept for the id lookup at submit; the labels use the same "first last"
                    // format.
                    staff = data;
                    List<String> stringList = new ArrayList<>();
                    for (Staff val : data) {
                        stringList.add(val.getFirstName() + " " + val.getLastName());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, stringList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinStaff.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onError(String data, String body) {
                staffAlert.dismiss();
                alert = Util.alert("Error", data, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Uses its own loader and passes branchId as a string, so it does not depend on what
     * reqPayload or alert hold.
     */
    public void requestPumps() {
        Dialog pumpAlert = Util.loader("Loading Pumps...", activity);
        pumpAlert.show();
        presenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> data, String body) {
                pumpAlert.dismiss();
                if (data == null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject  = new JSONObject(body);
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
                    // The pump listener reads this list. It can fire only after this adapter is
                    // set, so pumps is non-null by then.
                    pumps = data;
                    List<String> stringList = new ArrayList<>();
                    for (Pump val : data) {
                        stringList.add(val.getDisplayName());
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, stringList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter makes the spinner select its first item. That fires the
                    // listener, which fills pumpName and connected.
                    spinPump.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onError(String data, String body) {
                pumpAlert.dismiss();
                alert = Util.alert("Error", data, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }
}
