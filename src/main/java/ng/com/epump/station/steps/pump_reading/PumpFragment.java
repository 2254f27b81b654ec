/*
 * Shows one pump's opening, closing and RTT readings on a stepper page and keeps the shared
 * STEPPER_DATA pump-reading list in step with what the user types. newInstance stores the pump as
 * JSON in the arguments. onResume rebuilds it, wires text watchers, seeds the fields from the
 * pump's stored readings or from an existing STEPPER_DATA entry, and registers a broadcast
 * receiver that onPause unregisters. Every edit recomputes the displayed difference and calls
 * update, which rebuilds a PumpReadingDTO from the fields and replaces the matching pump's entry
 * in the shared list or appends one. The views bound in onCreateView must exist before onResume
 * touches them.
 */
package ng.com.epump.station.steps.pump_reading;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.ManualPumpTrans;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PumpRTT;
import ng.com.epump.station.steps.PumpReadingDTO;

import static ng.com.epump.station.model.Constants.MANUAL_PUMP_TRANS;
import static ng.com.epump.station.model.Constants.RTTs;
import static ng.com.epump.station.model.Constants.STEPPER_DATA;
import static ng.com.epump.station.model.Util.csDateToJava;
import static ng.com.epump.station.model.Util.parseOrZero;

public class PumpFragment extends Fragment {

    Context context;
    Activity activity;
    boolean visible;
    /**
     * Pump rebuilt from the JSON argument on each resume; its id, dates and stored readings drive
     * the seeding in onResume.
     */
    private ManualPumpTrans mPump;
    TextView txtDifference,txtName,txtPumpId;
    /**
     * Reading for this pump, either found in the STEPPER_DATA list or created and added there
     * during onResume.
     */
    PumpReadingDTO mPumpReadingDTO;
    EditText txtRTT,txtClosingRead, txtOpeningRead;
    Payload reqPayload;
    double mRTT = 0;
    private BranchPresenter presenter;
    List<PumpReadingDTO> pumpReadingDTO;
    private static final String ARG_PARAM1 = "pump";
    UUID branchId;
    Spinner spinRTT;
    /**
     * Kept so onResume can remove the previous watcher before adding a new one. Without that, each
     * resume would stack another watcher and update would run once per copy.
     */
    TextWatcher openingWatcher, closingWatcher, rttWatcher;


