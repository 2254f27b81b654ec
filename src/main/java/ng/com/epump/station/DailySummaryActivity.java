/*
 * Fetches today's transactions for the stored branch and prints them as an end-of-day report.
 * onCreate reads branch details from shared preferences, builds a payload spanning local midnight
 * to the next midnight with a random token, and calls request. request sorts the results newest
 * first, flattens each one into a fixed block of fifteen printer fields, and hands the whole list
 * to the printer backend the application reports. With no transactions, it shows a dialog that
 * returns to ReportActivity, as the back button does.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.obtatec.cloudpos.aidl.printer.AidlPrinter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ng.com.epump.station.Sales.SalesPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.EOD_Transaction;
import ng.com.epump.station.model.Payload;
import ng.com.epump.station.model.PayloadBuilder;
import ng.com.epump.station.model.PrinterHandler;
import ng.com.epump.station.model.RandomGenerator;
import ng.com.epump.station.model.Util;

public class DailySummaryActivity extends SerialPortActivity {
    Context ctx;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    /**
     * The message code passed on every print path.
     */
    private static final int PRINTIT = 1;
    /**
     * Static and rebuilt on each onCreate around the serial output stream inherited from
     * SerialPortActivity.
     */
    static PrinterHandler printerHandler;
    RandomGenerator randomGenerator;
    SalesPresenter presenter;
    UUID branchId;
    PayloadBuilder builder;
    Payload reqPayload;
    static String stationName, stationAdd, product;
    Date transDate;
    ProgressDialog progress;
    AlertDialog alert;

    /**
     * Holds the first byte of the most recent serial reply, written by onDataReceived.
     */
    int printer_status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_summary);

        ctx = this;
        settings = ctx.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        // BRANCH_ID must hold a UUID string; UUID.fromString throws IllegalArgumentException
        // otherwise, and onCreate stops at this line.
        branchId = UUID.fromString(settings.getString("BRANCH_ID", ""));
        stationAdd = settings.getString("BRANCH_ADDRESS", "");
        stationName = settings.getString("BRANCH_NAME", "");
        product = settings.getString("PRODUCT", "");

        printerHandler = new PrinterHandler(mOutputStream, ctx);

        randomGenerator = new RandomGenerator(3);
        presenter = SalesPresenter.getInstance();

        builder = new PayloadBuilder();
        // The generator's string is parsed as an int, so it must contain only digits or parseInt
        // throws NumberFormatException.
        int tk = Integer.parseInt(randomGenerator.nextString());

        // Range covers today, from midnight to the next midnight
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date start = calendar.getTime();

        // Calendar.add rolls over the month and year, so 31 December at 00:00 becomes 1 January at
        // 00:00.
        calendar.add(Calendar.DATE, +1);
        Date end = calendar.getTime();

        progress = new ProgressDialog(ctx);
        progress.setMessage("Fetching transactions...");
        progress.setCancelable(false);
        progress.show();

        // String.valueOf on a Date gives Date.toString text in the default time zone, not an ISO
        // form, and that text is what goes into the payload.
        builder.setBranchId(branchId)
                .setStart(String.valueOf(start))
                .setEnd(String.valueOf(end))
                .setTk(tk);
        reqPayload = builder.transListPayload();
        request();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ctx, ReportActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDataReceived(byte[] buffer, int size, int status) {
        printer_status = buffer[0];
    }


    public void request() {

        presenter.pastTransactions(reqPayload, new Callbacks.OnPastTransactionsComplete() {
            @Override
            public void onSuccess(List<EOD_Transaction> transactions, String rawString) {
                if (transactions != null && transactions.size() > 0) {
                    // Newest transactions first
                    Collections.sort(transactions, new Comparator<EOD_Transaction>() {
                        public int compare(EOD_Transaction m1, EOD_Transaction m2) {
                            // Compares raw date strings, which matches time order only when every
                            // value uses the same fixed-width format.
                            return m2.getDt().compareTo(m1.getDt());
                        }
                    });

                    ArrayList<String> fields = new ArrayList<>();
                    for (int index = 0; index < transactions.size(); index++) {
                        EOD_Transaction transaction = transactions.get(index);

                        DateFormat transformer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = transaction.getDt();
                        String time = "";
                        try {
                            // Replacing "T" lets an ISO-style value match the pattern.
                            // parse(String) ignores text after the seconds, such as fractions or a
                            // zone. On ParseException, the raw date string is printed and the
                            // time is left blank.
                            transDate = transformer.parse(transaction.getDt().replace("T", " "));
                            DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd, yyyy", Locale.US);
                            date = dateFormat.format(transDate);
                            DateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
                            time = timeFormat.format(transDate);
                        } catch (ParseException pe) {
                        }

                        // Each transaction appends a block of 15 entries, so two transactions give
                        // 30, all sent as one list in a single print call.
                        fields.add("true");
                        fields.add("End of Day Report");
                        fields.add(stationName);
                        fields.add(stationAdd);
                        fields.add(transaction.getTi());
                        fields.add(date);
                        fields.add(time);
                        fields.add(String.valueOf(transaction.getOd()));
                        fields.add(transaction.getTy());
                        fields.add(transaction.getPd());
                        fields.add(Util.decThousand(transaction.getAm()));
                        fields.add(Util.decThousand(transaction.getVl()));
                        fields.add("false");
                        fields.add(transaction.getPn());
                        fields.add("");

                    }

                    if (fields.size() > 0) {
                        // printerAvailable selects the backend: 1 serial handler, 2 DorvoVan, 3 AIDL,
                        // 4 service-manager AIDL. Any other value prints nothing. A RemoteException
                        // on 4 shows a message.
                        if (mApplication.printerAvailable == 1) {
                            // The serial path posts the whole list to the handler's thread with
                            // arg1 set to 1, and does not print inline.
                            printerHandler.handler.sendMessage(printerHandler.handler.obtainMessage(PRINTIT, 1, 0, fields));
                        } else if (mApplication.printerAvailable == 2) {
                            Printer printer = ((App) getApplication()).deviceEngine.getPrinter();
                            PrinterHandler.DorvoVanPrint(ctx, printer, fields, PRINTIT);
                        } else if (mApplication.printerAvailable == 3) {
                            PrinterHandler.AidlPrint(ctx, fields, PRINTIT);
                        } else if (mApplication.printerAvailable == 4) {

                            try {

                                AidlPrinter printerDev = AidlPrinter.Stub.asInterface(mApplication.mserviceManager.getPrinter());

                                PrinterHandler.OPrint(ctx, printerDev, fields, PRINTIT);

                            } catch (RemoteException e) {
                                Util.alert("Error", "Unable to print receipt.", ctx);
                            }

                        }
                    }


                } else {
                    // ctx is this activity, so the cast holds. The dialog's button returns to the
                    // report screen and finishes this one.
                    alert = Util.alert("No transaction",
                            "No transaction found for this day", (Activity) ctx,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                    Intent intent = new Intent(ctx, ReportActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, false);
                }

                // Runs for both outcomes, after the print has been dispatched or the empty-result
                // dialog has been shown.
                progress.dismiss();
            }

            @Override
            public void onError(String error, String code) {
                // On a request error, the screen stays open behind the alert, and nothing is
                // printed.
                progress.dismiss();
                Util.alert("An error occurred", error, ctx);
            }
        });
    }
}
