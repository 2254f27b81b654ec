/*
 * Shows one pump's transactions for the station whose details were saved at login, lets the user
 * reprint or flag an entry as RTT, and, in "eod" mode, lists voucher shifts and can close the
 * current one. Requests go through the shared BranchPresenter with the reqPayload field, and the
 * callbacks fill the list views, the total and the loader dialog. Printing builds a positional
 * list of strings and routes it to one of four printer back ends picked by
 * mApplication.printerAvailable. The serial-port base class feeds received bytes to
 * onDataReceived, which keeps the printer status.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.obtatec.cloudpos.aidl.printer.AidlPrinter;

import hdx.HdxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.adapter.PumpTransAdapter;
import ng.com.epump.station.adapter.VoucherShiftsAdapter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.PrinterHandler;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.model.VoucherShift;
import ng.com.epump.station.model.VoucherShiftCloseResponse;

import org.json.JSONObject;

public class PumpTransactionActivity extends SerialPortActivity {
    Context context;
    Activity activity;
    AlertDialog alertDialog;
    Dialog alert;
    BottomSheetDialog bottomSheetDialog;
    TextView txtTotalSale, txtSalesTitle, txtSelectPump, txtNShifts;
    /**
     * branchId comes from saved preferences, and pumpId from the launching intent; pumpId stays
     * null when no PUMP_ID extra is given.
     */
    UUID branchId, pumpId;
    ListView lvPumpTrans, lvShifts;
    RelativeLayout layoutNoTransaction, lyNShifts;
    BranchPresenter presenter;
    PumpTransAdapter pumpTransAdapter;
    /**
     * Filled by shifts() on success and read only when the shift panel is opened, so it stays null
     * until the first shift response arrives.
     */
    ArrayList<VoucherShift> _voucherShifts;
    PumpTransaction pumpTrans;
    /**
     * Shared request body: request(), shifts() and closeShift() all read whatever payload was last
     * stored here, so replacing it changes what the next call sends.
     */
    Payload reqPayload;
    /**
     * Kept as a field so the RTT dialog can reuse the branch and pump already set on it in
     * onCreate.
     */
    PayloadBuilder builder;
    /**
     * which holds the "action" extra; "eod" turns on shift handling, the sales-type filter and the
     * back route to SalesPumpActivity.
     */
    String which, pumpName, accessToken, role, end, start, username, stationName, stationAdd;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Set only for the "eod" action and copied into the payload on every request().
     */
    boolean esales;
    LinearLayout.LayoutParams params;
    /**
     * Static, so it is shared by all instances of this activity; it is created only when
     * printerAvailable is 1.
     */
    static PrinterHandler printerHandler;
    /**
     * Message codes handed to the print routines: PRINTIT for a single transaction receipt,
     * PRINT_CLOSE for a shift voucher.
     */
    final int PRINTIT = 1;
    final int PRINT_CLOSE = 5;
    int printer_status = 0;
    AidlPrinter printerDev = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_trans);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        activity = this;
        context = PumpTransactionActivity.this;

        // Login data saved under "credentialFile" supplies the token, user, role and branch
        // details read below.
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();

        accessToken = settings.getString("ACCESS_TOKEN", "");
        username = settings.getString("USERNAME", "");
        role = settings.getString("ROLE", "");
        // UUID.fromString throws IllegalArgumentException on a string that is not a UUID, so a
        // saved BRANCH_ID must be present before this screen opens.
        branchId = UUID.fromString(settings.getString("BRANCH_ID", ""));
        stationName = settings.getString("BRANCH_NAME", "");
        stationAdd = settings.getString("BRANCH_ADDRESS", "");
        txtSelectPump = findViewById(R.id.txtSelectPump);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String id = extras.getString("PUMP_ID", "");
            // An empty PUMP_ID leaves pumpId null instead of failing in UUID.fromString.
            if (!id.isEmpty()) {
                pumpId = UUID.fromString(id);
            }
            pumpName = extras.getString("PUMP_NAME", "");
            which = extras.getString("action", "");
            if (which.equalsIgnoreCase("eod")) {
                esales = true;
            }
            // Without a display name the title falls back to pumpName and the pump picker is
            // hidden; with one, e.g. "Pump 3", the picker shows "Select Pump: Pump 3" and the
            // title is "Pump 3".
            String displayName = extras.getString("PUMP_DISPLAY_NAME", "");
            if (displayName.isEmpty()) {
                txtSelectPump.setVisibility(View.GONE);
                displayName = pumpName;
            } else {
                txtSelectPump.setVisibility(View.VISIBLE);
                txtSelectPump.setText(String.format("Select Pump: %s", displayName));
            }

            Objects.requireNonNull(getSupportActionBar()).setTitle(displayName);
        }

        lvPumpTrans = findViewById(R.id.lvPumpTrans);
        lvShifts = findViewById(R.id.lvShifts);
        txtSalesTitle = findViewById(R.id.txtSalesTitle);
        txtTotalSale = findViewById(R.id.txtTotalSale);
        txtNShifts = findViewById(R.id.txtNShifts);
        lyNShifts = findViewById(R.id.lyNShifts);
        layoutNoTransaction = findViewById(R.id.layoutNoTransaction);

        // Sub branch managers see no sales total; onCreateOptionsMenu also hides the search menu
        // for them.
        if (role.equalsIgnoreCase("sub branch manager")) {
            txtTotalSale.setVisibility(View.GONE);
            txtSalesTitle.setVisibility(View.GONE);
        } else {
            txtTotalSale.setVisibility(View.VISIBLE);
            txtSalesTitle.setVisibility(View.VISIBLE);
        }

        // Returns to the pump picker in "eod" mode and finishes this screen, so the user picks
        // another pump rather than stacking screens.
        txtSelectPump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SalesPumpActivity.class);
                intent.putExtra("action", "eod");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PumpTransactionActivity.this.startActivity(intent);
                PumpTransactionActivity.this.finish();
            }
        });

        // Only the serial-port back end needs a handler bound to the output stream opened by the
        // base class; the other back ends are reached directly in print().
        if (mApplication.printerAvailable == 1) {
            printerHandler = new PrinterHandler(mOutputStream, context);
            HdxUtil.SwitchSerialFunction(0);
        }


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());

                openItem.setBackground(R.drawable.swipe_menu_blue);
                openItem.setWidth(170);
                openItem.setTitle("PRINT");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(openItem);
            }
        };

        // The clicked row is stored in pumpTrans so the sheet's Print and RTT actions work on the
        // same entry.
        lvPumpTrans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pumpTrans = (PumpTransaction) lvPumpTrans.getItemAtPosition(position);
                // The action sheet opens only for entries whose RTT value is zero or below; other
                // rows ignore the click.
                if (pumpTrans.getRtt() <= 0) {

                    View sheetView = ((Activity) context).getLayoutInflater().inflate(R.layout.pump_trans_action_bottom_sheet, null);
                    RelativeLayout rlPrint = sheetView.findViewById(R.id.rlPrint);
                    RelativeLayout rlRTT = sheetView.findViewById(R.id.rlRTT);
                    TextView txtClose = sheetView.findViewById(R.id.txtClose);

                    rlPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.cancel();
                            }
                            print(pumpTrans);
                        }
                    });

                    rlRTT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.cancel();
                            }
                            // Asks for a free-text comment, which is sent as the description of
                            // the RTT request.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);

                            final EditText input = new EditText(context);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            builder.setView(input);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String comment = input.getText().toString();

                                    // The shared builder still carries the pumpId set in onCreate;
                                    // here the branch, the transaction id and the comment are
                                    // added before the RTT payload is built.
                                    PumpTransactionActivity.this.builder.setBranchId(branchId).setId(pumpTrans.getId())
                                            .setDescription(comment);
                                    // rttRequest() reads this field, so the RTT payload must be
                                    // stored before it is called.
                                    reqPayload = PumpTransactionActivity.this.builder.rttPayload();
                                    alert = Util.loader("Recording transaction as RTT...", activity);
                                    rttRequest();
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.setTitle("Input Comment");
                            builder.show();
                        }
                    });

                    txtClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bottomSheetDialog != null) {
                                bottomSheetDialog.cancel();
                            }
                        }
                    });

                    bottomSheetDialog = new BottomSheetDialog(context);
                    bottomSheetDialog.setContentView(sheetView);
                    bottomSheetDialog.show();
                }
            }
        });

        presenter = BranchPresenter.getInstance();
        builder = new PayloadBuilder();
        builder.setBranchId(branchId).setPumpId(pumpId);
        // The first load sends no start or end date; dates are only added through the search
        // dialog.
        reqPayload = builder.pumpTransPayload();
        alert = Util.loader("Fetching pump transactions...", activity);
        // In "eod" mode the shift list is requested first, then the user is asked about closing
        // the shift before transactions load; otherwise transactions load at once.
        if (which.equalsIgnoreCase("eod")) {
            params.setMargins(0, 20, 0, 0);
            shifts();
            lyNShifts.setVisibility(View.VISIBLE);
            alertDialog = Util.alert("CLOSE SHIFT", "Do you want to close the current shift?",
                    activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            request();
                            // Both buttons load transactions; only the confirm button also closes
                            // the shift, and both calls use the same reqPayload.
                            closeShift();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            request();
                        }
                    });
        } else {
            params.setMargins(0, 20, 0, 0);
            lyNShifts.setVisibility(View.GONE);
            request();
        }

        lvPumpTrans.setLayoutParams(params);
        lvShifts.setLayoutParams(params);

        {
            SwipeMenuCreator creator2 = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getApplicationContext());

                    openItem.setBackground(R.drawable.swipe_menu_blue);
                    openItem.setWidth(170);
                    openItem.setTitle("PRINT");
                    openItem.setTitleSize(18);
                    openItem.setTitleColor(Color.WHITE);

                    menu.addMenuItem(openItem);
                }
            };
        }

        // Copies the selected shift's totals and times into a close response so an earlier shift
        // can be reprinted through the same voucher layout as a just-closed one.
        lvShifts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VoucherShift _vs = (VoucherShift) lvShifts.getItemAtPosition(position);
                VoucherShiftCloseResponse closeResponse = new VoucherShiftCloseResponse();
                closeResponse.setAmount(_vs.getTotalAmount());
                closeResponse.setEnd(_vs.getEnd());
                closeResponse.setStart(_vs.getStart());
                closeResponse.setVolume(_vs.getTotalVolume());
                closeResponse.setDisplayName(_vs.getDisplayName());
                printVoucher(closeResponse);
            }
        });

        // Toggles between the shift list and the transaction list; when hiding shifts, the
        // empty-state view is shown again if the transaction list has no rows.
        lyNShifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lvShifts.getVisibility() == View.VISIBLE) {
                    lvShifts.setVisibility(View.GONE);
                    if (lvPumpTrans.getCount() <= 0) {
                        layoutNoTransaction.setVisibility(View.VISIBLE);
                        lvPumpTrans.setVisibility(View.GONE);
                    } else {
                        layoutNoTransaction.setVisibility(View.GONE);
                        lvPumpTrans.setVisibility(View.VISIBLE);
                    }
                } else {
                    lvPumpTrans.setVisibility(View.GONE);
                    lvShifts.setVisibility(View.VISIBLE);
                    // The adapter is built only when shifts have arrived, so before that the shift
                    // list shows whatever adapter it already had.
                    if (_voucherShifts != null && _voucherShifts.size() > 0) {
                        VoucherShiftsAdapter voucherShiftsAdapter = new VoucherShiftsAdapter(context, _voucherShifts);
                        lvShifts.setAdapter(voucherShiftsAdapter);
                    }
                }

            }
        });
    }

    // The first received byte reports the printer status.
    @Override
    protected void onDataReceived(final byte[] buffer, final int offset, final int size) {
        printer_status = buffer[0];
    }

    /**
     * Each mode goes back to its own launcher with CLEAR_TOP and finishes, so the back stack does
     * not keep this screen.
     */
    @Override
    public void onBackPressed() {
        if (which.equalsIgnoreCase("eod")) {
            Intent intent = new Intent(context, SalesPumpActivity.class);
            intent.putExtra("action", "eod");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(context, PumpActivity.class);
            intent.putExtra("action", which);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!role.equalsIgnoreCase("sub branch manager")) {
            getMenuInflater().inflate(R.menu.search, menu);
        }
        // Returning true lets the bar show even when no menu was inflated for sub branch managers.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A fresh date box is built on every menu selection; the dates are read back through
        // Util.startDate and Util.endDate.
        LinearLayout ly = Util.dateSearchBox(activity);

        int id = item.getItemId();

        if (id == R.id.action_search) {
            alertDialog = Util.alert("Search", "", activity, ly, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dates are read from static fields of Util, so they reflect the search
                    // box most recently built by Util.dateSearchBox.
                    start = Util.startDate.getText().toString();
                    end = Util.endDate.getText().toString();
                    // A local builder is used here, so the shared builder keeps its earlier values
                    // while reqPayload is replaced with the dated request.
                    PayloadBuilder builder = new PayloadBuilder();
                    builder.setBranchId(branchId).setPumpId(pumpId)
                            .setStart(start).setEnd(end);
                    reqPayload = builder.pumpTransPayload();
                    // In "eod" mode the shift count is refreshed for the same date range before
                    // the transactions reload.
                    if (which.equalsIgnoreCase("eod")) {
                        shifts();
                    }
                    request();
                    alertDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the loader, posts reqPayload, and on success fills the list and total; every path
     * through both callbacks dismisses the loader.
     */
    private void request() {
        // esales is applied here rather than when the payload is built, so every payload,
        // including search payloads, carries the mode flag.
        reqPayload.setEsales(esales);
        alert.show();
        presenter.pumpTrans(reqPayload, new Callbacks.OnPumpTransComplete() {
            @Override
            public void onSuccess(List<PumpTransaction> pumpTransList, String response) {
                // A null list marks a server-side refusal: the empty-state view is shown and the
                // "Message" field of the raw response is displayed, or the parse error text if the
                // body is not JSON with that key.
                if (pumpTransList == null) {
                    layoutNoTransaction.setVisibility(View.VISIBLE);
                    try {
                        final JSONObject jObj = new JSONObject(response);
                        Snackbar.make(lvPumpTrans, jObj.getString("Message"),
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(lvPumpTrans, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // In "eod" mode entries whose sales type is "attendant" or "usual" (any case)
                    // are dropped; with types "Attendant", "usual" and "Other", only "Other"
                    // remains.
                    ArrayList<PumpTransaction> filteredList = new ArrayList<>();

                    if (which.equalsIgnoreCase("eod")) {
                        for (PumpTransaction pt : pumpTransList) {
                            if (!pt.getSalesType().equalsIgnoreCase("attendant")
                                    && !pt.getSalesType().equalsIgnoreCase("usual")) {
                                filteredList.add(pt);
                            }
                        }
                    } else {
                        filteredList.addAll(pumpTransList);
                    }

                    // The total sums getPriceSoldCash over the kept entries, e.g. 1500.0 and
                    // 2500.5 give 4000.5, shown after Constants.CURRENCY_CODE through
                    // Util.decThousand.
                    double sale = 0;
                    for (PumpTransaction pt : filteredList) {
                        sale += pt.getPriceSoldCash();
                    }
                    txtTotalSale.setText(String.format("%s %s", Constants.CURRENCY_CODE,
                            Util.decThousand(sale)));
                    // A new adapter replaces the old one on each response, so search results fully
                    // replace the earlier list.
                    pumpTransAdapter = new PumpTransAdapter(context, filteredList);
                    lvPumpTrans.setAdapter(pumpTransAdapter);
                    if (filteredList.size() > 0) {
                        layoutNoTransaction.setVisibility(View.GONE);
                        lvPumpTrans.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoTransaction.setVisibility(View.VISIBLE);
                        lvPumpTrans.setVisibility(View.GONE);
                    }
                }
                alert.dismiss();
            }

            @Override
            public void onError(String errorMessage, String response) {
                // The error body is read with a lower-case "message" key, unlike the success
                // path's "Message".
                try {
                    final JSONObject jObj = new JSONObject(response);
                    Snackbar.make(lvPumpTrans, jObj.getString("message"),
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } catch (Exception e) {
                    Snackbar.make(lvPumpTrans, e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                alert.dismiss();
            }
        });
    }

    /**
     * Uses the current reqPayload, so it must run after that payload is set; it shows no loader of
     * its own.
     */
    private void shifts() {
        presenter.voucherShifts(reqPayload, new Callbacks.OnVoucherShiftsComplete() {
            @Override
            public void onSuccess(List<VoucherShift> voucherShiftList, String response) {
                if (voucherShiftList == null) {
                    try {
                        final JSONObject jObj = new JSONObject(response);
                        Snackbar.make(lvPumpTrans, jObj.getString("Message"),
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(lvPumpTrans, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    txtNShifts.setText(String.valueOf(voucherShiftList.size()));
                    // The cast expects the presenter to hand over an ArrayList; any other List
                    // type would throw ClassCastException here.
                    _voucherShifts = (ArrayList<VoucherShift>) voucherShiftList;
                }
            }

            @Override
            public void onError(String errorMessage, String response) {
                try {
                    final JSONObject jObj = new JSONObject(response);
                    Snackbar.make(lvPumpTrans, jObj.getString("message"),
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } catch (Exception e) {
                    Snackbar.make(lvPumpTrans, e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                alert.dismiss();
            }
        });
    }

    /**
     * On success the server's close response is printed at once as the attendant's voucher.
     */
    private void closeShift() {
        presenter.closeVoucherShift(reqPayload, new Callbacks.OnCloseVoucherShiftComplete() {
            @Override
            public void onSuccess(VoucherShiftCloseResponse response, String rawResponse) {
                printVoucher(response);
                Snackbar.make(lvPumpTrans, "Shift Successfully Closed",
                        Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }

            @Override
            public void onError(String errorMessage, String response) {
                try {
                    final JSONObject jObj = new JSONObject(response);
                    Snackbar.make(lvPumpTrans, jObj.getString("message"),
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } catch (Exception e) {
                    Snackbar.make(lvPumpTrans, e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                alert.dismiss();
            }
        });
    }

    /**
     * Sends the RTT payload stored by the comment dialog; a non-null list on success is taken as
     * confirmation and a dialog reports it.
     */
    private void rttRequest() {
        alert.show();
        presenter.rtt(reqPayload, new Callbacks.OnPumpTransComplete() {
            @Override
            public void onSuccess(List<PumpTransaction> pumpTransList, String response) {
                // A null list shows the server's "Message" field, the same pattern as request().
                if (pumpTransList == null) {
                    try {
                        final JSONObject jObj = new JSONObject(response);
                        Snackbar.make(lvPumpTrans, jObj.getString("Message"),
                                Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(lvPumpTrans, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    new AlertDialog.Builder(context).setMessage("Transaction successfully marked as RTT")
                            .setTitle("Successful")

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                alert.dismiss();
            }

            @Override
            public void onError(String errorMessage, String response) {
                try {
                    final JSONObject jObj = new JSONObject(response);
                    Snackbar.make(lvPumpTrans, jObj.getString("message"),
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } catch (Exception e) {
                    Snackbar.make(lvPumpTrans, e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                alert.dismiss();
            }
        });
    }

    /**
     * The receipt lines are positional; print routines receive them in this order, so inserting or
     * removing an entry shifts every later field.
     */
    private void print(PumpTransaction pt) {
        ArrayList<String> list = new ArrayList<String>();
        list.add("false");
        list.add("Customer's Copy");
        list.add(stationName);
        list.add(stationAdd);
        list.add(pt.getUniqueId());
        list.add(Util.csDateToJString(pt.getDate()));
        list.add(Util.csDateToTimeString(pt.getDate()));
        list.add(String.valueOf(pt.getOdometer()));
        // Attendant sales print as "Cash"; any other sales type prints as sent by the server.
        if (pt.getSalesType().equalsIgnoreCase("attendant")) {
            list.add("Cash");
        } else {
            list.add(pt.getSalesType());
        }
        list.add(pt.getProductName().toUpperCase());
        list.add(Util.decThousand(pt.getPriceSoldCash()));
        // Two amount lines follow the product name: the cash price first, then the total sale,
        // each formatted by Util.decThousand.
        list.add(Util.decThousand(pt.getTotalSale()));
        list.add("true");
        list.add(pt.getPlateNumber());
        list.add("");
        list.add("Transaction");

        // printerAvailable picks the backend: 1 the serial-port handler, 2 the DorvoVan device
        // engine, 3 the Aidl helper, 4 the printer binder from the service manager. Any other
        // value only shows a message. A RemoteException on type 4 also shows a message.
        if (mApplication.printerAvailable == 1) {
            // The handler message carries PRINTIT as what, 1 as arg1 and the line list as obj, and
            // is processed on the handler's own thread.
            printerHandler.handler.sendMessage(printerHandler.handler.obtainMessage(PRINTIT, 1, 0, list));
        } else if (mApplication.printerAvailable == 2) {
            Printer printer = ((App) getApplication()).deviceEngine.getPrinter();
            PrinterHandler.DorvoVanPrint(context, printer, list, PRINTIT);
        } else if (mApplication.printerAvailable == 3) {
            PrinterHandler.AidlPrint(context, list, PRINTIT);
        } else if (mApplication.printerAvailable == 4) {
            try {
                // The printer binder is fetched on each print, so no printer reference is kept
                // between receipts beyond printerDev.
                printerDev = AidlPrinter.Stub.asInterface(mApplication.mserviceManager.getPrinter());
                PrinterHandler.OPrint(context, printerDev, list, PRINTIT);
            } catch (RemoteException e) {
                Snackbar.make(lvPumpTrans, "Unable to print receipt.",
                        Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(lvPumpTrans, "Printer not available.",
                    Snackbar.LENGTH_LONG).show();
        }


    }

    /**
     * Builds the shift voucher lines: station name and address, start and end as date plus time,
     * amount, volume and display name.
     */
    private void printVoucher(VoucherShiftCloseResponse closeResponse) {
        ArrayList<String> list1 = new ArrayList<>();
        list1.add("false");
        list1.add("Attendant's Copy");
        list1.add(stationName);
        list1.add(stationAdd);
        // Date and time are joined with a single space into one line, e.g. a date string and a
        // time string become "date time".
        list1.add(Util.csDateToJString(closeResponse.getStart()) + " " + Util.csDateToTimeString(closeResponse.getStart()));
        list1.add(Util.csDateToJString(closeResponse.getEnd()) + " " + Util.csDateToTimeString(closeResponse.getEnd()));
        list1.add(Util.decThousand(closeResponse.getAmount()));
        list1.add(Util.decThousand(closeResponse.getVolume()));
        list1.add(closeResponse.getDisplayName());

        // Uses the same four-way dispatch as print(), but with PRINT_CLOSE so the routines print
        // the voucher layout.
        if (mApplication.printerAvailable == 1) {
            printerHandler.handler.sendMessage(printerHandler.handler.obtainMessage(PRINT_CLOSE, 1, 0, list1));
        } else if (mApplication.printerAvailable == 2) {
            Printer printer = ((App) getApplication()).deviceEngine.getPrinter();
            PrinterHandler.DorvoVanPrint(context, printer, list1, PRINT_CLOSE);
        } else if (mApplication.printerAvailable == 3) {
            PrinterHandler.AidlPrint(context, list1, PRINT_CLOSE);
        } else if (mApplication.printerAvailable == 4) {
            try {
                printerDev = AidlPrinter.Stub.asInterface(mApplication.mserviceManager.getPrinter());
                PrinterHandler.OPrint(context, printerDev, list1, PRINT_CLOSE);
            } catch (RemoteException e) {
                Snackbar.make(lvPumpTrans, "Unable to print receipt.",
                        Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(lvPumpTrans, "Printer not available.",
                    Snackbar.LENGTH_LONG).show();
        }
    }
}
