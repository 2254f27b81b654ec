/*
 * Shows and edits the settlement wallet of either a company or a branch, chosen by the view field
 * this activity gets from SideBarActivity, and lets the user ask for a cash out from that wallet.
 * onCreate wires the views and listeners, then starts two independent asynchronous loads:
 * getBranchWallet fills the form and the branchWallet field, and requestBank fills the bank
 * spinner and the banks list. Either load can finish first, so each of them tries to select the
 * spinner row that matches the wallet's bank. Add/Update builds a new BranchWallet from the form
 * and request sends it. The cash out form checks the typed amount against branchWallet's balance
 * before calling the presenter. A successful write relaunches the activity so the wallet is loaded
 * again, and the shared alert field holds whichever loader or message dialog is current.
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

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BankModel;
import ng.com.epump.station.model.BranchWallet;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class SettlementActivity extends SideBarActivity {

    TextView txtBalance, lblAccountName;
    EditText txtAcct, txtAcctName;
    Spinner bankSpinner;
    Button btnAdd, btnCash;

    Dialog alert;
    Dialog bankAlert;

    Activity activity;
    Context context;

    /**
     * branchWallet holds the wallet shown on screen after a load. While an add or update is in
     * flight it holds the form's values instead, and loadedWallet keeps the previous wallet so a
     * failed request can put it back.
     */
    BranchWallet branchWallet;
    BranchWallet loadedWallet;
    BranchPresenter presenter;
    Payload reqPayload;

    /**
     * banks and bankNames stay null until requestBank succeeds. The spinner's positions are
     * indexes into bankNames, and banks is searched by name to find a code.
     */
    List<BankModel> banks;
    List<String> bankNames;
    /**
     * bankModel carries the loaded wallet's bank name and code, so whichever load finishes second
     * can still pick the matching spinner row.
     */
    BankModel bankModel;

    /**
     * Both track the spinner's current choice and are copied into the wallet on Add/Update. They
     * stay empty until the spinner reports a selection.
     */
    String bankName = "", bankCode = "";

    boolean newAcct = true;

    /**
     * Holds the cash out form so its own buttons can cancel it.
     */
    AlertDialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;
        bankSpinner = findViewById(R.id.bankSpinner);
        txtAcct = findViewById(R.id.txtAccountNumber);
        lblAccountName = findViewById(R.id.lblAccountName);
        txtAcctName = findViewById(R.id.txtAcctName);
        txtBalance = findViewById(R.id.txtBalance);
        btnAdd = findViewById(R.id.btnAdd);
        btnCash = findViewById(R.id.btnCash);

        // The form reads branchWallet directly, so it relies on a wallet having loaded.
        // getBranchWallet only makes this button visible when the server returned one.
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layout = getLayoutInflater().inflate(R.layout.layout_cash_out, null);

                TextView txtBalance, txtAcct, txtBank;
                txtBalance = layout.findViewById(R.id.txtBalance);
                txtAcct = layout.findViewById(R.id.txtAcct);
                txtBank = layout.findViewById(R.id.txtBank);

                txtBalance.setText(Util.decThousand(branchWallet.getBalance()));
                txtAcct.setText(String.format("%s - %s", branchWallet.getAccountName(), branchWallet.getAccountNumber()));
                txtBank.setText(branchWallet.getBank());

                final EditText txtAmount = layout.findViewById(R.id.txtAmount);

                // The first listener belongs to the Cash Out button and the second to Cancel. A
                // validation error is set on txtAmount and the form stays open so the user can
                // correct the amount.
                alertDialog = Util.alert("Cash Out Form", "", activity, layout, "Cash Out", "Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new loader is created on every tap, but it is shown only after the
                        // amount passes every check.
                        alert = Util.loader("Processing cash out request...", activity);
                        // An empty amount closes the form without sending any request.
                        if (txtAmount.getText() != null && !txtAmount.getText().toString().isEmpty()) {
                            double amt;
                            try {
                                amt = Double.parseDouble(txtAmount.getText().toString());
                            } catch (NumberFormatException e) {
                                txtAmount.setError("Invalid amount");
                                return;
                            }

                            // The amount must be positive and no larger than the loaded balance.
                            // Example with a balance of 5000: typing 5000 is accepted, 5000.01
                            // gives "Insufficient balance", and 0 or -3 gives "Invalid amount".
                            if(amt > 0){
                                if(amt <= branchWallet.getBalance()){
                                    final AmountVM amount = new AmountVM();
                                    amount.setAmount(amt);

                                    // The form is closed before the loader appears, so the two
                                    // dialogs are never on screen together.
                                    alertDialog.cancel();
                                    alert.show();
                                    // The request is addressed by branchId alone; the view field
                                    // is not consulted on this path.
                                    presenter.cashOut(branchId.toString(), amount, new Callbacks.OnRequestComplete() {
                                        @Override
                                        public void onSuccess() {
                                            alert.dismiss();

                                            // Confirming starts a fresh SettlementActivity and
                                            // finishes this one, so the balance is fetched again
                                            // instead of being adjusted locally.
                                            alert = Util.alert("Success", "Cash out request successfully submitted and is being processed", activity, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert.dismiss();
                                                    Intent a = new Intent(context, SettlementActivity.class);
                                                    startActivity(a);
                                                    finish();
                                                }
                                            }, true);
                                        }

                                        @Override
                                        public void onError(String message, String errorType) {
                                            alert.dismiss();
                                            alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alert.dismiss();
                                                }
                                            }, false);
                                        }
                                    });
                                } else{
                                    txtAmount.setError("Insufficient balance");
                                }
                            } else{
                                txtAmount.setError("Invalid amount");
                            }
                        } else alertDialog.cancel();
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
            }
        });

        // This loader must exist before getBranchWallet runs, because that method begins with
        // alert.show().
        alert = Util.loader("Loading Wallet...", activity);
        presenter = BranchPresenter.getInstance();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old wallet is set aside and the new one starts empty. Only the account name,
                // account number, bank, bank code, owner ID and pay time are sent.
                loadedWallet = branchWallet;
                branchWallet = new BranchWallet();

                branchWallet.setAccountName(txtAcctName.getText().toString());
                branchWallet.setAccountNumber(txtAcct.getText().toString());
                branchWallet.setBank(bankName);
                branchWallet.setBankCode(bankCode);

                // The company view attaches companyId and any other view attaches branchId. The
                // chosen ID must be non-null here, or toString throws a NullPointerException.
                if (view.equalsIgnoreCase("company"))
                    branchWallet.setCompanyId(companyId.toString());
                else
                    branchWallet.setBranchId(branchId.toString());
                // The pay time is always "endOfDay"; the form offers no choice.
                branchWallet.setPayTime("endOfDay");

                // This replaces the alert field with the updating loader, which request shows and
                // then dismisses.
                alert = Util.loader("Updating wallet...", activity);
                request();
            }
        });

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The name comes straight from the adapter, and the code is looked up
                // case-insensitively in banks. The loop does not stop at a match, so with
                // duplicate names the last one wins. With no match, bankCode keeps its previous
                // value.
                bankName = (String) parent.getItemAtPosition(position);
                for (BankModel bank : banks) {
                    if (bank.getBankName().equalsIgnoreCase(bankName))
                        bankCode = bank.getBankCode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both calls return at once and their callbacks can arrive in either order.
        getBranchWallet();
        requestBank();
    }


    /**
     * Loads the bank list into the spinner. On success with a null list, it shows the "message"
     * field parsed from the raw body in data. If that body is not JSON or has no such field, the
     * exception text is shown instead.
     */
    public void requestBank() {
        presenter.banks(new Callbacks.OnBanksComplete() {
            @Override
            public void onSuccess(List<BankModel> response, String data) {
                if (response == null) {
                    try {
                        JSONObject object = new JSONObject(data);

                        bankAlert = Util.alert("Error", object.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bankAlert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        bankAlert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bankAlert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    // Both lists are rebuilt in response order, so a spinner position maps to the
                    // same index in banks and bankNames.
                    banks = response;
                    bankNames = new ArrayList<>();
                    for (BankModel bank : response) {
                        bankNames.add(bank.getBankName());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                            android.R.layout.simple_spinner_item, bankNames);

                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bankSpinner.setAdapter(dataAdapter);
                    // If the wallet loaded first, its bank is selected now. A name matches when
                    // either one contains the other, ignoring case: a wallet bank "Access" matches
                    // the entry "Access Bank". The loop does not break, so the last matching entry
                    // is the one left selected.
                    if (bankModel != null && bankModel.getBankName() != null) {

                        for (String name : bankNames) {
                            if (name.toLowerCase().contains(bankModel.getBankName().toLowerCase()) || bankModel.getBankName().toLowerCase().contains(name.toLowerCase()))
                                bankSpinner.setSelection(bankNames.indexOf(name));
                        }
                    }

                }
            }

            @Override
            public void onError(String message, String errorType) {
                bankAlert = Util.alert("Error", message, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bankAlert.dismiss();
                    }
                }, false);
            }
        });
    }

    /**
     * Sends branchWallet to the company or branch endpoint, depending on view. It expects alert to
     * already hold the updating loader. Success relaunches the activity; failure shows the message
     * and restores the wallet that was loaded before the edit.
     */
    public void request() {
        alert.show();
        if (view.equalsIgnoreCase("company")) {
            presenter.addCompanyWallet(branchWallet, new Callbacks.OnRequestComplete() {
                @Override
                public void onSuccess() {
                    alert.dismiss();

                    alert = Util.alert("Successful", "Wallet successfully updated", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            Intent a = new Intent(context, SettlementActivity.class);
                            startActivity(a);
                            finish();
                        }
                    }, true);
                }

                @Override
                public void onError(String message, String errorType) {
                    alert.dismiss();
                    alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
                    // Restoring the wallet means the cash out form and a later update work with
                    // the loaded wallet again, not the rejected form values.
                    branchWallet = loadedWallet;
                }
            });
        } else {
            presenter.addBranchWallet(branchWallet, new Callbacks.OnRequestComplete() {
                @Override
                public void onSuccess() {
                    alert.dismiss();

                    alert = Util.alert("Successful", "Wallet successfully updated", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            Intent a = new Intent(context, SettlementActivity.class);
                            startActivity(a);
                            finish();
                        }
                    }, true);
                }

                @Override
                public void onError(String message, String errorType) {
                    alert.dismiss();
                    alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
                    branchWallet = loadedWallet;
                }
            });
        }
    }

    /**
     * Shows the loader, then fetches either the company or the branch wallet. When the ID needed
     * for that view is null, it dismisses the loader straight away and sends no request.
     */
    public void getBranchWallet() {
        alert.show();

        // Without a company ID no company wallet is requested.
        if (view.equalsIgnoreCase("company") && companyId == null)
            alert.dismiss();
        else if (view.equalsIgnoreCase("company"))
            presenter.getCompanyWallet(companyId.toString(), new Callbacks.OnBranchWalletLoadComplete() {
                @Override
                public void onSuccess(BranchWallet response, String data) {
                    alert.dismiss();
                    // A non-null response fills the form and becomes branchWallet. The bank is
                    // kept in bankModel so requestBank can select it if the bank list arrives
                    // later.
                    if (response != null) {
                        txtAcct.setText(response.getAccountNumber());
                        txtAcctName.setText(response.getAccountName());
                        txtBalance.setText(Util.decThousand(response.getBalance()));
                        bankModel = new BankModel();
                        bankModel.setBankCode(response.getBankCode());
                        bankModel.setBankName(response.getBank());
                        branchWallet = response;

                        // This covers the case where the bank list arrived first. It uses the same
                        // containment match as requestBank, and the last match wins.
                        if (bankNames != null && bankModel.getBankName() != null) {

                            for (String name : bankNames) {
                                if (name.toLowerCase().contains(bankModel.getBankName().toLowerCase()) || bankModel.getBankName().toLowerCase().contains(name.toLowerCase()))
                                    bankSpinner.setSelection(bankNames.indexOf(name));
                            }
                        }
                        // An existing wallet turns the button into "Update" and shows cash out.
                        // Cash out is disabled when the balance is zero or negative.
                        newAcct = false;
                        btnAdd.setText("Update");
                        btnCash.setVisibility(View.VISIBLE);

                        if (response.getBalance() <= 0) btnCash.setEnabled(false);


                    } else {
                        // With no wallet, the button reads "Add" and cash out is hidden.
                        btnAdd.setText("Add");
                        btnCash.setVisibility(View.GONE);
                    }

                    // The role is compared case-insensitively. A "sub branch manager" cannot add
                    // or update the wallet; every other role can.
                    if (role.equalsIgnoreCase("sub branch manager")) {
                        btnAdd.setVisibility(View.GONE);
                    } else {
                        btnAdd.setVisibility(View.VISIBLE);
                    }

                    // The account name row is hidden when no loaded wallet provides a name,
                    // including when no wallet was returned at all.
                    if (branchWallet == null || branchWallet.getAccountName() == null || branchWallet.getAccountName().isEmpty()) {
                        txtAcctName.setVisibility(View.GONE);
                        lblAccountName.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(String message, String error) {
                    alert.dismiss();
                    alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
                }
            });
        else {
            // The branch path mirrors the company path but also honours the wallet's
            // isBranchCanUpdate flag.
            if (branchId != null)
                presenter.getBranchWallet(branchId.toString(), new Callbacks.OnBranchWalletLoadComplete() {
                    @Override
                    public void onSuccess(BranchWallet response, String data) {
                        alert.dismiss();
                        if (response != null) {
                            txtAcct.setText(response.getAccountNumber());
                            txtAcctName.setText(response.getAccountName());
                            txtBalance.setText(Util.decThousand(response.getBalance()));
                            bankModel = new BankModel();
                            bankModel.setBankCode(response.getBankCode());
                            bankModel.setBankName(response.getBank());
                            branchWallet = response;

                            if (bankNames != null && bankModel.getBankName() != null) {

                                for (String name : bankNames) {
                                    if (name.toLowerCase().contains(bankModel.getBankName().toLowerCase()) || bankModel.getBankName().toLowerCase().contains(name.toLowerCase()))
                                        bankSpinner.setSelection(bankNames.indexOf(name));
                                }
                            }
                            newAcct = false;
                            btnAdd.setText("Update");
                            btnCash.setVisibility(View.VISIBLE);

                            if (response.getBalance() <= 0) btnCash.setEnabled(false);


                        } else {
                            btnAdd.setText("Add");
                            btnCash.setVisibility(View.GONE);
                        }

                        // With no wallet, or with a wallet the branch may update, only the role
                        // decides whether Add/Update shows. Otherwise the account number field and
                        // the spinner become non-clickable and non-focusable, and both buttons are
                        // hidden whatever the role.
                        if (branchWallet == null || branchWallet.isBranchCanUpdate()) {
                            if (role.equalsIgnoreCase("sub branch manager")) {
                                btnAdd.setVisibility(View.GONE);
                            } else {
                                btnAdd.setVisibility(View.VISIBLE);
                            }

                        } else {
                            txtAcct.setFocusable(false);
                            txtAcct.setClickable(false);
                            bankSpinner.setClickable(false);
                            bankSpinner.setFocusable(false);
                            btnAdd.setVisibility(View.GONE);
                            btnCash.setVisibility(View.GONE);
                        }


                        if (branchWallet == null || branchWallet.getAccountName() == null || branchWallet.getAccountName().isEmpty()) {
                            txtAcctName.setVisibility(View.GONE);
                            lblAccountName.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String message, String error) {
                        alert.dismiss();
                        alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                });
            else
                alert.dismiss();
        }
    }
}
