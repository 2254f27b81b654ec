/*
 * Shows one pump's totals and meter readings from the launch extras, then replaces them with the
 * result of a BranchPresenter pump-detail request, and lets the user change the pump price over a
 * TCP link. The price button joins the pump's stored access point on a worker thread and starts
 * TCPConnectionService. The service's local broadcasts reach the three receivers, which forward
 * them to the static tcpListener. When the service reports a connection, a dialog asks for a
 * price, and sendMsg passes a JSON command to the bound service through a Messenger. A reply whose
 * "cm" is "pp" closes the progress dialog. Receivers and binding follow onResume and onPause, and
 * onDestroy releases the listener and the service.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.Service.TCPConnectionService;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.SocketResp;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class PumpDetailsActivity extends AppCompatActivity{
    Context context;
    Activity activity;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    AlertDialog alert;

    Intent mTCPIntent;
    /**
     * Set only in connectAP; onDestroy uses its class to check whether the service is still
     * running.
     */
    TCPConnectionService mTcpConnService;
    /**
     * mService and mBound are set together by mConnection; sendMsg and onDestroy send only while
     * mBound is true.
     */
    Messenger mService = null;
    boolean mBound;
    Message outMessage;
    ProgressDialog progress;
    /**
     * Static, so every instance's receivers call whichever listener was set last through
     * setOnTcpListener.
     */
    static Listeners.tcpListener tcpListener;
    /**
     * Kept so onDestroy clears the shared listener only if it is still this instance's own,
     * leaving a newer instance's listener in place.
     */
    private Listeners.tcpListener ownTcpListener;

    BranchPresenter presenter;
    Payload reqPayload;
    UUID pumpId;

    String pumpName;
    double totalVolume;
    double totalSale;
    String transDate;
    double transVolume;
    double openingReading;
    double currentReading;

    String conn_pref;
    Button priceBtn;
    Gson gson;

    String ipAddress;
    String mSSID, mPassword;
    String mDefaultSSID, mDefaultPassword;

    TextView txtCurrency;
    TextView txtPumpName;
    TextView txtTotalVolume;
    TextView txtTotalSale;
    TextView txtLastTransDate;
    TextView txtLastTransVolume;
    TextView txtCurrentReading;
    TextView txtOpeningReading;



    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established; wrap the binder in a Messenger to talk to the service.
            mService = new Messenger(service);
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mService = null;
            mBound = false;
        }
    };

    /**
     * Forwards the "message" extra of "tcp_message" broadcasts with code 200; null or empty
     * messages are dropped.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null && !message.isEmpty())
                tcpListener.onMessageReceived(message, 200);
        }
    };

    /**
     * Acts only when the "connected" extra is true; a false or missing extra is ignored.
     */
    private BroadcastReceiver mConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connStatus = intent.getBooleanExtra("connected", false);
            if (connStatus) {
                tcpListener.onConnected();
            }
        }
    };

    /**
     * Passes a non-empty "err_message" to the listener, which shows it and closes the progress
     * dialog.
     */
    private BroadcastReceiver mConnectErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String err_message = intent.getStringExtra("err_message");
            if (err_message != null && !err_message.isEmpty()) {
                tcpListener.onConnectError(err_message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        activity = this;
        context = this;

        txtPumpName = findViewById(R.id.txtPumpName);
        txtTotalVolume = findViewById(R.id.txtTotalVolume);
        txtTotalSale = findViewById(R.id.txtTotalSale);
        txtLastTransDate = findViewById(R.id.txtLastTransDate);
        txtLastTransVolume = findViewById(R.id.txtLastTransVolume);
        txtCurrentReading = findViewById(R.id.txtCurrentReading);
        txtOpeningReading = findViewById(R.id.txtOpeningReading);
        txtCurrency = findViewById(R.id.txtCurrency);
        priceBtn = findViewById(R.id.priceBtn);
        txtCurrency.setText(Constants.CURRENCY);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
             // The caller must pass PUMP_ID as a UUID string; UUID.fromString throws on the empty
             // default.
             pumpId = UUID.fromString(extras.getString("PUMP_ID",""));
             pumpName = extras.getString("PUMP_NAME","");
             ipAddress = extras.getString("IP_ADDRESS","");
             totalVolume = extras.getDouble("TOTAL_VOLUME",0.0);
             totalSale = extras.getDouble("TOTAL_SALE",0.0);
             transDate = extras.getString("TRANS_DATE","");
             transVolume = extras.getDouble("TRANS_VOLUME",0.0);
             openingReading = extras.getDouble("PUMP_OPENING",0.0);
             currentReading = extras.getDouble("PUMP_READING",0.0);
             txtPumpName.setText(pumpName);
             // The extras are shown at once, so the screen has values until request() overwrites
             // them with the server's.
             txtLastTransDate.setText(Util.csDateToJString(transDate)+" "+Util.csDateToTimeString(transDate));
             txtTotalVolume.setText(Util.decThousand(totalVolume));
             txtTotalSale.setText(Util.decThousand(totalSale));
             txtLastTransVolume.setText(Util.decThousand(transVolume));
             txtOpeningReading.setText(Util.decThousand(openingReading));
             txtCurrentReading.setText(Util.decThousand(currentReading));
        }
        else{
            // Without extras there is no pump to show, so it returns to the pump list and skips
            // the rest of setup.
            startActivity(new Intent(PumpDetailsActivity.this, PumpActivity.class));
            this.finish();
            return;
        }

        // "credentialFile" holds each pump's access-point SSID and password, keyed by pump name.
        settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();

        conn_pref = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_preference","GPRS");
        mDefaultSSID = PreferenceManager.getDefaultSharedPreferences(context).getString("default_ssid","");
        mDefaultPassword = PreferenceManager.getDefaultSharedPreferences(context).getString("default_ssid_password","");

        // The price button needs both a pump IP and the "wifi" preference; for example, the
        // default "GPRS" hides it.
        if(ipAddress.isEmpty() || !conn_pref.equalsIgnoreCase("wifi")){
            priceBtn.setVisibility(View.GONE);
        }

        priceBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // For a pump named "P1" the keys are "P1_SSID" and "P1_PASSWORD".
                String pref_ssid = pumpName + "_SSID";
                String pref_password = pumpName + "_PASSWORD";
                mSSID = settings.getString(pref_ssid,"");
                mPassword = settings.getString(pref_password,"");

                // The credentials about to be used are saved as the previous network; commit
                // writes synchronously before the thread starts.
                if(!mSSID.isEmpty()){
                    editor.putString("PREV_SSID", mSSID);
                    editor.putString("PREV_SSID_PASSWORD",mPassword);
                    editor.commit();
                }

                // This runs even with no stored credentials. connectAP then skips the network
                // switch and starts TCP on the current network. It waits, so not on the main thread.
                new Thread(() -> connectAP(mSSID, mPassword, true)).start();
            }
        });

        presenter = BranchPresenter.getInstance();
        PayloadBuilder builder = new PayloadBuilder();
        builder.setId(pumpId);
        // The request payload carries only the pump id from the extras.
        reqPayload = builder.idPayload();

        progress = new ProgressDialog(context);
        progress.setMessage("Fetching pump detail...");
        // This dialog is dismissed by either request callback.
        progress.show();

        request();
        // The listener is registered through the static setter and kept in ownTcpListener for the
        // check in onDestroy.
        setOnTcpListener(ownTcpListener = new Listeners.tcpListener() {
            @Override
            public void onConnected() {
                final EditText edt = new EditText(context);
                // Number input with decimals allowed, so a price such as 250.5 can be typed.
                edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);


                alert = Util.alert("Pump Price Change", "Input New pump Price.", activity, edt, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        String l;
                        // Empty input, or one that is not a number, leaves p at 0, which the check
                        // below rejects.
                        double p = 0.00;
                        l = edt.getText().toString();
                        if(!l.isEmpty()){
                            p = Util.parseOrZero(l);
                        }

                        if(p > 0){
                            // For pump "P1" and price 250, this builds
                            // {"cm":"pp","id":"P1","pp":250.0}, since a Java double prints with
                            // ".0".
                            String msg = "{\"cm\":\"pp\",\"id\":\"" + pumpName + "\",\"pp\":" + p + "}";
                            sendMsg(msg);
                        }
                        else{
                            Util.alert("Not Allowed","Price must be greater that zero(0).",context);
                        }
                    }
                });
            }

            @Override
            public void onConnectError(String err) {
                Util.alert("Connection Error", err, context);
                // Closes the "Connecting to pump..." dialog that connectAP showed.
                progress.dismiss();
            }
            @Override
            public void onDisconnected() {
            }
            @Override
            public void onMessageReceived(String data, int errCode) {

                // Strips empty "{}" objects so the lenient reader starts at the first real value;
                // input made only of "{}" becomes empty and is skipped.
                String str = data.replace("{}","");
                try {
                    JsonReader reader = new JsonReader(new StringReader(str));
                    reader.setLenient(true);

                    // Codes up to 200 count as success; the message receiver always passes 200.
                    if (errCode <= 200) {
                        if(!str.isEmpty()) {
                            gson = new Gson();
                            SocketResp socketResp = gson.fromJson(reader, new TypeToken<SocketResp>(){}.getType());

                            if (socketResp != null && socketResp.getCm().equals("pp")) {

                                // Only status 0 or 1 shows the success alert; any other status of
                                // a "pp" reply still closes the dialog without a message.
                                if(socketResp.getSt() == 0 || socketResp.getSt() == 1)
                                    Util.alert("Success","Price change successful.",context);

                                progress.dismiss();
                            }
                        }
                    }
                    else{
                        // For error codes above 200 the raw text is shown to the user.
                        Util.alert("Communication Error",str,context);
                    }
                }
                catch (JsonSyntaxException err){
                }
            }

            @Override
            public void onMessagesReceived(List<String> messages) {
            }
        });

        Objects.requireNonNull(getSupportActionBar()).setTitle("Pump Details");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receivers are registered, and the service bound, on every resume; BIND_AUTO_CREATE
        // creates the service if it is not running.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mMessageReceiver, new IntentFilter("tcp_message"));
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mConnectedReceiver, new IntentFilter("tcp_connection"));
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mConnectErrorReceiver, new IntentFilter("tcp_connection_error"));

        // Bind to service
        Intent intent = new Intent(context, TCPConnectionService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers them again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mConnectedReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mConnectErrorReceiver);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectErrorReceiver);
        // Only this instance's listener is cleared, so a listener set by a newer instance stays.
        if (tcpListener == ownTcpListener) {
            tcpListener = null;
        }

        if(mBound){
            // Message code 2 is sent while still bound, because mService is only usable before the
            // unbind below.
            outMessage = Message.obtain(null, 2, 0, 0);
            try {
                mService.send(outMessage);
            } catch (RemoteException e) {
            }
        }

        // Unbind from the service
        if (mBound) {
            // mTcpConnService is non-null only if the price button was used, so the service is
            // stopped only in that case.
            unbindService(mConnection);
            mBound = false;

            //Kill service mTcpConnService
            if(mTcpConnService != null && Util.isMyServiceRunning(mTcpConnService.getClass(), context)){
                stopService(mTCPIntent);
            }
        }
        super.onDestroy();
    }

    public void request(){
        // Results arrive through the callback, which updates the labels and closes the progress
        // dialog on every path.
        presenter.pumpDetail(reqPayload, new Callbacks.OnPumpDetailComplete() {
            @Override
            public void onSuccess(Pump pump, String errorData) {
                // A null pump means errorData holds a JSON error whose "Message" field is shown;
                // if it cannot be parsed, the exception text is shown instead.
                if(pump == null){
                    try {
                        JSONObject jsException = new JSONObject(errorData);
                        Snackbar.make(txtPumpName, jsException.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception ex) {
                        Snackbar.make(txtPumpName, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
                else {
                    txtLastTransDate.setText(Util.csDateToJString(pump.getLastTransactionTime())+" "+Util.csDateToTimeString(pump.getLastTransactionTime()));
                    txtTotalVolume.setText(Util.decThousand(pump.getTotalVolume()));
                    txtTotalSale.setText(Util.decThousand(pump.getTotalSale()));
                    txtLastTransVolume.setText(Util.decThousand(pump.getLastTransactionVolume()));
                    txtOpeningReading.setText(Util.decThousand(pump.getOpeningReading()));
                    // The pump's closing reading fills the current-reading label.
                    txtCurrentReading.setText(Util.decThousand(pump.getClosingReading()));
                }

                progress.dismiss();
            }

            @Override
            public void onError(String errorMessage, String OFF) {
                Snackbar.make(txtPumpName, errorMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                progress.dismiss();
            }
        });
    }

    public void setOnTcpListener(Listeners.tcpListener listener) {
        // Replaces the static listener for all instances, not only this one.
        tcpListener = listener;
    }

    /**
     * Blocks the calling thread for 1 s after enabling Wi-Fi, and for 5 s more after a successful
     * network switch, so it is called off the main thread; its dialogs and the TCP service start
     * run on the main thread.
     */
    void connectAP(String ssid, String password, Boolean startTcp){
        // Wi-Fi is switched on and given one second before any access point switch.
        Util.wifiManager(true, context);

        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException ignored) {}

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the shared progress field; onConnectError or a "pp" reply dismisses
                // this dialog.
                progress = new ProgressDialog(context);
                progress.setTitle("Connecting to pump...");
                progress.show();
            }
        });
        boolean connAP = false;

        // The switch is tried only when both SSID and password are non-empty; otherwise connAP
        // stays false and the 5 s wait is skipped.
        if(!ssid.isEmpty() && !password.isEmpty()) {
            connAP = Util.switchAP(ssid, password, context);
            if(!connAP)
                runOnUiThread(() -> Util.alert("Connection", "Unable to connect to Pump", context));
        }

        // A null startTcp skips the TCP service; the price button passes true.
        if(startTcp != null){

            if(connAP){
                try {
                    Thread.sleep(5000);
                }
                catch (InterruptedException ignored) {}
            }

            //Start the service mTcpConnService, on the main thread, whose looper its handler needs
            runOnUiThread(() -> {
                mTcpConnService = new TCPConnectionService(activity, ipAddress,Constants.TCP_SERVER_PORT, pumpName,startTcp);
                mTCPIntent = new Intent(context, mTcpConnService.getClass());
                // A running instance is stopped first, so startService starts it again.
                if(Util.isMyServiceRunning(mTcpConnService.getClass(), context)){
                    stopService(mTCPIntent);
                }
                startService(mTCPIntent);
            });
        }
    }

    void sendMsg(String msg){
        // Message code 1 carries the text as its obj; when unbound, the message is dropped without
        // notice.
        if(mBound){
            //Pass the message to the bound service
            outMessage = Message.obtain(null, 1, 0, 0, msg);
            try {
                mService.send(outMessage);
            } catch (RemoteException e) {
            }
        }
    }
}
