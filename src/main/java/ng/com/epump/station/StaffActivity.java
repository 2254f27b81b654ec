/*
 * Fetches the branch's staff once when the screen is created and shows them in a RecyclerView.
 * onCreate builds the request payload and a loading dialog, then request() shows that dialog and
 * asks BranchPresenter for the staff. The callback dismisses the dialog and either fills the list
 * with a new StaffAdapter or replaces the dialog with an error alert. The field alert holds the
 * loader and then each error dialog, so every dismiss acts on whichever one is current.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.StaffAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Staff;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

/**
 * Lists the staff of branchId, a field of SideBarActivity. CreateStaffActivity opens it after
 * adding an attendant.
 */
public class StaffActivity extends SideBarActivity {
    RecyclerView lvStaff;
    StaffAdapter staffAdapter;
    Activity activity;
    Context context;

    /**
     * Starts as the loader and is reassigned to each error dialog, whose own click listener
     * dismisses it.
     */
    Dialog alert;

    BranchPresenter presenter;
    Payload reqPayload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);
        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;

        lvStaff = findViewById(R.id.lvStaff);
        lvStaff.setLayoutManager(new LinearLayoutManager(context));

        presenter = BranchPresenter.getInstance();

        PayloadBuilder builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        // The payload is built once here from branchId and reused by every call to request().
        reqPayload = builder.staffPayload();

        // The loader must exist before request() runs, because request() shows alert straight
        // away.
        alert = Util.loader("Fetching Staff...", activity);
        request();
    }

    public void request() {
        alert.show();

        presenter.staff(reqPayload, new Callbacks.OnStaffComplete() {
            @Override
            public void onSuccess(List<Staff> data, String body) {
                alert.dismiss();
                // A success without a list is treated as an error: the body's "message" is shown.
                // A body that isn't JSON, or has no such key, shows the parse exception's message
                // instead.
                if (data == null) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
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
                    // A new adapter is set for each result, so the list shows only the latest
                    // fetch.
                    staffAdapter = new StaffAdapter(context, data);
                    lvStaff.setAdapter(staffAdapter);
                }
            }

            @Override
            public void onError(String data, String body) {
                // Here data carries the text to show, and body is not used.
                alert.dismiss();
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
