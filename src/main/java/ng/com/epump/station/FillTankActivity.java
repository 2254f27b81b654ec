/*
 * Lets a user record a delivery into one tank. It reads the tank's name, branch and tank ids,
 * current volume and maximum capacity from the launching intent, then parses the volume and price
 * the user types. The click handler checks the input and builds the payload into fields, and
 * request() shows a progress dialog and sends the payload through the shared BranchPresenter. The
 * callback reports the outcome and, on a non-null message, returns to TankActivity. request()
 * depends on presenter, reqPayload and progress having been set by the click handler first.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class FillTankActivity extends AppCompatActivity {
    /**
     * volume and price are reset on every submit. currentVolume and maxCapacity come from the
     * intent and stay 0.0 when it carries no extras.
     */
    double volume = 0.0, currentVolume, maxCapacity, price = 0.0;
    EditText txtPrice, txtVolume;
    Button btnSubmit;
    ProgressDialog progress;
    Context context;
    AlertDialog alert;
    Activity activity;
    Payload reqPayload;
    String tankName;
    UUID branchId, tankId;
    BranchPresenter presenter;
    TextView priceLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_tank);
        activity = this; context = this;
        // Without extras the ids stay null and both volumes stay 0.0. Any positive volume then
        // fails the capacity check below, because 0.0 + volume > 0.0.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            tankName = extras.getString("TANK_NAME", "");
            branchId = UUID.fromString(extras.getString("BRANCH_ID"));
            tankId = UUID.fromString(extras.getString("TANK_ID"));
            currentVolume = extras.getDouble("CURRENT_VOLUME", 0.0);
            maxCapacity = extras.getDouble("MAX_CAPACITY", 0.0);
        }
        txtPrice = findViewById(R.id.txtPrice); priceLabel = findViewById(R.id.priceLabel);
        txtVolume = findViewById(R.id.txtVolume); btnSubmit = findViewById(R.id.btnFillTank);

        priceLabel.setText(String.format("Price (%s)", Constants.CURRENCY));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vol = txtVolume.getText().toString();
                // Reset before parsing so that a blank field counts as 0.0 rather than keeping the
                // value from the previous submit.
                volume = 0.0;
                price = 0.0;
                try {
                    if (vol.length() > 0){
                        volume = Double.parseDouble(vol);
                    }

                    String priceStr = txtPrice.getText().toString();
                    if (priceStr.length() > 0){
                        price = Double.parseDouble(priceStr);
                    }
                } catch (NumberFormatException e) {
                    volume = 0.0;
                    price = 0.0;
                    Util.alert("Invalid Input", "Please enter a valid number", context);
                    return;
                }
                // A volume of zero or less, including an empty field, is ignored without a
                // message. A price of 0.0 is still accepted and sent.
                if(volume > 0){
                    // The delivery is counted on top of what is already in the tank. With
                    // currentVolume 3000 and maxCapacity 5000, a volume of 2000 passes and 2001 is
                    // rejected.
                    if(volume + currentVolume > maxCapacity ){
                        Util.alert("Out of Range","The volume is greater than the tank's maximum capacity", context);
                    }
                    else {
                        presenter = BranchPresenter.getInstance();
                        PayloadBuilder payloadBuilder = new PayloadBuilder();
                        payloadBuilder.setBranchId(branchId);
                        payloadBuilder.setTankId(tankId);
                        payloadBuilder.setCurrentVolume(volume);
                        payloadBuilder.setcurrentCostPrice(price);
                        reqPayload = payloadBuilder.fillTankPayload();
                        // A new dialog is created for each submit; request() shows it and each
                        // callback dismisses it.
                        progress = new ProgressDialog(context);
                        progress.setMessage("Filling tank...");
                        request();
                    }
                }
            }
        });
    }

    public void request(){
        progress.show();
        presenter.fillTank(reqPayload, new Callbacks.OnFillTankComplete() {
            @Override
            public void onSuccess(String message, String response) {
                // With a null message, the snackbar shows the "Message" field of the JSON response
                // and the screen stays open. If the body can't be read that way, the exception
                // text is shown instead.
                if (message==null) {
                    try {
                        JSONObject res = new JSONObject(response);
                        Snackbar.make(txtPrice, res.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    } catch (Exception e) {
                        Snackbar.make(txtPrice, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
                else {
                    // Any non-null message is taken as success. The dialog's button closes this
                    // screen and opens TankActivity.
                    alert = Util.alert("Fill Tank Successful", tankName+ " filled with "+ Util.decThousand(volume) + " ltr(s)", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            Intent intent = new Intent(context, TankActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, true);
                }
                progress.dismiss();
            }

            @Override
            public void onError(String message, String response) {
                // An error only shows the message, and the screen stays open so the user can
                // submit again.
                Snackbar.make(txtPrice, message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }
}
