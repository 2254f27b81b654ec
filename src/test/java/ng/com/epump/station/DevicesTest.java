/*
 * Runs one shared printing scenario once for each kind of printer the terminal may have.
 * SerialPort.libAvailable picks the printer, and each test passes a predicate that says whether a
 * line reached that printer's output. The output is a serial buffer, a log tag, or text captured
 * from a bound AIDL printer service. printsReceiptAndReport prints a sale receipt, a voucher shift
 * report and both copies of a truck fill receipt, waiting for each to appear. libAvailable is
 * static, so it is reset after every test.
 */
package ng.com.epump.station;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtatec.cloudpos.aidl.AidlDeviceService;
import com.obtatec.cloudpos.aidl.printer.AidlPrinter;
import com.obtatec.cloudpos.aidl.printer.AidlPrinterListener;
import com.obtatec.cloudpos.aidl.printer.PrintItemObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import android_serialport_api.SerialPort;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.Util;
import ng.com.epump.station.model.VoucherShift;

import static ng.com.epump.station.DashboardScreenTest.open;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sale's receipt and the end-of-day shift report print on whichever printer the terminal
 * has (the device stand-ins say which one is present), and so do both copies of a truck fill's
 * receipt. The "no printer" path is in PumpTransactionActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends PumpScreens {
    @After
    public void noPrinter() {
        // A value left over from one test would pick the printer for the next, so 0 is restored
        // after each.
        SerialPort.libAvailable = 0;
    }

    @Test
    public void serialPrinter() {
        SerialPort.libAvailable = 1;
        // PAPER collects output across tests; resetting it means only this test's printing can
        // match.
        SerialPort.PAPER.reset();
        printsReceiptAndReport(line -> SerialPort.PAPER.toString().contains(line));
    }

    @Test
    public void dorvoVanPrinter() {
        SerialPort.libAvailable = 2;
        // With this selection the printed text is checked in the log under PrinterStandIn, not in
        // a buffer.
        printsReceiptAndReport(DevicesTest::logged);
    }

    @Test
    public void sunmiPrinter() {
        SerialPort.libAvailable = 3;
        printsReceiptAndReport(DevicesTest::logged);
    }

    @Test
    public void obtatecDeviceService() {
        // libAvailable stays 0 here, so printing has to go through the device service registered
        // below.
        List<String> paper = new ArrayList<>();
        AidlPrinter.Stub printer = new AidlPrinter.Stub() {
            @Override
            public void printText(List<PrintItemObj> items, AidlPrinterListener listener) {
                // Each item is written to a parcel and its first string is read back as the item's
                // text; the listener is never called.
                for (PrintItemObj item : items) {
                    Parcel parcel = Parcel.obtain();
                    item.writeToParcel(parcel, 0);
                    // The parcel must be rewound before reading and recycled afterwards.
                    parcel.setDataPosition(0);
                    paper.add(parcel.readString());
                    parcel.recycle();
                }
            }
        };
        ComponentName service = new ComponentName("com.obtatec.cloudpos", "com.obtatec.cloudpos.DeviceService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        // The service and a filter for App.OBTATEC_SERVICE_ACTION are registered, so binding with
        // that action resolves. The bound binder is a device service whose getPrinter returns the
        // recording printer above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(App.OBTATEC_SERVICE_ACTION));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service, new AidlDeviceService.Stub() {
            @Override
            public IBinder getPrinter() {
                return printer;
            }
        });
        printsReceiptAndReport(line -> paper.stream().anyMatch(printed -> printed.contains(line)));
    }

    private static boolean logged(String line) {
        // True when any message logged under the PrinterStandIn tag contains the line.
        return ShadowLog.getLogsForTag("PrinterStandIn").stream().anyMatch(log -> log.msg.contains(line));
    }

    /**
     * As a branch manager: Pumps, a pump's sheet, View transactions, a sale's Print; then as a
     * supervisor: Home's end of day, its voucher shifts, one of them; then as a branch manager, a
     * tank's truck fill ended, and Ok on "Station's Copy". Each print shows on paper.
     */
    private static void printsReceiptAndReport(Predicate<String> onPaper) {
        PumpTransactionActivity sales = Robolectric.buildActivity(PumpTransactionActivity.class, pumpsTransactions()).setup().get();
        ListView rows = sales.findViewById(R.id.lvPumpTrans);
        // Waiting for more than one row makes sure position 1 exists before it is tapped.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlPrint).performClick();
        PumpTransaction sale = (PumpTransaction) rows.getItemAtPosition(1);
        // The receipt must carry the sale's unique id and its total formatted with
        // Util.decThousand.
        waitFor(() -> onPaper.test("Customer's Copy") && onPaper.test(sale.getUniqueId()) && onPaper.test(Util.decThousand(sale.getTotalSale())));

        signIn("supervisor");
        PumpTransactionActivity endOfDay = Robolectric.buildActivity(PumpTransactionActivity.class, new Intent(RuntimeEnvironment.getApplication(), PumpTransactionActivity.class)
                .putExtra("action", "eod").putExtra("PUMP_DISPLAY_NAME", "All")).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView shiftCount = endOfDay.findViewById(R.id.txtNShifts);
        // The pattern matches an empty text or "0", so this waits until a non-zero shift count is
        // shown.
        waitFor(() -> !shiftCount.getText().toString().matches("0?"));
        endOfDay.findViewById(R.id.lyNShifts).performClick();
        ListView shifts = endOfDay.findViewById(R.id.lvShifts);
        shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
        VoucherShift shift = (VoucherShift) shifts.getItemAtPosition(0);
        // Tapping the first voucher shift prints the attendant's copy with that shift's total.
        waitFor(() -> onPaper.test("Attendant's Copy") && onPaper.test(Util.decThousand(shift.getTotalAmount())));

        TankDetailsActivity details = open(TankActivityTest.sheet(TankActivityTest.tanks("branch"), 0, R.id.rlDetail));
        // The truck fill is started at 20000 and ended at 21000. The transporter's copy prints
        // first, then a dialog asks before the station's copy is printed.
        TankActivityTest.endFill(open(TankActivityTest.startFill(details, "KJA-124-XY", "20000")), "21000");
        waitFor(() -> onPaper.test("Transporter's Copy") && dialogShows("Press Ok to print station's copy."));
        TankActivityTest.ok();
        waitFor(() -> onPaper.test("Station's Copy"));
    }
}
