/*
 * Lists a branch's bank deposit references and opens NewDepositActivity from the floating button.
 * Each time the screen resumes, it shows a progress dialog and asks BranchPresenter for the
 * deposits of branchId between start and end. The callback either fills lvDeposits through a fresh
 * DepositAdapter or shows the server's message in a Snackbar, and dismisses the dialog in both
 * cases. Because loading happens in onResume, the list reloads on return from NewDepositActivity.
 */
package ng.com.epump.station;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.DepositAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.DepositReference;

import org.json.JSONObject;

public class BankDepositActivity extends SideBarActivity {

    FloatingActionButton depositFab;
    ListView lvDeposits;
    ProgressDialog progress;
    AlertDialog alert;
    BranchPresenter presenter;

    /**
     * These are sent as the date range to getDeposits; nothing in this class changes them, so
     * every request passes two empty strings.
     */
    String start = "", end = "";


    DepositAdapter depositAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_deposit);

        super.onCreateDrawer(savedInstanceState);

        depositFab = findViewById(R.id.depositFab);
        lvDeposits = findViewById(R.id.lvDeposits);

        depositFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(context, NewDepositActivity.class);
               // The branch id is passed as a String extra under "BRANCH_ID", not as a number.
               intent.putExtra("BRANCH_ID", String.valueOf(branchId));
               startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presenter and the dialog are built here rather than in onCreate, so request() finds
        // both set on every call, including the first one after onCreate.
        presenter = BranchPresenter.getInstance();
        progress = new ProgressDialog(context);
        progress.setMessage("Loading deposit references...");

        request();
    }

    public void request(){
        progress.show();
        presenter.getDeposits(branchId.toString(), start, end, new Callbacks.OnDepositsLoadComplete() {
            @Override
            public void onSuccess(List<DepositReference> depositReferences, String error) {
                // A null list means failure, and error is expected to be a JSON body with a
                // "Message" key. If it is not JSON or lacks that key, the exception's own message
                // is shown instead.
                if(depositReferences == null){
                    try {
                        JSONObject obj = new JSONObject(error);
                        Snackbar.make(lvDeposits, obj.getString("Message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }catch (Exception e){
                        Snackbar.make(lvDeposits, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                }else {
                    depositAdapter = new DepositAdapter(context, depositReferences);
                    lvDeposits.setAdapter(depositAdapter);
                }
                // The dialog is dismissed after either branch, so it never stays on screen after a
                // reply.
                progress.dismiss();
            }

            @Override
            public void onError(String message, String error) {
                try {
                    JSONObject obj = new JSONObject(error);
                    Snackbar.make(lvDeposits, obj.getString("Message"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }catch (Exception e){
                    Snackbar.make(lvDeposits, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                progress.dismiss();
            }
        });
    }
}