    /**
     * Serializes the pump with Gson into the arguments under ARG_PARAM1; onResume reads it back
     * into mPump.
     */
    public static PumpFragment newInstance(ManualPumpTrans pump) {
        PumpFragment fragment = new PumpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(pump));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pump, container, false);
        context = getActivity();
        // The activity reference is what registers and unregisters the broadcast receiver later.
        activity = getActivity();
        txtOpeningRead = view.findViewById(R.id.txtOpeningRead);
        txtClosingRead = view.findViewById(R.id.txtClosingRead);
        txtDifference = view.findViewById(R.id.txtDifference);
        txtName = view.findViewById(R.id.txtName);
        txtRTT = view.findViewById(R.id.txtRTT);
        txtPumpId = view.findViewById(R.id.txtPumpId);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle b = getArguments();
        if (b != null) {

            Gson gson = new Gson();
            mPump = gson.fromJson(b.getString(ARG_PARAM1), new TypeToken<ManualPumpTrans>(){}.getType());
            txtName.setText(mPump.getDisplayName());
            txtPumpId.setText(mPump.getId().toString());
            branchId = STEPPER_DATA.getBranchId();

            if (openingWatcher != null) txtOpeningRead.removeTextChangedListener(openingWatcher);
            txtOpeningRead.addTextChangedListener(openingWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Difference is closing minus opening to two decimals. For example, opening
                    // 1200.5 and closing 1350 show 149.50. Both onTextChanged and afterTextChanged
                    // do this, so update runs twice per edit.
                    double openRead = parseOrZero(s.toString());
                    double closeRead = parseOrZero(txtClosingRead.getText().toString());
                    txtDifference.setText(String.format("%.2f", closeRead - openRead));
                    update();

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    double openRead = parseOrZero(s.toString());
                    double closeRead = parseOrZero(txtClosingRead.getText().toString());
                    txtDifference.setText(String.format("%.2f", closeRead - openRead));
                    update();
                }
            });

            if (closingWatcher != null) txtClosingRead.removeTextChangedListener(closingWatcher);
            txtClosingRead.addTextChangedListener(closingWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Mirror of the opening watcher: the changed text is the closing value, and
                    // the opening value is read from the other field.
                    double closeRead = parseOrZero(s.toString());
                    double openRead = parseOrZero(txtOpeningRead.getText().toString());
                    txtDifference.setText(String.format("%.2f", closeRead - openRead));
                    update();

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    double closeRead = parseOrZero(s.toString());
                    double openRead = parseOrZero(txtOpeningRead.getText().toString());
                    txtDifference.setText(String.format("%.2f", closeRead - openRead));
                    update();
                }
            });

            if (rttWatcher != null) txtRTT.removeTextChangedListener(rttWatcher);
            txtRTT.addTextChangedListener(rttWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An RTT change does not affect the difference, so it only pushes the new
                    // values through update.
                    update();

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    update();
                }
            });

            // Looks for an existing reading by comparing pump ids as strings, ignoring case. If
            // several match, the last one wins.
            pumpReadingDTO = STEPPER_DATA.getPumpReading();

            if(pumpReadingDTO != null) {
                for (PumpReadingDTO pumpReadingDTO : pumpReadingDTO) {
                    if (pumpReadingDTO.getPumpId().toString().equalsIgnoreCase(mPump.getId().toString())) {
                        mPumpReadingDTO = pumpReadingDTO;
                    }
                }
            }
        }

        double openingRead = 0, closingRead = 0, rtt = 0;
        // Seeding depends on the pump's stored date versus the stepper date. The same day means
        // the readings were already taken, so they are shown and locked. A later stepper date
        // carries the previous closing over as the new opening, along with the RTT. Otherwise the
        // fields are left as they are.
        if(mPump != null  && mPump.getOpeningRead() > 0){
            if(mPump.getDate().equalsIgnoreCase(STEPPER_DATA.getDate())){
                // Each setText fires the watchers installed above, so update writes these values
                // into STEPPER_DATA as they are filled in.
                txtOpeningRead.setText(String.valueOf(mPump.getOpeningRead()));
                txtClosingRead.setText(String.valueOf(mPump.getClosingRead()));
                txtRTT.setText(String.valueOf(mPump.getRtt()));
                openingRead = mPump.getOpeningRead();
                closingRead = mPump.getClosingRead();
                rtt = mPump.getRtt();


                // Turning off both focus modes keeps the user from editing readings already
                // recorded for this date.
                txtOpeningRead.setFocusable(false);
                txtOpeningRead.setFocusableInTouchMode(false);
                txtClosingRead.setFocusable(false);
                txtClosingRead.setFocusableInTouchMode(false);
                txtRTT.setFocusable(false);
                txtRTT.setFocusableInTouchMode(false);
            }else{
                // Compares the two dates as millisecond timestamps after converting them with
                // csDateToJava.
                if(csDateToJava(STEPPER_DATA.getDate()).getTime() > csDateToJava(mPump.getDate()).getTime()){
                    txtOpeningRead.setText(String.valueOf(mPump.getClosingRead()));
                    openingRead = mPump.getClosingRead();
                    rtt = mPump.getRtt();
                }
            }
        }



        // No entry for this pump yet, so one is built from the seeded values and put into the
        // shared list. It replaces any entry with the same pump id, or is appended if none
        // matches.
        if (mPumpReadingDTO == null) {
            mPumpReadingDTO = new PumpReadingDTO();
            mPumpReadingDTO.setPumpId(mPump.getId());
            mPumpReadingDTO.setOpeningRead(openingRead);
            mPumpReadingDTO.setClosingRead(closingRead);
            mPumpReadingDTO.setRtt(rtt);
            mPumpReadingDTO.setName(mPump.getDisplayName());
            mPumpReadingDTO.setProduct(mPump.getProductName());

            if (pumpReadingDTO == null) pumpReadingDTO = new ArrayList<>();
            if(pumpReadingDTO.size() > 0) {
                boolean insertNew = false;
                // Calling set on an existing index does not change the list's structure, so the
                // for-each keeps iterating; every entry with a matching id is replaced.
                for (PumpReadingDTO r : pumpReadingDTO) {
                    if (r.getPumpId().toString().equalsIgnoreCase(mPumpReadingDTO.getPumpId().toString())) {
                        insertNew = true;
                        int index = pumpReadingDTO.indexOf(r);
                        if (index >= 0) {
                            pumpReadingDTO.set(index, mPumpReadingDTO);
                        } else {
                            this.pumpReadingDTO.add(mPumpReadingDTO);
                        }
                    }
                }
                if (!insertNew) this.pumpReadingDTO.add(mPumpReadingDTO);
            }else {
                this.pumpReadingDTO.add(mPumpReadingDTO);
            }

            // Stores the list back so later pages and later resumes see this pump's entry.
            Constants.STEPPER_DATA.setPumpReading(this.pumpReadingDTO);
        }

        if(mPumpReadingDTO != null){
            // Only positive stored values are written into the fields, so a zero keeps whatever
            // the seeding step put there.
            if(mPumpReadingDTO.getOpeningRead() > 0){
                txtOpeningRead.setText(String.valueOf(mPumpReadingDTO.getOpeningRead()));
            }
            if(mPumpReadingDTO.getClosingRead() > 0){
                txtClosingRead.setText(String.valueOf(mPumpReadingDTO.getClosingRead()));
            }

            if(mPumpReadingDTO.getRtt() > 0){
                // Formatted with Locale.US to two decimals; for example, 12.5 shows as 12.50.
                txtRTT.setText(String.format(Locale.US, "%.2f",mPumpReadingDTO.getRtt()));
            }


        }else {
            if (Constants.RTTs != null) {
                for (PumpRTT r : RTTs) {
                    if (r.getPumpId().toString().equalsIgnoreCase(mPump.getId().toString())) {
                        mRTT += r.getVolume();
                    }
                }
            }

            if (mRTT > 0)txtRTT.setText(String.format("%.2f", mRTT));

        }
        // Registered on every resume and paired with the unregister in onPause.
        activity.registerReceiver(onNotice, new IntentFilter("pumpfragmentupdater"));

    }

    @Override
    public void onPause() {
        super.onPause();
        // onReceive unregisters the receiver itself, so by pause time it may no longer be
        // registered and unregisterReceiver would throw. The catch absorbs that.
        try {
            activity.unregisterReceiver(onNotice);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On any broadcast matching the filter, the receiver only unregisters itself.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            try {
                activity.unregisterReceiver(onNotice);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a fresh PumpReadingDTO from the current field text and stores it for this pump in
     * STEPPER_DATA, replacing rather than editing the earlier object.
     */
    private void update(){
        PumpReadingDTO r = new PumpReadingDTO();
        String openReading = txtOpeningRead.getText().toString();
        String closeReading = txtClosingRead.getText().toString();
        String rtt = txtRTT.getText().toString();
        String pumpId = txtPumpId.getText().toString();

        double openRead = parseOrZero(openReading);
        double closeRead = parseOrZero(closeReading);
        double rttReading = parseOrZero(rtt);

        // Pump id and product come from the MANUAL_PUMP_TRANS entry whose id matches the text in
        // txtPumpId, which onResume filled from mPump.
        for (ManualPumpTrans pump : MANUAL_PUMP_TRANS){
            if(pump.getId().toString().equalsIgnoreCase(pumpId)){
                r.setPumpId(pump.getId());
                r.setProduct(pump.getProductName());
            }
        }

        r.setOpeningRead(openRead);
        r.setClosingRead(closeRead);
        r.setRtt(rttReading);
        r.setName(txtName.getText().toString());


            // Same replace-or-append rule as in onResume: every entry with this pump id is
            // overwritten in place, and r is appended only when none matched.
            List<PumpReadingDTO> pumpReadings = STEPPER_DATA.getPumpReading();

            if(pumpReadings.size() > 0){
                boolean insertNew = false;
                for(PumpReadingDTO r1 : pumpReadings){
                    if(r1.getPumpId().toString().equalsIgnoreCase(r.getPumpId().toString())){
                        insertNew = true;
                        int index = pumpReadings.indexOf(r1);
                        if(index >= 0){
                            pumpReadings.set(index, r);
                        }else{
                            pumpReadings.add(r);
                        }
                    }
                }
                if(!insertNew) pumpReadings.add(r);
            }else {
                pumpReadings.add(r);
            }
            STEPPER_DATA.setPumpReading(pumpReadings);

    }
}
