/*
 * Voucher payment screen built on TransactionCoreActivity, which supplies most of the fields and
 * helpers used here. The verify button builds a verification payload from the entered PIN and
 * calls request(). request() first looks for the PIN in a list of kept vouchers loaded from
 * preferences, and asks the presenter only when it is not there. continueProc then fills the
 * amount fields and saves the voucher and its type to preferences. In disconnected mode the user
 * then enters the amount sold and the odometer, and the sale goes out through disconnectedRequest;
 * every other mode passes the sale to doSale.
 */
package ng.com.epump.station;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.RandomGenerator;
import ng.com.epump.station.model.ResponseModel;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.model.VoucherKeep;

public class VoucherActivity extends TransactionCoreActivity {
    public PumpBottomDialogFragment pumpBottomDialogFragment;
    /**
     * Vouchers already validated, stored as JSON under "VOUCHER_KEEPS"; a PIN found here skips the
     * network check.
     */
    List<VoucherKeep> voucherKeeps;
    Handler timerHandler;
    Runnable timerRunnable;
    Gson e = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        rlVoucher = (RelativeLayout) findViewById(R.id.rlVoucher);
        txtVoucher = (EditText) findViewById(R.id.txtVoucher);
        txtConnectionStatus = (TextView) findViewById(R.id.txtConnectionStatus);
        btnVerify = (Button) findViewById(R.id.btnVerify);

        rlAmountSold = (RelativeLayout) findViewById(R.id.rlAmountSold);
        rlAmount = (RelativeLayout) findViewById(R.id.rlAmount);
        txtAmountSold = (EditText) findViewById(R.id.txtAmountSold);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtMaxAmount = (TextView) findViewById(R.id.txtMaxAmount);

        rlOdometer = (RelativeLayout) findViewById(R.id.rlOdometer);
        txtPlate = (EditText) findViewById(R.id.txtPlate);
        txtOdometer = (EditText) findViewById(R.id.txtOdometer);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        btnVerify.setEnabled(true);

        super.onCreateCore(savedInstanceState);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVoucher = txtVoucher.getText().toString();
                setMsg(mVoucher);
                if(mVoucher.isEmpty()) {
                    Util.alert("Not Allowed!!!", "Input voucher pin to continue.", ctx);
                }
                else {
                    PayloadBuilder builder = new PayloadBuilder();
                    // The token is the string from rd read as an integer; each payload gets a
                    // fresh one.
                    int tk = Integer.parseInt(rd.nextString());
                    builder.setDi(getPumpDeviceId()).setTg(mVoucher).setBranchId(branchId).setDt(new Date()).setTk(tk).setTt("v");
                    reqPayload = builder.verifyVoucherPayload();

                    // Disabled to block repeated verification; both presenter callbacks turn it
                    // back on.
                    btnVerify.setEnabled(false);
                    request();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any mode other than "disconnected" (case ignored), the sale goes straight to
                // doSale. In disconnected mode this button only checks the amount and moves on to
                // the odometer step.
                if(!saleMode.equalsIgnoreCase("disconnected")) doSale("v", "voucher", mVoucher);
                else {
                    String amountSold = txtAmountSold.getText().toString();
                    if(amountSold.isEmpty()) {
                        Util.alert("Not Allowed!!!", "Input amount sold to continue.", ctx);
                    }
                    else {
                        // Commas are removed so grouped text such as "5,000" parses as 5000.0. An
                        // amount equal to maxAmount is accepted; only a larger one is refused.
                        amount = Double.parseDouble(amountSold.replaceAll(",", ""));
                        if(amount > maxAmount) {
                            Util.alert("Not Allowed!!!", "Specified amount is greater than the amount on voucher.", ctx);
                        }
                        else {
                            rlAmountSold.setVisibility(View.GONE);
                            rlOdometer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a second submission; this handler does not turn it back on.
                btnComplete.setEnabled(false);
                if(!saleMode.equalsIgnoreCase("disconnected")) doSale("v", "voucher", mVoucher);
                else {
                    progress = new ProgressDialog(ctx);
                    progress.setMessage("Processing transaction...");
                    progress.show();

                    String odometerSold = txtOdometer.getText().toString();
                    plateNumber = txtPlate.getText().toString();

                    // A 12-character transaction id from a generator backed by SecureRandom.
                    RandomGenerator rdTR = new RandomGenerator(12, new SecureRandom());
                    transactionId = rdTR.nextString();
                    // An empty odometer becomes "0", so both parseInt and setOd receive "0".
                    if(odometerSold.isEmpty()) odometerSold = "0";

                    odometer = Integer.parseInt(odometerSold);
                    dt = new Date();

                    btnSubmit.setEnabled(false);
                    PayloadBuilder builder = new PayloadBuilder();
                    int tk = Integer.parseInt(rd.nextString());
                    builder.setDi(getPumpDeviceId()).setTg(mVoucher).setDt(dt).setPd(product.toLowerCase()).setTk(tk)
                            .setOd(odometerSold).setTa(amount).setTi(transactionId).setBranchId(branchId).setPm(pumpName)
                            .setPn(plateNumber).setPl(price).setTt("v");
                    reqPayload = builder.deviceSalesPayload();
                    transactionMode = "Voucher";

                    // Sends reqPayload while the "Processing transaction..." progress dialog shown
                    // above is open.
                    disconnectedRequest();
                }
            }
        });

        String voucherKeepsStr = settings.getString("VOUCHER_KEEPS", "[]");
        voucherKeeps = e.fromJson(voucherKeepsStr, new TypeToken<List<VoucherKeep>>(){}.getType());
        if(!Constants.PUMPNAME.isEmpty()) pumpName = Constants.PUMPNAME;
    }

