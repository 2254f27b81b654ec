/*
 * Runs a supervisor's voucher sale from Home through the pump list into VoucherActivity, against
 * the inherited test server and pump controller. voucherScreen stores the authorization and
 * connection preferences first. The authorization value decides whether the screen connects to the
 * pump ("EPUMP-GO") or takes a typed-in sale ("Disconnected"). Results are checked on screen, in
 * the record the server stored (found by voucher number through sale), and in the printer log.
 */
package ng.com.epump.station;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PumpController;


import static ng.com.epump.station.PumpLinkTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A supervisor's voucher sale at the pump: Home, the pump list, the voucher, the pump link and
 * the sale record, against the stand-in backend and the pump controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleVoucherTest extends PumpLinkTesting {
    /** Home -> Voucher -> a pump: the voucher screen for that pump, from the cached pumps. */
    static VoucherActivity voucherScreen(String authorization) {
        // commit writes at once, so Home sees both values when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("authorization_preference", authorization).putString("connection_preference", "Wifi").commit();
        HomeActivity home = home();
        home.findViewById(R.id.layVoucher).performClick();
        SalesPumpActivity pumps = Robolectric.buildActivity(SalesPumpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = pumps.findViewById(R.id.lvPump);
        // A RecyclerView makes no row views until it is measured and laid out; without these calls
        // findViewHolderForAdapterPosition returns null. A 1000 by 2000 layout leaves room for
        // both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Two pumps come from the cache.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(VoucherActivity.class, shadowOf(pumps).getNextStartedActivity()).setup().get();
    }

    /** The online voucher sale through the pump controller. */
    @Test
    public void onlineVoucherSale() {
        VoucherActivity voucher = voucherScreen("EPUMP-GO");
        ((App) voucher.getApplication()).printerAvailable = 3; // a Sunmi terminal's printer, whose stand-in logs
        ((TextView) voucher.findViewById(R.id.txtVoucher)).setText("VCH-5000-0001");
        voucher.findViewById(R.id.btnVerify).performClick();
        TextView status = voucher.findViewById(R.id.txtConnectionStatus);
        // Verifying the voucher also joins the pump's Wi-Fi, and the status text reports the link.
        await(() -> status.getText().toString().equals("Successfully connected to pump"));
        // Before the sale the amount shows no decimals, unlike the fragment's "5,000.00".
        assertEquals("5,000", ((TextView) voucher.findViewById(R.id.txtAmount)).getText().toString());
        WifiManager wifi = (WifiManager) voucher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The configured network's SSID is stored in quotes.
        assertEquals("\"EPUMP-0001\"", wifi.getConfiguredNetworks().get(0).SSID);

        voucher.findViewById(R.id.btnSubmit).performClick();
        // The button text includes its surrounding spaces, so " Done " must match exactly.
        await(() -> voucher.progressFragment.btnPrint != null && voucher.progressFragment.btnPrint.isShown()
                && voucher.progressFragment.btnPrint.getText().toString().equals(" Done "));
        ProgressFragment progress = voucher.progressFragment;
        assertEquals("Transaction Completed", progress.txtTransStatus.getText().toString());
        assertEquals("5,000.00", progress.txtAmtSold.getText().toString());
        // 5,000 for 8.10 litres is about 617.28 per litre, the same rate as the offline sale's
        // 3,000 for 4.86.
        assertEquals("8.10", progress.txtLitreSold.getText().toString());

        // After this press the sale is stored, the receipt is logged with the sale's uniqueId as
        // its transaction id, and Home is started.
        progress.btnPrint.performClick();
        JsonObject sale = sale("VCH-5000-0001");
        assertEquals("Pump 1", sale.get("pumpName").getAsString());
        assertEquals(5000.0, sale.get("priceSoldCash").getAsDouble(), 0.001);
        assertEquals(8.10, sale.get("closingRead").getAsDouble() - sale.get("openingRead").getAsDouble(), 0.001);
        assertEquals("VCH-5000-0001", sale.get("voucherCardNumber").getAsString());
        assertTrue(ShadowLog.getLogsForTag("PrinterStandIn").stream().anyMatch(l -> l.msg.contains("5,000")));
        assertTrue(ShadowLog.getLogsForTag("PrinterStandIn").stream().anyMatch(l -> l.msg.contains("Transaction ID: " + sale.get("uniqueId").getAsString())));
        assertEquals(HomeActivity.class.getName(), shadowOf(voucher).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pump that refused the first connect is reached by the sale screen's next try. */
    @Test
    public void connectsAfterARefusedTry() throws Exception {
        // The pump controller is stopped so the first connect is refused. finally restarts it even
        // if the wait fails, and the screen's next try then connects.
        controller.stop();
        VoucherActivity voucher;
        TextView status;
        try {
            voucher = voucherScreen("EPUMP-GO");
            ((TextView) voucher.findViewById(R.id.txtVoucher)).setText("VCH-5000-0001");
            voucher.findViewById(R.id.btnVerify).performClick();
            status = voucher.findViewById(R.id.txtConnectionStatus);
            await(() -> status.getText().toString().equals("reconnecting to pump..."));
        } finally {
            controller = PumpController.start(server);
        }
        await(() -> status.getText().toString().equals("Successfully connected to pump"));
    }

    /** A voucher is needed, and the server's reason is shown for one it refuses. */
    @Test
    public void voucherRefusals() {
        VoucherActivity voucher = voucherScreen("EPUMP-GO");
        TextView pin = voucher.findViewById(R.id.txtVoucher);
        // An empty pin is refused before any request, so its dialog is there at once; the server
        // refusals below need await.
        voucher.findViewById(R.id.btnVerify).performClick();
        assertTrue(dialogText().contains("Input voucher pin to continue."));
        pin.setText("VCH-9999-0000");
        voucher.findViewById(R.id.btnVerify).performClick();
        await(() -> dialogText().contains("Invalid voucher: VCH-9999-0000 is not a voucher of this branch."));
        pin.setText("VCH-1000-0004");
        voucher.findViewById(R.id.btnVerify).performClick();
        await(() -> dialogText().contains("Invalid voucher: VCH-1000-0004 is not a voucher of this branch."));
        pin.setText("VCH-2000-0003");
        voucher.findViewById(R.id.btnVerify).performClick();
        await(() -> dialogText().contains("Voucher VCH-2000-0003 has been used."));
        // After the refusals the voucher entry is still shown.
        assertTrue(voucher.findViewById(R.id.rlVoucher).isShown());
    }

    /** With the pump not reached (authorisation "Disconnected") the sale is typed in and posted. */
    @Test
    public void offlineSale() {
        VoucherActivity voucher = voucherScreen("Disconnected");
        ((TextView) voucher.findViewById(R.id.txtVoucher)).setText("VCH-3085-0002");
        voucher.findViewById(R.id.btnVerify).performClick();
        TextView amount = voucher.findViewById(R.id.txtAmountSold);
        // Verifying fills in the voucher's whole value, 3,085, as the amount.
        await(() -> amount.isShown() && amount.getText().toString().equals("3,085"));
        // 4,000 is more than the voucher's 3,085, so it is refused.
        amount.setText("4,000");
        voucher.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogText().contains("Specified amount is greater than the amount on voucher."));
        amount.setText("3,000");
        // 3,000 is accepted; plate and odometer are then entered before completing.
        voucher.findViewById(R.id.btnSubmit).performClick();
        ((TextView) voucher.findViewById(R.id.txtPlate)).setText("KJA-456-BC");
        ((TextView) voucher.findViewById(R.id.txtOdometer)).setText("48210");
        voucher.findViewById(R.id.btnComplete).performClick();
        await(() -> dialogText().contains("Transaction Successful"));
        JsonObject sale = sale("VCH-3085-0002");
        assertEquals(3000.0, sale.get("priceSoldCash").getAsDouble(), 0.001);
        // Offline, the litres come from the amount: 3,000 at about 617.28 per litre gives 4.86,
        // and the stored reads differ by the same figure.
        assertEquals(4.86, sale.get("totalSale").getAsDouble(), 0.001);
        assertEquals(4.86, sale.get("closingRead").getAsDouble() - sale.get("openingRead").getAsDouble(), 0.001);
        assertEquals("KJA-456-BC", sale.get("plateNumber").getAsString());
        assertEquals("48210", sale.get("odometer").getAsString());
    }

    /** The sale the stand-in stored for a voucher. */
    static JsonObject sale(String voucher) {
        // A one-element array lets the lambda keep the result it waits on, since a lambda cannot
        // assign a local variable.
        JsonArray[] found = new JsonArray[1];
        await(() -> (found[0] = server.where("pumpTransactions", "voucherCardNumber", voucher)).size() > 0);
        // Exactly one stored sale per voucher; a duplicate fails here.
        assertEquals(1, found[0].size());
        return found[0].get(0).getAsJsonObject();
    }
}
