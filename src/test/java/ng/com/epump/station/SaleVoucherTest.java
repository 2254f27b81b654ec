package ng.com.epump.station;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ng.com.epump.station.model.Constants;
import standin.PumpController;
import standin.StandInServer;

import static ng.com.epump.station.PumpLinkTest.await;
import static ng.com.epump.station.PumpLinkTest.dialogText;
import static ng.com.epump.station.PumpLinkTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A supervisor's voucher sale at the pump: Home, the pump list, the voucher, the pump link and
 * the sale record, against the stand-in backend and the pump controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleVoucherTest {
    static StandInServer server;
    static PumpController controller;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        server = StandInServer.start(0);
        controller = PumpController.start(server);
        System.setProperty("epump.api.url", server.url());
    }

    @AfterClass
    public static void stop() throws Exception {
        controller.stop();
        server.stop();
    }

    /** Home -> Voucher -> a pump: the voucher screen for that pump, from the cached pumps. */
    static VoucherActivity voucherScreen(String authorization) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("authorization_preference", authorization).putString("connection_preference", "Wifi").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("supervisor@demo.test", "supervisor123")).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        await(() -> !Constants.SERVER_KEY.isEmpty() && app.getSharedPreferences("credentialFile", 0).contains("PUMPS"));
        home.findViewById(R.id.layVoucher).performClick();
        SalesPumpActivity pumps = Robolectric.buildActivity(SalesPumpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = pumps.findViewById(R.id.lvPump);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(VoucherActivity.class, shadowOf(pumps).getNextStartedActivity()).setup().get();
    }

    /** Jobs 42, 43, 44, 73, 74, 75: the online voucher sale through the pump controller. */
    @Test
    public void onlineVoucherSale() {
        VoucherActivity voucher = voucherScreen("EPUMP-GO");
        ((App) voucher.getApplication()).printerAvailable = 3; // a Sunmi terminal's printer, whose stand-in logs
        ((TextView) voucher.findViewById(R.id.txtVoucher)).setText("VCH-5000-0001");
        voucher.findViewById(R.id.btnVerify).performClick();
        TextView status = voucher.findViewById(R.id.txtConnectionStatus);
        await(() -> status.getText().toString().equals("Successfully connected to pump"));
        assertEquals("5,000", ((TextView) voucher.findViewById(R.id.txtAmount)).getText().toString());

        voucher.findViewById(R.id.btnSubmit).performClick();
        await(() -> voucher.progressFragment.btnPrint != null && voucher.progressFragment.btnPrint.isShown()
                && voucher.progressFragment.btnPrint.getText().toString().equals(" Done "));
        ProgressFragment progress = voucher.progressFragment;
        assertEquals("Transaction Completed", progress.txtTransStatus.getText().toString());
        assertEquals("5,000.00", progress.txtAmtSold.getText().toString());
        assertEquals("8.10", progress.txtLitreSold.getText().toString());

        progress.btnPrint.performClick();
        JsonArray sales = server.list("pumpTransactions");
        await(() -> sales.size() == 1);
        JsonObject sale = sales.get(0).getAsJsonObject();
        assertEquals("Pump 1", sale.get("pumpName").getAsString());
        assertEquals(5000.0, sale.get("priceSoldCash").getAsDouble(), 0.001);
        assertEquals(10008.10, sale.get("closingRead").getAsDouble(), 0.001);
        assertEquals("VCH-5000-0001", sale.get("voucherCardNumber").getAsString());
        assertTrue(ShadowLog.getLogsForTag("PrinterStandIn").stream().anyMatch(l -> l.msg.contains("5,000")));
        assertEquals(HomeActivity.class.getName(), shadowOf(voucher).getNextStartedActivity().getComponent().getClassName());
    }
}
