/*
 * Drives the tank dipping step of the end-of-day wizard, with one child page per tank in a
 * ViewPager. Pages are first built from the TANKS cache in shared preferences, then the branch
 * presenter fetches fresh tanks and rewrites the cache. Back and next presses arrive through the
 * UpdateFragment registered with the host activity. Each move broadcasts the current tank's id so
 * its page hands over its reading, then tells the host through OnDataPass whether the step's edge
 * was reached. Manual dipping values in Constants.MANUAL_TANK_DIPPING are merged into matching
 * tanks before their pages are made.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.EndOfDayWizardActivity;
import ng.com.epump.station.R;
import ng.com.epump.station.adapter.TankDipPagerAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Dipping;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.steps.tank_dip.TankFragment;

import org.json.JSONObject;

public class TankReadingFragment extends Fragment {
    Activity activity;
    Context context;
    TankDipPagerAdapter adapter;
    ViewPager viewpager;
    TabLayout tabs;
    UUID branchId;
    BranchPresenter presenter;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Gson gson;

    /**
     * Latest tank list; it is replaced on every successful fetch, but pages keep the tanks they
     * were built with.
     */
    List<Tank> tanks;
    OnDataPass dataPasser;

    public static TankReadingFragment newInstance() {
        return new TankReadingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass, or this cast throws ClassCastException.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tank_reading, container, false);
        activity = getActivity();
        context = activity;
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        gson = new Gson();

        branchId = Constants.STEPPER_DATA.getBranchId();

        viewpager = view.findViewById(R.id.viewpager);

        // ViewPager raises any limit below 1 to 1, so neighbouring tank pages are still kept
        // alive.
        viewpager.setOffscreenPageLimit(0);
        // The child fragment manager ties the tank pages' lifetime to this fragment.
        adapter = new TankDipPagerAdapter(getChildFragmentManager());


        ((EndOfDayWizardActivity) activity).updateApi(new UpdateFragment() {

            @Override
            public void updatePumpFrag(boolean next) {
            }

            // Only tank navigation is handled; the pump callback above is left empty.
            @Override
            public void updateTankFrag(boolean next) {
                if(next){
                    nextItem();
                }else{
                    previousItem();
                }
            }
        });

        presenter = BranchPresenter.getInstance();
        Type listType = new TypeToken<List<Tank>>() {
        }.getType();
        // A missing cache yields an empty list, so pages appear at once when tanks were cached
        // earlier and otherwise wait for request().
        tanks = gson.fromJson(settings.getString("TANKS", "[]"), listType);
        if(tanks != null){
            populateTanks(tanks);
        }

        request();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void nextItem(){
        int currentItem = viewpager.getCurrentItem();
        int maxTanks = adapter.getCount();
        // Guards the broadcast: with no pages, current item 0 is not below count 0, so getTank is
        // never called on an empty adapter.
        if(currentItem < maxTanks){
            // tell the current tank page to hand over its reading
            Intent broadcaster = new Intent("tankfragmentupdater");
            broadcaster.putExtra("tankId", adapter.getTank(currentItem).getId().toString());
            activity.sendBroadcast(broadcaster);
        }

        // On the last page nothing moves and onDataPass gets true as its first argument; e.g. with
        // 3 tanks on page 2, the broadcast still goes out and the host hears the end was hit going
        // forward.
        if((currentItem + 1) < maxTanks){
            viewpager.setCurrentItem(currentItem + 1, true);
            dataPasser.onDataPass(false, true);
        }else{
            dataPasser.onDataPass(true, true);
        }
    }

    void previousItem(){
        int currentItem = viewpager.getCurrentItem();
        // On the first page no broadcast is sent and the host is told the start was reached going
        // back; otherwise the current tank's id is broadcast before stepping left.
        if((currentItem - 1) >= 0){
            Intent broadcaster = new Intent("tankfragmentupdater");
            broadcaster.putExtra("tankId", adapter.getTank(currentItem).getId().toString());
            activity.sendBroadcast(broadcaster);
            viewpager.setCurrentItem(currentItem - 1, true);
            dataPasser.onDataPass(false, false);
        }else{
            dataPasser.onDataPass(true, false);
        }
    }

    public void request() {
        presenter.tanks(branchId, new Callbacks.OnTanksComplete() {
            @Override
            public void onSuccess(List<Tank> _tanks, String message) {
                // A null list means the reply carried an error body, so its Message field is
                // shown, or the exception text when the body is not JSON with that key.
                if (_tanks == null) {
                    try {
                        JSONObject obj = new JSONObject(message);
                        Toast.makeText(context, obj.getString("Message"),
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e1) {
                        Toast.makeText(context, e1.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    String newTanks = gson.toJson(_tanks);
                    editor.putString("TANKS", newTanks);
                    editor.apply();
                    // Pages are built only once. If cached tanks already produced pages, the fresh
                    // list replaces the data and the cache, but the pages stay, and navigation
                    // reads each page's own tank.
                    if(tanks.size() == 0){
                        tanks = _tanks;
                        populateTanks(tanks);
                    }else{
                        tanks = _tanks;
                    }
                }


            }

            @Override
            public void onError(String title, String message) {
                // Only the title is shown; the message is not used.
                Toast.makeText(context, title, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void populateTanks(List<Tank> tanks) {
        if (tanks != null && tanks.size() > 0) {
            for (Tank tank : tanks) {
                if (Constants.MANUAL_TANK_DIPPING != null && Constants.MANUAL_TANK_DIPPING.size() > 0) {
                    for (Dipping dipping :
                            Constants.MANUAL_TANK_DIPPING) {
                        // Ids are matched as strings, ignoring case; the break makes the first
                        // matching dipping win, and its actual volume becomes the tank's closing
                        // dip.
                        if (dipping.getTankId().toString().equalsIgnoreCase(tank.getId().toString())) {
                            tank.setFilledVolume(dipping.getFilledVolume());
                            tank.setOpeningDip(dipping.getOpeningDip());
                            tank.setClosingDip(dipping.getActualVolume());
                            tank.setDipDate(dipping.getDate());
                            break;
                        }
                    }
                }

                adapter.addFrag(TankFragment.newInstance(tank), tank);
            }
        }
        // The adapter is attached even when no tank was added, which leaves an empty pager.
        viewpager.setAdapter(adapter);
    }
}