    @Override
    protected void onResume() { super.onResume(); }

    /**
     * Matches the PIN ignoring case and keeps the last match if several exist. On a hit,
     * continueProc gets the type saved under the PIN as its preference key, an empty plate and the
     * kept amount, and no network call is made.
     */
    public void request() {
        VoucherKeep matchedVoucherKeep = null;
        for (VoucherKeep v: voucherKeeps) if(v.getVoucher().equalsIgnoreCase(reqPayload.getTg())) matchedVoucherKeep = v;

        if(matchedVoucherKeep != null) {
            continueProc(settings.getString(matchedVoucherKeep.getVoucher(), ""), "", matchedVoucherKeep.getAmount());
        }
        else {
            // The existing progress dialog is reused when one was already created.
            if(progress == null) progress = new ProgressDialog(ctx);
            progress.setMessage("Validating voucher...");
            progress.show();
            presenter.verifyVoucher(reqPayload, new Callbacks.OnVerifyVoucherComplete() {
                @Override public void onSuccess(ResponseModel jData, String payload) {
                    // An st of 0 is treated as valid: vt, pn and am become the type, plate and
                    // amount. Any other st shows the server's message.
                    if(jData.getSt() == 0) {
                        continueProc(jData.getVt(), jData.getPn(), jData.getAm());
                    }
                    else {
                        Util.alert("Error", jData.getMsg(), ctx);
                    }

                    btnVerify.setEnabled(true);
                    if(progress != null && progress.isShowing()) progress.dismiss();
                }

                @Override public void onError(String message, String body) {
                    btnVerify.setEnabled(true);
                    progress.dismiss();
                    Util.alert("An error occurred", message, ctx);
                }
            });
        }
    }

    /**
     * An amount of zero or less, whether from the server or from the kept list, shows only the
     * generic error and changes nothing.
     */
    private void continueProc(String type, String plate, double amount2) {
        if(amount2 > 0) {
            if (saleMode.equalsIgnoreCase("EPUMP-GO")) {
                if(txtConnectionStatus != null) txtConnectionStatus.setText("Connecting to pump...");
                bind();
                Util.wifiManager(true, ctx);
            }

            txtMaxAmount.setText(Util.thousand(amount2));
            txtAmountSold.setText(Util.thousand(amount2));
            txtAmount.setText(Util.thousand(amount2));

            // The sale amount starts at the full voucher value. In disconnected mode the user may
            // lower it on submit but not raise it.
            maxAmount = amount2;
            amount = maxAmount;

            plateNumber = plate;
            tg = mVoucher;

            rlAmountSold.setVisibility(View.VISIBLE);
            rlVoucher.setVisibility(View.GONE);
            rlAmount.setVisibility(View.VISIBLE);

            VoucherKeep voucherKeep = new VoucherKeep();
            voucherKeep.setVoucher(mVoucher);
            voucherKeep.setAmount(maxAmount);
            voucherKeep.setProcessed(false);
            // contains compares entries with VoucherKeep.equals, so a voucher that is already kept
            // is not added a second time.
            if(!voucherKeeps.contains(voucherKeep)) voucherKeeps.add(voucherKeep);

            // Stores the list, and the voucher's type under the PIN itself as the key; request()
            // reads that key back when the PIN is found again. apply() writes in the background.
            editor.putString("VOUCHER_KEEPS", e.toJson(voucherKeeps));
            editor.putString(tg, type);
            editor.apply();
            // Outside disconnected mode the amount is locked at the full voucher value, and the
            // device joins the pump access point set in Constants.
            if (!saleMode.equalsIgnoreCase("disconnected")) {
                txtAmountSold.setEnabled(false);
                Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
            }
        }
        else {
            Util.alert("Invalid Request!!!", "An unknown error occurred. Please try again later.", ctx);
        }
    }
}
