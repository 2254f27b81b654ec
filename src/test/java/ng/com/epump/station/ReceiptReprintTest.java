/*
 * Makes a voucher one-click sale on pump 1, then opens PrintReceiptActivity for the same pump.
 * That screen pulls the pump's transactions. The test waits for its single row and for any earlier
 * print threads to end, then reprints the row on the serial printer. SerialPort.PAPER collects the
 * printed text and is reset before each stage, so only the reprint is checked. A second test sends
 * an unknown voucher and waits for the refusal dialog.
 */
package ng.com.epump.station;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import android_serialport_api.SerialPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The one-click test sale on the chosen pump, then the pump's own transactions
 * pulled ("tr") and one reprinted on the terminal's serial printer. Nothing in the app opens these
 * screens, so they are started as the host would, with the extras the code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptReprintTest extends PumpLinkTesting {
    @Test
    public void oneClickSaleThenPullAndReprintIt() throws Exception {
        SerialPort.libAvailable = 1;
        // Empties the paper buffer before the sale prints anything.
        SerialPort.PAPER.reset();
        // Picks the voucher tile and the first pump listed, which the one-click screen then sells
        // on.
        CardSaleTesting.pick(CardSaleTesting.home(), R.id.layVoucher, 0);

        ActivityController<OneClickActivity> controller = Robolectric.buildActivity(OneClickActivity.class).setup();
        OneClickActivity oneClick = controller.get();
        ((EditText) oneClick.findViewById(R.id.txtVoucher)).setText("VCH-5000-0001");
        // Each link of the condition is null-checked, because the fragment and its views appear
        // only as the sale proceeds.
        CardSaleTesting.atThePump(oneClick.findViewById(R.id.btnVerify)::performClick, () -> oneClick.progressFragment != null
                && oneClick.progressFragment.txtTransStatus != null && oneClick.progressFragment.txtTransStatus.getText().toString().startsWith("Transaction Completed"));
        assertEquals("5,000.00", oneClick.progressFragment.txtAmtSold.getText().toString());
        // Printing here puts the sale's first receipt on PAPER, which is cleared below before the
        // reprint.
        oneClick.progressFragment.btnPrint.performClick();
        controller.destroy();

        ActivityController<PrintReceiptActivity> receipts = Robolectric.buildActivity(PrintReceiptActivity.class, new Intent()
                .putExtra("PUMP_ID", "a0a80001-0000-4000-8000-000000000001").putExtra("PUMP_NAME", "Pump 1")
                .putExtra("DEVICE_NAME", "EP-0001").putExtra("PRODUCT_NAME", "PMS").putExtra("ATTENDANT", "Dayo")).setup();
        ListView list = receipts.get().findViewById(R.id.lvPumpTrans);
        // The one row is the sale just made.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Waits until the first receipt's print threads end, so their output cannot mix into the
        // reprint.
        waitFor(() -> printing().isEmpty());
        SerialPort.PAPER.reset();
        List<Throwable> crashes = new ArrayList<>();
        // Print threads run off the test thread, so their exceptions would not fail the test. A
        // default handler collects them, and finally restores the previous handler for later
        // tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            waitFor(() -> SerialPort.PAPER.toString().contains("Thanks for using "));
            // join makes sure every print thread has finished writing before PAPER is read.
            for (Thread printer : printing())
                printer.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        String receipt = SerialPort.PAPER.toString();
        assertTrue(receipt, receipt.contains("Sales Receipt") && receipt.contains("Demo Fuels Ikeja") && receipt.contains("PMS"));
        // The collected exceptions become the failure message.
        assertTrue(crashes.toString(), crashes.isEmpty());
        receipts.destroy();
    }

    /** An unknown voucher is refused at the pump, with the app's own message for it. */
    @Test
    public void oneClickSaleOfAnUnknownVoucherIsRefused() {
        CardSaleTesting.pick(CardSaleTesting.home(), R.id.layVoucher, 0);
        ActivityController<OneClickActivity> controller = Robolectric.buildActivity(OneClickActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.txtVoucher)).setText("VCH-0000-9999");
        // The wait keeps going while the latest dialog is null or not showing, and ends only on
        // the title "Invalid Voucher".
        CardSaleTesting.atThePump(controller.get().findViewById(R.id.btnVerify)::performClick, () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && "Invalid Voucher".equals(CardSaleTesting.text(shown, androidx.appcompat.R.id.alertTitle));
        });
        controller.destroy();
    }

    /** The serial printer's threads still printing. */
    static List<Thread> printing() {
        // Threads are matched by class-name prefix, so any nested PrinterHandler class whose name
        // begins with Print counts. getAllStackTraces lists only live threads, so finished ones
        // drop out.
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().startsWith("ng.com.epump.station.model.PrinterHandler$Print"))
                threads.add(thread);
        return threads;
    }
}
