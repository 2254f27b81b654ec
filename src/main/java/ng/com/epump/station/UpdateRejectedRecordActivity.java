/*
 * Lets a user correct a rejected pump or tank record and send it again. onResume decodes the
 * record from the JSON in the launching intent's "REJECTED_RECORD" extra. It then shows either the
 * pump or the tank input group, chosen by the record's data type, and fills its boxes to two
 * decimals. The submit listener set up in onCreate copies each positive parsed box back onto that
 * same record object. It passes the record, with the branch id read from the "credentialFile"
 * preferences, to the presenter, and on success opens EODRejectionActivity and closes this screen.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Objects;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.RejectionData;
import ng.com.epump.station.model.Util;

public class UpdateRejectedRecordActivity extends AppCompatActivity {
    BranchPresenter presenter;
    /**
     * Record being edited, decoded in onResume; while it is null the submit button is hidden and a
     * click does nothing.
     */
    RejectionData mData;
    String branchId;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Dialog loader, alert;
    LinearLayout layoutPump, layoutTank;
    ImageView imgRecord;
    TextView txtName, txtDifference;
    EditText txtOpeningRead, txtClosingRead, txtRTT, txtOpeningDip, txtClosingDip, txtFilledVolume;
    Button btnSubmit;
    Activity activity;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_rejected_record);
        activity = this;
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        // An empty string when no branch id is stored; it is sent to the presenter as is.
        branchId = settings.getString("BRANCH_ID", "");

        layoutPump = findViewById(R.id.layoutPump);
        layoutTank = findViewById(R.id.layoutTank);

        txtName = findViewById(R.id.txtName);

        txtDifference = findViewById(R.id.txtDifference);

        txtOpeningRead = findViewById(R.id.txtOpeningRead);
        txtClosingRead = findViewById(R.id.txtClosingRead);
        txtRTT = findViewById(R.id.txtRTT);
        txtOpeningDip = findViewById(R.id.txtOpeningDip);
        txtClosingDip = findViewById(R.id.txtClosingDip);
        txtFilledVolume = findViewById(R.id.txtFilledVolume);

        imgRecord = findViewById(R.id.imgRecord);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mData != null) {
                    double openingRead, closingRead, openingDip, closingDip, RTT, filledVolume;
                    // One try block covers all six boxes, so the first unparsable box stops the
                    // submit. Setters already run for earlier boxes have still changed mData: with
                    // opening dip "12.5" and closing dip "abc", the opening dip becomes 12.5, the
                    // alert shows and no request is sent.
                    try {

                        String openingDipStr = txtOpeningDip.getText().toString();
                        // Empty or non-positive input leaves the record's value untouched: ""
                        // gives 0, and 0 is skipped, so clearing a box keeps the decoded value
                        // rather than zeroing it. The hidden group's boxes are parsed too, and are
                        // skipped when left empty.
                        openingDip = 0;
                        if(!openingDipStr.isEmpty()) openingDip = Double.parseDouble(openingDipStr);
                        if(openingDip > 0) mData.setOpeningDip(openingDip);

                        String closingDipStr = txtClosingDip.getText().toString();
                        closingDip = 0;
                        if(!closingDipStr.isEmpty()) closingDip = Double.parseDouble(closingDipStr);
                        if(closingDip > 0) mData.setClosingDip(closingDip);

                        String filledVolumeStr = txtFilledVolume.getText().toString();
                        filledVolume = 0;
                        if(!filledVolumeStr.isEmpty()) filledVolume = Double.parseDouble(filledVolumeStr);
                        if(filledVolume > 0) mData.setFilledVolume(filledVolume);

                        String openingReadStr = txtOpeningRead.getText().toString();
                        openingRead = 0;
                        if(!openingReadStr.isEmpty()) openingRead = Double.parseDouble(openingReadStr);
                        if(openingRead > 0) mData.setOpeningReading(openingRead);

                        String closingReadStr = txtClosingRead.getText().toString();
                        closingRead = 0;
                        if(!closingReadStr.isEmpty()) closingRead = Double.parseDouble(closingReadStr);
                        if(closingRead > 0) mData.setClosingReading(closingRead);

                        String RTTStr = txtRTT.getText().toString();
                        RTT = 0;
                        if(!RTTStr.isEmpty()) RTT = Double.parseDouble(RTTStr);
                        if(RTT > 0) mData.setRtt(RTT);
                    } catch (NumberFormatException e) {
                        // The dismiss handler closes whatever dialog is stored in alert when it is
                        // clicked, so alert must still hold this dialog at that moment.
                        alert = Util.alert("Invalid Input", "Please enter a valid number", activity, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                alert.dismiss();
                            }}, false);
                        return;
                    }

                    // The loader is dismissed when the request completes.
                    loader.show();
                    // The loader shown just before this call is dismissed in both callbacks, on
                    // success and on error.
                    presenter.updateRejectedData(branchId, mData, new Callbacks.OnStringRequestComplete() {
                        @Override
                        public void onSuccess(String successMessage) {
                            loader.dismiss();
                            alert = Util.alert("Successful", "Recorded Successfully Updated", activity, new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    alert.dismiss();
                                    // Finishing here means Back does not return to the form that
                                    // was just submitted.
                                    Intent intent = new Intent(context, EODRejectionActivity.class);
                                    startActivity(intent);
                                    finish();
                                }}, true);
                        }

                        @Override public void onError(String errorTitle, String errorMsg) {
                            loader.dismiss();
                            alert = Util.alert("Error", errorTitle, activity, new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    alert.dismiss();
                                }}, false);
                        }
                    });
                }
            }
        });

        // These are set after the listener is attached, but the listener reads them only on a
        // click, which cannot happen before onCreate returns.
        presenter = BranchPresenter.getInstance();
        loader = Util.loader("Updating Record", activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen decodes the original JSON again. That
        // replaces mData and refills the boxes, dropping any edits that were not submitted.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String data = bundle.getString("REJECTED_RECORD");
            Gson json = new Gson();
            // A missing "REJECTED_RECORD" value makes Gson return null, which hides the submit
            // button below.
            mData = json.fromJson(data, new TypeToken<RejectionData>(){}.getType());
        }

        if(mData != null) {
            Objects.requireNonNull(getSupportActionBar()).setTitle(mData.getName());
            btnSubmit.setVisibility(View.VISIBLE);
            txtName.setText(mData.getName());

            // The match ignores case. Any value other than "pump" or "tank" leaves both layouts as
            // the XML defines them and fills no boxes.
            if(mData.getDataType().equalsIgnoreCase("pump")) {
                layoutPump.setVisibility(View.VISIBLE);
                layoutTank.setVisibility(View.GONE);
                imgRecord.setImageResource(R.drawable.ic_pump_record);
                // Locale.US keeps "." as the decimal separator, so the text parses back with
                // Double.parseDouble on submit; for example 1234.5 is shown as "1234.50".
                txtOpeningRead.setText(String.format(Locale.US, "%.2f", mData.getOpeningReading()));
                txtClosingRead.setText(String.format(Locale.US, "%.2f", mData.getClosingReading()));
                txtRTT.setText(String.format(Locale.US, "%.2f", mData.getRtt()));
            }
            else if(mData.getDataType().equalsIgnoreCase("tank")) {
                layoutPump.setVisibility(View.GONE);
                layoutTank.setVisibility(View.VISIBLE);
                imgRecord.setImageResource(R.drawable.ic_tank_record);
                txtOpeningDip.setText(String.format(Locale.US, "%.2f", mData.getOpeningDip()));
                txtClosingDip.setText(String.format(Locale.US, "%.2f", mData.getClosingDip()));
                txtFilledVolume.setText(String.format(Locale.US, "%.2f", mData.getFilledVolume()));
            }
        }
        else { btnSubmit.setVisibility(View.GONE); }
    }
}
