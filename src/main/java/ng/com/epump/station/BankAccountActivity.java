/*
 * Shows the branch's bank accounts in a list, with a button to add one. onCreate sets up the
 * drawer layout and builds a bank-account payload from the inherited branchId. It then calls
 * request, which shows a loader, asks BranchPresenter for the accounts, and either fills the
 * RecyclerView or shows an error dialog.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.BankAccountAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class BankAccountActivity extends SideBarActivity {
    FloatingActionButton bankAccountFab;
    BankAccountAdapter bankAccountAdapter;
    RecyclerView lvBankAccount;
    Activity activity;

    Dialog alert;

    BranchPresenter presenter;
    Payload reqPayload;
    PayloadBuilder builder;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);
        // Runs after setContentView, so the drawer setup works with this screen's layout already
        // in place.
        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;

        lvBankAccount = findViewById(R.id.lvBankAccount);
        lvBankAccount.setLayoutManager(new LinearLayoutManager(context));

        bankAccountFab = findViewById(R.id.bankAccountFab);
        bankAccountFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddBankAccountActivity.class);
                // The branch id is passed as a string, so a null branchId would arrive as "null".
                intent.putExtra("BRANCH_ID", String.valueOf(branchId));
                startActivity(intent);
            }
        });

        presenter = BranchPresenter.getInstance();

        builder = new PayloadBuilder();
        builder.setBranchId(branchId);
        reqPayload = builder.bankAccountPayload();

        alert = Util.loader("Fetching Bank Accounts...", activity);
        // The list is fetched only here, so an account added on the next screen appears only when
        // this activity is created again.
        request();
    }

    /**
     * alert must hold a loader before this is called; onCreate sets it. Null data in onSuccess
     * shows the body's JSON "message", or the parse exception text if that fails.
     */
    public void request() {
        alert.show();

        presenter.bankAccounts(reqPayload, new Callbacks.OnBanksLoadComplete() {
            @Override
            public void onSuccess(List<BankAccount> data, String body) {
                alert.dismiss();
                if (data == null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject  = new JSONObject(body);
                        alert = Util.alert("Error", jsonObject.getString("message"), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    } catch (Exception e) {
                        alert = Util.alert("Error", e.getMessage(), activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, false);
                    }
                } else {
                    // Each successful load builds a new adapter; an empty list shows no rows.
                    bankAccountAdapter = new BankAccountAdapter(context, data);
                    lvBankAccount.setAdapter(bankAccountAdapter);
                }
            }

            @Override
            public void onError(String data, String body) {
                // The loader is dismissed before the error dialog takes over the alert field.
                alert.dismiss();
                alert = Util.alert("Error", data, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, false);
            }
        });

    }
}
