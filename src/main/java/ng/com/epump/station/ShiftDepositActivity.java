/*
 * Records a bank deposit for one shift: it reads the branch and shift ids from the launching
 * intent, loads that branch's bank accounts into a spinner, then submits the entered amount,
 * chosen account label and teller reference. Both requests go through the shared BranchPresenter
 * instance and report back through callbacks. The fields alert and reqPayload are shared by both
 * requests. Each request method shows whatever dialog is in alert and sends whatever is in
 * reqPayload, so both must be set before it is called. A successful deposit opens
 * DailyShiftActivity and closes this screen.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class ShiftDepositActivity extends AppCompatActivity {
    /**
     * Holds whichever dialog was created last, either a loader or a message box, and is reassigned
     * on every path; click handlers dismiss whatever is stored here when they run.
     */
    Dialog alert;
    Activity activity;
    TextView amountLabel;
    EditText txtAmount, txtReference;
    Spinner spinAcct;
    Button btnSubmit;
    Context context;
    /**
     * The selected spinner label, such as "Main (0012345678)", not a separate account id; it stays
     * null until the spinner reports a selection.
     */
    String bank;
    /**
     * Only updated when the amount field is non-empty, so it can hold a value from an earlier
     * click.
     */
    double amount = 0;
    UUID branchId, shiftId;
    /**
     * Reused for both requests: it holds the bank-account payload during loading and is
     * overwritten with the deposit payload on submit.
     */
    Payload reqPayload;

    List<BankAccount> banks;
    BranchPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_deposit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Shift Bank Deposit");

        activity = this;
        context = this;
        Bundle extras = getIntent().getExtras();
        // Without extras both ids stay null and are passed into the payloads as null.
        if (extras != null) {
            branchId = UUID.fromString(extras.getString("BRANCH_ID"));
            shiftId = UUID.fromString(extras.getString("SHIFT_ID"));
        }

        txtReference = findViewById(R.id.txtReference);
        amountLabel = findViewById(R.id.amountLabel);
        txtAmount = findViewById(R.id.txtAmount);
        spinAcct = findViewById(R.id.spinAcct);
        btnSubmit = findViewById(R.id.btnDeposit);

        amountLabel.setText(String.format("Amount (%s)", Constants.CURRENCY_CODE));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strAmt = txtAmount.getText().toString();
                String teller = txtReference.getText().toString();
                // A stale amount is never submitted, because an empty field always falls into the
                // invalid-input branch below.
                if (strAmt.length() > 0) amount = Util.parseOrZero(strAmt);
                // Only presence is checked here, so "0" passes this test and is rejected by the
                // amount check instead: "0" parses to 0, which fails amount > 0 and shows "Invalid
                // amount".
                if (strAmt.length() <= 0 || bank == null || bank.length() <= 0 || teller.length() <= 0) {
                    alert = Util.alert("Invalid input", "All values are required", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
                } else if (amount > 0) {
                    PayloadBuilder payloadBuilder = new PayloadBuilder();
                    payloadBuilder.setShiftId(shiftId);
                    payloadBuilder.setAmount(amount);
                    payloadBuilder.setBank(bank);
                    payloadBuilder.setTellerNumber(teller);
                    reqPayload = payloadBuilder.shiftDepositPayload();

                    // The loader must be stored in alert before request(), because request() shows
                    // it and its callbacks dismiss it.
                    alert = Util.loader("Submitting shift deposit...", activity);
                    request();
                } else
                    alert = Util.alert("Invalid amount", "The amount must be greater than zero", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
            }
        });

        spinAcct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int i, long id) {
                // Stores the display string from the adapter, so the payload's bank value is the
                // "Name (AccountNumber)" text built in requestBanks.
                bank = (String) parent.getItemAtPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //load bank accounts
        presenter = BranchPresenter.getInstance();
        // Built with branchId and stored in reqPayload before requestBanks(), which sends it.
        PayloadBuilder payloadBuilder = new PayloadBuilder();
        payloadBuilder.setBranchId(branchId);
        reqPayload = payloadBuilder.bankAccountPayload();
        alert = Util.loader("Loading Bank Accounts...", activity);
        requestBanks();
    }

    public void request() {
        alert.show();
        presenter.shiftDeposit(reqPayload, new Callbacks.OnShiftDepositComplete() {
            @Override
            public void onSuccess(String response, String message) {
                alert.dismiss();
                // A null response means the deposit failed: message is parsed as JSON and its
                // "Message" value is shown, and any parse error shows the exception text instead.
                if (response == null) {
                    try {
                        JSONObject json = new JSONObject(message);
                        Snackbar.make(txtAmount, json.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(spinAcct, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // The success dialog replaces the loader in alert; its button dismisses it,
                    // opens DailyShiftActivity and finishes this screen, so Back does not return
                    // to the filled form.
                    alert = Util.alert("Successful", "Shift deposit successfully submitted", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();

                            Intent goIntent = new Intent(context, DailyShiftActivity.class);
                            startActivity(goIntent);
                            finish();
                        }
                    }, true);
                }
            }

            @Override
            public void onError(String error, String e) {
                // Only the first error string is displayed.
                Snackbar.make(spinAcct, error, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                alert.dismiss();
            }
        });
    }

    public void requestBanks() {
        alert.show();
        presenter.bankAccounts(reqPayload, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> data, String errMessage) {
                // A null list signals failure, and errMessage is handled like the deposit error
                // message, with a fallback to the exception text.
                if (data == null) {
                    try {
                        JSONObject json = new JSONObject(errMessage);
                        Snackbar.make(spinAcct, json.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(spinAcct, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // Labels are added in the same order as data, so spinner position i
                    // corresponds to banks.get(i).
                    banks = data;
                    List<String> bankList = new ArrayList<>();
                    for (BankAccount acct : data) {
                        // For example, name "Main" with account "0012345678" becomes "Main
                        // (0012345678)".
                        bankList.add(acct.getName() + " (" + acct.getAccountNumber() + ")");
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bankList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinAcct.setAdapter(adapter);
                }

                // The loader is dismissed on both the failure and success branches, after the
                // spinner is filled.
                alert.dismiss();
            }

            @Override
            public void onError(String error, String e) {
                Snackbar.make(spinAcct, error, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                alert.dismiss();
            }
        });
    }
}
