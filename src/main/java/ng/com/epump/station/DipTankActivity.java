/*
 * Records a tank dip. The screen collects a volume and a date-time for the branch and tank passed
 * in the launching intent, builds a tank-dip payload and sends it through the shared
 * BranchPresenter. A date picker chains into a time picker to fill the date field, and the submit
 * button sends only when both volume and date are set. The payload, progress dialog and presenter
 * are kept in fields so request() can use what the click handler built. Back navigation reopens
 * the dipping list for the same tank.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class DipTankActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    /**
     * Read again from the field at every submit; an empty field gives 0, which fails the
     * volume > 0 check.
     */
    double volume = 0;
    EditText txtVolume, txtDate;
    String date;
    UUID branchId, tankId;
    BranchPresenter presenter;
    Payload reqPayload;
    Button btnSubmit;
    ProgressDialog progress;
    AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dip_tank);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("New Tank Dip");

        activity = this;
        context = this;

        Bundle bundle = getIntent().getExtras();
        // Both IDs are required: a missing extras bundle or key, or a malformed string, makes
        // these calls throw and the screen fails to open.
        branchId = UUID.fromString(bundle.getString("BRANCH_ID"));
        tankId = UUID.fromString(bundle.getString("TANK_ID"));

        txtVolume = findViewById(R.id.txtVolume);
        txtDate = findViewById(R.id.txtDate);
        btnSubmit = findViewById(R.id.btnFillTank);

        // The formatter is captured by the time listener below, and its output becomes the date
        // string sent as the dip's start value.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm a", Locale.US);
        // One Calendar instance, starting at the current time, is shared by both pickers: the date
        // step writes the day into it, and the time picker opens at its current hour and minute.
        final Calendar newDate = Calendar.getInstance();

        final DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // The day is stored before the time dialog opens; the time step then sets all five
                // fields again, using the year, month and day captured from this callback.
                newDate.set(year, monthOfYear, dayOfMonth);
                TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        newDate.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                        // Only a completed time pick sets date, so cancelling the time dialog
                        // leaves date at its earlier value, which is null if no time was ever
                        // chosen.
                        date = sdf.format(newDate.getTime());
                        txtDate.setText(date);
                    }
                }, newDate.get(Calendar.HOUR_OF_DAY), newDate.get(Calendar.MINUTE), false);
                timeDialog.show();
            }

        }, newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));

        // Tapping the date field opens the chained date-then-time pickers; the date dialog is
        // built once and reused on every tap.
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.show();
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vol = txtVolume.getText().toString();
                // Empty or unparseable text leaves volume at 0.
                volume = Util.parseOrZero(vol);

                // Submission needs a positive volume and a non-empty date; otherwise nothing
                // happens and no message is shown. For example, a volume of 0 or an untouched date
                // field does nothing.
                if (volume > 0 && date != null && date.length() > 0) {
                    presenter = BranchPresenter.getInstance();
                    PayloadBuilder payloadBuilder = new PayloadBuilder();
                    payloadBuilder.setBranchId(branchId);
                    payloadBuilder.setTankId(tankId);
                    payloadBuilder.setCurrentVolume(volume);
                    payloadBuilder.setStart(date);
                    reqPayload = payloadBuilder.tankDipPayload();

                    // A new progress dialog is made for each submit and must exist before
                    // request() runs, because request() shows it straight away.
                    progress = new ProgressDialog(context);
                    progress.setMessage("Submitting...");

                    request();
                }
            }
        });

    }



    /**
     * Back always starts a fresh DippingActivity for this tank and branch and finishes this
     * screen, instead of returning through the back stack.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(DipTankActivity.this, DippingActivity.class);
        intent.putExtra("TANK_ID", tankId.toString());
        intent.putExtra("BRANCH_ID", branchId.toString());
        startActivity(intent);
        finish();
    }

    /**
     * Needs presenter, reqPayload and progress to have been set by the submit handler; if it is
     * called before that, these fields are null.
     */
    public void request() {
        progress.show();

        presenter.tankDip(reqPayload, new Callbacks.OnTankDipComplete() {

            @Override
            public void onSuccess(String errors, String json) {
                // When errors is null, the response body is parsed and its Message field is shown;
                // a body that fails to parse shows the exception's message instead.
                if (errors == null){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        Snackbar.make(txtVolume, jsonObject.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception ex) {
                        Snackbar.make(txtVolume, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // Otherwise an alert is shown whose button opens TankActivity and closes this
                    // screen.
                    alert = Util.alert("Successful", "Dip successfully recorded",
                            activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, TankActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, true);
                }

                // The progress dialog is dismissed after either branch of the success callback and
                // in onError, so every reply closes it.
                progress.dismiss();
            }

            @Override
            public void onError(String message, String errors) {
                Snackbar.make(txtVolume, message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }
}
