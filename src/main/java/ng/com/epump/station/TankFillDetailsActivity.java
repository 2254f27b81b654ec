/*
 * Shows a tank fill that is in progress, lets the user end it with a manual dip reading, then
 * records and prints the result. The open fill is found through shared preferences, where the fill
 * id is stored under the tank id; with no id, the screen redirects to TankActivity. The single
 * button moves through three states driven by fillStarted and fillEndStart: a ten-second
 * countdown, then a dip dialog that leads to endFill, then a Close action after success. endFill
 * sends the dip to the shared BranchPresenter. On success, print routes a receipt to one of four
 * printer paths chosen by mApplication.printerAvailable, and the stored fill entries are removed.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.obtatec.cloudpos.aidl.printer.AidlPrinter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PrinterHandler;
import ng.com.epump.station.model.TankDipRequest;
import ng.com.epump.station.model.TankFillVM;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class TankFillDetailsActivity extends SerialPortActivity {

    TextView txtTankName;
    TextView txtFillStartTime;
    TextView txtFillEndTime;
    TextView txtFillStartVolume;
    TextView txtFillEndVolume;
    TextView txtFilledVolume;
    TextView txtTruckPlate;
    Button fillBtn;
    String tankName;
    String fillId;
    String fillStartTime;
    String tankId;
    String branchId;
    String branchName;
    String branchAddress;
    String role;
    double fillStartVolume;
    /**
     * Becomes true only when the button's countdown finishes; it unlocks both the dip dialog and
     * the back button.
     */
    boolean fillEndStart = false;
    /**
     * True while a stored fill id exists; endFill sets it false after success, so the button then
     * leaves for TankActivity.
     */
    boolean fillStarted;
    Context context;
    Activity activity;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Dialog alert;
    String plateNumber;
    String product;
    TankFillVM endFillResp;
    TankDipRequest tankDipRequest;
    BranchPresenter presenter;
    ProgressDialog progress;
    Payload reqPayload;
    /**
     * Holds the first byte of the last data received from the serial port.
     */
    int printer_status = 0;
    PrinterHandler printerHandler;
    /**
     * Tells each printer path which receipt type is being printed; on path 1 it is sent as the
     * Handler message's what value.
     */
    final int PRINT_TANK_FILL = 3;

    private AidlPrinter printerDev = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tank_fill_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        activity = this;
        context = this;
        // The same preferences file holds the branch details, the user's role and the per-tank
        // fill entries that endFill removes.
        settings = context.getSharedPreferences("credentialFile", context.MODE_PRIVATE);
        editor = settings.edit();

        branchName = settings.getString("BRANCH_NAME","");
        branchAddress = settings.getString("BRANCH_ADDRESS","");
        role = settings.getString("ROLE","");

        fillBtn = (Button) findViewById(R.id.fillBtn);
        txtTankName = (TextView) findViewById(R.id.txtTankName);
        txtFillStartTime = (TextView) findViewById(R.id.txtFillStartTime);
        txtFillEndTime = (TextView) findViewById(R.id.txtFillEndTime);
        txtFillStartVolume = (TextView) findViewById(R.id.txtFillStartVolume);
        txtFillEndVolume = (TextView) findViewById(R.id.txtFillEndVolume);
        txtFilledVolume = (TextView) findViewById(R.id.txtFilledVolume);
        txtTruckPlate = (TextView) findViewById(R.id.txtTruckPlate);

        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            tankName = intent.getString("TANK_NAME","");
            fillStartTime = intent.getString("FILL_START_TIME","");
            fillStartVolume = intent.getDouble("FILL_START_VOLUME",0);


            tankId = intent.getString("TANK_ID","");
            branchId = intent.getString("BRANCH_ID","");

            product = intent.getString("PRODUCT", "");
            plateNumber = intent.getString("PLATE_NUMBER","");

            txtTruckPlate.setText(plateNumber);

            // The tank id doubles as the preferences key of the fill in progress; an empty result
            // means no fill was started for this tank.
            fillId = settings.getString(tankId,"");

            if (!fillId.equals("")) {
                fillStarted = true;
            } else {
                fillStarted = false;
                Intent moveToActivity = new Intent(this, TankActivity.class);
                startActivity(moveToActivity);
                finish();
            }

            txtTankName.setText(tankName);
            // Start time and volume come from the intent, not from the preferences entries that
            // endFill clears.
            txtFillStartTime.setText(Util.csDateToTimeString(fillStartTime));
            txtFillStartVolume.setText(Util.decThousand(fillStartVolume));
        } else {
            Intent moveToActivity = new Intent(this, TankActivity.class);
            startActivity(moveToActivity);
            finish();
        }

        fillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fillStarted) {
                    Intent moveToActivity = new Intent(context, TankActivity.class);
                    startActivity(moveToActivity);
                    finish();
                } else if (!fillEndStart) {
                    fillBtn.setEnabled(false);
                    // Counts ten seconds, ticking each second. For example, with 9000 ms left,
                    // minutes is 0 and seconds is 9 - 0 = 9, so the button shows 00 : 09. The
                    // button stays disabled until onFinish, so the dip dialog cannot be reached
                    // early.
                    new CountDownTimer(10000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            String hms = String.format("%02d : %02d",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                            );
                            fillBtn.setText(hms);
                        }

                        public void onFinish() {
                            fillEndStart = true;
                            fillBtn.setEnabled(true);
                            fillBtn.setText("End Fill");
                        }

                    }.start();

                } else {
                    // presenter and progress are first created here, so endFill relies on this
                    // branch having run before it is called.
                    presenter = BranchPresenter.getInstance();

                    progress = new ProgressDialog(context);
                    progress.setMessage("Ending Fill...");

                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.edit_text_layout, null);
                    final EditText txtDipVolume = (EditText) view.findViewById(R.id.editText);
                    // 8194 is InputType.TYPE_CLASS_NUMBER (2) plus TYPE_NUMBER_FLAG_DECIMAL
                    // (8192), which allows a decimal dip value.
                    txtDipVolume.setInputType(8194);
                    alert = Util.alert("Input Manual Dipping", "", activity, view, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog closes before its input is checked, so an empty or
                            // invalid entry needs another button press to reopen it.
                            alert.dismiss();
                            String stringDipVolume = txtDipVolume.getText().toString();
                            if (!stringDipVolume.isEmpty()) {
                                double dipVolume;
                                try {
                                    dipVolume = Double.parseDouble(stringDipVolume);
                                } catch (NumberFormatException e) {
                                    Snackbar.make(fillBtn, "Enter a valid Tank Dip value", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    return;
                                }
                                // The first constructor argument is passed empty; the stored fill
                                // id, with any double quotes stripped, is attached separately.
                                tankDipRequest = new TankDipRequest("", dipVolume, tankId, branchId);
                                tankDipRequest.setFillId(fillId.replace("\"", ""));
                                endFill();
                            } else {
                                alert = Util.alert("Compulsory Input", "Tank Dip value is compulsory", activity, new View.OnClickListener() {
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
            }
        });
        if (mApplication.printerAvailable == 1){
            printerHandler = new PrinterHandler(mOutputStream, context);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the countdown has finished once, which keeps the user on this
        // screen while the fill is still open.
        if (fillEndStart) {
            super.onBackPressed();
        }
    }

    public void endFill() {
        progress.show();
        presenter.endFill(tankDipRequest, new Callbacks.OnTankFillComplete() {
            @Override
            public void onSuccess(TankFillVM vm, String message) {
                // A null view model is treated as a server error carried in message. fillStarted
                // and fillEndStart stay set, so pressing the button opens the dip dialog again for
                // a retry.
                if (vm == null) {
                    try {
                        JSONObject errObj = new JSONObject(message);
                        Snackbar.make(fillBtn, errObj.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception err) {
                        Snackbar.make(fillBtn, err.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    progress.dismiss();
                } else {
                    endFillResp = vm;

                    // print dismisses the progress dialog itself, so this branch needs no dismiss
                    // of its own.
                    print();

                    //clear fillStartTime and fillStartVolume

                    editor.remove(tankId);
                    editor.remove(fillId + "_START_VOLUME");
                    editor.remove(fillId + "_START_TIME");
                    // apply writes the removals asynchronously. Without them, reopening the screen
                    // for this tank would find the old fill id under the tank key and offer to end
                    // that fill again.
                    editor.apply();


                    alert = Util.alert("Record Successful", "Tank fill successfully recorded for " + tankName , activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }, true);


                    // Switches the button's next click to the TankActivity redirect branch, which
                    // the Close label describes.
                    fillStarted = false;

                    fillBtn.setText("Close");
                    fillBtn.setTextColor(Color.WHITE);
                    fillBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));


                    txtTruckPlate.setText(endFillResp.getPlateNumber());
                    txtFillEndTime.setText(Util.csDateToTimeString(endFillResp.getEndTime()));


                    // Sub branch managers see the manually dipped end and filled volumes, while
                    // every other role sees the other pair; the printed receipt always uses that
                    // other pair.
                    if (role.equalsIgnoreCase("sub branch manager")) {
                        txtFillEndVolume.setText(Util.decThousand(endFillResp.getManualEndVolume()));
                        txtFilledVolume.setText(Util.decThousand(endFillResp.getManualFilledVolume()));
                    } else {
                        txtFillEndVolume.setText(Util.decThousand(endFillResp.getEndVolume()));
                        txtFilledVolume.setText(Util.decThousand(endFillResp.getFilledVolume()));

                    }
                }
            }

            @Override
            public void onError(String errorMessage, String errorUrl) {
                Snackbar.make(fillBtn, errorMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Builds the receipt as twelve lines added at explicit indexes 0 to 11, so every printer path
     * receives them in a fixed order.
     */
    void print() {
        String startDate = Util.csDateToJString(endFillResp.getStartTime());
        String startTime = Util.csDateToTimeString(endFillResp.getStartTime());
        String endTime = Util.csDateToTimeString(endFillResp.getEndTime());

        ArrayList<String> receiptData = new ArrayList<>();
        receiptData.add(0, "Tank Filling Receipt");
        receiptData.add(1, branchName);
        receiptData.add(2, branchAddress);
        receiptData.add(3, endFillResp.getPlateNumber());
        receiptData.add(4, product);
        receiptData.add(5, startDate);
        receiptData.add(6, startTime);
        receiptData.add(7, endTime);
        receiptData.add(8, Util.decThousand(endFillResp.getStartVolume()));
        receiptData.add(9, Util.decThousand(endFillResp.getEndVolume()));
        receiptData.add(10, Util.decThousand(endFillResp.getFilledVolume()));
        receiptData.add(11, "Transporter's Copy");


        // Path 1 posts to the serial PrinterHandler, which onCreate creates only for this same
        // value. Paths 2 to 4 print through device services obtained here. Any other value prints
        // nothing but still dismisses the progress dialog.
        if (mApplication.printerAvailable == 1) {
            printerHandler.handler.sendMessage(printerHandler.handler.obtainMessage(PRINT_TANK_FILL, 1, 0, receiptData));
        } else if (mApplication.printerAvailable == 2) {
            Printer printer = ((App) getApplication()).deviceEngine.getPrinter();
            PrinterHandler.DorvoVanPrint(context, printer, receiptData, PRINT_TANK_FILL);
        } else if (mApplication.printerAvailable == 3) {
            PrinterHandler.AidlPrint(context, receiptData, PRINT_TANK_FILL);
        } else if (mApplication.printerAvailable == 4) {
            try {
                // A RemoteException from the printer service is reported to the user and does not
                // stop the rest of print, so the dialog is still dismissed.
                printerDev = AidlPrinter.Stub.asInterface(mApplication.mserviceManager.getPrinter());
                PrinterHandler.OPrint(context, printerDev, receiptData, PRINT_TANK_FILL);
            } catch (RemoteException e) {
                Snackbar.make(fillBtn, "Receipt could not be printed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }

        progress.dismiss();

    }

    @Override
    protected void onDataReceived(byte[] buffer, int size, int timeout) {
        // buffer[0] is a signed byte, so values above 127 reach printer_status as negatives; size
        // and timeout are not used here.
        int i = buffer[0];
        printer_status = i;
    }
}
