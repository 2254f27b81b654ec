/*
 * Shows the branch's pumps, first from a JSON list cached in preferences under "PUMPS" and then
 * from the presenter on a repeating timer. onCreate starts the timer, whose first run calls
 * request() at once. A successful response overwrites the cache and rebuilds the list through
 * populatePumps, which hides pumps named "cb". record and view open other screens for the pump at
 * a list position and remember it, and details can only open a screen for that remembered pump.
 * The static which, taken from the launching intent's "action" extra, decides whether view opens
 * anything.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.PumpAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class PumpActivity extends SideBarActivity {
	RecyclerView lvPump;
	List<Pump> pumps;

	Activity activity;
	String pumpId;
	String deviceName;
	String pumpName;
	String productName;
	String attendant;
	double lastReading;
	Dialog alert;
	String ipAddress;

	Payload reqPayload;
	ImageButton btnDetails;
	ImageButton btnView;
	ImageButton btnRecord;

	LinearLayout layDetails;
	LinearLayout layView;
	LinearLayout layRecord;

	Gson gson;
	Pump pump;

	PumpAdapter pumpAdapter;

	BranchPresenter presenter;
	Bundle bundle;
	CoordinatorLayout.LayoutParams layoutParams;

	/**
	 * Static, so it is shared by every instance and keeps its last value when a later launch
	 * carries no extras bundle.
	 */
	static String which;

	long startTime = 0;
	Handler timerHandler =  new  Handler();

	// Refreshes the pump list immediately and then every five minutes
	Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			request();
			// Reposting itself keeps the refresh loop running until onDestroy removes the
			// callback.
			timerHandler.postDelayed(this, 5*60*1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pump);
		super.onCreateDrawer(savedInstanceState);

		this.activity = PumpActivity.this;
		this.context = PumpActivity.this;
		lvPump = (RecyclerView) findViewById(R.id.lvPump);

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
		lvPump.setLayoutManager(mLayoutManager);
		gson = new Gson();
		presenter = BranchPresenter.getInstance();

		// Either callback of request() dismisses this loader, and onDestroy dismisses it again.
		alert = Util.loader("Fetching pumps...", (Activity) context);
		alert.show();

		// A zero delay queues the first request on the main thread, so the cached list shown in
		// onResume normally appears before the network result.
		timerHandler.postDelayed(timerRunnable, 0);
	}

	/**
	 * Keeps every pump except those named "cb" (any case), e.g. [P1, CB, P2] becomes [P1, P2]. The
	 * filtered list also replaces pumps, so a position from the adapter indexes the same pump in
	 * record and view.
	 */
	private void populatePumps(List<Pump> _pumps) {
		List<Pump> _nozzelPumps = new ArrayList<>();

		for (Pump _pump : _pumps) {
			if (!_pump.getName().equalsIgnoreCase("cb")) {
				_nozzelPumps.add(_pump);
			}
		}

		pumps = _nozzelPumps;
		pumpAdapter = new PumpAdapter(context, _nozzelPumps, 1, bundle);
		setAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The bundle is read here rather than in onCreate, so both this populatePumps call and
		// later refreshes pass the current extras to the adapter.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			which = bundle.getString("action", "");
			if (which.equalsIgnoreCase("receipt")) {
				getSupportActionBar().setTitle("Select Pump");
			}
		}

		// The "[]" default yields an empty list when nothing has been cached yet.
		String json = settings.getString("PUMPS", "[]");
		pumps = gson.fromJson(json, new TypeToken<List<Pump>>() {}.getType());
		populatePumps(pumps);
	}

	@Override
	protected void onDestroy() {
		timerHandler.removeCallbacks(timerRunnable);
		alert.dismiss();
		super.onDestroy();
	}

	public void request() {
		presenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
			@Override
			public void onSuccess(List<Pump> _pumps, String jsonResponse) {
				// A null list means the response carries a message instead; its "Message" field is
				// shown, and if the text is not that JSON the parse exception's message is shown.
				if (_pumps == null) {
					JSONObject response = null;
					try {
						response = new JSONObject(jsonResponse);
						Snackbar.make(lvPump, response.getString("Message"), Snackbar.LENGTH_LONG)
								.setAction("Action", null).show();
					} catch (Exception ex) {
						Snackbar.make(lvPump, ex.getMessage(), Snackbar.LENGTH_LONG)
								.setAction("Action", null).show();
					}
				} else {
					// Caching the fresh list lets the next onResume show it before any network
					// call.
					String json = gson.toJson(_pumps);
					editor.putString("PUMPS", json);
					editor.apply();
					pumps = _pumps;
					populatePumps(pumps);
				}
				alert.dismiss();
			}

			@Override
			public void onError(String response, String errMsg) {
				Snackbar.make(lvPump, response, Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
				alert.dismiss();
			}
		});
	}
	
	void record(int position) {
		// Remembering the pump here is what lets details() act later.
		pump = pumps.get(position);
		Intent intent = new Intent(PumpActivity.this, RecordPumpTransactionActivity.class);
		intent.putExtra("PUMP_ID", pump.getId().toString());

		if (companyId != null) {
			intent.putExtra("COMPANY_ID", companyId.toString());
		}
		intent.putExtra("BRANCH_ID", pump.getBranchId().toString());
		intent.putExtra("PUMP_NAME", pump.getName());
		intent.putExtra("LAST_READING", pump.getLastReading());
		startActivity(intent);
	}

	void details() {
		// Until record or view has chosen a pump there is nothing to show.
		if (pump == null) {
			return;
		}
		Intent intent = new Intent(PumpActivity.this, PumpDetailsActivity.class);
		intent.putExtra("PUMP_ID", pump.getId().toString());
		intent.putExtra("BRANCH_ID", branchId.toString());
		intent.putExtra("PUMP_NAME", pump.getName());
		intent.putExtra("IP_ADDRESS", pump.getIpAddress());
		intent.putExtra("TOTAL_VOLUME", pump.getTotalVolume());
		intent.putExtra("TOTAL_SALE", pump.getTotalSale());
		intent.putExtra("TRANS_DATE", pump.getLastTransactionTime());
		intent.putExtra("TRANS_VOLUME", pump.getLastTransactionVolume());
		intent.putExtra("PUMP_OPENING", pump.getOpeningReading());
		intent.putExtra("PUMP_READING", pump.getClosingReading());
		startActivity(intent);
	}

	void view(int position) {
		pump = pumps.get(position);
		// In "receipt" mode a tap only remembers the pump; no screen is opened.
		if (which == null || (!which.equalsIgnoreCase("receipt"))) {
			Intent intent = new Intent(PumpActivity.this, PumpTransactionActivity.class);
			intent.putExtra("PUMP_ID", pump.getId().toString());
			intent.putExtra("PUMP_NAME", pump.getName());
			// For "eod" the extra is the int 1; otherwise it is the string in which, which may be
			// null.
			if ("eod".equalsIgnoreCase(which)) {
				intent.putExtra("action", 1);
			} else {
				intent.putExtra("action", which);
			}
			startActivity(intent);
		}
	}

	void setAdapter() {
		lvPump.setAdapter(pumpAdapter);
	}
}
