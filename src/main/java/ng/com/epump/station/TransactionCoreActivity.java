/*
 * Runs one fuel sale at a pump: JSON commands go to the pump through a bound TCP service, replies
 * come back as local broadcasts, and a progress fragment follows the sale from authorization
 * through filling to completion. Each reply is parsed into a SocketResp and routed by its ep code
 * to processError, continueProcessing, processEP2 or processEP4, which share the sale state kept
 * in fields such as status, request, validated, transStarted, transCompleted and pumpState. A
 * self-restarting CountDownTimer resends the pending command until the pump answers or a limit
 * trips. The finished sale is posted to the backend, kept for resend when no answer came, and
 * printed. Card swipes and QuickFuel authorization and reversal also run here.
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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.sunmi.printerhelper.utils.AidlUtil;
import com.obtatec.cloudpos.aidl.printer.AidlPrinter;

import renrolor.Const_Uart_Attib;

import hdx.HdxUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.EpumpUtil.Hash;
import ng.com.epump.station.Sales.SalesPresenter;
import ng.com.epump.station.Service.BackgroundService;
import ng.com.epump.station.Service.TCPConnectionService;
import ng.com.epump.station.TCP.MTCPClient;
import ng.com.epump.station.adapter.PumpAdapter;
import ng.com.epump.station.adapter.PumpTransAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BTTransaction;
import ng.com.epump.station.model.CardServer;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.MagneticStripeCard;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.PrinterHandler;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.QuickFuelResponse;
import ng.com.epump.station.model.RandomGenerator;
import ng.com.epump.station.model.ReverseQuickFuelResponse;
import ng.com.epump.station.model.SocketResp;
import ng.com.epump.station.model.TreatedTransaction;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.model.VoucherKeep;

import org.json.JSONObject;

/**
 * Serial input from the inherited SerialPortActivity arrives in onDataReceived, and its inherited
 * mOutputStream feeds the serial printer handler. The two listener interfaces receive the pump
 * picked in PumpBottomDialogFragment and the Done action from ProgressFragment. onCreateCore loads
 * the settings every later step reads, and bind connects the pump link, so both must run before a
 * sale is sent.
 */
public class TransactionCoreActivity extends SerialPortActivity implements PumpBottomDialogFragment.OnFragmentInteractionListener, ProgressFragment.OnFragmentInteractionListener  {
    /**
     * Holds the repeating send timer. Most paths cancel and null it before countDown replaces it,
     * and because onFinish starts a fresh timer, it keeps ticking until some path cancels it.
     */
    CountDownTimer countDownTimer;
    SalesPresenter presenter;
    ProgressDialog progress;
    RandomGenerator rd;
    Gson gson;
    /**
     * Static, so every instance of this activity sees the same socket flag. The broadcast
     * receivers, the listener set in bind and the direct-socket callbacks in connect all write it.
     */
    static boolean connected;
    /**
     * Static; it is filled from the di field of cn, pa and completion replies, and read back by
     * getPumpDeviceId for the sales payload.
     */
    static String deviceId;
    String deviceName;
    /**
     * The body of the next backend call. QuickFuel, ReverseQuickFuel, salesRequest and
     * disconnectedRequest each post whatever is stored here at that moment, so it must be built
     * just before the call it belongs to.
     */
    Payload reqPayload;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Tag of the current sale. processEP2 overwrites it with the pump's tg, the S branch of
     * processEP4 looks it up in VOUCHER_KEEPS, and transactionComplete and salesRequest remove the
     * preference stored under it.
     */
    String tg;
    /**
     * Transaction id from the pump's completion reply; it goes into the sales payload and onto the
     * printed receipt.
     */
    String ti;
    static String msg;
    String ipAddress;
    static String pumpName;
    UUID branchId;
    UUID pumpId;
    /**
     * Scale factors for the pump's raw money and volume readings; zero or less means the raw
     * figure is used unchanged. Example: a ta of 150000 with a price multiplier of 100 gives a
     * sold amount of 1500.
     */
    float multiplierPrice;
    float multiplierVolume;
    String product;
    String plateNumber;
    String channel;
    int odometer;
    double price;
    String phone;
    String attendantName;
    double maxAmount;
    String stationName;
    String stationAdd;
    String className;
    AlertDialog alert;
    List<VoucherKeep> voucherKeeps;
    String msrCard_Number;
    private ProgressDialog m_pDialog;
    private DeviceEngine deviceEngine;

    public int getTk() {
        return tk;
    }

    public void setTk(int tk) {
        this.tk = tk;
    }

    /**
     * Filled from the tk field of the completion reply and carried into the sales payload by
     * onFragmentInteraction.
     */
    int tk;
    Activity activity;
    Context ctx;
    ListView lvPump;
    ListView lvPumpTrans;
    PumpTransAdapter pumpTransAdapter;
    List<TreatedTransaction> trans;
    RelativeLayout rlAmount, rlVoucher, rlDisplay, rlOdometer, rlAmountSold;
    EditText txtAmountSold;
    TextView txtAmount, txtMaxAmount;
    EditText txtVoucher, txtPlate, txtPhone, txtOdometer;
    TextView txtConnectionStatus;
    ProgressBar progressBar;
    Button btnVerify, btnSubmit, btnComplete, btnPhone;
    /**
     * Static direct socket used only by pullTrans; the sale commands go through the bound service
     * instead.
     */
    static MTCPClient mTcpClient;

    String channelNumber;
    char mt;

    private final String TAG = "EP_Station TCP";

    /**
     * Pump states as they appear in the st field of ep 1, cn and pa replies and are kept in
     * pumpState; continueProcessing tests the literal -3 for the in-use case.
     */
    private final int Pump_IN_USE = -3;
    private final int Pump_IN_USE_BY_ME = -4;

    private final int Pump_Not_Active = 0;
    private final int Pump_Not_Locked = 1;
    private final int Nozzle_Hang_Down = 2;
    /**
     * Nozzle_Hang_Up, the three authorized states, Pump_Is_Filling and
     * Pump_Fill_Completed_Nozzle_Hang_Up all block a new authorization: countDown and
     * continueProcessing show a drop-the-nozzle alert for them.
     */
    private final int Nozzle_Hang_Up = 3;
    private final int Pump_Authorized = 4;
    private final int Pump_Authorized_Nozzle_Hang_Down = 5;
    private final int Pump_Authorized_Nozzle_Hang_Up = 6;
    private final int Pump_Is_Filling = 7;
    private final int Pump_Filled_Limit = 8;
    private final int Pump_Fill_Completed_Nozzle_Hang_Up = 9;
    private final int Pump_Fill_Completed_Nozzle_Hang_Down = 10;
    /**
     * Pump_Error and Pump_Status_Unknown are both shown to the user as pump offline.
     */
    private final int Pump_Error = 254;
    private final int Pump_Status_Unknown = 255;

    /**
     * Every raw reply is appended here; onDestroy saves it as DEBUG_LOG and onCreateCore reloads
     * it, so the text grows across sessions.
     */
    String log = "";
    static PrinterHandler printerHandler;
    /**
     * Swipe assembly state used only by onDataReceived: started marks an open swipe, qCount counts
     * chunks containing "?" and myVal holds the text gathered so far.
     */
    boolean started = false;
    int streamCount = 0;
    int qCount = 0;
    String myVal = "";

    String conn_pref;
    String auth_pref;

    /**
     * transactionMode (sales, voucher, card, quickfuel or pull) picks what continueTransaction and
     * sendTransaction do. mChannel is the one-letter channel; c, v, s and p choose the receipt
     * label, the card hint and the balance message.
     */
    String transactionMode = "", mChannel="";

    /**
     * Message code passed to every printer path in afterSalePrint.
     */
    final int PRINTIT = 1;
    final int PRINT_E_TRANS = 4;

    private Printer printer;
    int printer_status = 0;
    /**
     * The start index and count that pullTrans asks the pump for.
     */
    int mIndex = 0, mCount = 0;
    /**
     * status is "request" while a command waits to go out and "processing response" once the pump
     * authorized it; processEP4 ignores reports while it is empty and updateView acts only in the
     * second state. pumpStatus is the text shown in the fragment and also decides when the sale
     * counts as complete.
     */
    String transactionId="", status="", pumpStatus="";
    /**
     * transStarted lets processEP4 recompute totals and is cleared at completion; transCompleted,
     * set by processEP2, makes processEP4 ignore later reports.
     */
    boolean transStarted = false;
    boolean transCompleted = false;
    double soldAmount=0, soldVolume=0, prevVolume=0, prevSales=0, prevPrice=0;
    /**
     * Latest readings from progress reports: v1 volume, v2 money, v3 unit price. A zero reading
     * never overwrites an earlier non-zero one.
     */
    float v1 = 0, v2 = 0, v3 = 0;
    float volume, totalSale;
    /**
     * Starts at -1 so that countDown sends nothing until a reply has reported a real pump state,
     * since every send there needs pumpState > -1.
     */
    private int pumpState = -1;
    /**
     * completed becomes true after five S reports whose sale equals the authorized amount; it then
     * forces the completion branch in processEP4.
     */
    private boolean completed = false;
    private int completeCounter = 0;
    boolean gotEp2 = false;
    boolean exitOnAlert = false;
    String odometerString = "";
    boolean cardTransaction = false;
    String cardId = "";
    String pin = "", cardNumber = "";
    double cardSoldValue = 0;
    /**
     * True while a QuickFuel authorization stands; onBackPressed reverses it, and an S report from
     * the pump clears it.
     */
    boolean qProcessed = false;
    /**
     * Set by onDestroy so the disconnect and error callbacks stop restarting the TCP service
     * during teardown.
     */
    boolean disconnect = false;
    /**
     * Wallet balance text built at completion; it is shown in the fragment and printed as a
     * receipt line.
     */
    String balanceMsg = "";

    /**
     * Taken when the activity is created and used as both the sale date in the payload and the
     * printed date and time.
     */
    Date dt = new Date();

    /**
     * Set by sendMsg after a message is handed to the service; a reply that fails JSON parsing
     * while it is set resends the whole sale.
     */
    boolean transSent = false;
    int pad = 0;

    /**
     * The authorized value. Static, so it survives between instances until processEP2 clears it or
     * a new authorization replaces it.
     */
    static double amount;

    /**
     * Keeps the completion display from running twice when both processEP2 and processEP4 see the
     * end of the same sale.
     */
    boolean displayed = false;
    private AidlPrinter printerDev = null;

