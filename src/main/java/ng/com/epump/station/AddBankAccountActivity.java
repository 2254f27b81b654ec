/*
 * Screen that lets the user choose accounts from a searchable multi-select list and submit them
 * for one branch. onCreate reads the company id from the credentialFile preferences and the branch
 * id from the launching Intent, wires the submit button, and then calls requestBankAccount to fill
 * the list through the BranchPresenter singleton. The list's listener mirrors the current
 * selection into accountIds. Submit builds an AddBankAccountVM from branchId and accountIds and
 * passes it to request. All presenter calls share one alert field that holds whichever loader or
 * message dialog is current, so each callback dismisses it before replacing it. After a successful
 * add, confirming the message opens BankAccountActivity and closes this screen.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerListener;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.AddBankAccountVM;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.BankModel;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class AddBankAccountActivity extends AppCompatActivity {
    /**
     * Private preferences file named credentialFile; only COMPANY_ID is read from it here.
     */
    SharedPreferences settings;
    BranchPresenter presenter;
    Context context;
    Activity activity;
    /**
     * companyId is replaced by the branch id text when the stored value is empty, so the request
     * always sends a non-empty company id.
     */
    String companyId, bankName = "", bankCode = "";
    MultiSpinnerSearch multiSelectSpinnerWithSearch;
    Spinner bankSpinner;
    EditText txtAcct, txtAcctName;
    Button btnSubmit;
    /**
     * Must be non-null before requestBankAccount runs, because its text is sent as the branch id
     * and also serves as the company fallback.
     */
    UUID branchId;

    List<String> bankNames;
    /**
     * Rewritten in full by the multi-select listener on every selection change and read by the
     * submit handler, so it always reflects the latest selection.
     */
    List<UUID> accountIds;

    Payload reqPayload;

    /**
     * Holds the dialog currently on screen; every callback dismisses it and then reassigns it, so
     * dismiss calls in click handlers act on the newest dialog.
     */
    Dialog alert;
    List<BankModel> banks;


    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_bank_account);
            activity = this;
            context = this;
            Toolbar myToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(getSupportActionBar()).setTitle("Add Bank Account");
            settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);
            companyId = settings.getString("COMPANY_ID", "");

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // UUID.fromString throws IllegalArgumentException if BRANCH_ID is not a valid UUID
                // string.
                branchId = UUID.fromString(extras.getString("BRANCH_ID"));
            }
            accountIds = new ArrayList<>();
            multiSelectSpinnerWithSearch = findViewById(R.id.multipleItemSelectionSpinner);
            multiSelectSpinnerWithSearch.setSearchHint("Search Account");
            multiSelectSpinnerWithSearch.setEmptyTitle("Not Data Found!");
            multiSelectSpinnerWithSearch.setClearText("Close & Clear");

            btnSubmit = findViewById(R.id.btnSubmit);

            // The loader has to exist before requestBankAccount is called at the end of onCreate,
            // because that method calls show on it first.
            alert = Util.loader("Loading Accounts...", activity);
            presenter = BranchPresenter.getInstance();
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBankAccountVM model = new AddBankAccountVM();
                    model.setBranchId(branchId);
                    model.setAccountIds(accountIds);
                    // A new loader replaces whatever dialog alert currently holds, so the show
                    // call in request displays this message.
                    alert = Util.loader("Adding bank account...", activity);
                    request(model);
                }

            });
            requestBankAccount();
        }

        /**
         * Fetches the bank list; a null list in onSuccess means the call failed and msg carries
         * the error body.
         */
        public void requestBank(){
            alert.show();
            presenter.banks(new Callbacks.OnBanksComplete() {
                @Override
                public void onSuccess(List<BankModel> models, String msg) {
                    alert.dismiss();
                    if(models == null){
                        try {
                            // The error body is expected to be JSON with a message key; for
                            // {"message":"Invalid"} the dialog shows Invalid.
                            JSONObject errorObject = new JSONObject(msg);
                            alert = Util.alert("Error", errorObject.getString("message"), activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, false);
                        } catch (Exception e) {
                            // Reached when msg is not JSON or has no message key; the dialog then
                            // shows the parse exception's text.
                            alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, false);
                        }
                    }else{
                        // Names keep the server's order, so position i in the adapter corresponds
                        // to models.get(i).
                        bankNames = new ArrayList<>();
                        for(BankModel model : models){
                            bankNames.add(model.getBankName());
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, bankNames);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        bankSpinner.setAdapter(dataAdapter);
                    }
                }

                @Override
                public void onError(String msg, String code) {
                    alert.dismiss();
                    alert = Util.alert("Error", msg, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
                }
            });
        }

        public void requestBankAccount(){

            // The loader created in onCreate is shown until either callback dismisses it.
            alert.show();
            String branchIdTxt = branchId.toString();
            if(companyId.isEmpty()){
                companyId = branchIdTxt;
            }
            // Both ids are sent as strings; companyId may equal the branch id after the fallback
            // above.
            presenter.companyBankAccounts(companyId, branchIdTxt, new Callbacks.OnBanksLoadComplete() {
                @Override
                public void onSuccess(List<BankAccount> models, String msg) {
                    alert.dismiss();
                    if(models == null){
                        try {
                            JSONObject errorObject = new JSONObject(msg);
                            alert = Util.alert("Error", errorObject.getString("message"), activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, false);
                        } catch (Exception e) {
                            alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, false);
                        }
                    }else{
                        // An empty list leaves the multi-select without items, so nothing can be
                        // selected and accountIds stays empty.
                        if(models.size() > 0) {
                            List<KeyPairBoolData> spinnerItems = new ArrayList<>();
                            for (BankAccount model : models) {
                                // Each label joins name, number and holder; for example, name
                                // BankA, number 0123 and holder Main give BankA-0123(Main).
                                KeyPairBoolData object = new KeyPairBoolData(model.getName() + "-" + model.getAccountNumber() + "(" + model.getAccountName() + ")", false);
                                // Attaches the BankAccount to the item so the listener can read
                                // its id without looking the item up by label.
                                object.setObject(model);
                                spinnerItems.add(object);
                            }
                            multiSelectSpinnerWithSearch.setItems(spinnerItems, new MultiSpinnerListener() {
                                @Override
                                public void onItemsSelected(List<KeyPairBoolData> items) {
                                    // the listener receives the full selection each time
                                    accountIds.clear();
                                    // Only items whose selected flag is set are added. For
                                    // example, if items 0 and 2 of three are selected, accountIds
                                    // ends up holding their two ids in list order.
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).isSelected()) {
                                            Log.i("TAG", i + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                                            // The cast holds because every item was given a
                                            // BankAccount in setObject above.
                                            BankAccount account = (BankAccount) items.get(i).getObject();
                                            accountIds.add(account.getId());
                                        }
                                    }
                                }
                            });
                        }
                    }

                }

                @Override
                public void onError(String msg, String code) {
                    alert.dismiss();
                    alert = Util.alert("Error", msg, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
                }
            });
        }

        /**
         * Sends the branch and chosen account ids; onSuccess with a null msg signals failure, and
         * in that case error holds the JSON error body.
         */
        public void request(AddBankAccountVM model){
            alert.show();
            presenter.addBank(model, new Callbacks.OnAddBankComplete() {
                @Override
                public void onSuccess(String msg, String error) {
                    alert.dismiss();
                    if(msg == null){
                        try {
                            // Parses the error body in the same way as the other callbacks; a
                            // parse failure shows the exception text instead.
                            JSONObject errorObject = new JSONObject(error);
                            alert = Util.alert("Error", errorObject.getString("message"), activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, false);
                        } catch (Exception e) {
                            alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            }, false);
                        }
                    }else{
                        alert = Util.alert("Successful", "Bank account successfully added", activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                // Only the OK button of the success dialog navigates; finish
                                // removes this screen so Back does not return to it.
                                Intent intent = new Intent(context, BankAccountActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, true);
                    }
                }

                @Override
                public void onError(String msg, String code) {
                    // Transport-level failures show msg directly, without JSON parsing.
                    alert.dismiss();
                    alert = Util.alert("Error", msg, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }, false);
                }
            });
        }
    }
