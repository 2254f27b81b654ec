/*
 * Lists the assignments of one shift and offers a way to add another. onCreate reads the shift ID,
 * branch ID, shift name and an optional closed flag from the launching intent, builds a shift
 * payload from the shift ID, then calls request. request fetches the assignments through
 * BranchPresenter and hands them to ShiftAssignmentAdapter. The floating button is hidden for
 * closed shifts; otherwise it opens AssignShiftActivity with the same IDs and name and finishes
 * this screen.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.ShiftAssignmentAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.ShiftAssignment;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class ShiftAssignmentActivity extends AppCompatActivity {

    Activity activity;
    Context context;

    PayloadBuilder builder;

    UUID shiftId;
    UUID branchId;

    BranchPresenter presenter;
    Payload reqPayload;

    ShiftAssignmentAdapter shiftAssignmentAdapter;

    RecyclerView lvShift;
    FloatingActionButton shiftFab;

    Dialog alert;

    String shiftName = "";
    boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_assignment);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Shift Assignments");

        // The intent must carry SHIFT_ID and BRANCH_ID as UUID strings. A missing extras bundle or
        // a missing or malformed value makes these lines throw before the screen is built.
        Bundle bundle = getIntent().getExtras();
        shiftId = UUID.fromString(bundle.getString("SHIFT_ID"));
        branchId = UUID.fromString(bundle.getString("BRANCH_ID"));
        shiftName = bundle.getString("SHIFT_NAME");
        // CLOSED defaults to false, so the add button shows unless the caller marks the shift
        // closed.
        closed = bundle.getBoolean("CLOSED", false);

        activity = this;
        context = this;

        lvShift = findViewById(R.id.lvShiftAssignment);
        lvShift.setLayoutManager(new LinearLayoutManager(context));

        shiftFab = findViewById(R.id.shiftFab);
        if(closed) shiftFab.hide();
        shiftFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AssignShiftActivity.class);
                intent.putExtra("BRANCH_ID", String.valueOf(branchId));
                intent.putExtra("SHIFT_ID", String.valueOf(shiftId));
                intent.putExtra("SHIFT_NAME", shiftName);
                startActivity(intent);
                // Finishing here means going back from AssignShiftActivity does not return to this
                // list instance.
                finish();
            }
        });

        presenter = BranchPresenter.getInstance();
        builder = new PayloadBuilder();

        // Only the shift ID is set on the builder before the payload is built, so that is the
        // filter sent with the request.
        builder.setShiftId(shiftId);
        reqPayload = builder.shiftPayload();

        // The loader must exist before request runs, because request shows it first.
        alert = Util.loader("Fetching shift assignments...", activity);
        request();
    }


    /**
     * Fetches the assignments and fills the list. On success with a null list, it shows the
     * "message" parsed from the raw body, or the exception text if that body cannot be read. Each
     * successful load installs a new adapter, replacing any earlier one.
     */
    public void request(){
        alert.show();
        presenter.shiftAssignments(reqPayload, new Callbacks.OnShiftAssignmentsLoadComplete() {
            @Override
            public void onSuccess(List<ShiftAssignment> response, String data) {
                alert.dismiss();
                if (response == null) {
                    try {
                        JSONObject object = new JSONObject(data);

                        alert = Util.alert("Error", object.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
                    }

                }else{
                    shiftAssignmentAdapter = new ShiftAssignmentAdapter(context, response);
                    lvShift.setAdapter(shiftAssignmentAdapter);
                }
            }

            @Override
            public void onError(String message, String errorType) {
                alert.dismiss();
                // A failure leaves the previous adapter, if any, in place.
                alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            }
        });
    }

}
