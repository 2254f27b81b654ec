/*
 * Collects a bank account, a date and an amount, and asks the server for a deposit reference for
 * one branch. onCreate reads BRANCH_ID from the intent, wires the date picker, submit button and
 * account spinner, then loads the branch's bank accounts into the spinner through requestBanks.
 * Picking an account fills accountId and bank, which the submit checks depend on. A valid submit
 * builds a Deposit and passes it to request, which shows the reference instructions and then moves
 * to BankDepositActivity. Both network calls share the loader field and dismiss it on every
 * outcome.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Deposit;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.ReferenceVM;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class NewDepositActivity extends AppCompatActivity {
    EditText txtDate, txtAmount;
    TextView amountLabel;
    Spinner spinAcct;
    Button btnSubmit;
    Context context;
    Activity activity;
    /**
     * accountId and bank are set only by the spinner listener, and branchId only from the intent
     * extra.
     */
    UUID accountId, branchId;
    BranchPresenter presenter;
    List<BankAccount> banks;
    Payload reqPayload;
    String bank, date;
    AlertDialog alert;
    Dialog loader;
    double amount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Generate Deposit Reference");

        activity = this;
        context = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // BRANCH_ID must hold a UUID string, because UUID.fromString throws on anything else.
            branchId = UUID.fromString(bundle.getString("BRANCH_ID"));
        }

        txtDate = findViewById(R.id.txtDate);
        txtAmount = findViewById(R.id.txtAmount);
        amountLabel = findViewById(R.id.amountLabel);
        spinAcct = findViewById(R.id.spinAcct);
        btnSubmit = findViewById(R.id.btnDeposit);
        amountLabel.setText(String.format("Amount (%s)", Constants.CURRENCY_CODE));

        // The picker sets only the year, month and day on newDate, so the hour and minute in the
        // text come from when the screen opened. The a marker adds AM or PM after a 24-hour hour,
        // so 14:30 becomes "14:30 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm a", Locale.US);
        final Calendar newDate = Calendar.getInstance();

        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based like Calendar's, so it is passed straight
                // through.
                newDate.set(year, month, day);
                date = sdf.format(newDate.getTime());
                txtDate.setText(date);
            }
        }, newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.show();
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // amount is a field, so empty input keeps the last parsed value, but the check
                // below rejects empty input anyway. Text that is not a number is treated as zero
                // and rejected below.
                String strAmount = txtAmount.getText().toString();
                if (strAmount.length() > 0) amount = Util.parseOrZero(strAmount);
                // Each click checks for amount text, a selected bank and a picked date. A positive
                // amount is then required separately, so the user sees which rule failed.
                if (strAmount.length() > 0 && bank != null && bank.length() > 0
                        && date != null && date.length() > 0) {
                    if (amount > 0) {
                        Deposit deposit = new Deposit();
                        deposit.setAmount(amount);
                        deposit.setAccountId(accountId);
                        deposit.setDate(date);

                        // A fresh loader replaces the one from the bank load, and request shows
                        // it.
                        loader = Util.loader("Generating reference...", activity);
                        request(deposit);
                    } else {
                        alert = Util.alert("Invalid amount", "The amount must be greater than zero", activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    alert = Util.alert("Invalid input", "All fields are required", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }, false);
                }
            }
        });


        spinAcct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes banks directly because the spinner labels were built from
                // bankList in the same order. A spinner normally reports its first item once an
                // adapter is set, so the first account is chosen without a tap.
                BankAccount account = banks.get(position);
                accountId = account.getId();
                bank = account.getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        presenter = BranchPresenter.getInstance();
        PayloadBuilder builder = new PayloadBuilder();
        // The bank list is scoped to this branch, so branchId must already be read at this point.
        builder.setBranchId(branchId);
        reqPayload = builder.bankAccountPayload();

        loader = Util.loader("Loading Bank Accounts...", activity);
        requestBanks();
    }

    public void request(Deposit deposit){
        loader.show();
        presenter.deposit(branchId.toString(), deposit, new Callbacks.OnDepositComplete() {
            @Override
            public void onSuccess(ReferenceVM reference, String message) {
                // A null reference is treated as failure. The message is parsed as JSON and its
                // capital-M "Message" field is shown; if that fails, the exception text is shown.
                if(reference == null){
                    try {
                        JSONObject body = new JSONObject(message);
                        Snackbar.make(txtAmount, body.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception ex) {
                        Snackbar.make(spinAcct, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // The text combines the bank chosen in the spinner with the server's
                    // reference: bank Alpha and reference R1 give "Make payment into any Alpha and
                    // write R1 as the narration on the teller".
                    String instructions = "Make payment into any " + bank + " and write " + reference.getReference() +" as the narration on the teller";
                    alert = Util.alert("Successful", instructions, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();

                            // Dismissing opens BankDepositActivity and finishes this screen, so
                            // Back does not return to the filled form.
                            Intent intent = new Intent(context, BankDepositActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, true);

                }

                // The loader is dismissed on both branches, after any message has been queued.
                loader.dismiss();
            }

            @Override
            public void onError(String title, String message) {
                // Only the title is shown; the message argument is not displayed.
                Snackbar.make(spinAcct, title, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                loader.dismiss();
            }
        });
    }

    public void requestBanks() {
        loader.show();
        presenter.bankAccounts(reqPayload, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> bankList, String message) {
                if(bankList == null){
                    try {
                        JSONObject body = new JSONObject(message);
                        Snackbar.make(spinAcct, body.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception ex) {
                        Snackbar.make(spinAcct, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // banks is kept so that spinner positions can be mapped back to accounts.
                    banks = bankList;

                    List<String> nm = new ArrayList<String>();
                    for (BankAccount b : bankList) {
                        // Labels read account name, number and bank: Main, 0123 and Alpha give
                        // "Main - 0123 (Alpha)".
                        nm.add(b.getAccountName() + " - " + b.getAccountNumber() + " (" + b.getName() + ")");
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, nm);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinAcct.setAdapter(adapter);
                }

                loader.dismiss();
            }

            @Override
            public void onError(String title, String message) {
                Snackbar.make(spinAcct, title, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                loader.dismiss();
            }
        });
    }
}
