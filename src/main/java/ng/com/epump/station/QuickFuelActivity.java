/*
 * Runs a quick-fuel sale on top of TransactionCoreActivity, keeping its state in inherited fields
 * such as amount, pin, phone, saleMode and reqPayload. The submit button stores the entered amount
 * and moves on to the next panel. The complete button either builds a device sales payload with a
 * random transaction id and token for disconnectedRequest, or joins the pump's access point and
 * calls doSale with a pipe-joined sale string. The phone button asks for a PIN and then, depending
 * on saleMode, shows the odometer step or sends a quick fuel payload through QuickFuel.
 */
package ng.com.epump.station;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.security.SecureRandom;
import java.util.Date;

import ng.com.epump.station.EpumpUtil.Hash;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.RandomGenerator;
import ng.com.epump.station.model.Util;

public class QuickFuelActivity extends TransactionCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_fuel);

        //Assign the layouts and views
        rlAmountSold = findViewById(R.id.rlAmountSold);
        txtAmountSold = findViewById(R.id.txtAmountSold);
        rlDisplay = findViewById(R.id.rlDisplay);
        rlOdometer = findViewById(R.id.rlOdometer);
        txtPlate = findViewById(R.id.txtPlate);
        txtPhone = findViewById(R.id.txtPhone);
        txtOdometer = findViewById(R.id.txtOdometer);
        btnComplete = findViewById(R.id.btnComplete);
        btnPhone = findViewById(R.id.btnPhone);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setEnabled(true);


        super.onCreateCore(savedInstanceState);

        //Input Fuel Amount
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amt = txtAmountSold.getText().toString();
                // An empty amount is refused; otherwise the text is parsed, so "1500" sets amount
                // to 1500.0 and shows the sale panel.
                if(amt.isEmpty()){
                    Util.alert("Not Allowed!!!", "Input amount to continue.", ctx);
                }
                else{
                    amount = Double.parseDouble(amt);
                    rlDisplay.setVisibility(View.VISIBLE);
                    rlAmountSold.setVisibility(View.GONE);
                }
            }
        });

        //Disconnected sale
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is set on every click, in both the disconnected and the online branch.
                transactionMode = "QuickFuel";
                // The comparison ignores case, so "Disconnected" also takes the offline path.
                if(saleMode.equalsIgnoreCase("disconnected")) {
                    progress = new ProgressDialog(ctx);
                    progress.setMessage("Processing transaction...");
                    progress.show();

                    String od = txtOdometer.getText().toString();
                    plateNumber = txtPlate.getText().toString();

                    // The transaction id is a 12-character random string from SecureRandom.
                    RandomGenerator idGenerator = new RandomGenerator(12, new SecureRandom());
                    transactionId = idGenerator.nextString();
                    // A blank odometer becomes "0", so parseInt yields 0 and the payload carries
                    // "0".
                    if (od.isEmpty()) {
                        od = "0";
                    }
                    odometer = Integer.parseInt(od);

                    dt = new Date();
                    btnSubmit.setEnabled(false);

                    String evc = rd.nextString();
                    // The string from the inherited rd generator must parse as an int to serve as
                    // the token.
                    int evcToken = Integer.parseInt(evc);
                    PayloadBuilder builder = new PayloadBuilder();
                    builder.setDi(getPumpDeviceId()).setTg(mVoucher).setDt(dt)
                            .setPd(product.toLowerCase()).setTk(evcToken).setOd(od)
                            .setTa(amount).setTi(transactionId).setPn(plateNumber)
                            .setPl(price).setTt("p");

                    // Both the odometer text and the token go into this payload, together with the
                    // amount, price, plate and transaction id.
                    reqPayload = builder.deviceSalesPayload();
                    disconnectedRequest();
                }
                else{ //Online Sale
                    // Joins the pump's access point and starts its link, as the voucher sale does.
                    Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
                    bind();
                    channel = "p";

                    RandomGenerator rdm = new RandomGenerator(8, new SecureRandom());
                    // A fresh 8-character tag for each sale; with amount 1500.0 the sale string is
                    // phone|pin|1500.0|tag.
                    uniqueTg = rdm.nextString();
                    String saleData = (phone +"|"+pin+"|"+amount + "|" + uniqueTg);

                    doSale(channel, transactionMode, saleData);
                }

            }
        });

        //Input Phone number and PIN
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A phone number is required before the PIN dialog opens.
                if(txtPhone.getText().toString().isEmpty()){
                    Util.alert("Not Allowed!!!", "Input Phone Number to continue.", ctx);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Enter PIN");

                    final EditText input = new EditText(ctx);
                    // Numeric input whose digits are hidden as they are typed.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    // Centered text alignment needs API 17 (JELLY_BEAN_MR1) or later, so older
                    // devices keep the default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    input.setTextSize(24f);
                    builder.setView(input);

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The PIN passes through Hash.padPassword before it is stored for
                            // either sale path.
                            pin = Hash.padPassword(input.getText().toString());
                            phone = txtPhone.getText().toString();

                            // In EPUMP-GO mode nothing is sent yet; the odometer panel is shown
                            // and qProcessed is set, while other modes send the quick fuel payload
                            // with method 'p' at once.
                            if(saleMode.equalsIgnoreCase("EPUMP-GO")) {
                                rlAmountSold.setVisibility(View.GONE);
                                rlDisplay.setVisibility(View.GONE);
                                rlOdometer.setVisibility(View.VISIBLE);
                                qProcessed = true;
                            }
                            else{
                                PayloadBuilder builder = new PayloadBuilder();
                                builder.setAmount(amount);
                                builder.setPin(pin);
                                builder.setNm(phone);
                                builder.setMt('p');

                                reqPayload = builder.quickFuelPayload();
                                QuickFuel();
                            }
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
        });

        //Get Default Pump
        if(!Constants.PUMPNAME.isEmpty())
            pumpName = Constants.PUMPNAME;
    }
}
