/*
 * Lists maintenance requests for a branch or company and opens the details of a tapped one.
 * onCreate picks the id to query from the user's role and view and builds the payload once. It
 * then calls mRequest, which shows a loader, asks the shared BranchPresenter for the requests and
 * either fills the list or shows the empty layout. The loader and the later error dialogs share
 * the alert field, so each dismiss acts on whichever dialog was assigned last. Tapping a row
 * copies its fields into extras for RequestDetailsActivity, and the add button opens
 * SubmitRequestActivity for the current branch.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.RequestAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.MaintenanceRequest;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class MaintenanceActivity extends SideBarActivity {

	LinearLayout layNoRequest;
	ListView lvRequest;
	FloatingActionButton requestFab;
	RequestAdapter reqAdapter;
	TextView txtNoRequest;
	Payload reqPayload;
	BranchPresenter presenter;
	Gson gson;
	Dialog alert;
	MaintenanceRequest mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance);
		super.onCreateDrawer(savedInstanceState);

		activity = this;
		context = this;

		lvRequest = findViewById(R.id.lvRequest);
		requestFab = findViewById(R.id.requestFab);
		layNoRequest = findViewById(R.id.layNoRequest);
		txtNoRequest = findViewById(R.id.txtNoRequest);

		gson = new Gson();
		presenter = BranchPresenter.getInstance();

		requestFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, SubmitRequestActivity.class);
				intent.putExtra("BRANCH_ID", branchId.toString());

				startActivity(intent);
			}
		});

		// Company users only view requests, so the add button is hidden; they query by branchId
		// when the view is "branch" and by companyId otherwise. Branch and sub branch managers
		// always query by branchId, and any other role gets a payload with no id set.
		PayloadBuilder builder = new PayloadBuilder();
		if (role.equalsIgnoreCase("company")) {
			requestFab.hide();
			txtNoRequest.setText("No request has been submitted yet");
			if (view.equalsIgnoreCase("branch")) {
				builder.setId(branchId);
			} else {
				builder.setId(companyId);
			}
		} else if (role.equalsIgnoreCase("branch") || role.equalsIgnoreCase("sub branch manager")) {
			builder.setId(branchId);
		}
		reqPayload = builder.idPayload();

		// The loader is created here but shown only inside mRequest.
		alert = Util.loader("Fetching requests...", activity);

		mRequest();

		lvRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MaintenanceRequest req = (MaintenanceRequest) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, RequestDetailsActivity.class);
				intent.putExtra("BRANCH_NAME", req.getBranchName());
				intent.putExtra("REQUEST_DATE", req.getDate());
				intent.putExtra("TYPE", req.getType());
				intent.putExtra("TYPE_NAME", req.getTypeName());
				intent.putExtra("DESCRIPTION", req.getDescription());
				intent.putExtra("RESOLVED", req.isResolved());
				intent.putExtra("REQUEST_ID", req.getId().toString());
				intent.putExtra("BRANCH_ID", req.getBranchId().toString());
				intent.putExtra("COMPANY_ID", req.getCompanyId().toString());

				// The image list is passed as a Gson JSON string under REQUEST_IMAGES, so the
				// receiving screen has to decode it.
				String photos = gson.toJson(req.getImages());
				intent.putExtra("REQUEST_IMAGES", photos);
				intent.putExtra("ROLE", role);

				startActivity(intent);

			}
		});
	}

	public void mRequest(){
		alert.show();
		presenter.mRequests(reqPayload, new Callbacks.OnMaintenanceRequestsLoadComplete() {
			@Override
			public void onSuccess(List<MaintenanceRequest> requestList, String message) {
				alert.dismiss();
				// A null list is treated as failure. The message is parsed as JSON and its
				// lowercase "message" field is shown. If message is not JSON or lacks that field,
				// the exception text is shown instead.
				if (requestList == null) {
					lvRequest.setVisibility(View.GONE);
					layNoRequest.setVisibility(View.VISIBLE);
					try {
						JSONObject errorObject = new JSONObject(message);

						// The error dialog replaces the loader in alert, so its button dismisses
						// the error dialog itself.
						alert = Util.alert("Error", errorObject.getString("message"), activity, new View.OnClickListener() {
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
					if (requestList.size() > 0) {
						// Non-empty results are stored as a JSON string under REQUESTS and
						// committed before the list adapter is built.
						String reqs = gson.toJson(requestList);
						editor.putString("REQUESTS", reqs);
						editor.commit();

						reqAdapter = new RequestAdapter(context, requestList);
						lvRequest.setAdapter(reqAdapter);
					} else {
						lvRequest.setVisibility(View.GONE);
						layNoRequest.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onError(String title, String message) {
				lvRequest.setVisibility(View.GONE);
				layNoRequest.setVisibility(View.VISIBLE);
				alert.dismiss();
				// Only the title becomes the dialog text; the message argument is not used.
				alert = Util.alert("Error", title, activity, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alert.dismiss();
					}
				}, false);
			}
		});
	}

}
