/*
 * Shows one page per manual pump taken from Constants.MANUAL_PUMP_TRANS, skipping any pump named
 * "cb" in any letter case. The wizard activity drives paging through the UpdateFragment registered
 * in onCreateView: true moves forward, false moves back. Each step first broadcasts
 * "pumpfragmentupdater" with the id of the pump on the current page, then either changes page or,
 * at either end, tells the host through OnDataPass that the edge was reached. pumpAt and
 * populatePumps skip the same pumps, so page positions and pump lookups line up.
 */
package ng.com.epump.station.steps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.EndOfDayWizardActivity;
import ng.com.epump.station.R;
import ng.com.epump.station.adapter.PumpReadingPagerAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.ManualPumpTrans;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.steps.pump_reading.PumpFragment;

import org.json.JSONObject;

public class PumpReadingFragment extends Fragment {

    public PumpReadingFragment() {

    }

    ViewPager viewpager;
    PumpReadingPagerAdapter adapter;
    BranchPresenter presenter;
    ArrayList<ManualPumpTrans> pumps;
    UUID branchId;
    Activity activity;
    Context context;
    OnDataPass dataPasser;
    Gson gson;

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    public static PumpReadingFragment newInstance() {
        return new PumpReadingFragment();
    }

    /**
     * The host must implement OnDataPass; any other context makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dataPasser = (OnDataPass) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pump_reading, container, false);
        context = activity = getActivity();
        // settings, editor and gson are prepared here but not read by the other methods shown.
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        gson = new Gson();
        // Reads the branch from the shared stepper data, so that data must hold a branch before
        // this view is created for request to work.
        branchId = Constants.STEPPER_DATA.getBranchId();
        viewpager = view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current page alive, so a neighbouring pump page keeps
        // its state while the user steps.
        viewpager.setOffscreenPageLimit(1);

        // The host activity is cast to EndOfDayWizardActivity, so this fragment works only inside
        // that activity; the callback passed here is how the wizard's next and back actions reach
        // this pager.
        EndOfDayWizardActivity wizardActivity = (EndOfDayWizardActivity) activity;
        wizardActivity.updateApi(new UpdateFragment() {
            @Override
            public void updatePumpFrag(boolean b) {
                if (b) {
                    nextItem();
                } else {
                    previousItem();
                }
            }

            @Override
            public void updateTankFrag(boolean b) {

            }
        });
        presenter = BranchPresenter.getInstance();
        adapter = new PumpReadingPagerAdapter(getChildFragmentManager());
        // A null shared pump list leaves the pager without an adapter, so no pages are shown.
        pumps = Constants.MANUAL_PUMP_TRANS;
        if (pumps != null)
            populatePumps(pumps);

        return view;
    }

    /**
     * Moves the pager one page forward or reports the end. The broadcast goes out before the page
     * changes, so receivers get the pump being left. Example: with 3 pages at position 2, 2 + 1 <
     * 3 is false, so the page stays and onDataPass(true, true) is called.
     */
    void nextItem() {
        int currentPos = viewpager.getCurrentItem();
        Intent intent = new Intent("pumpfragmentupdater");
        intent.putExtra("pumpId", pumpAt(currentPos).getId().toString());
        activity.sendBroadcast(intent);

        int count = adapter.getCount();
        if ((currentPos + 1) < count) {
            viewpager.setCurrentItem(currentPos + 1, true);
            dataPasser.onDataPass(false, true);
        } else {
            dataPasser.onDataPass(true, true);
        }
    }

    /**
     * Mirror of nextItem: at position 0 there is no earlier page, so the pager stays put and
     * onDataPass(true, false) reports the start was reached.
     */
    void previousItem() {
        int currentPos = viewpager.getCurrentItem();
        Intent intent = new Intent("pumpfragmentupdater");
        intent.putExtra("pumpId", pumpAt(currentPos).getId().toString());
        activity.sendBroadcast(intent);

        if ((currentPos - 1) >= 0) {
            viewpager.setCurrentItem(currentPos - 1, true);
            dataPasser.onDataPass(false, false);
        } else {
            dataPasser.onDataPass(true, false);
        }
    }

    /**
     * Fetches the branch's pumps; on a null list it shows the "Message" field of the raw JSON
     * response, or the parse error if that fails, and on error it shows the error text.
     */
    public void request() {
        presenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String rawResponse) {
                if (pumps == null) {
                    try {
                        JSONObject object = new JSONObject(rawResponse);
                        Toast.makeText(context, object.getString("Message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(String error, String message) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Maps a pager position to its pump by counting only pumps not named "cb", matching the pages
     * added in populatePumps. Example: for [P1, cb, P2] and position 1, P1 makes 1 == 0 false and
     * drops the count to 0, cb is skipped without counting, and P2 matches 0 and is returned. A
     * position past the last page returns null.
     */
    private ManualPumpTrans pumpAt(int position) {
        for (ManualPumpTrans pump : pumps) {
            // The name test runs first, so position is decremented only for pumps that have a
            // page.
            if (!pump.getName().equalsIgnoreCase("cb") && position-- == 0) {
                return pump;
            }
        }
        return null;
    }

    /**
     * All pages are added before the adapter is attached to the pager, so the pager sees the full
     * page count when it first lays out.
     */
    public void populatePumps(ArrayList<ManualPumpTrans> pumps) {
        for (ManualPumpTrans pump : pumps) {
            if (!pump.getName().equalsIgnoreCase("cb")) {
                adapter.addFrag(PumpFragment.newInstance(pump), pump);
            }
        }
        viewpager.setAdapter(adapter);
    }
}