    /**
     * Set by onDataReceived when a card number is read; the swipe thread stops polling on it.
     */
    boolean swiped = false;

    /**
     * A report belongs to this sale only when its voucher field equals one of these two values;
     * processEP2 clears both once the sale completes.
     */
    String mVoucher;
    String uniqueTg;

    ProgressFragment progressFragment;

    MyHandler handler;
    String saleMode = "";
    /**
     * Counts TCP service restarts made by the listener; after seven, a Connection Error alert
     * shows instead. countDown resets it to zero when it restarts the service itself.
     */
    int connectionTries = 0;
    /**
     * True once the pump accepted the authorization; processEP2 needs it, and the completion
     * display clears it.
     */
    boolean validated = false;

    /**
     * Both count countDown ticks, about three seconds apart. timer drives the connection-lost and
     * periodic checks after acknowledgment and is reset by each matching progress report;
     * authorizationTimer drives the not-responding checks and the resend spacing.
     */
    int timer = 0;
    int authorizationTimer = 0;
    /**
     * Caps the resends countDown makes after acknowledgment at two.
     */
    int requestTries = 0;
    boolean pumpAuthorized = false;

    /**
     * The command currently being delivered; network-error retries, the cn/pa path and onConnected
     * all resend this same text.
     */
    String mTextToSend = "";
    String request = "";
    /**
     * False until an ak 0 reply to an at command arrives; it switches countDown from its sending
     * branch to its resend and connection-lost branch.
     */
    boolean ackStatus = false;

    /**
     * The dialog from displayAlert and from the PIN prompt; callers check isShowing first so a
     * second one is not stacked on top.
     */
    AlertDialog alertDialog;

    /**
     * mService is the service's Messenger and mBound whether it is usable; both are set by
     * mConnection and read by sendMsg and onDestroy.
     */
    Messenger mService = null;
    boolean mBound;
    Intent mTCPIntent;
    TCPConnectionService mTcpConnService;

    Message outMessage;

    /**
     * mSSID and mPassword are the pump's access point from settings; the default pair from
     * preferences is rejoined on exit in EPUMP-GO mode and by QuickFuel on Wi-Fi.
     */
    String mSSID;
    String mPassword;
    String mDefaultSSID;
    String mDefaultPassword;

    /**
     * Fills mService and mBound when the bindService call in bind connects, and clears them if the
     * service goes away; until then sendMsg drops every message.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = new Messenger(service);
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };
    /**
     * Message codes for MyHandler; only HIDE_PROGRESS and SHOW_PROGRESS have any effect.
     */
    private final int DISABLE_BUTTON = 1;
    private final int ENABLE_BUTTON = 2;
    private final int HIDE_PROGRESS = 4;
    private final int SHOW_PROGRESS = 5;

    /**
     * Each allows three retries in processError before the error alert shows.
     */
    private int networkErrorCount = 0;
    private int pumpAvailabilityTries = 0;

    /**
     * Shows or hides the Swipe Card spinner. m_pDialog is created in the swipe thread's
     * constructor, so that thread must be built before either message is sent.
     */
    public class MyHandler extends Handler {

        public MyHandler() {
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISABLE_BUTTON:
                    break;
                case ENABLE_BUTTON:
                    break;
                case HIDE_PROGRESS:
                    m_pDialog.hide();
                    break;
                case SHOW_PROGRESS:
                    m_pDialog.setMessage("Swipe Card");
                    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_pDialog.setIndeterminate(false);
                    m_pDialog.setCancelable(false);
                    m_pDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Background wait for a card swipe on the card reader: it opens the reader, polls until the
     * reader or onDataReceived reports a card, then closes it and records the channel.
     */
    class MSR_Event_Process_Thread extends Thread {
        final int sleep_time = 5000;
        Time time = new Time();
        int TimeSecond, TimeSecond2;

        CardServer mCS;
        Context mContext;
        public Const_Uart_Attib mConst_Uart_Attib;
        byte[] buffer_msr_data = new byte[2048];
        int msr_index = 0;

        /**
         * Creates the activity's m_pDialog here and clears swiped, so a flag left by an earlier
         * swipe cannot end this wait at once.
         */
        public MSR_Event_Process_Thread(CardServer cs, Const_Uart_Attib constattib, Context context) {
            mCS = cs;
            mConst_Uart_Attib = constattib;
            m_pDialog = new ProgressDialog(context);
            mContext = context;
            swiped = false;
            Rec_data_init();
        }

        @Override
        public void run() {
            // The busy flag is raised before the reader opens and lowered after it closes, or at
            // once if it fails to open.
            mConst_Uart_Attib.setBusy(true);

            if (mCS.MSR_Open()) {

                try {
                    // Waits five seconds after opening before polling starts; an interrupt only
                    // cuts this short.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
                // Records the starting second that TimeIsOver2 measures from.
                Time_Check_Start2();

                // poll the reader until a card is swiped
                while (true) {
                    // A non-empty array from the reader ends the wait.
                    int status = mCS.MSR_CheckIsSwaped().length;

                    if (status != 0) {
                        break;
                    }

                    // swiped is raised by onDataReceived when the serial stream yields a card
                    // number, which ends the wait the same way.
                    if (swiped) {
                        break;
                    }

                    try {
                        // Polls every 3.5 seconds (5000 less 1500).
                        sleep(sleep_time - 1500);
                    } catch (InterruptedException e) {
                    }

                }
                // Marks the sale channel as s for the swipe.
                channel = "s";
                mCS.MSR_Close();

                mConst_Uart_Attib.setBusy(false);

                HdxUtil.SetPrinterPower(0);
            } else {
                // When the reader fails to open, the busy flag is dropped and nothing else runs.
                mConst_Uart_Attib.setBusy(false);
            }
        }// end of run

        void Time_Check_Start2() {
            time.setToNow();
            TimeSecond2 = time.second;
        }

        /**
         * Tells whether more than wt seconds passed since Time_Check_Start2, using only the
         * seconds field: a reading below the start adds 60, so a start at second 55 and a reading
         * at second 5 give 65 − 55 = 10. A gap of a minute or more cannot be told apart from a
         * shorter one.
         */
        boolean TimeIsOver2(int wt) {
            int end;
            time.setToNow();
            end = time.second;
            if (end < TimeSecond2)
                end = end + 60;
            end = end - TimeSecond2;

            return end > wt ? true : false;
        }

        /**
         * Resets the receive buffer to a fresh 2048 bytes and the write index to zero.
         */
        void Rec_data_init() {
            buffer_msr_data = new byte[2048];
            msr_index = 0;
        }
    }

    void setAmount(double am){
        amount = am;
    }

    void setMsg(String msg){
        this.msg = msg;
    }

    void setDeviceId(String id){
        this.deviceId = id;
    }

    String getPumpDeviceId(){
        return deviceId;
    }

    /**
     * Loads the sale settings from the credentialFile preferences and the app's default
     * preferences. Fields read later, such as price, pumpName, the multipliers and branchId, come
     * from here, so it must run before any sale starts.
     */
    protected void onCreateCore(Bundle savedInstanceState) {
        activity = this;
        ctx = this;
        rd = new RandomGenerator(3);
        settings = ctx.getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();
        product = settings.getString("PRODUCT", "");
        stationName = settings.getString("BRANCH_NAME", "");
        stationAdd = settings.getString("BRANCH_ADDRESS", "");
        String bID = settings.getString("BRANCH_ID", "");
        pumpName = settings.getString("PUMP_NAME", "");
        // Starts from the stored pump price; onFragmentInteraction and the pump's replies replace
        // it later.
        price = settings.getFloat("PUMP_PRICE", 0f);
        ipAddress = settings.getString("IP_ADDRESS", "");
        mSSID = settings.getString("SSID", "");
        mPassword = settings.getString("PASSWORD", "");
        multiplierPrice = settings.getFloat("MUL_PRICE", 0f);
        multiplierVolume = settings.getFloat("MUL_VOLUME", 0f);

        // Keeps the pump's access point as PREV_SSID only when one is configured; an empty SSID
        // leaves the earlier value.
        if (!mSSID.isEmpty()){
            editor.putString("PREV_SSID", mSSID);
            editor.putString("PREV_SSID_PASSWORD", mPassword);
            editor.apply();
        }

        // saleMode and auth_pref read the same key with different defaults: saleMode falls back to
        // an empty string, auth_pref to Disconnected.
        saleMode = PreferenceManager.getDefaultSharedPreferences(ctx).getString("authorization_preference", "");
        mDefaultSSID = PreferenceManager.getDefaultSharedPreferences(ctx).getString("default_ssid", "");
        mDefaultPassword = PreferenceManager.getDefaultSharedPreferences(ctx).getString("default_ssid_password", "");

        // branchId stays null when no branch is stored.
        if (!bID.equals(""))
            branchId = UUID.fromString(bID);

        className = activity.getLocalClassName();
        progress = new ProgressDialog(ctx);
        presenter = SalesPresenter.getInstance();
        gson = new Gson();

        // Kept vouchers are stored as a JSON list; a missing key reads as an empty list.
        String keeps = settings.getString("VOUCHER_KEEPS", "[]");
        voucherKeeps = gson.fromJson(keeps, new TypeToken<List<VoucherKeep>>() {
        }.getType());

        log = settings.getString("DEBUG_LOG", "");

        TCPConnectionService.setActivity(activity);
        // The resend of the sales kept offline runs while the sale screens are in use.
        startService(new Intent(ctx, BackgroundService.class));

        // With printerAvailable 1 the serial printer handler writes to the inherited serial output
        // stream, and HdxUtil.SwitchSerialFunction is called with 0.
        if (mApplication.printerAvailable == 1) {
            printerHandler = new PrinterHandler(mOutputStream, ctx);
            HdxUtil.SwitchSerialFunction(0);
        }

        conn_pref = PreferenceManager.getDefaultSharedPreferences(ctx).getString("connection_preference", "GPRS");
        auth_pref = PreferenceManager.getDefaultSharedPreferences(ctx).getString("authorization_preference", "Disconnected");

        // Wi-Fi is turned on for the wifi connection preference and off for any other value; GPRS
        // is the default.
        if (conn_pref.equalsIgnoreCase("wifi"))
            Util.wifiManager(true, ctx);
        else
            Util.wifiManager(false, ctx);
    }

    /**
     * Turns the st code of a failed reply into an alert title and text, unless a retry applies
     * first. The alert's only button leaves the screen through onBackPressed, so any error that
     * reaches it ends the sale on this screen.
     */
    private void processError(SocketResp socketResp){
        String title = "Error";
        String message;
        switch (socketResp.getSt()) {
            case -2:
            case -1:
                message = "Network error. Try again later.";
                break;
            case 104:
                title = "Device Error";
                message = "Device not found. Contact the administrator.";
                break;
            case 120:
                title = "Incorrect PIN";
                message = "The supplied PIN is incorrect.";
                break;
            case -114:
                title = "Used Voucher";
                message = "The voucher supplied has been previously used.";
                break;
            case -115:
                title = "Invalid Voucher";
                message = "The voucher supplied is invalid.";
                break;
            case -117:
                title = "Expired Voucher";
                message = "The voucher supplied has expired.";
                break;
            case 19:
                message = "The transaction has been blocked.";
                title = "Invalid Transaction";
                break;
            case 20:
                title = "Low Voucher";
                message = "The voucher value is lower than 1 litre. The voucher value has been reverted back to your wallet";
                break;
            case -98:
                message = "Pump not ready. Pick and drop nozzle three(3) times";
                title = "Invalid Transaction";
                break;
            case -99:
                message = "Pump not available. Try again";
                title = "Invalid Transaction";
                break;
            default:
                message = "An error occurred. Try again later.";
        }

        // Network errors (-1 and -2) resend the current command up to three times before the
        // alert; the retry notice shows only when updateView is in its processing state.
        if (socketResp.getSt() == -1 || socketResp.getSt() == -2){
            if (networkErrorCount < 3){
                networkErrorCount++;
                updateView("Network Error. Trying again...");
                sendMsg(mTextToSend);
                return;
            }
        }

        // For -99 the pump is sent an sv command with au false, again up to three times, before
        // the alert shows.
        if (socketResp.getSt() == -99){
            if (pumpAvailabilityTries < 3){
                pumpAvailabilityTries++;
                sendMsg("{\"cm\":\"sv\",\"pn\":\"" + pumpName + "\",\"au\":false}");
                return;
            }
        }

        // exitOnAlert is raised before onBackPressed runs.
        alert = Util.alert(title, message, activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                exitOnAlert = true;
                onBackPressed();
            }
        }, false);
    }

