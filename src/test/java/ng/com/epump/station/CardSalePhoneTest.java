/*
 * Runs the phone sale screen, QuickFuelActivity, from the home screen's Phone tile against the
 * test backend, and checks customer balances there. It also covers BackgroundService, which
 * resends sales kept in the "credentialFile" preferences under TRANSACTIONS. A sale goes through
 * amount, Submit, phone, PIN, the odometer section, plate and Complete; dispensed runs that
 * sequence, and atThePump waits for the pump controller to finish. The resend tests add an HTTP
 * context on the backend so the sales endpoint closes connections unanswered, then build the
 * service by hand and count the posts. Tests that start a PumpController stop it in finally.
 */
package ng.com.epump.station;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.concurrent.atomic.AtomicInteger;

import ng.com.epump.station.Service.BackgroundService;
import ng.com.epump.station.model.TreatedTransaction;
import standin.PumpController;

import static ng.com.epump.station.CardSaleTesting.dialog;
import static ng.com.epump.station.CardSaleTesting.enter;
import static ng.com.epump.station.CardSaleTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QuickFuel sale by phone number and PIN from Home's Phone tile, and resending kept sales. */
@RunWith(RobolectricTestRunner.class)
public class CardSalePhoneTest extends CardSaleTesting {
    @Test
    public void phoneSaleChargesTheBalanceAndLeavingRefundsIt() {
        QuickFuelActivity sale = CardSaleTesting.sale(CardSaleTesting.home(), R.id.layPhone, 0, QuickFuelActivity.class).get();
        ((EditText) sale.findViewById(R.id.txtAmountSold)).setText("5000");
        sale.findViewById(R.id.btnSubmit).performClick();
        // A valid amount reveals the section holding the phone entry.
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rlDisplay).getVisibility());

        sale.findViewById(R.id.btnPhone).performClick();
        // With the phone field empty the phone button is refused.
        assertEquals("Input Phone Number to continue.", text(dialog("Not Allowed!!!"), android.R.id.message));

        ((EditText) sale.findViewById(R.id.txtPhone)).setText("08031234567");
        sale.findViewById(R.id.btnPhone).performClick();
        // A wrong PIN brings up the error dialog, shows the amount entry again and leaves the
        // balance at 20000.
        enter(dialog("Enter PIN"), "9999");
        assertEquals("The supplied PIN is incorrect.", text(dialog("QuickFuel Error"), android.R.id.message));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rlAmountSold).getVisibility());
        assertEquals(20000.0, balance("08031234567"), 0);

        // The amount entry is back on screen, so Submit has to be pressed again before the phone
        // button.
        sale.findViewById(R.id.btnSubmit).performClick();
        sale.findViewById(R.id.btnPhone).performClick();
        enter(dialog("Enter PIN"), "1234");
        waitFor(() -> sale.findViewById(R.id.rlOdometer).getVisibility() == View.VISIBLE);
        // 20000 − 5000 = 15000: the balance is charged as soon as the PIN is accepted, before any
        // dispensing.
        assertEquals(15000.0, balance("08031234567"), 0);

        // Leaving before Complete refunds the charge, bringing the balance back to 20000, and
        // starts Home.
        sale.onBackPressed();
        waitFor(() -> balance("08031234567") == 20000.0);
        assertEquals(HomeActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
    }

    /** A phone sale on PMS 1, then one on AGO 1 in the same run: each is dispensed by its pump. */
    @Test
    public void phoneSaleIsDispensedAtThePump() throws Exception {
        // Sends Robolectric's log output to standard output for this test.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PumpController pumps = PumpController.start(server);
        try {
            HomeActivity home = CardSaleTesting.home();
            // The starting balance is read first, because other tests charge the same customer.
            double before = balance("08037654321");
            ActivityController<QuickFuelActivity> first = CardSaleTesting.sale(home, R.id.layPhone, 0, QuickFuelActivity.class);
            QuickFuelActivity sale = dispensed(first.get(), "800", "08037654321", "4321");
            assertEquals("800.00", sale.progressFragment.txtAmtSold.getText().toString());
            sale.onBackPressed();
            // The sale was dispensed, so leaving must not refund it; after a pause for pending
            // work, the balance must still be exactly 800 lower.
            Thread.sleep(500);
            CardSaleTesting.waitFor(() -> true);
            assertEquals(before - 800, balance("08037654321"), 0);
            first.destroy(); // the finished screen goes, as on the device

            // The second sale uses the same home screen and customer, passing 1 instead of 0; its
            // 100 shows as "100.00".
            ActivityController<QuickFuelActivity> second = CardSaleTesting.sale(home, R.id.layPhone, 1, QuickFuelActivity.class);
            assertEquals("100.00", dispensed(second.get(), "100", "08037654321", "4321").progressFragment.txtAmtSold.getText().toString());
            second.destroy();
        } finally {
            pumps.stop();
        }
    }

    /** The amount, phone and PIN, then Complete on the phone sale screen: the sale once the pump has dispensed it. */
    static QuickFuelActivity dispensed(QuickFuelActivity sale, String amount, String phone, String pin) {
        ((EditText) sale.findViewById(R.id.txtAmountSold)).setText(amount);
        sale.findViewById(R.id.btnSubmit).performClick();
        ((EditText) sale.findViewById(R.id.txtPhone)).setText(phone);
        sale.findViewById(R.id.btnPhone).performClick();
        enter(dialog("Enter PIN"), pin);
        waitFor(() -> sale.findViewById(R.id.rlOdometer).getVisibility() == View.VISIBLE);

        ((EditText) sale.findViewById(R.id.txtPlate)).setText("KJA-456BC");
        // The plate is set before Complete; only the start of the status text is compared.
        CardSaleTesting.atThePump(sale.findViewById(R.id.btnComplete)::performClick, () -> sale.progressFragment != null && sale.progressFragment.txtTransStatus != null
                && sale.progressFragment.txtTransStatus.getText().toString().startsWith("Transaction Completed"));
        return sale;
    }

    /**
     * A sale posted while the backend can't be reached is kept, and the service that the
     * sale screens start keeps it while its resend gets no answer and resends it once the backend answers.
     */
    @Test
    public void keptSalesAreResentOnceAndDropped() throws Exception {
        PumpController pumps = PumpController.start(server);
        try {
            ActivityController<QuickFuelActivity> screen = CardSaleTesting.sale(CardSaleTesting.home(), R.id.layPhone, 0, QuickFuelActivity.class);
            QuickFuelActivity sale = screen.get();
            // The application lists started services in order; the loop skips the others until it
            // reaches BackgroundService's intent, which is reused below to build the service.
            Intent started = shadowOf(sale.getApplication()).getNextStartedService();
            while (!BackgroundService.class.getName().equals(started.getComponent().getClassName()))
                started = shadowOf(sale.getApplication()).getNextStartedService();
            dispensed(sale, "100", "08037654321", "4321");

            // The sales endpoint drops the connection unanswered, as when the network is down.
            AtomicInteger posts = new AtomicInteger();
            // The handler counts each post and closes the exchange with no response, so the client
            // sees the connection dropped.
            server.http().createContext("/sale/DeviceSales", exchange -> { posts.incrementAndGet(); exchange.close(); });
            sale.progressFragment.btnPrint.performClick();
            SharedPreferences creds = sale.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
            // The failed post must leave the sale in TRANSACTIONS, found there by its ti.
            waitFor(() -> creds.getString("TRANSACTIONS", "").contains(sale.ti));
            screen.destroy();

            // A resend that gets no answer keeps the sale.
            int tried = posts.get();
            // startCommand runs onStartCommand with flags 0 and start id 1 on a service built from
            // the recorded intent.
            ServiceController<BackgroundService> offline = Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
            waitFor(() -> posts.get() > tried);
            // After the resend goes out, the extra second lets the failed reply be handled before
            // checking that the sale is still kept.
            Thread.sleep(1000);
            waitFor(() -> true);
            assertTrue(creds.getString("TRANSACTIONS", "").contains(sale.ti));
            offline.destroy();
            // With the context removed, the next service's post reaches the backend's own
            // handling.
            server.http().removeContext("/sale/DeviceSales");

            Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
            // An empty JSON array means the sent sale was dropped; the backend must then hold
            // exactly one record, with 100 as the cash price.
            waitFor(() -> creds.getString("TRANSACTIONS", "").equals("[]"));
            JsonArray recorded = server.where("pumpTransactions", "uniqueId", sale.ti);
            assertEquals(1, recorded.size());
            assertEquals(100.0, recorded.get(0).getAsJsonObject().get("priceSoldCash").getAsDouble(), 0);
        } finally {
            pumps.stop();
        }
    }

    /** Each sale screen starts the service again; once it is stopped, no resend goes out. */
    @Test
    public void serviceStartedTwiceThenStoppedResendsNothing() throws Exception {
        signIn("supervisor");
        SharedPreferences creds = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        // A kept sale is built by hand and stored as a one-element Gson list under TRANSACTIONS,
        // so the service has something to resend.
        TreatedTransaction kept = new TreatedTransaction();
        kept.setTi("TI-KEPT-0001");
        kept.setTg("08037654321");
        kept.setBranchId(java.util.UUID.fromString("b0a80001-0000-4000-8000-000000000001"));
        kept.setPm("Pump 1");
        kept.setPd("pms");
        kept.setTa(100);
        kept.setPl(617);
        kept.setTt("p");
        kept.setDt(new java.util.Date());
        creds.edit().putString("TRANSACTIONS", new Gson().toJson(java.util.List.of(kept))).commit();
        AtomicInteger posts = new AtomicInteger();
        // Any resend would reach this handler and be counted.
        server.http().createContext("/sale/DeviceSales", exchange -> { posts.incrementAndGet(); exchange.close(); });
        try {
            // Two starts and then destroy; the 7-second wait gives any resend still scheduled time
            // to go out, and the count must stay 0.
            Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
            Thread.sleep(7000);
            assertEquals(0, posts.get());
        } finally {
            server.http().removeContext("/sale/DeviceSales");
        }
    }

    static double balance(String phone) {
        // The customer is looked up by phone on the backend, and its balance field is read as a
        // double.
        return server.find("customers", "phone", phone).get("balance").getAsDouble();
    }
}
