/*
 * Shows one tank's volumes, dates, water and temperature from intent extras, tints a wave gauge by
 * how full the tank is, and lets the user start a fill with a truck plate number and a manual dip
 * reading. A started fill is remembered in the "credentialFile" preferences: the tank id maps to
 * the fill id, which in turn prefixes the keys for start volume, start time and plate number.
 * onCreate checks that mapping first and, if a fill is recorded, goes straight to
 * TankFillDetailsActivity with the saved values. startFill() writes the mapping and makes the same
 * move once the server accepts a fill.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import me.itangqi.waveloadingview.WaveLoadingView;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.PrinterHandler;
import ng.com.epump.station.model.TankDipRequest;
import ng.com.epump.station.model.TankFillVM;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class TankDetailsActivity extends AppCompatActivity {
  String branchName, branchAddress, branchId, tankName, tankId, product, fillDate, atgDate,role = "", fillId, platenumber = "";
  TextView txtCurrentVolume, txtMaxCapacity, txtLastFillDate,txtLastFillVolume, txtWaterVolume, txtTemperature, txtProbeVolume, txtProbeDate, fillText,txtProbeVolumeTitle,txtProbeDateTitle;;
  LinearLayout fillBtn;
  FloatingActionButton fillFab;
  WaveLoadingView fuelLevel;
  Context context;
  Dialog loader;
  Activity activity;
  SharedPreferences settings;
  SharedPreferences.Editor editor;
  double currentVolume, maxCapacity, fillVolume, atgVolume, atgWaterVolume,temperature;
  Payload reqPayload;
  BranchPresenter presenter;
  TankDipRequest tankDipRequest;
  TankFillVM endFillResp;
  boolean fillStarted;
  //---------- Printing --------------
  int printer_status = 0;
  /**
   * Used as the what field of the Message that print() posts to the printer handler.
   */
  final int PRINT_TANK_FILL = 3;
  PrinterHandler printerHandler;
  //----------  End Printing --------------
  AlertDialog alert;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tank_details_new);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    activity = this;
    context = this;
    settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
    editor = settings.edit();
    branchName = settings.getString("BRANCH_NAME", "");
    branchAddress = settings.getString("BRANCH_ADDRESS", "");
    branchId = settings.getString("BRANCH_ID", "");
    role = settings.getString("ROLE","");
    fillBtn = (LinearLayout) findViewById(R.id.fillBtn);
    fillFab = (FloatingActionButton) findViewById(R.id.fillFab);
    fillText = (TextView) findViewById(R.id.fillText);

      txtProbeVolumeTitle = (TextView) findViewById(R.id.txtProbeVolumeTitle);
      txtProbeDateTitle = (TextView) findViewById(R.id.txtProbeDateTitle);
      // Sub branch managers see the probe fields relabelled as recorded and known values. The
      // match ignores case, and startFill() uses the same role test to pick the manual start
      // volume.
      if(role.equalsIgnoreCase("sub branch manager")){
          txtProbeDateTitle.setText("Last Recorded Date");
          txtProbeVolumeTitle.setText("Last Known Volume");
      }else{
          txtProbeDateTitle.setText("Last Probe Date");
          txtProbeVolumeTitle.setText("Last Probe Volume");
      }

    txtCurrentVolume = (TextView) findViewById(R.id.txtCurrentVolume);
    txtMaxCapacity = (TextView) findViewById(R.id.txtmaxCapacity);
    txtLastFillDate = (TextView) findViewById(R.id.txtLastFillDate);
    txtLastFillVolume = (TextView) findViewById(R.id.txtLastFillVolume);
    txtWaterVolume = (TextView) findViewById(R.id.txtWaterVolume);
    txtTemperature = (TextView) findViewById(R.id.txtTemperature);
    txtProbeVolume = (TextView) findViewById(R.id.txtProbeVolume);
    txtProbeDate = (TextView) findViewById(R.id.txtprobeDate);
    fuelLevel = (WaveLoadingView) findViewById(R.id.fuelLevel);


    // Without extras there is no tank to show, so the else branch at the end sends the user back
    // to the tank list and closes this screen.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      tankName = bundle.getString("TANK_NAME", "");
      currentVolume = bundle.getDouble("CURRENT_VOLUME", 0);
      maxCapacity = bundle.getDouble("MAX_CAPACITY", 0);
      fillDate = bundle.getString("LAST_FILL_DATE", "");
      fillVolume = bundle.getDouble("LAST_FILL_VOLUME", 0);
      atgDate = bundle.getString("LAST_ATG_DATE", "");
      atgVolume = bundle.getDouble("LAST_ATG_VOLUME", 0);
      tankId = bundle.getString("TANK_ID", "");
      product = bundle.getString("PRODUCT", "");
      atgWaterVolume = bundle.getDouble("LAST_ATG_WATER_VOLUME", 0);
      temperature = bundle.getDouble("TEMPERATURE", 0);
      // The tank id itself is the preference key for its active fill id; an empty result means no
      // fill is recorded for this tank.
      fillId = settings.getString(tankId, "");

      if (!fillId.equals("")) fillStarted = true;
      else fillStarted = false;

      if (fillStarted) {
        Intent i = new Intent(context, TankFillDetailsActivity.class);
        i.putExtra("TANK_NAME", tankName);
        i.putExtra("TANK_ID", tankId);
        i.putExtra("BRANCH_ID", branchId);
        i.putExtra("PRODUCT", product);

        // The start volume is stored as a float, so it is widened back to double for the extra and
        // carries float rounding; for example, 12345.67 comes back as 12345.669921875.
        float volume = settings.getFloat(fillId + "_START_VOLUME", 0);
        String start = settings.getString(fillId + "_START_TIME", "");
        platenumber = settings.getString(fillId + "_PLATE_NUMBER", "");

        i.putExtra("FILL_START_TIME", start);
        i.putExtra("FILL_START_VOLUME", (double) volume);
        i.putExtra("PLATE_NUMBER", platenumber);

        startActivity(i);
        // finish() drops this screen from the back stack, but the rest of onCreate still runs for
        // this call.
        finish();
      } else {
        fillText.setText("Start Fill");
        fillFab.setBackgroundColor(Color.WHITE);
      }

      // The fill date is formatted only when present; the probe date below is formatted as
      // received.
      if (fillDate != null && !fillDate.equals("")) {
        txtLastFillDate.setText(Util.csDateToJString(fillDate) + " " + Util.csDateToTimeString(fillDate));
      }
      txtWaterVolume.setText(Util.decThousand(atgWaterVolume));
      txtTemperature.setText(Util.decThousand(temperature) + " degrees");
      txtCurrentVolume.setText(Util.decThousand(currentVolume));
      txtMaxCapacity.setText(Util.decThousand(maxCapacity));
      txtLastFillVolume.setText(Util.decThousand(fillVolume));
      txtProbeDate.setText(Util.csDateToJString(atgDate) + " " + Util.csDateToTimeString(atgDate));
      txtProbeVolume.setText(Util.decThousand(atgVolume));

      // Percentage full, rounded to a whole number. For example, 12000 of 33000 litres is 36.36,
      // which rounds to 36 and falls in the orange band (31 to 40). If maxCapacity is 0, a zero
      // volume gives NaN, which rounds to 0 (red), while a positive volume gives Infinity, which
      // ends up as Integer.MAX_VALUE (green).
      double vol = (Math.round((currentVolume / maxCapacity) * 100));
      int level = (int) vol;
      if (level <= 30) {
        fuelLevel.setWaveColor(getResources().getColor(R.color.colorRed));
      } else if (level <= 40) {
        fuelLevel.setWaveColor(getResources().getColor(R.color.colorOrange));
      } else if (level < 70) {
        fuelLevel.setWaveColor(getResources().getColor(R.color.colorBlue));
      } else {
        // The drawn level is lowered by 3 points only in the green band, so 83 percent is drawn as
        // 80 and 100 percent as 97.
        level = level - 3;
        fuelLevel.setWaveColor(getResources().getColor(R.color.colorGreen));
      }
      fuelLevel.setProgressValue(level);
    } else {
      startActivity(new Intent(this, TankActivity.class));
      finish();
    }

    fillBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The presenter is fetched here rather than in onCreate, and startFill() relies on this
        // click having run first.
        presenter = BranchPresenter.getInstance();
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        View layout = getLayoutInflater().inflate(R.layout.tank_fill_layout, null);
        EditText txtPlate = (EditText) layout.findViewById(R.id.txtPlate);
        EditText txtDipping = (EditText) layout.findViewById(R.id.txtOpening);
        // This runs before the dialog opens. If tankId is not UUID text, including the empty
        // default, UUID.fromString throws IllegalArgumentException on the click.
        payloadBuilder.setId(UUID.fromString(tankId));

        alert = Util.alert("Input Manual Dipping", "", activity, layout, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The input dialog is dismissed before its fields are read; the EditText views still
            // hold their text, and each failed check below opens a new alert in its place.
            alert.dismiss();
            platenumber = txtPlate.getText().toString();
            String dipText = txtDipping.getText().toString();

            // The checks run in order: plate number present, dip present, then dip numeric. The
            // request is built and the fill started only when all three pass.
            if (!platenumber.isEmpty()) {
              if (!dipText.isEmpty()) {
                double dipValue;
                try {
                  dipValue = Double.parseDouble(dipText);
                } catch (NumberFormatException e) {
                  alert = Util.alert("Invalid Input", "Tank Dip value must be a number", activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      alert.dismiss();
                    }
                  }, false);
                  return;
                }
                tankDipRequest = new TankDipRequest(platenumber, dipValue, tankId, branchId);
                // startFill() shows this loader and sends tankDipRequest, so both assignments must
                // stay before the call.
                loader = Util.loader("Starting Fill...", activity);
                startFill();

              } else {
                alert = Util.alert("Compulsory Input", "Tank Dip value is compulsory", activity, new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    alert.dismiss();
                  }
                }, false);
              }
            } else {
              alert = Util.alert("Compulsory Input", "Truck Plate Number is compulsory", activity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  alert.dismiss();
                }
              }, false);
            }
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            alert.dismiss();
          }
        });
      }
    });
    Objects.requireNonNull(getSupportActionBar()).setTitle(tankName);
  }

  public void startFill() {
    loader.show();

    presenter.startFill(tankDipRequest, new Callbacks.OnTankFillComplete() {
      public void onSuccess(TankFillVM response ,String interfaceResp) {

        loader.dismiss();
        if (response != null) {
          if(response.getId() != null) {
              // Double quotes are stripped from the returned id before it is used as a preference
              // key, so an id sent as a quoted JSON string still matches the key onCreate looks
              // up.
              fillId = response.getId().replace("\"", "");
              editor.putString(tankId, fillId);
              // The saved start volume follows the same role rule as the extra below: the manual
              // start volume for sub branch managers, getStartVolume otherwise.
              if(role.equalsIgnoreCase("sub branch manager")){
                  editor.putFloat(fillId + "_START_VOLUME", (float) response.getManualStartVolume());
              }else {
                  editor.putFloat(fillId + "_START_VOLUME", (float) response.getStartVolume());
              }
              editor.putString(fillId + "_START_TIME", response.getStartTime());
              editor.putString(fillId + "_PLATE_NUMBER", platenumber);
              // When the response has no id nothing is saved, so the fill details screen still
              // opens but onCreate will not find this fill on a later visit.
              editor.apply();
          }
            if(response.getMessage() != null && !response.getMessage().isEmpty()){
                Snackbar.make(fillBtn, response.getMessage(), Snackbar.LENGTH_LONG).show();
            }
          Intent i = new Intent(context, TankFillDetailsActivity.class);
          i.putExtra("TANK_NAME", tankName);
          i.putExtra("TANK_ID", tankId);
          i.putExtra("BRANCH_ID", branchId);
          i.putExtra("PRODUCT", product);
          i.putExtra("FILL_START_TIME", response.getStartTime());
          if(role.equalsIgnoreCase("sub branch manager")){
              i.putExtra("FILL_START_VOLUME", response.getManualStartVolume());
          }else {
              i.putExtra("FILL_START_VOLUME", response.getStartVolume());
          }
          i.putExtra("PLATE_NUMBER", platenumber);

          startActivity(i);
          // Closing this screen matches the resume path in onCreate, so the tank details are not
          // left underneath the fill screen.
          finish();
        } else {
          // A null response is read as an error body with its text under "Message". onError below
          // reads "msg" from its error string instead. On a parse failure, this branch shows the
          // exception message and onError shows a generic snackbar.
          try {
            JSONObject obj = new JSONObject(interfaceResp);
            Snackbar.make(fillBtn, obj.getString("Message"), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
          } catch (Exception e) {
            Snackbar.make(fillBtn, e.getMessage(), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
          }
        }
      }

      public void onError(String body, String error) {
        loader.dismiss();

        try {
          JSONObject obj = new JSONObject(error);

          alert = Util.alert("Error", obj.getString("msg"), activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              alert.dismiss();
            }
          }, false);

        } catch (Exception e) {
          Snackbar.make(fillBtn, "An error occurred", Snackbar.LENGTH_LONG)
                  .setAction("Action", null).show();
        }
      }
    });

  }

  public void endFill() {

  }

  /**
   * Builds the receipt as ten lines in a fixed order: title, branch name and address, plate,
   * product, start and end times, then the start, end and filled volumes. It posts them to the
   * printer handler's Handler with arg1 set to 1. endFillResp, printerHandler and alert must be
   * non-null when this runs.
   */
  void print(){
    String start = Util.csDateToJString(endFillResp.getStartTime()) + " " + Util.csDateToTimeString(endFillResp.getStartTime());
    String end = Util.csDateToJString(endFillResp.getEndTime()) + " " + Util.csDateToTimeString(endFillResp.getEndTime());

    List<String> content = new ArrayList<>();

    content.add("Tank Filling Receipt");
    content.add(branchName);
    content.add(branchAddress);

    content.add(endFillResp.getPlateNumber());
    content.add(product);
    content.add(start);
    content.add(end);

    content.add(Util.decThousand(endFillResp.getStartVolume()));
    content.add(Util.decThousand(endFillResp.getEndVolume()));
    content.add(Util.decThousand(endFillResp.getFilledVolume()));

    printerHandler.handler.sendMessage(printerHandler.handler.obtainMessage(PRINT_TANK_FILL,1,0,content));
    alert.dismiss();
  }
}