    /**
     * Every reply is appended to the debug log first, even an empty one.
     */
    private void processResponse(String resp){
        log = log + "\n" + resp;
        if (!resp.isEmpty()){
            // Lenient parsing accepts relaxed JSON from the pump; a reply that still fails throws
            // JsonSyntaxException, which is caught in the listener's onMessageReceived.
            JsonReader reader = new JsonReader(new StringReader(resp));
            reader.setLenient(true);
            SocketResp sr = gson.fromJson(reader, new TypeToken<SocketResp>() {
            }.getType());

            if (sr != null){
                sr.getCm();
                // ep picks the handler: -1 goes to processError, 10001 to 10006 to
                // continueProcessing, 2 to processEP2, 4 to processEP4, and 1 only stores st in
                // pumpState. Other codes reach only the tr check below.
                int errorCode = sr.getEp();
                switch (errorCode){
                    case -1:
                        processError(sr);
                        break;
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10006:
                        continueProcessing(sr);
                        break;
                    case 2:
                        processEP2(sr);
                        break;
                    case 1:
                        pumpState = sr.getSt();
                        break;
                    case 4:
                        processEP4(sr);
                        break;
                }

                // A tr reply lists transactions held by the pump; they are shown in lvPumpTrans,
                // skipping any whose ti equals the unique id of an entry already in the list. An
                // empty list leaves the current adapter in place.
                if (sr.getCm().equalsIgnoreCase("tr")){
                    if (sr.getTr().size() > 0){
                        ArrayList<PumpTransaction> pTrans = new ArrayList<>();

                        for (BTTransaction bTran : sr.getTr()) {
                            boolean found = false;
                            for (PumpTransaction pt : pTrans) {
                                if (bTran.getTi().equalsIgnoreCase(pt.getUniqueId())) {
                                    found = true;
                                }
                            }

                            if (!found){
                                PumpTransaction pTrn = new PumpTransaction();
                                pTrn.setPriceSoldCash(bTran.getTa());
                                pTrn.setTotalSale(bTran.getTv());
                                pTrn.setSoldBy("");
                                pTrn.setPlateNumber("");
                                pTrn.setBranchName(stationName);
                                pTrn.setCity(stationAdd);
                                pTrn.setProductName(product);
                                pTrn.setTransactionId(bTran.getTi());
                                // The pump's tm value is converted with GetDateFromDevice and
                                // formatted for display.
                                pTrn.setDate(Util.formatDate(Util.GetDateFromDevice(bTran.getTm(), 2018)));
                                pTrans.add(pTrn);
                            }
                        }
                        pumpTransAdapter = new PumpTransAdapter(ctx, pTrans);
                        lvPumpTrans.setAdapter(pumpTransAdapter);
                    }
                }
            }
        }
    }

