/*
 * Lists a pump's stored transactions and reprints the receipt of the one the user taps. onCreate
 * reads the session from the "credentialFile" preferences and the pump details from the launching
 * intent, and copies them into the inherited fields before handing over to onCreateCore. It then
 * builds the request payload from the branch and pump IDs. request() fetches transactions through
 * the BranchPresenter singleton and fills the list, and print() turns the tapped row into a
 * fixed-order list of strings sent to whichever printer backend mApplication.printerAvailable
 * selects, from 1 to 4.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.google.android.material.snackbar.Snackbar;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.obtatec.cloudpos.aidl.printer.AidlPrinter;

import hdx.HdxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.PumpTransAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.PrinterHandler;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class PrintReceiptActivity extends TransactionCoreActivity {
    /**
     * Static, so one handler is shared by all instances, and each onCreate in printer mode 1
     * replaces it.
     */
    static PrinterHandler printerHandler;
    Activity activity;
    PumpTransaction pumpTrans;
    BranchPresenter presenter;
    Context context;
    Payload reqPayload;
    PayloadBuilder builder;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String accessToken, dialogTitle, role, branchName, branchAddress, username, start, end, pumpName, productName, attendant;
    UUID branchId;

    private BluetoothAdapter BTAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_receipt);
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.activity = this;
        this.context = this;

        settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);

        editor = settings.edit();
        accessToken = settings.getString("ACCESS_TOKEN", "");
        username = settings.getString("USERNAME", "");
        branchName = settings.getString("BRANCH_NAME", "");
        branchAddress = settings.getString("BRANCH_ADDRESS", "");
        role = settings.getString("ROLE", "");
        // UUID.fromString throws IllegalArgumentException when the string is not a UUID, so this
        // screen needs a valid BRANCH_ID already stored in the preferences.
        branchId = UUID.fromString(settings.getString("BRANCH_ID", ""));

        // The launching intent must carry PUMP_ID as a UUID string; without extras b is null and
        // the next line throws.
        Bundle b = getIntent().getExtras();
        this.pumpId = UUID.fromString(b.getString("PUMP_ID"));
        pumpName = b.getString("PUMP_NAME");
        deviceName = b.getString("DEVICE_NAME");
        productName = b.getString("PRODUCT_NAME");
        // Copied into the inherited product and attendantName fields as well as the local ones, so
        // the base class sees the same values.
        this.product = productName;
        this.attendant = b.getString("ATTENDANT");
        this.attendantName = attendant;

        lvPumpTrans = (ListView) findViewById(R.id.lvPumpTrans);

        // Runs after the list view, pump ID, device name, product and attendant are assigned, so
        // the shared setup finds them already set.
        super.onCreateCore(savedInstanceState);

        // Mode 1 drives a printer over mOutputStream; the handler is made only in that mode, and
        // print() relies on it existing there.
        if(mApplication.printerAvailable==1)
            printerHandler = new PrinterHandler(mOutputStream, context);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.drawable.swipe_menu_blue);
                // set item width
                openItem.setWidth(170);
                // set item title
                openItem.setTitle("Print");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.swipe_menu_red);
                // set item width
                deleteItem.setWidth(170);
                // set item title
                deleteItem.setTitle("RTT");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        this.lvPumpTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's PumpTransaction goes into the field that print() reads, so it must be
                // set before print() is called.
                pumpTrans = (PumpTransaction) lvPumpTrans.getItemAtPosition(position);

                // Mode 0 means no printer; any other value goes to print(), which acts only on 1
                // to 4.
                if(mApplication.printerAvailable==0) Snackbar.make(PrintReceiptActivity.this.lvPumpTrans, "Printer not available or could not be reached", Snackbar.LENGTH_LONG).show();
                else {
                    print();
                }
            }
        });

        presenter = BranchPresenter.getInstance();
        builder = new PayloadBuilder();
        builder.setBranchId(branchId).setPumpId(pumpId);
        // This first payload has no date range; the search dialog replaces it with one that has a
        // start and an end.
        reqPayload = builder.pumpTransPayload();

        progress.setMessage("Fetching pump transactions...");

        if (mApplication.printerAvailable == 1)
            HdxUtil.SwitchSerialFunction(0);     // switch serial function mode
        // The pump's replies reach processResponse through the listener that bind() sets.
        bind();
        pullTransactions(0,10);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Search")
                    .setView(Util.dateSearchBox(activity))
                    .setCancelable(false)
                    .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Dates are read as plain text from the static Util.startDate and
                            // Util.endDate views, with no format check here.
                            start = Util.startDate.getText().toString();
                            end = Util.endDate.getText().toString();

                            PayloadBuilder builder = new PayloadBuilder();
                            builder.setBranchId(branchId).setPumpId(pumpId).setStart(start).setEnd(end);

                            // Replaces the shared reqPayload, so the next call to request() sends
                            // this date range.
                            reqPayload = builder.pumpTransPayload();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        }

        // The search item is not consumed here, so the click still passes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes to PumpActivity with WHICH set to "Receipt" rather than returning to whatever
        // sits below in the stack.
        Intent intent = new Intent(PrintReceiptActivity.this, PumpActivity.class);
        intent.putExtra("WHICH", "Receipt");
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Shows the progress dialog and asks the presenter for the transactions matching reqPayload;
     * both callbacks dismiss the dialog.
     */
    public void request() {
        progress.show();
        presenter.pumpTrans(reqPayload, new Callbacks.OnPumpTransComplete() {
            @Override
            public void onSuccess(List<PumpTransaction> trans, String response) {
                // A null list means the server sent no transactions, so its raw body is parsed for
                // a "Message" to show; if the JSON does not parse or lacks that key, the exception
                // text is shown instead.
                if (trans == null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Snackbar.make(lvPumpTrans, jsonObject.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception ex) {
                        Snackbar.make(lvPumpTrans, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    List<PumpTransaction> shown = trans;
                    // Supervisors see at most 20 rows: for 35 transactions subList keeps indices 0
                    // to 19, while other roles get all 35.
                    if (role.equalsIgnoreCase("supervisor") && trans.size() > 20)
                        shown = trans.subList(0, 20);      //limit to first 20 trans

                    // Copied into a new ArrayList, which detaches the rows from the subList view
                    // of trans.
                    ArrayList<PumpTransaction> allMySales = new ArrayList<>();
                    allMySales.addAll(shown);
                    pumpTransAdapter = new PumpTransAdapter(context, allMySales);

                    lvPumpTrans.setAdapter(pumpTransAdapter);
                }

                progress.dismiss();
            }

            @Override
            public void onError(String title, String message) {
                Snackbar.make(lvPumpTrans, title, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Builds the reprint as 16 strings. The list has no keys, so order alone identifies each
     * field, and inserting or moving one shifts every field after it.
     */
    void print() {
        // Date and time both come from the one transaction date, formatted by two Util helpers.
        String n = Util.csDateToJString(pumpTrans.getDate());
        String t = Util.csDateToTimeString(pumpTrans.getDate());
        ArrayList<String> sTransParams = new ArrayList<>();
        sTransParams.add("false");                      //isPump true? or false
        sTransParams.add("Sales Receipt");              //Receipt Type
        sTransParams.add(pumpTrans.getBranchName());   //Branch
        sTransParams.add(pumpTrans.getCity());         //City
        sTransParams.add(pumpTrans.getSoldBy());        //Vend. By
        sTransParams.add(n);                //Date
        sTransParams.add(t);                        //Time
        sTransParams.add(String.valueOf(pumpTrans.getOdometer()));             //Odo
        sTransParams.add("Cash/POS");                  //Pay Method
        // getProductName and getPlateNumber are upper-cased directly, so a null value in either
        // throws a NullPointerException before anything prints.
        sTransParams.add(pumpTrans.getProductName().toUpperCase());            //Product
        sTransParams.add(Util.decThousand(pumpTrans.getPriceSoldCash()));      //Price
        sTransParams.add(Util.decThousand(pumpTrans.getTotalSale()));          //Amt Sold
        // Marked true because this screen only reprints stored sales.
        sTransParams.add("true");                      //is Reprint ? true or false;
        sTransParams.add(pumpTrans.getPlateNumber().toUpperCase());  //Plate No.
        sTransParams.add("");                          //Balance
        sTransParams.add("Transaction");               //Sale kind: a stored one, no success dialog

        // Mode 1 posts the list as the message object, with what set to PRINTIT and arg1 to 1, so
        // printing happens later on the handler's thread rather than in this call.
        if (mApplication.printerAvailable == 1)
            printerHandler.handler.sendMessage(printerHandler.handler.obtainMessage(PRINTIT, 1, 0, sTransParams));
        else if (mApplication.printerAvailable == 2) {
            // Mode 2 takes the printer from the App's deviceEngine and prints through
            // PrinterHandler.DorvoVanPrint.
            Printer printer = ((App) getApplication()).deviceEngine.getPrinter();
            PrinterHandler.DorvoVanPrint(ctx, printer, sTransParams, PRINTIT);
        }
        else if (mApplication.printerAvailable == 3) {
            // Mode 3 passes no printer object, only the context and the fields.
            PrinterHandler.AidlPrint(ctx, sTransParams, PRINTIT);
        }
        else if (mApplication.printerAvailable == 4) {
            AidlPrinter printer = null;
            try {
                // Mode 4 wraps the binder returned by the service manager in an AidlPrinter proxy;
                // a RemoteException from the service shows a snackbar and nothing is printed.
                printer = AidlPrinter.Stub.asInterface(mApplication.mserviceManager.getPrinter());
                PrinterHandler.OPrint(context, printer, sTransParams, PRINTIT);
            } catch (RemoteException e) {
                Snackbar.make(lvPumpTrans, "Unable to print receipt.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
