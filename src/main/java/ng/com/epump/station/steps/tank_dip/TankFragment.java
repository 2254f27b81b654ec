/*
 * Shows one tank's dip readings (opening dip, closing dip, filled volume and a reading time) and
 * keeps this tank's entry in the shared Constants.STEPPER_DATA tank-dip list in step with what is
 * typed. The Tank arrives as JSON in the fragment arguments built by newInstance. onCreateView
 * only binds views, and onResume does the rest: it decodes the tank, attaches a text watcher,
 * looks up or creates the entry, prefills the fields, and wires the time picker. Field edits and
 * time picks run storeDipEntry, which rebuilds the entry from the field texts, recomputes the
 * difference label and puts the entry into the shared list by tank id. A broadcast receiver is
 * registered on each resume and unregistered on pause.
 */
package ng.com.epump.station.steps.tank_dip;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ng.com.epump.station.R;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.TankFilled;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.steps.TankDipDTO;

public class TankFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the tank JSON and onResume reads it back.
     */
    private static final String ARG_PARAM1 = "tank";
    EditText txtDate;
    EditText txtClosingDip;
    EditText txtOpeningDip;
    EditText txtFilledVolume;
    TextView txtTankId;
    TextView txtDifference;
    TextView txtName;
    Context context;
    /**
     * This tank's entry, found in or added to the shared list in onResume. storeDipEntry puts a
     * new object into the list on each write, so after the first edit this field is no longer the
     * list element. It still supplies the date fallback and the values restored into the fields.
     */
    TankDipDTO mTankDipDTO;
    /**
     * Shared tank-dip list as read from STEPPER_DATA during onResume.
     */
    List<TankDipDTO> tankDipDTO;
    private Tank mTank;
    Date dt;
    /**
     * Full reading timestamp in the sdf pattern, set only by the time picker. storeDipEntry
     * prefers it over the entry's stored date.
     */
    String date;
    Activity activity;
    String time;
    UUID branchId;
    /**
     * Sum of fills for this tank, reset to zero on each resume so repeated resumes don't add to
     * it.
     */
    double volumeFilled = 0;
    /**
     * Kept across resumes so the previous watcher can be detached before a new one is attached.
     * Otherwise each resume would stack another watcher and multiply the writes per keystroke.
     */
    TextWatcher textWatcher;

    /**
     * Registered for the tankfragmentupdater action in onResume. Its effect is to unregister
     * itself, so at most one broadcast is handled per resume.
     */
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getStringExtra("tankId");

            try {
                // Guarded because onPause also unregisters, and Android throws
                // IllegalArgumentException when a receiver that is not registered is unregistered.
                activity.unregisterReceiver(onNotice);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public TankFragment() {
        // Required empty public constructor
    }

    public static TankFragment newInstance(Tank tank) {
        TankFragment fragment = new TankFragment();
        Bundle args = new Bundle();

        // The tank travels as JSON in the arguments Bundle, and onResume decodes it with the same
        // Gson mapping.
        args.putString(ARG_PARAM1,new Gson().toJson(tank));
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


        View layout = inflater.inflate(R.layout.fragment_tank,container,false);
        // Both fields hold the host activity: context builds the dialogs, and activity registers
        // and unregisters the receiver.
        context = activity = getActivity();
        txtClosingDip = layout.findViewById(R.id.txtClosingDip);
        txtOpeningDip = layout.findViewById(R.id.txtOpeningDip);
        txtDate = layout.findViewById(R.id.txtDate);
        txtName = layout.findViewById(R.id.txtName);
        txtDifference = layout.findViewById(R.id.txtDifference);
        txtFilledVolume = layout.findViewById(R.id.txtFilledVolume);
        txtTankId = layout.findViewById(R.id.txtTankId);



        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getArguments() != null) {
            Gson gson = new Gson();
            // The tank is decoded afresh on each resume, so mTank reflects the arguments rather
            // than any earlier edits.
            String tank = getArguments().getString(ARG_PARAM1);

            mTank = gson.fromJson(tank, new TypeToken<Tank>(){}.getType());

            txtName.setText(mTank.getName());
            txtTankId.setText(mTank.getId().toString());

            // txtTankId is filled above before this watcher is attached, because storeDipEntry parses it
            // with UUID.fromString. Every setText further down in onResume also fires the watcher,
            // so restored values are pushed back into STEPPER_DATA as they are shown.
            if (textWatcher != null) {
                txtOpeningDip.removeTextChangedListener(textWatcher);
                txtClosingDip.removeTextChangedListener(textWatcher);
                txtFilledVolume.removeTextChangedListener(textWatcher);
            }
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // Both callbacks call storeDipEntry, so one keystroke writes the same entry twice. The
                // second write replaces the first.
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    storeDipEntry();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    storeDipEntry();
                }
            };

            txtOpeningDip.addTextChangedListener(textWatcher);
            txtClosingDip.addTextChangedListener(textWatcher);
            txtFilledVolume.addTextChangedListener(textWatcher);


            tankDipDTO = Constants.STEPPER_DATA.getTankDip();

            // The loop does not break, so if several entries share this tank id (compared as
            // case-insensitive strings), the last one wins. With no match, mTankDipDTO keeps
            // whatever it held from an earlier resume.
            if (tankDipDTO != null){
                for (TankDipDTO dto : tankDipDTO) {
                    String entryTankId = dto.getTankId().toString();
                    String thisTankId = mTank.getId().toString();

                    if (entryTankId.equalsIgnoreCase(thisTankId)) {
                        mTankDipDTO = dto;
                    }
                }
            }
            if (mTank != null) {
                if (mTank.getOpeningDip() > 0) {
                    // If the tank's dip date text equals the stepper date, the tank's three values
                    // fill the fields and the fields lose focusability so they can't be edited by
                    // touch. The setText calls still fire the watcher.
                    if (mTank.getDipDateOnly().equalsIgnoreCase(Constants.STEPPER_DATA.getDate())){
                        txtOpeningDip.setText(String.valueOf(mTank.getOpeningDip()));
                        txtClosingDip.setText(String.valueOf(mTank.getClosingDip()));
                        txtFilledVolume.setText(String.valueOf(mTank.getFilledVolume()));

                        mTank.getOpeningDip();
                        mTank.getClosingDip();
                        mTank.getFilledVolume();

                        txtOpeningDip.setFocusable(false);
                        txtOpeningDip.setFocusableInTouchMode(false);
                        txtClosingDip.setFocusable(false);
                        txtClosingDip.setFocusableInTouchMode(false);
                        txtFilledVolume.setFocusable(false);
                        txtFilledVolume.setFocusableInTouchMode(false);

                    }else{
                        // When the stepper date is later than the tank's last dip, the tank's
                        // closing dip becomes the opening dip. For example, a last closing dip of
                        // 1200 prefills 1200 as opening. An earlier or equal stepper date leaves
                        // the field untouched.
                        if (Util.csDateToJava(Constants.STEPPER_DATA.getDate()).getTime() > Util.csDateToJava(mTank.getDipDate()).getTime()) {
                            txtOpeningDip.setText(String.valueOf(mTank.getClosingDip()));
                            mTank.getClosingDip();
                            mTank.getFilledVolume();
                        }
                    }
                }
            }

            // Reached when no entry for this tank was found. The new entry defaults to the stepper
            // date. The setText calls above may already have stored an entry through
            // storeDipEntry, so any entry with this tank id is replaced, and the new one is
            // appended only when none matches.
            if (mTankDipDTO == null) {
                mTankDipDTO = new TankDipDTO();
                mTankDipDTO.setTankId(mTank.getId());
                mTankDipDTO.setDate(Constants.STEPPER_DATA.getDate());
                mTankDipDTO.setName(mTank.getName());

                boolean updated = false;

                if (tankDipDTO.size() > 0) {

                    for (TankDipDTO dto : tankDipDTO) {
                        if (dto.getTankId().toString().equalsIgnoreCase(mTankDipDTO.getTankId().toString())) {
                            int index = tankDipDTO.indexOf(dto);
                            if (index >= 0) {
                                tankDipDTO.set(index, mTankDipDTO);
                            } else {
                                tankDipDTO.add(mTankDipDTO);
                            }
                            updated = true;
                        }
                    }
                    if (!updated) {
                        tankDipDTO.add(mTankDipDTO);
                    }

                } else {
                    tankDipDTO.add(mTankDipDTO);
                }


                Constants.STEPPER_DATA.setTankDip(tankDipDTO);

            }

        }


        // sdf formats the full timestamp stored in the entry, sdf_date parses the stepper date,
        // and sdf2 gives the time shown in txtDate. Because HH is a 24-hour field, picking 14:30
        // shows 14:30 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm a", Locale.US);
        SimpleDateFormat sdf_date = new SimpleDateFormat("MM/dd/yyyy" , Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm a" , Locale.US);

        // Starts at the current time, which gives the time picker its initial hour and minute. The
        // time listener later overwrites its fields.
        final Calendar newCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                newCalendar.set(year, monthOfYear, dayOfMonth);
            }
        };

        new DatePickerDialog(context, onDateSetListener, newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));



        try {
            // Parsing a date-only text gives the start of that day. The time listener takes only
            // its year, month and day. If parsing fails, dt keeps its earlier value.
            dt = sdf_date.parse(Constants.STEPPER_DATA.getDate());

        }catch (ParseException e){
            e.printStackTrace();
        }

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {

                long milliSeconds= dt.getTime();


                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(milliSeconds);

                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                // The stepper date combined with the picked time
                newCalendar.set(mYear, mMonth, mDay, hour, min);

                // txtDate has no text watcher, so showing the time does not store anything. The
                // explicit storeDipEntry call below does that.
                date = sdf.format(newCalendar.getTime());
                time = sdf2.format(newCalendar.getTime());
                txtDate.setText(time);
                if (mTankDipDTO == null){
                    mTankDipDTO = new TankDipDTO();
                    mTankDipDTO.setTankId(mTank.getId());
                }
                mTankDipDTO.setDate(date);

                storeDipEntry();
            }
        };

        // The starting time uses the HOUR_OF_DAY field, which the dialog expects even in its 12-hour mode.
        TimePickerDialog tp = new TimePickerDialog(context, timeSetListener, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);

        // The dialog is built once per resume, so it opens on the time of that resume, not the
        // time of the tap.
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tp.show();
            }
        });


        branchId = Constants.STEPPER_DATA.getBranchId();
        volumeFilled = 0;

        // Each fill for this tank adds its manual volume when that is positive, otherwise its
        // recorded filled volume. For example, fills of manual 0 with filled 300 and manual 250
        // with filled 240 add up to 550.00.
        if (Constants.TanksFilled != null) {
            for (TankFilled tankFilled : Constants.TanksFilled) {
                String fillTankId = tankFilled.getTankId().toString();
                String thisTankId = mTank.getId().toString();
                if (fillTankId.equalsIgnoreCase(thisTankId)) {
                    if(tankFilled.getManualFilledVolume() > 0){
                        volumeFilled += tankFilled.getManualFilledVolume();

                    }else{
                        volumeFilled += tankFilled.getFilledVolume();
                    }
                }
            }
        }

        // Shown only when positive. The setText fires storeDipEntry, and a positive filled volume
        // in the stored entry below replaces this sum.
        if (volumeFilled > 0) {
            txtFilledVolume.setText(String.format(Locale.US, "%.2f", volumeFilled));
        }

        // The stored entry is applied last, so its positive dips and filled volume override what
        // the tank and the fill sum put in the fields. Zero values leave the earlier text in
        // place.
        if (null != mTankDipDTO) {
            String timeString;

            // The stored timestamp is parsed back with sdf and only its time part is shown. A
            // missing or unparsable date leaves txtDate blank.
            if (mTankDipDTO.getDate() != null) {
                try {
                    Date dateTime = sdf.parse(mTankDipDTO.getDate());
                    if (dateTime != null) {
                        timeString = sdf2.format(dateTime.getTime());
                    } else {
                        timeString = "";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    timeString = "";
                }
            } else {
                timeString = "";
            }

            if (mTankDipDTO.getOpeningDip() > 0) {
                txtOpeningDip.setText(String.valueOf(mTankDipDTO.getOpeningDip()));
            }

            if (mTankDipDTO.getClosingDip() > 0) {
                txtClosingDip.setText(String.valueOf(mTankDipDTO.getClosingDip()));
            }

            txtDate.setText(timeString);

            if (mTankDipDTO.getFilledVolume() > 0) {
                txtFilledVolume.setText(String.format(Locale.US, "%.2f", mTankDipDTO.getFilledVolume()));
            }
        }

         // Registered again on every resume. It stays registered until a broadcast arrives or the fragment pauses.
         activity.registerReceiver(onNotice, new IntentFilter("tankfragmentupdater"));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Caught because onNotice may already have unregistered itself after a broadcast.
            activity.unregisterReceiver(onNotice);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void update() {
        String tankId = txtTankId.getText().toString();
        if (tankId.equalsIgnoreCase(mTank.getId().toString())) {


            String volumeFilled = txtFilledVolume.getText().toString();
            String openingDip = txtOpeningDip.getText().toString();
            String closingDip = txtClosingDip.getText().toString();

            if(mTankDipDTO == null){
                mTankDipDTO = new TankDipDTO();
                mTankDipDTO.setTankId(mTank.getId());
            }


            if (!openingDip.isEmpty())
                mTankDipDTO.setOpeningDip(Double.parseDouble(openingDip));

            if (!closingDip.isEmpty())
                mTankDipDTO.setClosingDip(Double.parseDouble(closingDip));

            if (!volumeFilled.isEmpty())
                mTankDipDTO.setFilledVolume(Double.parseDouble(volumeFilled));

            mTankDipDTO.setDate(date);

            if (tankDipDTO.size() > 0) {

                for (TankDipDTO dto : tankDipDTO) {
                    if (dto.getTankId() == mTankDipDTO.getTankId()) {
                        int index = tankDipDTO.indexOf(dto);
                        if (index >= 0) {
                            tankDipDTO.set(index, mTankDipDTO);
                        } else {
                            tankDipDTO.add(mTankDipDTO);
                        }
                    }
                }

            } else {
                tankDipDTO.add(mTankDipDTO);
            }


            Constants.STEPPER_DATA.setTankDip(tankDipDTO);


        }
    }

    /**
     * Builds a new entry from the current field texts instead of editing mTankDipDTO, and writes
     * it into the list returned by STEPPER_DATA. The local tankDipDTO hides the field of the same
     * name.
     */
    private void storeDipEntry() {
        TankDipDTO tankDipDTO = new TankDipDTO();
        String openingDip = txtOpeningDip.getText().toString();
        String closingDip = txtClosingDip.getText().toString();
        String filledVolume = txtFilledVolume.getText().toString();
        String tankId = txtTankId.getText().toString();

        double f;
        double c;

        double o = Util.parseOrZero(openingDip);
        // Empty closing and filled texts count as 0 without being parsed. The opening text always
        // goes through Util.parseOrZero.
        if (closingDip.isEmpty()){
            c = 0;
        }else{
            c = Util.parseOrZero(closingDip);
        }


        if (filledVolume.isEmpty()){
            f = 0;
        }else{
            f = Util.parseOrZero(filledVolume);
        }

        // Opening plus filled minus closing. For example, opening 1000, filled 500 and closing
        // 1200 give 300.00. This format call uses the default locale.
        double difference = o + f - c;


        txtDifference.setText(String.format("%.2f", difference));

        // Throws IllegalArgumentException if txtTankId does not hold a UUID string.
        tankDipDTO.setTankId(UUID.fromString(tankId));
        tankDipDTO.setOpeningDip((o));
        tankDipDTO.setClosingDip(c);
        tankDipDTO.setFilledVolume(f);
        // Date precedence is the picked timestamp, then the remembered entry's date, else null.
        tankDipDTO.setDate(date != null ? date : (mTankDipDTO != null ? mTankDipDTO.getDate() : null));
        tankDipDTO.setName(txtName.getText().toString());

        List<TankDipDTO> tankDip = Constants.STEPPER_DATA.getTankDip();


        boolean updated = false;
        // Each entry whose id matches (as case-insensitive strings) is replaced by the new object.
        // With no match, or an empty list, the entry is appended.
        if (tankDip.size() > 0) {

            for (TankDipDTO tankDipDTO1 : tankDip) {
                if (tankDipDTO1.getTankId().toString().equalsIgnoreCase(tankDipDTO.getTankId().toString())) {
                    int index = tankDip.indexOf(tankDipDTO1);
                    if (index >= 0) {
                        tankDip.set(index, tankDipDTO);
                    } else {
                        tankDip.add(tankDipDTO);
                    }
                    updated = true;
                }
            }
            if (!updated) {
                tankDip.add(tankDipDTO);
            }

        } else {
            tankDip.add(tankDipDTO);
        }

        Constants.STEPPER_DATA.setTankDip(tankDip);


    }
}