    /**
     * Handles the pump's final report for a sale. It acts only when the sale is running or done,
     * the reply names this pump, the sale was validated, the voucher matches mVoucher or uniqueTg,
     * and pumpStatus is not empty. It then takes the final figures, shows the completion once, and
     * clears the matching state so later reports for the sale are ignored.
     */
    private void processEP2(SocketResp sr){
        String voucher;
        if (sr.getTg() != null) {
            // the voucher sits at a different position depending on how many fields the tag carries
            String[] arr = sr.getTg().split("\\|");
            // Example: a tag a|b|c|d|e gives e; four fields give the fourth, two or three fields
            // give the second, and a tag with no bar gives the whole tag.
            if (arr.length == 5)
                voucher = arr[4].trim();
            else if (arr.length == 4)
                voucher = arr[3].trim();
            else if (arr.length > 1)
                voucher = arr[1].trim();
            else if (arr.length == 1)
                voucher = arr[0].trim();
            else
                voucher = "";

            if (transStarted || transCompleted) {
                if (sr.getPm() != null) {
                    if (sr.getPm().equalsIgnoreCase(pumpName)) {
                        if (validated) {
                            if ((mVoucher != null && mVoucher.equals(voucher)) ||
                                    (uniqueTg != null && uniqueTg.equals(voucher))) {

                                if (!pumpStatus.isEmpty()) {
                                    transStarted = false;

                                    if (transactionMode.equalsIgnoreCase("sales") ||
                                            transactionMode.equalsIgnoreCase("voucher") ||
                                            transactionMode.equalsIgnoreCase("card") ||
                                            transactionMode.equalsIgnoreCase("quickfuel")) {

                                        setDeviceId(sr.getDi());

                                        ti = sr.getTi();

                                        // Example: ta 150000 with a price multiplier of 100 gives
                                        // 1500; tv is scaled by the volume multiplier the same
                                        // way.
                                        if (multiplierPrice > 0) {
                                            soldAmount = sr.getTa() / multiplierPrice;
                                        } else {
                                            soldAmount = sr.getTa();
                                        }

                                        price = sr.getPl();

                                        if (multiplierVolume > 0) {
                                            soldVolume = sr.getTv() / multiplierVolume;
                                        } else {
                                            soldVolume = sr.getTv();
                                        }

                                        tg = sr.getTg();
                                        // cardSoldValue keeps the sold amount for the card update
                                        // that follows.
                                        cardSoldValue = soldAmount;
                                        totalSale = (float) soldAmount;

                                        progressFragment.txtAmtSold.setText(Util.decThousand(totalSale));
                                        progressFragment.txtLitreSold.setText(Util.decThousand(soldVolume));

                                        // displayed keeps this block from running again when
                                        // processEP4 has already shown the completion, and the
                                        // reverse.
                                        if (!displayed) {
                                            displayed = true;
                                            progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                            progressFragment.progressBar.setVisibility(View.GONE);
                                            String message = "Transaction Completed";
                                            validated = false;
                                            // Example: an authorized 5000 and a sale of 4200 leave
                                            // 800, reported as returned to the wallet for channels
                                            // v, s and p only.
                                            double change = amount - totalSale;
                                            if (mChannel.equalsIgnoreCase("c")) {
                                                message += "\n" + "Tap card to update card info";
                                            }

                                            if ((mChannel.equalsIgnoreCase("v") || mChannel.equalsIgnoreCase("s") || mChannel.equalsIgnoreCase("p")) && change > 0) {
                                                balanceMsg = "A balance of " + Util.decThousand(change) + " has been " +
                                                        "reverted back to your wallet. \n";
                                                message += "\n" + balanceMsg;
                                            }

                                            progressFragment.txtTransStatus.setText(message);
                                            status = "";
                                            progressFragment.progressBar.setProgress(0);
                                            // The receipt figures are rebuilt from totalSale and
                                            // price, then totalSale and amount are cleared; 4200
                                            // at a price of 200 gives a volume of 21.
                                            soldAmount = totalSale;
                                            soldVolume = (double) totalSale / price;

                                            totalSale = 0.0f;
                                            amount = 0.0;

                                            setTk((int) sr.getTk());
                                        }
                                    }

                                    // These steps run on every matching report, whether or not the
                                    // display above ran this time.
                                    gotEp2 = true;
                                    progressFragment.btnPrint.setVisibility(View.VISIBLE);
                                    progressFragment.btnPrint.setEnabled(true);
                                    progressFragment.btnPrint.setText(" Done ");

                                    if (mChannel.equalsIgnoreCase("c")) {
                                        cardId = tg;
                                        cardTransaction = true;
                                    }

                                    // Clearing mVoucher and uniqueTg stops both handlers from
                                    // matching any further report for this sale.
                                    pumpAuthorized = false;
                                    transCompleted = true;
                                    mVoucher = null;
                                    uniqueTg = null;

                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles running reports while the pump works. It checks that the reply names this pump and
     * voucher, updates the live totals, sets pumpStatus from the ty letter, and switches to the
     * completion display when the end conditions hold.
     */
    private void processEP4(SocketResp sr){
        String packetDeviceId, voucher;
        if (sr.getTg() != null) {
            // first field is the pump name; the voucher position depends on the field count
            String[] arr = sr.getTg().split("\\|");
            if (arr.length > 0){
                packetDeviceId = arr[0].trim();
                // Example: a six-field tag p|a|b|c|d|V gives V, five fields give the fifth, two to
                // four fields give the second, and the first field is always compared with
                // pumpName.
                if (arr.length == 6)
                    voucher = arr[5].trim();
                else if (arr.length == 5)
                    voucher = arr[4].trim();
                else if (arr.length > 1)
                    voucher = arr[1].trim();
                else
                    voucher = "";

                if (packetDeviceId.equalsIgnoreCase(pumpName) && !voucher.isEmpty()) {
                    if ((mVoucher != null && mVoucher.equals(voucher)) || (uniqueTg != null && uniqueTg.equals(voucher))) {

                        // Reports are ignored once the sale is completed, or while status is still
                        // empty, that is before sendTransaction or an authorization has set it.
                        if (!(transCompleted) && !status.isEmpty()) {

                            // Resetting timer here restarts countDown's 120-tick connection-lost
                            // count each time a matching report arrives.
                            timer = 0;

                            // The first matching report shows the pick-up-the-nozzle message.
                            if (!validated){
                                validated = true;
                                String message = "\n\nPump authorized \n\nPICK UP THE NOZZLE";
                                updateView(message);
                            }

                            // Readings count only after an S report set pumpAuthorized.
                            if (pumpAuthorized) {
                                if (sr.getV1() > 0) {
                                    v1 = sr.getV1();
                                }

                                if (sr.getV2() > 0) {
                                    v2 = sr.getV2();
                                }

                                if (sr.getV3() > 0) {
                                    v3 = sr.getV3();
                                }
                            }

                            // transStarted is set by updateView once the authorization is shown;
                            // until then the totals are left as they were.
                            if (transStarted) {
                                if (multiplierPrice > 0) {
                                    totalSale = v2 / multiplierPrice;
                                } else {
                                    totalSale = v2;
                                }

                                if (multiplierVolume > 0) {
                                    volume = v1 / multiplierVolume;
                                } else {
                                    volume = v1;
                                }

                                price = v3;

                                // When only one of sale and volume is reported, the other is
                                // derived from the price v3: a volume of 5 at 200 gives a sale of
                                // 1000, and a sale of 1000 at 200 gives a volume of 5.
                                if (totalSale == 0 && volume > 0) {
                                    totalSale = (float) (volume * price);
                                } else if (volume == 0 && totalSale > 0) {
                                    volume = (float) (totalSale / price);
                                }

                                prevPrice = price;
                                prevVolume = volume;
                                prevSales = totalSale;
                            }

                            // A lower-case n with no sale yet leaves the screen, but only when the
                            // nozzle was up or the fill had begun.
                            if (sr.getTy().equals("n") && totalSale <= 0){
                                if (pumpStatus.equalsIgnoreCase("Nozzle Up") || pumpStatus.equalsIgnoreCase("Transaction Started")) {
                                    onBackPressed();
                                }
                            } else if (sr.getTy().equals("N")) {
                                // Upper-case N records that the nozzle is up; A and a both reset
                                // the live totals and turn the panel blue.
                                pumpStatus = "Nozzle Up";
                            } else if (sr.getTy().equals("A")) {
                                pumpStatus = "Transaction Started";
                                volume = 0;
                                totalSale = 0.0f;

                                if (progressFragment != null) {
                                    progressFragment.rlDigiView.setVisibility(View.VISIBLE);
                                    progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                                }
                            } else if (sr.getTy().equals("a")) {
                                pumpStatus = "Transaction Started";
                                volume = 0;
                                totalSale = 0.0f;

                                if (progressFragment != null) {
                                    progressFragment.rlDigiView.setVisibility(View.VISIBLE);
                                    progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                                }
                            } else if (sr.getTy().equals("S")) {
                                // S marks filling under authorization: qProcessed is cleared so
                                // backing out no longer reverses QuickFuel, and the sale's tag is
                                // removed from the stored voucher list, committed at once.
                                qProcessed = false;
                                pumpAuthorized = true;
                                String keeps = settings.getString("VOUCHER_KEEPS", "[]");
                                voucherKeeps = gson.fromJson(keeps, new TypeToken<List<VoucherKeep>>() {
                                }.getType());

                                if (voucherKeeps != null) {
                                    boolean found = false;
                                    VoucherKeep voucherKeep = null;
                                    for (VoucherKeep vk : voucherKeeps) {
                                        if (vk.getVoucher().equalsIgnoreCase(tg)) {
                                            voucherKeep = vk;
                                            found = true;
                                        }
                                    }

                                    if (found) {
                                        voucherKeeps.remove(voucherKeep);
                                        String newKeeps = gson.toJson(voucherKeeps);
                                        editor.putString("VOUCHER_KEEPS", newKeeps);
                                        editor.commit();
                                    }
                                }

                                // Counts S reports whose sale equals the authorized amount; the
                                // fifth such report sets completed and stops the send timer.
                                if (amount == totalSale) {
                                    completeCounter++;
                                    if (completeCounter >= 5) {
                                        completed = true;
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                    }
                                }

                                if (!completed) {
                                    progressFragment.rlDigiView.setVisibility(View.VISIBLE);
                                    pumpStatus = "Transaction in Progress...";
                                    // Example: 5000 at a price of 200 expects 25 litres, so 10
                                    // litres shows 40 percent.
                                    double expVolume = amount / price;
                                    int progress = (int) Math.round((volume / expVolume) * 100);
                                    if (progressFragment != null) {
                                        progressFragment.progressBar.setProgress(progress);
                                        progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                                    }
                                }
                            } else if (sr.getTy().equals("s")) {
                                // s shows the completing text unless the completion text is
                                // already up.
                                if (!(pumpStatus.equalsIgnoreCase("Transaction Completed"))) {
                                    pumpStatus = "Completing Transaction..";
                                    if (progressFragment != null) {
                                        progressFragment.rlDigiView.setVisibility(View.VISIBLE);
                                        progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                                    }
                                }
                            }

                            if (progressFragment != null) {
                                if (progressFragment.txtTransStatus != null) {
                                    progressFragment.txtAmtSold.setText(Util.decThousand(totalSale));
                                    progressFragment.txtLitreSold.setText(Util.decThousand(volume));
                                    progressFragment.txtTransStatus.setText(pumpStatus);
                                    progressFragment.txtTransStatus.setTextColor(Color.WHITE);
                                }
                            }

                            // Because && binds tighter than ||, this reads: completed, or else (ty
                            // s, or ty n with a validated positive sale) together with pumpStatus
                            // being in progress, or completing while transCompleted is still
                            // false.
                            if (completed || (sr.getTy().equals("s") || sr.getTy().equals("n") && validated && totalSale > 0)
                                    && (pumpStatus.equalsIgnoreCase("Transaction in Progress...") ||
                                    pumpStatus.equalsIgnoreCase("Completing Transaction..") && !(transCompleted))) {

                                // Runs the completion display once, then calls
                                // transactionComplete, which releases the pump with an sv command.
                                transStarted = false;
                                cardSoldValue = totalSale;
                                if (!displayed) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    pumpAuthorized = false;
                                    displayed = true;
                                    pumpStatus = "Transaction Completed";
                                    String message = pumpStatus;
                                    validated = false;
                                    double change = amount - totalSale;

                                    if (mChannel.equalsIgnoreCase("c")) {
                                        message += "\n" + "Tap card to update card info";
                                    }

                                    if ((mChannel.equalsIgnoreCase("v") || mChannel.equalsIgnoreCase("s") || mChannel.equalsIgnoreCase("p")) && change > 0) {
                                        balanceMsg = "A balance of " + Util.decThousand(change) + " has been " +
                                                "reverted back to your wallet. \n";
                                        message += "\n" + balanceMsg;
                                    }

                                    if (progressFragment != null) {
                                        progressFragment.rlDigiView.setVisibility(View.VISIBLE);
                                        progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                        progressFragment.progressBar.setVisibility(View.GONE);
                                        progressFragment.txtTransStatus.setText(message);
                                        progressFragment.btnPrint.setVisibility(View.VISIBLE);
                                    }

                                    gotEp2 = true;
                                    progressFragment.btnPrint.setText(" Done ");
                                    progressFragment.btnPrint.setEnabled(true);
                                    status = "";
                                    progressFragment.progressBar.setProgress(0);
                                    soldAmount = totalSale;
                                    // The volume on the receipt is sale divided by price, not the
                                    // pump's own volume reading.
                                    soldVolume = (double) totalSale / price;
                                    setTk((int) sr.getTk());
                                    transactionComplete();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles replies routed for ep 10001 to 10006 using their ak and cm fields: ak 0 with cm at
     * only records the acknowledgment, and ak -1 carries the outcome of at, cn, pa, ap or av. Any
     * message produced goes to updateView, unless an alert ends the sale.
     */
    private void continueProcessing(SocketResp sr) {
        boolean isFault = false;
        String message = "";

        switch (sr.getAk()) {
            case 0:
                // ackStatus switches countDown to its post-acknowledgment branch.
                if (sr.getCm().equalsIgnoreCase("at"))
                    ackStatus = true;
                break;
            case -1:
                switch (sr.getCm().toLowerCase()) {
                    case "at":
                        // An at outcome stops the send timer whether it succeeded or not.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }

                        // st 0 or 1 accepts the authorization: the reply's am replaces amount, and
                        // status moves to processing response, which is what lets updateView and
                        // processEP4 act.
                        if (sr.getSt() == 0 || sr.getSt() == 1) {
                            amount = sr.getAm();
                            validated = true;
                            message = "\n\nPump authorized with value worth " + Constants.CURRENCY + amount + ". \n\nPICK UP THE NOZZLE";
                            status = "processing response";
                        } else {
                            isFault = true;
                            processError(sr);
                        }
                        break;
                    case "cn":
                    case "pa":
                        // cn and pa replies carry the pump state; a non-empty di also replaces
                        // deviceId.
                        pumpState = sr.getSt();
                        if (!sr.getDi().isEmpty())
                            deviceId = sr.getDi();
                        if (pumpState != Pump_Status_Unknown) {
                            if (pumpState != Pump_Error) {
                                // -3 shows the pump-in-use alert; the nozzle states listed next
                                // show the drop-the-nozzle alert.
                                if (pumpState == -3) {
                                    if (alertDialog == null || !alertDialog.isShowing())
                                        displayAlert("Invalid Operation", "Pump currently in use.", "Back");
                                } else if (pumpState == Nozzle_Hang_Up || pumpState == Pump_Authorized || pumpState == Pump_Authorized_Nozzle_Hang_Up
                                        || pumpState == Pump_Authorized_Nozzle_Hang_Down || pumpState == Pump_Fill_Completed_Nozzle_Hang_Up ||
                                        pumpState == Pump_Is_Filling) {
                                    if (alertDialog == null || !alertDialog.isShowing())
                                        displayAlert("Invalid Operation", "Properly drop the nozzle and then try again.", "Dismiss");
                                } else {
                                    // For any other known state the pending command is sent again
                                    // on a fresh timer, with ackStatus cleared so countDown starts
                                    // in its sending branch.
                                    if (mTextToSend != null && !mTextToSend.isEmpty()) {
                                        ackStatus = false;
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                        countDown(9000, mTextToSend, 3000);
                                    }
                                }
                            } else {
                                if (alertDialog == null || !alertDialog.isShowing())
                                    displayAlert("Invalid Operation", "Pump offline. Contact the admin.", "Back");
                            }
                        } else {
                            if (alertDialog == null || !alertDialog.isShowing())
                                displayAlert("Invalid Operation", "Pump offline. Contact the admin.", "Back");
                        }
                        break;
                    case "ap":
                    case "av":
                        // ap and av replies with st 0 or 1 only ask the user to pick up the
                        // nozzle; others go to processError.
                        if (sr.getSt() == 0 || sr.getSt() == 1) {
                            message = "PICK UP THE NOZZLE";
                        } else {
                            isFault = true;
                            processError(sr);
                        }
                        break;
                }
                break;
        }

        // Without a fault, an at reply that is not pending shows the Used Voucher alert and leaves
        // the screen. This check runs for at replies with either ak value, so an acknowledgment
        // whose pending flag is false ends the sale here.
        if (!isFault) {
            if (!message.equalsIgnoreCase("error")) {
                if (sr.getCm().equalsIgnoreCase("at") && !sr.isPending()) {
                    alert = Util.alert("Used Voucher", "Voucher previously used", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();

                            onBackPressed();
                        }
                    }, false);
                } else {
                    if (!message.isEmpty()) {
                        updateView(message);
                    }
                }
            }
        }
    }

    /**
     * Shows message in the progress fragment only while status is processing response. It also
     * sets transStarted, which lets processEP4 start computing totals, and resets the progress bar
     * to an empty white 0 to 100 bar. In any other status the call does nothing.
     */
    private void updateView(String message){
        if (status.equalsIgnoreCase("processing response")) {
            if (transSent) {
                transSent = false;
            }

            if (progressFragment != null) {
                progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorRed));
                if (!message.isEmpty())
                    progressFragment.txtTransStatus.setText(message);

                transStarted = true;

                if (validated) {
                    progressFragment.txtVoucherValue.setText(String.format("Transaction Value:    %s %s", Constants.CURRENCY, Util.decThousand(amount)));
                }

                progressFragment.progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
                progressFragment.progressBar.setIndeterminate(false);
                progressFragment.progressBar.setMax(100);
                progressFragment.progressBar.setProgress(0);
            }
        }
    }


    /**
     * Gathers the serial chunks of a card swipe: gathering starts at a chunk containing %B, later
     * chunks are appended, and the second chunk containing ? ends it. The text goes to
     * MagneticStripeCard.split, and a non-empty card number opens a PIN prompt.
     */
    @Override
    protected void onDataReceived(byte[] buffer, int size, int readBytes) {
        // A one-byte chunk is kept as printer_status and still passes through the swipe gathering
        // below.
        if (buffer.length == 1)
            printer_status = (int) buffer[0];

        try {
            String msrValue = new String(Util.trim(buffer), "UTF-8");
            Log.i(TAG, "onDataReceived: " + msrValue);

            if (msrValue.contains("%B")) {
                started = true;
                myVal = msrValue;
            } else if (started) {
                myVal += msrValue;
                streamCount += buffer.length;
            }

            if (started && msrValue.contains("?")) {
                qCount++;
            }

            // The counters and started reset before parsing, so the next swipe starts fresh
            // whatever split returns; myVal is cleared only when split succeeds.
            if (qCount >= 2) {
                qCount = 0;
                streamCount = 0;
                started = false;

                Log.i(TAG, "onMyDataReceived: " + myVal);

                MagneticStripeCard msCard = new MagneticStripeCard();
                if (msCard.split(myVal)) {
                    if (!msCard.getCardNumber().isEmpty()) {
                        swiped = true;

                        msrCard_Number = msCard.getCardNumber();

                        // The dialog is posted to the main looper so it is built on the UI thread.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(new Runnable() {
                            public void run() {
                                final EditText input = new EditText(ctx);
                                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                input.setTextSize(24);

                                alertDialog = Util.alert("Enter PIN", "", activity, input, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The PIN passes through Hash.padPassword before it is
                                        // stored or sent.
                                        pin = Hash.padPassword(input.getText().toString());
                                        cardNumber = msrCard_Number;

                                        // In EPUMP-GO mode the card is only recorded, the odometer
                                        // entry shown and qProcessed set. Otherwise a QuickFuel
                                        // payload with type s is built from amount, PIN and card
                                        // number and posted at once.
                                        if (saleMode.equalsIgnoreCase("EPUMP-GO")){
                                            rlAmountSold.setVisibility(View.GONE);
                                            rlDisplay.setVisibility(View.GONE);
                                            rlOdometer.setVisibility(View.VISIBLE);
                                            qProcessed = true;
                                        } else {
                                            PayloadBuilder builder = new PayloadBuilder();
                                            builder.setAmount(amount);
                                            builder.setPin(pin);
                                            builder.setNm(cardNumber);
                                            builder.setMt('s');
                                            reqPayload = builder.quickFuelPayload();
                                            QuickFuel();
                                        }
                                    }

                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling the PIN prompt leaves the screen.
                                        alertDialog.cancel();
                                        onBackPressed();
                                    }
                                });

                                h.removeCallbacks(this);
                            }
                        }, 0);
                    }

                    myVal = "";
                }
            }
        }catch (UnsupportedEncodingException ex){

        }
    }

    /**
     * Takes the pump picked in PumpBottomDialogFragment and starts the sale on it. The price is
     * read from the default preferences under the product's name as a string, with 0.0 when it is
     * absent.
     */
    @Override
    public void onFragmentInteraction(Pump item) {
        deviceName = item.getDeviceName();
        ipAddress = item.getIpAddress();
        pumpName = item.getName();
        product = item.getProductName();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        price = Double.parseDouble(sp.getString(product, "0.0"));
        continueTransaction();
    }

    @Override
    public void onFragmentInteraction() {
        // The Done action posts the sale the pump completed and prints its receipt, reports
        // completion to the pump, then returns home.
        reqPayload = new PayloadBuilder().setDi(getPumpDeviceId()).setTg(tg).setDt(dt).setPd(product.toLowerCase()).setTk(getTk())
                .setOd(txtOdometer == null || txtOdometer.getText().toString().isEmpty() ? "0" : txtOdometer.getText().toString())
                .setTa(soldAmount).setTi(ti).setBranchId(branchId).setPm(pumpName)
                .setPn(txtPlate == null || txtPlate.getText().toString().isEmpty() ? plateNumber : txtPlate.getText().toString()).setPl(price).setTt(mChannel).deviceSalesPayload();
        // The sale post runs asynchronously; printing, the pump release and finish below all
        // happen without waiting for its answer.
        salesRequest();
        afterSalePrint();
        transactionComplete();
        startActivity(new Intent(ctx, HomeActivity.class));
        finish();
    }

    /**
     * Sends sv with au true for this pump and removes the preference stored under the sale's tag.
     * The completion in processEP4, the Done action and onDestroy all send this release.
     */
    void transactionComplete(){
        String ipMsg = "{\"cm\":\"sv\",\"pn\":\"" + pumpName + "\",\"au\":true}";

        sendMsg(ipMsg);

        editor.remove(tg);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Passes each non-empty tcp_message broadcast to tcpListener with status 200, the normal path
     * into processResponse; bind installs tcpListener before registering this receiver.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            if (message != null && !message.isEmpty())
                tcpListener.onMessageReceived(message, 200);
        }
    };

    /**
     * Only a connected value of true is passed on; a broadcast without the extra reads as false
     * and is ignored.
     */
    private BroadcastReceiver mConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            boolean conn = intent.getBooleanExtra("connected", false);
            if (conn){
                connected = true;
                if (tcpListener != null)
                    tcpListener.onConnected();
            }
        }
    };

    /**
     * A missing or empty error text is ignored.
     */
    private BroadcastReceiver mConnectErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String error = intent.getStringExtra("err_message");
            if (error != null && !error.isEmpty()){
                connected = false;
                if (tcpListener != null)
                    tcpListener.onConnectError(error);
            }
        }
    };

    /**
     * A false or missing connected value counts as a disconnection.
     */
    private BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            boolean conn = intent.getBooleanExtra("connected", false);
            if (!conn){
                connected = false;
                if (tcpListener != null)
                    tcpListener.onDisconnected();
            }
        }
    };

