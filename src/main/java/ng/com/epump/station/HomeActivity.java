/*
 * Main menu of the station app. Its tiles start a sale flow, the end-of-day list or the console,
 * or, after a password check, the settings screen; the sign-out button wipes the stored
 * credentials. Sale tiles write the chosen action and method into the static Constants fields as
 * well as into the intent extras. The barcode result handler later reads Constants.METHOD to pick
 * the sale screen. On every resume, the connection preference sets Wi-Fi or mobile routing, and
 * then the server code and the branch's pump list are fetched, with the pumps cached in the
 * credentialFile preferences.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.EpumpUtil.Hash;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity{
    Activity activity; Context ctx; RelativeLayout layVoucher; AlertDialog alertDialog;
    RelativeLayout layHome, laySettings, layCard, layPhone, layManager, layEOD, layOthers, layPrint;
    RelativeLayout layConnManager, layClose; SharedPreferences.Editor editor; String conn_pref, auth_pref;
    PayloadBuilder builder; Payload reqPayload; BranchPresenter branchPresenter;
    ImageButton signOut; UUID branchId; ConnectivityManager.NetworkCallback networkCallback; ProgressDialog progress; SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        ctx = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        sharedPreferences.getString("authorization_preference","");
        // This private file supplies both the branch id and the settings password hash. Sign-out
        // clears every key in it.
        settings = ctx.getSharedPreferences("credentialFile",MODE_PRIVATE);
        editor = settings.edit();
        String bId = settings.getString("BRANCH_ID", "");
        // When no branch is stored, branchId stays null and requestPumpAndCode skips the pump
        // fetch.
        if(!bId.equals("")) {
            branchId = UUID.fromString(bId);
        }

        branchPresenter = BranchPresenter.getInstance();

        layVoucher = findViewById(R.id.layVoucher); layCard = findViewById(R.id.layCard);
        layPhone = findViewById(R.id.layPhone); layManager = findViewById(R.id.layManager);
        layOthers = findViewById(R.id.layOthers); layEOD = findViewById(R.id.layEOD);
        layHome = findViewById(R.id.layHome); laySettings = findViewById(R.id.laySettings);
        layPrint = findViewById(R.id.layPrint); layConnManager = findViewById(R.id.layConnManager);
        layClose = findViewById(R.id.layClose); signOut = findViewById(R.id.signOut);

        layPrint.setVisibility(View.GONE);

        layVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constants.ACTION and METHOD are set globally as well as passed as extras.
                // onActivityResult and the manual-selection snackbar read them back later, so they
                // must match the tile that was chosen.
                Constants.ACTION = "sales";
                Constants.METHOD = "voucher";
                Intent intent = new Intent(ctx,SalesPumpActivity.class);
                intent.putExtra("action","sales");
                intent.putExtra("method","voucher");
                // If a SalesPumpActivity is already in the task, the activities above it are
                // closed instead of a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        layCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.ACTION = "sales";
                Constants.METHOD = "card";
                Intent intent = new Intent(ctx,SalesPumpActivity.class);
                intent.putExtra("action","sales");
                intent.putExtra("method","card");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        layPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.ACTION = "sales";
                Constants.METHOD = "phone";
                Intent intent = new Intent(ctx,SalesPumpActivity.class);
                intent.putExtra("action","sales");
                intent.putExtra("method","phone");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        layManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manager tile only reveals the layOthers panel. The console and end-of-day
                // tiles hide it after launching, and the settings tile hides it on a correct
                // password or on decline.
                layOthers.setVisibility(View.VISIBLE);
            }
        });

        layClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layOthers.setVisibility(View.GONE);
            }
        });

        layConnManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,SalesPumpActivity.class);
                // Console mode sends no method extra and leaves Constants unchanged.
                intent.putExtra("action","console");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                layOthers.setVisibility(View.GONE);
            }
        });

        layPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,SalesPumpActivity.class);
                intent.putExtra("action","console");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                layOthers.setVisibility(View.GONE);
            }
        });
        layEOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx,PumpTransactionActivity.class);
                intent.putExtra("action","eod");
                // End-of-day opens the transaction list with the display name "All" rather than
                // the name of a single pump.
                intent.putExtra("PUMP_DISPLAY_NAME","All");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                layOthers.setVisibility(View.GONE);
            }
        });

        laySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String etext = settings.getString("PASSWORD_HASH", "");
                // When no hash is stored, tapping the tile does nothing: no dialog appears and
                // settings stay closed.
                if (!etext.isEmpty()){
                    final View textEntryView = getLayoutInflater().inflate(R.layout.edit_text_layout, null);
                    final EditText input = textEntryView.findViewById(R.id.editText);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    input.setHint("Input password to continue to settings");
                    // Runs when the dialog is confirmed. alertDialog is assigned below before the
                    // dialog can be used, so the dismiss call inside the lambda reads the shown
                    // dialog.
                    View.OnClickListener passwordListener = v -> {
                        String pw = input.getText().toString();
                        if(pw.isEmpty()){
                            Util.alert("Invalid Password","Password cannot be empty",ctx);
                        }
                        else {
                            // stored hash is the string form of a byte array, e.g. "[1, -2, 3]"
                            String stringArr[] = etext.substring(1,etext.length() - 1).split(", ");
                            // substring drops the brackets and split yields one token per byte, so
                            // "[1, -2, 3]" becomes the three-byte array {1, -2, 3}. Each token
                            // must be a decimal value from -128 to 127 for Byte.parseByte to
                            // accept it.
                            byte arr[] = new byte[stringArr.length];
                            for (int i = 0; i < stringArr.length; i++) {
                                arr[i] = Byte.parseByte(stringArr[i]);
                            }

                            try {
                                // Arrays.equals compares the length and every byte, so the MD5
                                // digest of the typed password must match the stored array
                                // exactly. On a mismatch the dialog stays open for another try.
                                if (!Arrays.equals(Hash.getHashMD5(pw), arr)) {
                                    Util.alert("Invalid Password","Password mismatch. Try again with a different password.", ctx);
                                }
                                else {
                                    alertDialog.dismiss();
                                    Intent intent = new Intent(ctx,SettingsActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    layOthers.setVisibility(View.GONE);
                                }
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                Util.alert("Invalid Password","Password not valid", ctx);
                            }
                        }
                    };

                    View.OnClickListener passwordListenerDecline = v -> {
                        alertDialog.dismiss();
                        layOthers.setVisibility(View.GONE);
                    };

                    // The dialog is kept in a field so that both listeners can dismiss it.
                    alertDialog = Util.alert("Password Confirmation", "", activity, textEntryView, passwordListener, passwordListenerDecline, new boolean[0]);
                }
            }
        });

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming clears every key in credentialFile, including the branch id and
                // password hash, resets the static authorization state and opens the login screen.
                // Declining only closes the dialog.
                alertDialog = Util.alert("Logout", "Are you sure you want to logout?", activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // apply writes to disk in the background, but the in-memory preferences
                        // are empty at once, so the login screen sees no stored credentials.
                        editor.clear(); editor.apply();
                        Constants.AUTHORIZED = false;
                        Constants.ACCESS_TOKEN = "";
                        Intent intent = new Intent(ctx, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing setting defaults to "GPRS", which selects mobile mode. Only the value "wifi",
        // in any letter case, selects Wi-Fi.
        conn_pref = sharedPreferences.getString("connection_preference","GPRS");
        auth_pref = sharedPreferences.getString("authorization_preference","Disconnected");
        if(conn_pref.equalsIgnoreCase("wifi")) {
            // Wi-Fi mode turns Wi-Fi on through Util and prefers it. The other branch turns Wi-Fi
            // off and prefers mobile data.
            Util.wifiManager(true, ctx);
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            }
        }
        else {
            Util.wifiManager(false, ctx);
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
                // One callback for the screen's life; it is unregistered at destroy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && networkCallback == null) {
                    // Listens only for cellular networks. When one becomes available, it is bound
                    // as the process default, so this app's traffic goes over mobile data even if
                    // another network is the system default.
                    connectivityManager.registerNetworkCallback(
                            new NetworkRequest.Builder()
                                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    .build(),
                            networkCallback = new ConnectivityManager.NetworkCallback() {
                                @Override
                                public void onAvailable(Network network) {
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                }
                            });
                }
            }
        }
        // Runs on every resume, so the server code and the pump cache are refreshed each time the
        // screen comes back to the foreground.
        requestPumpAndCode();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the callback from rebinding networks once the
        // screen is gone.
        if (networkCallback != null)
            ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the barcode scan started by startBarcodeActivity. All other codes go
        // to the superclass.
        if (requestCode == 0) {
            // Only RESULT_CANCELED is handled, both with and without returned data. Any other
            // result code for request 0 does nothing.
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    String result = data.getStringExtra("barCode");
                    // The barcode is split on '|' and needs at least two fields. For example,
                    // "A|B" gives two fields and opens a sale screen, while "AB" gives one field
                    // and only switches the preference back to mobile.
                    String[] fields = result.split("\\|");
                    if (fields.length >= 2) {
                        // The sale screen follows the method last stored by a tile, each with its
                        // own action number (voucher 1, card 2, phone 3), and this screen then
                        // finishes. Any other method leaves everything as it is.
                        if(Constants.METHOD.equalsIgnoreCase("voucher")){
                            Intent saleIntent = new Intent(ctx, VoucherActivity.class);
                            saleIntent.putExtra("action", 1);
                            startActivity(saleIntent);
                            finish();
                        }
                        else if (Constants.METHOD.equalsIgnoreCase("card")){
                            Intent saleIntent = new Intent(ctx, CardActivity.class);
                            saleIntent.putExtra("action", 2);
                            startActivity(saleIntent);
                            finish();
                        }
                        else if (Constants.METHOD.equalsIgnoreCase("phone")){
                            Intent saleIntent = new Intent(ctx, QuickFuelActivity.class);
                            saleIntent.putExtra("action", 3);
                            startActivity(saleIntent);
                            finish();
                        }
                    }
                    else {
                        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
                        }
                    }
                }
                else {
                    // With no data, the user is offered manual pump selection using the action and
                    // method saved in Constants, and mobile data is preferred again.
                    Snackbar.make(layVoucher, "Would you like to select pump manually?", Snackbar.LENGTH_LONG)
                            .setAction("Yes", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ctx,SalesPumpActivity.class);
                                    intent.putExtra("action", Constants.ACTION);
                                    intent.putExtra("method", Constants.METHOD);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }).setActionTextColor(getResources().getColor(R.color.colorWhite)).show();
                    ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
                    }
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends two independent requests with no ordering between them. A non-null code replaces
     * Constants.SERVER_KEY, and an error keeps the old key. Pumps are fetched only when a branch
     * id is stored, and errors from either request are ignored.
     */
    public void requestPumpAndCode(){
        // get code
        branchPresenter.getCode(new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String code) {
                if (code != null) Constants.SERVER_KEY = code;
            }
            @Override
            public void onError(String errorMessage, String errorResponse) {
            }
        });

        //get pumps, once a branch is stored
        if (branchId != null) branchPresenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String rawResponse) {
                // save pump here
                if (pumps == null){
                    try {
                        JSONObject res = new JSONObject(rawResponse);
                        Log.d("ERROR",res.getString("Message"));
                    }
                    catch (Exception e){
                        Log.d("ERROR",e.getMessage());
                    }
                }
                else {
                    Gson gson = new Gson();
                    // Gson turns the list into a JSON array stored under PUMPS. commit writes it
                    // synchronously and replaces the previous cache.
                    String pumpsJson = gson.toJson(pumps);
                    editor.putString("PUMPS", pumpsJson);
                    editor.commit();
                }
            }

            @Override
            public void onError(String errorMessage, String errorResponse) {
            }
        });
    }


    /**
     * When Util.checkApWifiState reports 12 or 13, the scan is not started. Instead the user is
     * asked to switch off the hotspot, and "Turn Off" opens the system tethering settings in a new
     * task. Otherwise Wi-Fi is preferred and BarCodeActivity starts with request code 0, whose
     * result onActivityResult handles.
     */
    void startBarcodeActivity(){
        if (Util.checkApWifiState(ctx) == 12 || Util.checkApWifiState(ctx) == 13){
            alertDialog = Util.alert("Switch Off Hotspot","For this feature, you are required to turn off your Mobile Hotspot.",activity,null,"Turn Off","Cancel",view -> {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                alertDialog.cancel();
            }, view -> {
                alertDialog.cancel();
            });
            alertDialog.show();
        }
        else {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            }
            startActivityForResult(new Intent(ctx, BarCodeActivity.class),0);
        }
    }
}
