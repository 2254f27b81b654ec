/*
 * Runs a fuel sale paid from a stored-value NFC card. The operator enters an amount and taps the
 * card. After a PIN prompt, the card's JSON record is read and its balance is checked against that
 * amount before the odometer step is shown. The complete button then either builds an offline
 * sales payload or joins the pump's access point and starts a sale through the inherited core.
 * When cardTransaction is set and cardId matches the tapped card, a later tap deducts
 * cardSoldValue and writes the new balance back to the tag. Foreground NFC dispatch is active only
 * between onResume and onPause.
 */
package ng.com.epump.station;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.material.snackbar.Snackbar;

import renrolor.Const_Uart_Attib;

import hdx.HdxUtil;

import java.security.SecureRandom;
import java.util.Date;

import ng.com.epump.station.EpumpUtil.Hash;
import ng.com.epump.station.EpumpUtil.NFC_Utils;
import ng.com.epump.station.model.CardModel;
import ng.com.epump.station.model.CardServer;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.RandomGenerator;
import ng.com.epump.station.model.Util;

public class CardActivity extends TransactionCoreActivity {

    NfcAdapter mNfcAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] filters;
    /**
     * Tech lists apply to ACTION_TECH_DISCOVERED; only NfcF is listed, so a tech intent matches
     * only tags exposing that technology.
     */
    String[][] techList;
    /**
     * Latest intent from onNewIntent; processIntent reads the tag from it, so it must be assigned
     * first.
     */
    Intent mIntent;
    /**
     * Tag of the most recent tap, reused for the balance write-back so the update goes to the card
     * that was just read.
     */
    Tag myTag;
    NFC_Utils nfc_utils;
    CardModel userCard;
    PowerManager pm;
    /**
     * Created only when a printer is present, otherwise null.
     */
    PowerManager.WakeLock lock;
    /**
     * Built only on printer devices and handed to the thread started by the submit button; it
     * stays null otherwise.
     */
    CardServer mCS;
    Const_Uart_Attib mConst_Uart_Attib;

    /**
     * Binds the inherited view fields before onCreateCore is called, then sets up NFC dispatch,
     * optional printer hardware and the two button handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        rlAmountSold  = (RelativeLayout) findViewById(R.id.rlAmountSold);
        txtAmountSold = (EditText) findViewById(R.id.txtAmountSold);
        rlDisplay     = (RelativeLayout) findViewById(R.id.rlDisplay);
        rlOdometer    = (RelativeLayout) findViewById(R.id.rlOdometer);
        txtPlate      = (EditText) findViewById(R.id.txtPlate);
        txtOdometer   = (EditText) findViewById(R.id.txtOdometer);
        btnComplete   = (Button) findViewById(R.id.btnComplete);
        btnSubmit     = (Button) findViewById(R.id.btnSubmit);

        btnSubmit.setEnabled(true);

        super.onCreateCore(savedInstanceState);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes a tap on the visible activity arrive through onNewIntent instead of
        // starting a new instance.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef2 = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndef2.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndef2.addCategory(Intent.CATEGORY_DEFAULT);
        tag.addCategory(Intent.CATEGORY_DEFAULT);
        tech.addCategory(Intent.CATEGORY_DEFAULT);
        filters = new IntentFilter[] {tag, tech, ndef2};

        techList = new String[][] {
                new String[] {
                        NfcF.class.getName()
                }
        };

        // Printer setup runs only when the application reports a printer; the submit handler tests
        // the same flag before it uses mCS.
        if (mApplication.printerAvailable == 1)
        {
            handler          = new TransactionCoreActivity.MyHandler();
            HdxUtil.SwitchSerialFunction(0);
            HdxUtil.SetPrinterPower(1);
            pm               = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock             = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TAG");
            mConst_Uart_Attib     = new Const_Uart_Attib();
            mCS = new CardServer(mConst_Uart_Attib, mOutputStream);
        }

        // Stores the amount, swaps the amount panel for the display panel and, on printer devices,
        // starts an MSR_Event_Process_Thread on the card server.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amount = txtAmountSold.getText().toString();

                // Empty input only shows an alert; the panels stay as they are.
                if (amount.isEmpty()) {
                    Util.alert("Not Allowed!!!", "Input amount to continue.", ctx);

                } else {
                    // amount
                    TransactionCoreActivity.amount = Double.parseDouble(amount);

                    rlDisplay.setVisibility(View.VISIBLE);
                    rlAmountSold.setVisibility(View.GONE);

                    if (mApplication.printerAvailable == 1)
                    {
                        MSR_Event_Process_Thread MEPT = new MSR_Event_Process_Thread(mCS, mConst_Uart_Attib, ctx);
                        MEPT.start();
                    }
                }
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saleMode picks the path: "disconnected" builds and sends an offline payload
                // here, and any other value connects to the pump and runs doSale.
                if (saleMode.equalsIgnoreCase("disconnected")) {
                    progress = new ProgressDialog(ctx);
                    progress.setMessage("Processing transaction...");
                    progress.show();

                    String odometer   = txtOdometer.getText().toString();

                    // plate number
                    plateNumber = txtPlate.getText().toString();

                    //======================================================= Generating TransactionId | TI ====================================================
                    RandomGenerator transactionIdGenerator = new RandomGenerator(12, new SecureRandom());
                    // A 12-character id drawn from SecureRandom identifies this offline sale.
                    transactionId = transactionIdGenerator.nextString();


                    // odometer reading
                    if (odometer.isEmpty())
                        odometer = "0";

                    // Qualified with CardActivity.this because the local string odometer shadows
                    // the inherited int field.
                    CardActivity.this.odometer = Integer.parseInt(odometer);

                    // time
                    dt = new Date();

                    // Submit is disabled so a new amount cannot be entered while the offline
                    // request is in flight.
                    btnSubmit.setEnabled(false);

                    PayloadBuilder offlinePayloadBuilder = new PayloadBuilder();
                    // parseInt needs a decimal string within int range, otherwise it throws
                    // NumberFormatException.
                    int token = Integer.parseInt(rd.nextString());
                    offlinePayloadBuilder.setDi(getPumpDeviceId())
                            .setTg(cardNumber).setDt(dt).setPd(product.toLowerCase()).setTk(token).setOd(odometer)
                            .setTa(amount).setTi(transactionId).setPn(plateNumber).setPl(price).setTt("s");

                    // The payload must be stored in reqPayload before disconnectedRequest is
                    // called.
                    reqPayload = offlinePayloadBuilder.deviceSalesPayload();
                    disconnectedRequest();

                } else {
                    // Joins the pump's access point and starts its link, as the voucher sale does.
                    Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
                    bind();

                    RandomGenerator randStr = new RandomGenerator(8, new SecureRandom());
                    // An 8-character random suffix that makes the card string below unique for
                    // each sale.
                    uniqueTg = randStr.nextString();

                    // channel is set to "c" by processIntent once a card passes the balance check;
                    // if it is neither "c" nor "s", transactionMode keeps its previous value.
                    if (channel.equalsIgnoreCase("c")) {
                        transactionMode = "Card";
                    } else if (channel.equalsIgnoreCase("s")) {
                        transactionMode = "QuickFuel";
                    }
                    // Pipe-joined sale string; for example, card "A1" and amount 500.0 give
                    // "A1|<padded pin>|500.0|<uniqueTg>".
                    String card = cardNumber + "|" + pin + "|" + amount + "|" + uniqueTg;
                    doSale(channel, transactionMode, card);

                }
            }
        });

        // Runs after the views are bound, because its snackbar is anchored on btnSubmit.
        turnNFCOn();

        // The pump name from Constants replaces the inherited one only when it is non-empty.
        if (!Constants.PUMPNAME.isEmpty()) {
            pumpName = Constants.PUMPNAME;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-enabled on each resume because onPause turns dispatch off; a device without NFC skips
        // it.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techList);
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onNewIntent(Intent intent){
        mIntent = intent;
        processIntent();
    }

    /**
     * Opens the PIN dialog only when NFC_Utils reports valid as 0; any other value ends the tap
     * silently.
     */
    void processIntent(){

        myTag = (Tag) mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        nfc_utils = new NFC_Utils(ctx, mIntent, myTag);

        if (nfc_utils.valid == 0) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("Enter PIN");

            final EditText input = new EditText(ctx);
            // A numeric password input so the PIN digits are masked.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            input.setTextSize(24);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String pin = input.getText().toString();
                    // The padded PIN is kept on the activity for the sale string, while the read
                    // and the write-back below use the PIN as typed.
                    CardActivity.this.pin = Hash.padPassword(pin);
                    String recordData = readUserRecord("dt", pin);

                    // Gson returns null for a null or empty record, which leads to the "Invalid
                    // card" alert.
                    userCard = gson.fromJson(recordData, CardModel.class);

                    if (userCard != null) {

                        if (userCard.getError().isEmpty()) {

                            cardNumber = userCard.getUniqueId();

                            // Second-tap path: a sale for this same card is pending, so its sold
                            // value is deducted instead of a new sale being started.
                            if (cardTransaction && cardId.equalsIgnoreCase(cardNumber)){

                                // For example, a balance of 5000 and a sold value of 1200 leave
                                // 3800 on the card.
                                double newBalance = userCard.getAmount() - cardSoldValue;
                                userCard.setAmount(newBalance);

                                // Save updated card balance
                                String userData = gson.toJson(userCard);

                                boolean success = nfc_utils.updateRecord(myTag, userData, pin);

                                // The pending-sale state is cleared only after a successful write,
                                // so a failed write leaves it set and another tap of the same card
                                // tries again.
                                if (success){
                                    cardTransaction = false;
                                    cardId = "";
                                    cardSoldValue = 0;

                                    // The status text is updated only if the progress fragment and
                                    // its view exist.
                                    if (progressFragment != null && progressFragment.txtTransStatus != null){

                                        String balance = "Transaction Completed";

                                        if (mChannel.equalsIgnoreCase("c"))

                                            balance = "Transaction Completed" + "\n" + "Card successfully updated.    ";

                                        progressFragment.txtTransStatus.setText(balance);
                                    }
                                }

                            } else {

                                // For example, an amount of 6000 against a card balance of 5000
                                // triggers the insufficient-fund alert and returns the screen to
                                // amount entry.
                                maxAmount = userCard.getAmount();
                                // check if amount is greater than max amount from card
                                if (amount > maxAmount) {
                                    Util.alert("Insufficient Fund!!!", "Specified amount is greater than the amount on card.", ctx);

                                    rlAmountSold.setVisibility(View.VISIBLE);
                                    rlDisplay.setVisibility(View.GONE);
                                    rlOdometer.setVisibility(View.GONE);
                                    btnSubmit.setEnabled(true);
                                } else {

                                    // Setting "c" makes the complete handler send the sale with
                                    // the "Card" mode.
                                    channel = "c";      // card
                                    rlAmountSold.setVisibility(View.GONE);
                                    rlDisplay.setVisibility(View.GONE);
                                    rlOdometer.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {

                            Util.alert("NFC", userCard.getError(), ctx);
                        }

                    } else {

                        Util.alert("NFC", "Invalid card", ctx);
                    }

                    // Logged whichever branch ran, including the error alerts.
                    Log.i("NFC_UTIL", "onClick: card record read");
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }

    /**
     * Delegates to the nfc_utils created by processIntent, so it must not be called before a tap.
     */
    String readUserRecord(String key, String pin){

        return nfc_utils.readFromTag(key, pin);
    }

    /**
     * Three outcomes: no adapter shows a snackbar, a disabled adapter shows a dialog that offers
     * settings, and an enabled one does nothing.
     */
    void turnNFCOn(){

        AlertDialog.Builder alert;

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(ctx);

        if (adapter != null){

            if (!adapter.isEnabled()){

                alert = new AlertDialog.Builder(ctx);

                alert.setTitle("Info");
                alert.setMessage("Turn on NFC");
                alert.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The NFC settings action exists from API 16, so older devices open the
                        // wireless settings screen instead.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Intent i = new Intent(Settings.ACTION_NFC_SETTINGS);
                            startActivity(i);

                        } else {
                            Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(i);
                        }
                    }
                });

                alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.show();
            }

        } else {

            Snackbar.make(btnSubmit, "Device not capable of NFC communication", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Turns printer power off, matching the power-on in onCreate, before the core is torn down.
     */
    @Override
    public void onDestroy(){
        if (mApplication.printerAvailable == 1)
        {
            HdxUtil.SetPrinterPower(0);
        }
        super.onDestroy();
    }
}