    /**
     * Registers the four broadcast receivers, binds TCPConnectionService and installs the listener
     * that turns socket events into screen updates and retries. onDestroy undoes each of these, so
     * bind should run once per instance.
     */
    public void bind(){
        LocalBroadcastManager.getInstance(ctx).registerReceiver(mMessageReceiver,
                new IntentFilter("tcp_message"));

        LocalBroadcastManager.getInstance(ctx).registerReceiver(mConnectedReceiver,
                new IntentFilter("tcp_connection"));

        LocalBroadcastManager.getInstance(ctx).registerReceiver(mConnectErrorReceiver,
                new IntentFilter("tcp_connection_error"));

        LocalBroadcastManager.getInstance(ctx).registerReceiver(mDisconnectReceiver,
                new IntentFilter("tcp_disconnection"));

        Intent serviceIntent = new Intent(ctx, TCPConnectionService.class);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Static listener shared with connect, so both the service and the direct socket report
        // through it.
        setOnTcpListener(new Listeners.tcpListener() {
            @Override
            public void onConnected() {
                if (txtConnectionStatus != null)
                    txtConnectionStatus.setText("Successfully connected to pump");

                if (btnVerify != null)
                    btnVerify.setEnabled(true);

                if (btnSubmit != null)
                    btnSubmit.setEnabled(true);

                connected = true;
                TCPConnectionService.connected = true;

                if (!isFinishing() && alert != null && alert.isShowing()) {
                    try {
                        alert.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A command still waiting with status request goes out again on a fresh timer once
                // the socket is back.
                if (status.equalsIgnoreCase("request")){
                    request = "validation";
                    status = "request";
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countDown(9000, mTextToSend, 3000);
                }

                Log.d(TAG, "onConnected: socket connected");
            }

            @Override
            public void onConnectError(String error) {
                // Ignored while the service still reports a connection.
                if (!TCPConnectionService.connected) {
                    connected = false;
                    // Up to seven service restarts are counted in connectionTries; after that, or
                    // once onDestroy has set disconnect, a Connection Error alert leaves the
                    // screen.
                    if (!disconnect && connectionTries < 7) {
                        if (txtConnectionStatus != null)
                            txtConnectionStatus.setText("reconnecting to pump...");
                        connectionTries++;
                        // The instance is built only to name its class for the intent; a running
                        // service is stopped first so startService begins it anew.
                        TCPConnectionService service = new TCPConnectionService(activity, Constants.IP_ADDRESS, Constants.TCP_SERVER_PORT, Constants.PUMPNAME, null);
                        Intent intent = new Intent(ctx, service.getClass());
                        if (Util.isMyServiceRunning(service.getClass(), ctx)) {
                            stopService(intent);
                        }
                        startService(intent);
                    } else {
                        if (!isFinishing() && alert != null && alert.isShowing()) {
                            try {
                                alert.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        alert = Util.alert("Connection Error", error, activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                onBackPressed();
                            }
                        }, false);
                    }
                }
            }

            @Override
            public void onDisconnected() {
                connected = false;
                // Same restart limit as a connection error, applied on every disconnect.
                if (!disconnect && connectionTries < 7) {
                    if (txtConnectionStatus != null)
                        txtConnectionStatus.setText("reconnecting to pump...");
                    connectionTries++;
                    TCPConnectionService service = new TCPConnectionService(activity, Constants.IP_ADDRESS, Constants.TCP_SERVER_PORT, Constants.PUMPNAME, null);
                    Intent intent = new Intent(ctx, service.getClass());
                    if (Util.isMyServiceRunning(service.getClass(), ctx)) {
                        stopService(intent);
                    }
                    startService(intent);
                } else {
                    if (!isFinishing() && alert != null && alert.isShowing()) {
                        try {
                            alert.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    alert = Util.alert("Connection Error", "Device Disconnected.", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            onBackPressed();
                        }
                    }, false);
                }

                Log.i(TAG, "onDisconnected: socket disconnected");
            }

            @Override
            public void onMessageReceived(String message, int status) {
                // Empty {} objects are stripped before parsing.
                message = message.replace("{}", "");
                Log.i(TAG, "onDataReceived: " + message);

                try {
                    // Statuses above 200 show the text as a communication error; the message
                    // broadcast always passes 200.
                    if (status > 200){
                        Util.alert("Communication Error", message, ctx);
                        return;
                    }

                    processResponse(message);
                } catch (JsonSyntaxException e) {
                    // A reply that does not parse as JSON resends the whole sale, with a new
                    // progress fragment, when a message had been sent.
                    if (transSent) {
                        sendTransaction();
                    }
                }
            }

            @Override
            public void onMessagesReceived(List<String> messages) {

            }
        });
    }

    /**
     * Shows the stored pumps that have a device name in the picker; nothing is shown when PUMPS is
     * empty.
     */
    void loadPumps(){
        gson = new Gson();
        String pumpsJson = settings.getString("PUMPS", "");
        if (!pumpsJson.isEmpty()) {
            List<Pump> pumps = gson.fromJson(pumpsJson, new TypeToken<List<Pump>>() {
            }.getType());

            List<Pump> pumpsWithDevice = new ArrayList<>();
            for (Pump pp : pumps) {
                if (pp.getDeviceName() == null || pp.getDeviceName().isEmpty()) {
                    continue;
                } else {
                    pumpsWithDevice.add(pp);
                }
            }

            PumpBottomDialogFragment dialog = PumpBottomDialogFragment.newInstance(new PumpAdapter(ctx, pumpsWithDevice, 2, null));
            dialog.show(getSupportFragmentManager(), "pump_dialog_fragment");
        }
    }

    /**
     * Reverses a QuickFuel authorization still flagged by qProcessed, using whatever reqPayload
     * holds, then returns to HomeActivity.
     */
    @Override
    public void onBackPressed() {
        if (qProcessed){
            ReverseQuickFuel();
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Tears down the sale: saves the debug log, stops the timer and alert, releases the pump, then
     * closes the service link and restores Wi-Fi after a delay. The receivers are unregistered at
     * once, so later socket events no longer reach this instance.
     */
    @Override
    public void onDestroy() {
        editor.putString("DEBUG_LOG", log);
        editor.apply();
        Constants.asyncConnectionSuccess = false;

        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (!this.isFinishing() && alert != null && alert.isShowing()){
            try {
                alert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // disconnect is set first so the disconnect callbacks caused by this teardown do not
        // restart the service.
        disconnect = true;
        try {
            // The pump is released before the service is told to close the socket.
            String ipMsg = "{\"cm\":\"sv\",\"pn\":\"" + pumpName + "\",\"au\":true}";

            sendMsg(ipMsg);

            // After 1.2 seconds the socket is closed and the service stopped. In EPUMP-GO mode the
            // default access point is rejoined a second later when it differs from the pump's, or
            // Wi-Fi is turned off when there is no default; in other modes Wi-Fi is turned off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBound) {
                        // ask the service to close the socket
                        outMessage = Message.obtain(null, 2, 0, 0);
                        try {
                            mService.send(outMessage);
                        } catch (RemoteException e) {
                        }
                        transSent = true;
                    }

                    mBound = false;
                    try {
                        if (Util.isMyServiceRunning(mTcpConnService.getClass(), ctx)) {
                            stopService(mTCPIntent);
                        }
                    } catch (Exception e){}

                    if (saleMode.equalsIgnoreCase("EPUMP-GO")){
                        if (!mSSID.equals(mDefaultSSID)){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mDefaultSSID.isEmpty()){
                                        Util.wifiManager(true, ctx);
                                        Util.switchAP(mDefaultSSID, mDefaultPassword, ctx);
                                    } else {
                                        Util.wifiManager(false, ctx);
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        if (ctx != null)
                            Util.wifiManager(false, ctx);
                    }
                }
            }, 1200);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectErrorReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDisconnectReceiver);

            // Unregistering and unbinding sit inside the try, so any failure there is ignored and
            // super.onDestroy still runs.
            unbindService(mConnection);
        } catch (Exception ex) {}
        super.onDestroy();
    }

    /**
     * Prepares the screen for a fixed-value sale of max: all three amount fields show it, amount
     * and maxAmount take it, fixed plate and tag values are set, and the voucher entry is swapped
     * for the amount and odometer entries.
     */
    void anyPinRequest(double max){
        txtMaxAmount.setText(Util.thousand(max));
        txtAmountSold.setText(Util.thousand(max));
        txtAmount.setText(Util.thousand(max));

        maxAmount = max;
        amount = maxAmount;

        plateNumber = "amd cfr";
        tg = "12345678";

        rlOdometer.setVisibility(View.VISIBLE);
        rlVoucher.setVisibility(View.GONE);
        rlAmount.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until a pump name is known. The four sale modes start sendTransaction, pull
     * requests the stored range, and any other mode is ignored.
     */
    void continueTransaction(){
        if (!pumpName.isEmpty()){
            if (transactionMode.equalsIgnoreCase("sales") ||
                    transactionMode.equalsIgnoreCase("voucher") ||
                    transactionMode.equalsIgnoreCase("card") ||
                    transactionMode.equalsIgnoreCase("quickfuel")) {
                sendTransaction();
            } else if (transactionMode.equalsIgnoreCase("pull")) {
                pullTrans(mIndex, mCount);
            }
        }
    }

    public void salesRequest() {
        gotEp2 = true;

        // On success the odometer entry is hidden, the voucher entry shown and the tag's
        // preference removed.
        presenter.deviceSales(reqPayload, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String response, String message) {
                if (rlOdometer != null)
                    rlOdometer.setVisibility(View.GONE);

                if (rlVoucher != null)
                    rlVoucher.setVisibility(View.VISIBLE);

                if (progress != null)
                    progress.dismiss();

                editor.remove(tg);
                editor.apply();
            }

            @Override
            public void onError(String message, String device) {
                if (btnSubmit != null)
                    btnSubmit.setEnabled(true);

                if (progress != null){
                    progress.dismiss();
                }

                // The backend's own error replies carry its statusCode; a post that got no answer
                // comes back without one (NetworkInterceptor's local {"message": ...}, or ""). Such
                // a sale is kept for BackgroundService to resend. Payload and TreatedTransaction
                // name the sale's fields alike, so the record is read from the payload's JSON.
                if (!device.contains("statusCode")) {
                    trans = gson.fromJson(settings.getString("TRANSACTIONS", "[]"), new TypeToken<List<TreatedTransaction>>() {
                    }.getType());
                    trans.add(gson.fromJson(gson.toJson(reqPayload), TreatedTransaction.class));
                    editor.putString("TRANSACTIONS", gson.toJson(trans));
                    editor.commit();
                }
            }
        });
    }

    /**
     * Fetches the branch's pumps, stores them as PUMPS for loadPumps, and shows them in the
     * picker. On failure, the error body's Message field is shown, or the parse failure's own text
     * when the body is not such JSON.
     */
    public void requestPump() {
        BranchPresenter presenter = BranchPresenter.getInstance();
        progress = new ProgressDialog(ctx);
        progress.setMessage("Fetching pumps...");
        progress.show();

        presenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String err) {
                if (pumps == null){
                    progress.dismiss();
                    try {
                        JSONObject jsonError = new JSONObject(err);
                        Snackbar.make(txtAmountSold, jsonError.getString("Message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(txtAmountSold, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } else {
                    String thisPumps = gson.toJson(pumps);
                    editor.putString("PUMPS", thisPumps);
                    editor.commit();
                    progress.dismiss();
                    PumpBottomDialogFragment dialog = PumpBottomDialogFragment.newInstance(new PumpAdapter(ctx, pumps, 1, null));
                    dialog.show(getSupportFragmentManager(), "pump_dialog_fragment");
                }
            }

            @Override
            public void onError(String message, String device) {
                Snackbar.make(txtAmountSold, message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Takes the channel, then optionally the mode and the voucher. Example: ("c", "card", "1234")
     * sets mVoucher to c|1234, while ("v", "voucher", "1234") sets it to 1234.
     */
    void doSale(String... param){
        mChannel = param[0];
        if (param.length > 1) {
            transactionMode = param[1];
        }
        if (param.length > 2) {
            if (!mChannel.equalsIgnoreCase("v"))
                mVoucher =  mChannel + "|" + param[2];
            else
                mVoucher =  param[2];
        }
        continueTransaction();
    }

    /**
     * Sets the range and pull mode, opens a direct socket, and calls continueTransaction now and
     * again from connect's connected callback.
     */
    void pullTransactions(int index, int count){
        mIndex = index;
        mCount = count;
        transactionMode = "pull";
        connect();
        continueTransaction();
    }

    /**
     * Adds a fresh ProgressFragment, builds the command for the mode and starts the send timer.
     * sales builds an ap command with amount, channel and tg; voucher, card and quickfuel build an
     * at command with the handshake hash, pump name, amount, channel and mVoucher. Any other mode
     * leaves mTextToSend as it was.
     */
    void sendTransaction(){
        try {
            progressFragment = ProgressFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, progressFragment, "progressFragmentTag");
            ft.commit();
        } catch (IllegalStateException e){
            // A fragment commit after the activity state is saved throws IllegalStateException; it
            // is logged and the command is still built and sent.
            Log.e(TAG, "sendTransaction: ", e);
        }

        if (transactionMode.equalsIgnoreCase("sales"))
            mTextToSend = "{\"cm\":\"ap\",\"id\":\"" + pumpName + "\",\"am\":" + amount + ",\"ch\":\'" + mChannel + "\',\"tg\":\"" + tg + "\"}";
        else if (transactionMode.equalsIgnoreCase("voucher") || transactionMode.equalsIgnoreCase("card") || transactionMode.equalsIgnoreCase("quickfuel")) {
            if (progressFragment != null) {
                if (progressFragment.txtTransStatus != null)
                    progressFragment.txtTransStatus.setText("Validating request...");
            }
            phone = "080";

            // A random six-character number is drawn once and kept while Constants.CONNECTION_ID
            // is non-zero.
            if (Constants.CONNECTION_ID == 0)
                Constants.CONNECTION_ID = Integer.parseInt(new RandomGenerator(6).nextString());

            // The hash of the "cn" handshake with this pump, which may come only after this
            // message is built.
            Constants.TRANS_HASH = TCPConnectionService.handshakeHash();

            mTextToSend =
                    "{\"cm\":\"at\",\"sh\":\"" + Constants.TRANS_HASH + "\",\"pn\":\"" + Constants.PUMPNAME + "\",\"am\":" + amount + ",\"ch\":\'" + mChannel + "\',\"tg\":\"" + mVoucher + "\"}";
        }
        // request validation with status request is what countDown and onConnected look for before
        // sending this command.
        request = "validation";
        status = "request";
        countDown(9000, mTextToSend, 3000);
    }

    /**
     * Runs a timer of duration milliseconds ticking every interval milliseconds that restarts
     * itself in onFinish; with 9000 and 3000 it ticks about every three seconds until cancelled.
     * Before acknowledgment each tick sends the command once the socket is up and a real pump
     * state is known, or alerts on a nozzle-up or offline state. After acknowledgment it watches
     * for a lost connection and resends.
     */
    private void countDown(final long duration, final String textToSend, final int interval){
        countDownTimer = new CountDownTimer(duration, interval) {
            public void onTick(long millisUntilFinished) {
                // request is cleared when the command is sent, so each validation request goes out
                // once.
                if (!ackStatus) {
                    if ((connected || TCPConnectionService.connected) && request.equalsIgnoreCase("validation")) {
                        if (pumpState != Pump_Status_Unknown && pumpState != Pump_Error) {
                            if (pumpState == Nozzle_Hang_Up || pumpState == Pump_Authorized || pumpState == Pump_Authorized_Nozzle_Hang_Up
                                    || pumpState == Pump_Authorized_Nozzle_Hang_Down || pumpState == Pump_Fill_Completed_Nozzle_Hang_Up ||
                                    pumpState == Pump_Is_Filling) {
                                request = "";
                                if (alertDialog == null || !alertDialog.isShowing())
                                    displayAlert("Invalid Operation", "Properly drop the nozzle and then try again.", "Back");
                            } else {
                                if (pumpState > -1) {
                                    request = "";
                                    sendMsg(textToSend);
                                    timer = 0;
                                    authorizationTimer = 0;
                                }
                            }
                        } else {
                            request = "";
                            if (alertDialog == null || !alertDialog.isShowing())
                                displayAlert("Invalid Operation", "Pump offline. Contact the admin.", "Back");
                        }
                    }

                    // With a known state and no acknowledgment, authorizationTimer reaching 4,
                    // about twelve seconds after the last send, shows Pump not responding. Without
                    // a known state both counters are reset each tick.
                    if (pumpState > -1) {
                        if (authorizationTimer == 4) {
                            Log.i(TAG, "NOT_RESPONDING: transaction 1");
                            if (alertDialog == null || !alertDialog.isShowing()) {
                                displayAlert("Invalid Operation", "Pump not responding.", "Back");
                            }
                        }
                    } else {
                        timer = 0;
                        authorizationTimer = 0;
                    }
                } else {
                    // After acknowledgment, 120 ticks without a progress report resetting timer,
                    // about six minutes, stop the timer and show Connection Lost.
                    if (timer == 120) {
                        cancel();
                        alert = Util.alert("Connection Lost", "Device has lost connection with the pump.", activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        onBackPressed();
                                    }
                                }, false);
                    } else if (timer == 20 || timer == 40 || timer == 60) {
                        // At ticks 20, 40 and 60 the link is checked: with both flags connected
                        // and authorizationTimer at 40, the command is resent up to two times;
                        // with either flag down the service is restarted and connectionTries
                        // reset.
                        if (connected && TCPConnectionService.connected) {
                            if (authorizationTimer == 40) {
                                if (requestTries < 2) {
                                    requestTries++;
                                    sendMsg(textToSend);
                                    authorizationTimer = 0;
                                } else if (alertDialog == null || !alertDialog.isShowing()) {
                                    displayAlert("Invalid Operation", "Pump not responding.", "Back");
                                }
                            }
                        } else {
                            connectionTries = 0;
                            TCPConnectionService service = new TCPConnectionService(activity, Constants.IP_ADDRESS, Constants.TCP_SERVER_PORT, Constants.PUMPNAME, false);
                            Intent intent = new Intent(ctx, service.getClass());
                            if (Util.isMyServiceRunning(service.getClass(), ctx)) {
                                stopService(intent);
                            }
                            startService(intent);
                        }
                    } else if (timer < 120 && (connected || TCPConnectionService.connected)) {
                        // On other ticks with a connection, a pending validation request is
                        // refused for a nozzle-up state or sent once a state is known, and a pump
                        // status request sends pa and switches back to validation.
                        if (request.equalsIgnoreCase("validation")) {
                            if (pumpState == Nozzle_Hang_Up || pumpState == Pump_Authorized || pumpState == Pump_Authorized_Nozzle_Hang_Up
                                    || pumpState == Pump_Authorized_Nozzle_Hang_Down || pumpState == Pump_Fill_Completed_Nozzle_Hang_Up ||
                                    pumpState == Pump_Is_Filling) {
                                request = "";
                                alert = Util.alert("Invalid Operation", "Properly drop the nozzle and then try again.", activity,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alert.dismiss();
                                                onBackPressed();
                                            }
                                        }, false);
                            } else {
                                if (pumpState > -1){
                                    request = "";
                                    sendMsg(textToSend);
                                }
                            }
                        } else if (request.equalsIgnoreCase("pump status")){
                            request = "validation";
                            getPumpState(pumpName);
                        }
                    }
                }
                // Both counters advance on every tick, whichever branch ran.
                timer++;
                authorizationTimer++;
            }

            // Restarting with the same arguments keeps the tick cadence going until a cancel.
            public void onFinish() {
                countDown(duration, textToSend, interval);
            }
        };
        countDownTimer.start();
    }

    /**
     * Asks the pump for its state with a pa command; the reply comes back through
     * continueProcessing.
     */
    private void getPumpState(String id){
        String msgT = "{\"cm\":\"pa\",\"id\":\"" + id + "\"}";
        sendMsg(msgT);
    }

    /**
     * Sends a tr command over the direct socket; from 0 and count 10 give
     * {"cm":"tr","tn":0,"cn":10}. The reply is listed by processResponse, and nothing is sent
     * before connect has created mTcpClient.
     */
    void pullTrans(int from, int count){
        mTextToSend = "{\"cm\":\"tr\",\"tn\":" + from + ",\"cn\":" + count + "}";
        Log.i(TAG, "pullTrans: " + mTextToSend);
        if (mTcpClient != null)
            mTcpClient.sendMessage(mTextToSend);
    }

    /**
     * Static, so the listener installed by the most recent bind of any instance receives all
     * socket events.
     */
    static Listeners.tcpListener tcpListener;

    public void setOnTcpListener(Listeners.tcpListener eventListener) {
        tcpListener = eventListener;
    }

    /**
     * Switches mobile data by reaching the ConnectivityManager's private mService field through
     * reflection and calling its setMobileDataEnabled. A missing class, field or method comes back
     * to the caller as a thrown exception.
     */
    void turnData(boolean flag) throws Exception {
        Log.i("version:", "Found Gingerbread+");
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> connectivityManagerClass = Class.forName(cm.getClass().getName());
        Field connectivityManagerField = connectivityManagerClass.getDeclaredField("mService");
        connectivityManagerField.setAccessible(true);
        Object iConnectivityManager = connectivityManagerField.get(cm);
        Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager
                .getClass().getName());
        Method setMobileDataEnabledMethod = iConnectivityManagerClass
                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        setMobileDataEnabledMethod.setAccessible(true);
        setMobileDataEnabledMethod.invoke(iConnectivityManager, flag);
    }

