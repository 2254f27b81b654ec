/*
 * Lists cached pumps that have an IP address and binds to TCPConnectionService. Local broadcasts
 * named "tcp_connection" and "tcp_connection_error" are relayed to the static tcpListener. On
 * connect it opens ReportActivity and finishes; on error it shows an alert that leads back. onStop
 * calls connectAP with the default SSID and password from the default preferences and a null
 * option, so no TCP service is started there. onDestroy unregisters both receivers, clears the
 * listener if this instance set it, sends a message to the bound service and unbinds. A non-null
 * option makes connectAP wait five seconds and start a TCP service for ipAddress and pumpName.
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
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.Service.TCPConnectionService;
import ng.com.epump.station.adapter.PumpAdapter;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.Util;

public class PumpConnectionManagerActivity extends SideBarActivity {
    RecyclerView lvPump;
    Activity activity;
    String deviceName;

    String pumpName;
    String productName;
    Payload reqPayload;
    String ipAddress;
    String which;
    boolean mBound;
    Message outMessage;
    /**
     * Passed to PumpAdapter as its mode, where PumpActivity passes 1.
     */
    private static final int LESS_OPTION = 2;

    Gson gson;
    Pump pump;

    /**
     * Opened on the "credentialFile" preferences in onCreate, so the PUMPS cache read here comes
     * from that file.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String mDefaultSSID;
    String mDefaultPassword;
    String mSSID;
    String mPassword;
    TCPConnectionService mTcpConnService;
    Intent mTCPIntent;
    /**
     * Static so that the receivers reach whichever instance last set it; ownTcpListener lets
     * onDestroy clear it only when no newer instance has replaced it.
     */
    static Listeners.tcpListener tcpListener;
    private Listeners.tcpListener ownTcpListener;
    ProgressDialog progress;
    AlertDialog alert;

    double multiplierVolume;
    double multiplierPrice;

    Messenger mService = null;

    BranchPresenter presenter;

    /**
     * Binding is asynchronous: mService stays null and mBound false until onServiceConnected runs,
     * and onDestroy talks to the service only while mBound is true.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
            mBound = false;
        }
    };

    private BroadcastReceiver mConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra defaults to false and is ignored.
            Boolean isConnected = intent.getBooleanExtra("connected", false);
            if (isConnected)
                tcpListener.onConnected();
        }
    };

    private BroadcastReceiver mConnectErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String errMsg = intent.getStringExtra("err_message");
            // A missing or empty message is ignored.
            if (errMsg != null && !errMsg.isEmpty()) {
                tcpListener.onConnectError(errMsg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_connection_manager);
        super.onCreateDrawer(savedInstanceState);

        this.activity = PumpConnectionManagerActivity.this;
        this.context = PumpConnectionManagerActivity.this;
        lvPump = (RecyclerView) findViewById(R.id.lvPump);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        lvPump.setLayoutManager(mLayoutManager);
        gson = new Gson();

        settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mDefaultSSID = prefs.getString("default_ssid", "");
        mDefaultPassword = prefs.getString("default_ssid_password", "");

        String json = settings.getString("PUMPS", "");
        List<Pump> _pumps;
        // With nothing cached no adapter is set and the list stays empty.
        if (!json.isEmpty()) {
            _pumps = gson.fromJson(json, new TypeToken<List<Pump>>() {
            }.getType());

            // Only pumps with a known IP address can be connected to
            List<Pump> _connectedpumps = new ArrayList<>();
            // A null or empty IP address leaves the pump out, e.g. three cached pumps with one
            // lacking an address show two rows.
            for (Pump p : _pumps) {
                if (p.getIpAddress() != null && !p.getIpAddress().isEmpty()) {
                    _connectedpumps.add(p);
                }
            }

            PumpAdapter pumpAdapter = new PumpAdapter(context, _connectedpumps, LESS_OPTION, null);
            lvPump.setAdapter(pumpAdapter);
        }

        // Only onConnected and onConnectError act; the message and disconnect callbacks are empty.
        setOnTcpListener(new Listeners.tcpListener() {
            @Override
            public void onMessagesReceived(List<String> message) {

            }

            @Override
            public void onMessageReceived(String message, int messageType) {
            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onConnected() {
                Intent mReportIntent = new Intent(context, ReportActivity.class);
                startActivity(mReportIntent);
                finish();
            }

            @Override
            public void onConnectError(String errMessage) {
                alert = Util.alert("Connection Error", errMessage, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the progress dialog before going back keeps it from staying on
                        // screen after an error.
                        if (progress != null) {
                            progress.dismiss();
                        }
                        onBackPressed();
                    }
                }, false);
            }
        });

        // Both receivers are registered here and unregistered in onDestroy, so they live exactly
        // as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectedReceiver,
                new IntentFilter("tcp_connection"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectErrorReceiver,
                new IntentFilter("tcp_connection_error"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = new Intent(context, TCPConnectionService.class);
        // A bind is requested on every resume.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    public void setOnTcpListener(Listeners.tcpListener listener) {
        ownTcpListener = listener;
        tcpListener = listener;
    }

    @Override
    public void onStop() {
        // A null option makes connectAP only attempt the switch and dismiss its progress dialog.
        connectAP(mDefaultSSID, mDefaultPassword, null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectErrorReceiver);
        if (tcpListener == ownTcpListener) {
            tcpListener = null;
        }
        if (mBound) {
            // Sends what 2 with both arguments 0 to the service.
            outMessage = Message.obtain(null, 2, 0, 0);
            try {
                mService.send(outMessage);
            } catch (RemoteException e) {
            }
        }
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            // mTcpConnService is only set when connectAP runs with a non-null option; otherwise no
            // stop is attempted.
            if (mTcpConnService != null && Util.isMyServiceRunning(mTcpConnService.getClass(), context)) {
                stopService(mTCPIntent);
            }
        }
        super.onDestroy();
    }

    void connectAP(String ssid, String password, Boolean option) {
        progress = new ProgressDialog(context);
        progress.setTitle("Releasing pump...");
        progress.show();

        // The switch is attempted only when both SSID and password are non-empty; empty defaults
        // skip it. On failure an alert is shown, the progress dialog dismissed and the activity
        // backed out.
        if (!ssid.isEmpty() && !password.isEmpty()) {
            if (!Util.switchAP(ssid, password, context)) {
                Util.alert("Connection", "Unable to connect to Pump", context);
                progress.dismiss();
                super.onBackPressed();
            }
        }

        if (option == null) {
            progress.dismiss();
        }

        if (option != null) {
            try {
                // Blocks the calling thread for 5000 ms before the service starts; an interruption
                // just ends the wait early.
                Thread.sleep(5000);
            } catch (java.lang.InterruptedException ex){
            }

            // Only this object's class is used afterwards, to build the service intent and to
            // check whether that service is running.
            mTcpConnService = new TCPConnectionService(activity, ipAddress, Constants.TCP_SERVER_PORT, pumpName, option);
            mTCPIntent = new Intent(context, mTcpConnService.getClass());

            // Stopping a running instance first makes startService begin a fresh one.
            if (Util.isMyServiceRunning(mTcpConnService.getClass(), context)) {
                stopService(mTCPIntent);
            }
            startService(mTCPIntent);
        }
    }
}
