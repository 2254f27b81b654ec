/*
 * Lists the station's pumps from saved settings so the user can pick one for a sales, end-of-day
 * or other flow, and keeps a TCP listener registered while the screen lives. onCreate reads the
 * sale-mode and connection preferences and installs this activity's listener in the static
 * tcpListener slot. onResume reads the action and method extras, filters the pumps stored as JSON
 * under "PUMPS", and hands them to PumpAdapter. gotToNextActivity saves the chosen pump's details
 * to credentialFile and routes on which and method. onDestroy clears the static slot only if it
 * still holds this instance's own listener.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.Service.TCPConnectionService;
import ng.com.epump.station.adapter.PumpAdapter;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.Util;

public class SalesPumpActivity extends SideBarActivity {
    private final String TAG = "EP_Station TCP";
    Pump pump;
    PumpAdapter pumpAdapter;
    RecyclerView lvPump;
    double pumpPrice, multiplierPrice, multiplierVolume;
    String pumpName, productName, which = "", ipAddress, method, deviceName;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    ProgressDialog progress;
    Activity activity;
    BranchPresenter presenter;
    AlertDialog alert;
    private String mSSID;
    private String mPassword;
    CoordinatorLayout.LayoutParams layoutParams;
    Gson gson;
    TCPConnectionService mTcpConnService;
    Payload reqPayload;
    /**
     * Static, so one slot shared by every instance and the last setter wins; ownTcpListener
     * remembers what this instance installed so onDestroy never clears a newer instance's
     * listener.
     */
    static Listeners.tcpListener tcpListener;
    private Listeners.tcpListener ownTcpListener;
    String saleMode = "";
    private final static int LESS_OPTION = 2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_pump);
        super.onCreateDrawer(savedInstanceState);
        activity = this;
        context = this;
        // A value of "disconnected" makes onResume list every pump instead of only pumps with an
        // IP address.
        saleMode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("authorization_preference", "");
        // conn_pref is not declared here, so it comes from SideBarActivity; it falls back to
        // "GPRS" when the preference is unset.
        conn_pref = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("connection_preference", "GPRS");
        gson = new Gson();
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();

        // The assignment inside the call stores the same instance in both the static slot and
        // ownTcpListener.
        setOnTcpListener(ownTcpListener = new Listeners.tcpListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected: socket connected");
            }

            @Override
            public void onConnectError(String message) {
                // Only connect errors reach the user; the other callbacks just log or ignore the
                // event.
                Util.alert("Connection Error", message, context);
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, "onDisconnected: socket disconnected");
            }

            @Override
            public void onMessageReceived(String message, int port) {

            }

            @Override
            public void onMessagesReceived(List<String> messages) {

            }
        });

        // role is inherited; supervisors get a drawer locked closed and no drawer indicator, so
        // they cannot navigate elsewhere from here.
        if (role.equalsIgnoreCase("supervisor")){
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
        }

    }



    private void gotToNextActivity() {
        // The next screens read the chosen pump from these keys; apply() writes to disk
        // asynchronously.
        editor.putString("PUMP_NAME", pumpName);
        editor.putFloat("PUMP_PRICE", (float) pumpPrice);
        editor.putString("IP_ADDRESS", ipAddress);
        editor.putString("SSID", mSSID);
        editor.putString("PASSWORD", mPassword);
        editor.putString("PRODUCT", productName);
        editor.putFloat("MUL_PRICE", (float) multiplierPrice);
        editor.putFloat("MUL_VOLUME", (float) multiplierVolume);
        editor.apply();

        // For sales, a null method opens TransactionModeActivity, and voucher, card and phone open
        // their screens with action 1, 2 and 3; any other method value starts nothing and this
        // screen stays open.
        if (which == null || which.equalsIgnoreCase("sales")) {
            if (method == null) {
                startActivity(new Intent(context, TransactionModeActivity.class));
                finish();
            } else if (method.equalsIgnoreCase("voucher")) {
                Intent intent = new Intent(context, VoucherActivity.class);
                intent.putExtra("action", 1);
                startActivity(intent);
                finish();
            } else if (method.equalsIgnoreCase("card")) {
                Intent intent = new Intent(context, CardActivity.class);
                intent.putExtra("action", 2);
                startActivity(intent);
                finish();
            } else if (method.equalsIgnoreCase("phone")) {
                Intent intent = new Intent(context, QuickFuelActivity.class);
                intent.putExtra("action", 3);
                startActivity(intent);
                finish();
            }
        } else if (which.equalsIgnoreCase("eod")) {
            Intent intent = new Intent(context, PumpTransactionActivity.class);
            // Reads the pump field's id, so pump must be set before this branch runs.
            intent.putExtra("PUMP_ID", pump.getId().toString());
            intent.putExtra("PUMP_NAME", pumpName);
            intent.putExtra("action", which);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(context, TestingActivity.class));
            finish();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume; the "sales" and "voucher" defaults apply only when extras exist
        // without these keys, while no extras at all leave which as "" and method as null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            which = b.getString("action", "sales");
            method = b.getString("method", "voucher");
        }

        lvPump = findViewById(R.id.lvPump);

        if (lvPump != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            lvPump.setLayoutManager(layoutManager);
            String pumps = settings.getString("PUMPS", "");
            if (!pumps.isEmpty()) {
                List <Pump> pumpsCopy ;
                List <Pump> p = gson.fromJson(pumps, new TypeToken<List<Pump>>() {
                }.getType());
                pumpsCopy = new ArrayList<>();
                // End of day gets a synthetic "All" entry first; it has only display name and name
                // set.
                if (which.equalsIgnoreCase("eod")){
                    Pump allEntry = new Pump();
                    allEntry.setDisplayName("All");
                    allEntry.setName("All");
                    pumpsCopy.add(allEntry);
                }
                // Example: in sales with sale mode not "disconnected", a pump whose IP is null or
                // "" is dropped, while eod keeps every pump.
                for (Pump pump: p){
                    if (which.equalsIgnoreCase("eod") ||
                            saleMode.equalsIgnoreCase("disconnected")){
                        pumpsCopy.add(pump);
                    }
                    else {
                        if (pump.getIpAddress() != null &&
                                !pump.getIpAddress().isEmpty()) {
                            pumpsCopy.add(pump);
                        }
                    }

                }

                // The extras bundle, possibly null, is passed on so the adapter sees the same
                // action and method.
                pumpAdapter = new PumpAdapter(context, pumpsCopy, LESS_OPTION, b);
                lvPump.setAdapter(pumpAdapter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (tcpListener == ownTcpListener) {
            tcpListener = null;
        }
        super.onDestroy();
    }

    public void setOnTcpListener(Listeners.tcpListener listener) {
        tcpListener = listener;
    }
}