    /**
     * Opens a direct TCP connection to ipAddress on its own thread. Replies go to the same
     * tcpListener as the service's replies, and the connected callback continues the pending
     * transaction.
     */
    void connect() {
        mTcpClient = new MTCPClient(activity, ipAddress, Constants.TCP_SERVER_PORT, new MTCPClient.OnMessageReceived() {
            @Override
            public void messageReceived(String message, int status) {
                tcpListener.onMessageReceived(message, status);
            }
        }, new MTCPClient.OnConnected() {
            @Override
            public void connected() {
                connected = true;
                // What pullTransactions asked for goes out once the socket is up.
                continueTransaction();
            }
        }, new MTCPClient.OnConnectError() {
            @Override
            public void connectionError(String message) {
                connected = false;
            }
        }, new MTCPClient.OnDisconnected() {
            @Override
            public void disconnected() {
                connected = false;
            }
        });

        new Thread(mTcpClient).start();
    }

    /**
     * Builds the receipt as a list of strings read by position, then sends it to the configured
     * printer. Plate and odometer come from the inputs when they exist, and the earlier running
     * totals are cleared first.
     */
    void afterSalePrint(){
        prevPrice = 0.0;
        prevVolume = 0.0;
        prevSales = 0.0;
        if (plateNumber == null)
            plateNumber = "";
        if (txtPlate != null) {
            plateNumber = txtPlate.getText().toString();
        }

        if (txtOdometer != null){
            odometerString = txtOdometer.getText().toString();
        }

        String date = new SimpleDateFormat("EEE MMM dd, yyyy", Locale.US).format(dt);
        String time = new SimpleDateFormat("hh:mm aa", Locale.US).format(dt);

        ArrayList<String> receiptLines = new ArrayList<>();
        // The entries are positional, so adding or reordering lines must match every printer path.
        // The payment label is Card for c, QuickFuel for s and p, and Voucher for any other
        // channel.
        receiptLines.add("false");
        receiptLines.add("Customer's Copy");
        receiptLines.add(stationName);
        receiptLines.add(stationAdd);
        receiptLines.add(ti);
        receiptLines.add(date);
        receiptLines.add(time);
        receiptLines.add(odometerString);
        if (mChannel.equalsIgnoreCase("c"))
            receiptLines.add("Card");
        else if (mChannel.equalsIgnoreCase("s") || mChannel.equalsIgnoreCase("p"))
            receiptLines.add("QuickFuel");
        else
            receiptLines.add("Voucher");
        receiptLines.add(product.toUpperCase());
        receiptLines.add(Util.decThousand(soldAmount));
        receiptLines.add(Util.decThousand(soldVolume));
        receiptLines.add("true");
        receiptLines.add(plateNumber);
        receiptLines.add(balanceMsg);
        receiptLines.add(transactionMode);

        // printerAvailable picks the driver: 1 serial handler, 2 engine printer, 3 Aidl print, 4
        // Aidl printer from the service manager. Other values print nothing, and a RemoteException
        // shows a message.
        switch (mApplication.printerAvailable) {
            case 1:
                // The serial printer prints through its own handler, with PRINTIT and an arg1 of
                // 1.
                printerHandler.handler.sendMessage(printerHandler.handler.obtainMessage(PRINTIT, 1, 0, receiptLines));
                break;

            case 2:
                // The device engine comes from the App instance and supplies its printer.
                deviceEngine = ((App) getApplication()).deviceEngine;
                printer = deviceEngine.getPrinter();
                PrinterHandler.DorvoVanPrint(ctx, printer, receiptLines, PRINTIT);
                break;

            case 3:
                PrinterHandler.AidlPrint(ctx, receiptLines, PRINTIT);
                break;

            case 4:
                try {
                    printerDev = AidlPrinter.Stub.asInterface(mApplication.mserviceManager.getPrinter());
                    PrinterHandler.OPrint(ctx, printerDev, receiptLines, PRINTIT);
                } catch (RemoteException e) {
                    Snackbar.make(txtAmountSold, "Unable to print receipt.", Snackbar.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hands msg to the bound service as a what-1 message; while unbound, it is dropped without
     * notice. A RemoteException is ignored, and transSent is set either way.
     */
    void sendMsg(String msg){
        if (mBound) {
            // forward the text to the service for sending to the pump
            outMessage = Message.obtain(null, 1, 0, 0, msg);
            try {
                mService.send(outMessage);
            } catch (RemoteException e) {
            }
            transSent = true;
        }
    }

    /**
     * Joins the given access point and, when populate is not null, restarts the TCP service and
     * blocks the calling thread for five seconds before returning true. An empty SSID or password
     * returns true without switching, and a join with populate null returns false. A failed join
     * alerts and reverses QuickFuel with the card number and type saved by QuickFuel.
     */
    boolean connectAP(String mSSID, String mPassword, Boolean populate){
        if (mSSID.isEmpty() || mPassword.isEmpty()) {
            return true;
        } else {
            boolean connect = Util.switchAP(mSSID, mPassword, ctx);
            if (connect) {
                if (populate != null) {
                    TCPConnectionService service = new TCPConnectionService(activity, Constants.IP_ADDRESS, Constants.TCP_SERVER_PORT, Constants.PUMPNAME, populate);
                    Intent intent = new Intent(ctx, service.getClass());

                    if (Util.isMyServiceRunning(service.getClass(), ctx)) {
                        stopService(intent);
                    }
                    startService(intent);
                    try {
                        Thread.sleep(5000);
                        return true;
                    } catch (InterruptedException e) {
                    }
                }
                return false;
            } else {
                Util.alert("Connection", "Unable to connect to Pump", ctx);

                PayloadBuilder builder = new PayloadBuilder();
                builder.setAmount(amount);
                builder.setNm(channelNumber);
                builder.setMt(mt);
                reqPayload = builder.reverseQuickFuelPayload();
                ReverseQuickFuel();
                return false;
            }
        }
    }

    /**
     * Posts reqPayload to confirm the QuickFuel details. channelNumber and mt are copied from the
     * payload first, so connectAP can build the reversal if joining the pump fails.
     */
    public void QuickFuel() {
        progress = new ProgressDialog(ctx);
        progress.setMessage("Confirming QuickFuel Details...");
        progress.show();

        channelNumber = reqPayload.getNm();
        mt = reqPayload.getMt();

        presenter.quickFuel(reqPayload, new Callbacks.OnQuickFuelComplete() {
            @Override
            public void onSuccess(QuickFuelResponse response, String message) {
                if (response != null){
                    if (response.getEr() != null && !response.getEr().isEmpty()) {
                        Util.alert("QuickFuel Error", response.getEr(), ctx);

                        if (btnSubmit != null)
                            btnSubmit.setEnabled(true);

                        rlDisplay.setVisibility(View.GONE);
                        rlAmountSold.setVisibility(View.VISIBLE);
                    } else {
                        // On Wi-Fi, the default access point is joined without restarting the
                        // service.
                        if (conn_pref.equalsIgnoreCase("wifi"))
                            connectAP(mDefaultSSID, mDefaultPassword, null);

                        rlAmountSold.setVisibility(View.GONE);
                        rlDisplay.setVisibility(View.GONE);
                        rlOdometer.setVisibility(View.VISIBLE);
                        // From here, backing out reverses the authorization until an S report
                        // clears the flag.
                        qProcessed = true;
                    }
                }

                if (progress != null)
                    progress.dismiss();
            }

            @Override
            public void onError(String message, String device) {
                if (btnSubmit != null)
                    btnSubmit.setEnabled(true);

                if (progress != null)
                    progress.dismiss();

                Util.alert("An error occurred", message, ctx);

                rlDisplay.setVisibility(View.GONE);
                rlAmountSold.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posts reqPayload as a reversal and only logs the outcome, so the caller must have built the
     * payload it wants reversed.
     */
    public void ReverseQuickFuel() {
        presenter.reverseQuickFuel(reqPayload, new Callbacks.OnReverseQuickFuelComplete() {
            @Override
            public void onSuccess(ReverseQuickFuelResponse response, String message) {
                if (response != null){
                    if (response.getEr() != null && !response.getEr().isEmpty()) {
                        Log.e(TAG, "QuickFuel Error: " + response.getEr());
                    } else {
                        Log.i(TAG, "onSuccess: Reversed");
                    }
                }
            }

            @Override
            public void onError(String message, String device) {
                Log.e(TAG, "onError: " + message);
            }
        });
    }

    /**
     * Posts reqPayload as a sale. On success, Transaction Successful shows, and its button returns
     * to HomeActivity; on error, btnComplete and btnSubmit are re-enabled and the message shown.
     * progress and both buttons are used without null checks, so they must exist.
     */
    public void disconnectedRequest() {
        presenter.deviceSales(reqPayload, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String response, String message) {
                progress.dismiss();
                alert = Util.alert("Success", "Transaction Successful", activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        Intent intent = new Intent(ctx, HomeActivity.class);
                        ctx.startActivity(intent);
                        finish();
                    }
                }, true);
            }

            @Override
            public void onError(String message, String device) {
                btnComplete.setEnabled(true);
                btnSubmit.setEnabled(true);
                progress.dismiss();
                Util.alert("An error occurred", message, ctx);
            }
        });
    }

    /**
     * Prints a fixed-layout receipt line by line at text size 26; any exception stops the printing
     * without notice. The total shown is the authorized amount, and the odometer is the int field.
     */
    void printAidl(String date, String time){
        try {

            AidlUtil.getInstance().printText("", 26, false, true);
            AidlUtil.getInstance().printText("Trans. ID: " + ti, 26, false, false);
            AidlUtil.getInstance().printText("Date: " + date, 26, false, false);
            AidlUtil.getInstance().printText("Time: " + time, 26, false, false);
            AidlUtil.getInstance().printText("Plate Number: " + plateNumber, 26, false, false);
            AidlUtil.getInstance().printText("Odometer: " + odometer, 26, false, false);
            AidlUtil.getInstance().printText("-----------------------------", 26, false, false);
            AidlUtil.getInstance().printText("Payment Mode: " + "Voucher", 26, false, false);
            AidlUtil.getInstance().printText("Product: " + product.toUpperCase(), 26, false, false);
            AidlUtil.getInstance().printText("-----------------------------", 26, false, false);
            AidlUtil.getInstance().printText(String.format("Total Amount: %s %s", Constants.CURRENCY, Util.decThousand(amount)), 26, false, false);
            AidlUtil.getInstance().printText("-----------------------------", 26, false, false);
            AidlUtil.getInstance().lineWrap(2);
            AidlUtil.getInstance().printText("Thanks for using FuelDesk(Lite).", 26, false, true);
            AidlUtil.getInstance().printText("www.fueldesk.example", 26, false, true);
            AidlUtil.getInstance().printText("support@fueldesk.example", 26, false, true);
            AidlUtil.getInstance().printText("01-0000000-0", 26, false, true);
            AidlUtil.getInstance().lineWrap(3);
        } catch (Exception e) {

        }
    }

    /**
     * Shows a one-button alert; a button labelled Back, in any case, also leaves the screen.
     */
    public void displayAlert(String title, String message, final String buttonText){
        alertDialog = Util.alert(title, message, activity, null, buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (buttonText.equalsIgnoreCase("back"))
                    onBackPressed();
            }
        });
    }
}
