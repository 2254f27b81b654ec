package ng.com.epump.station;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import ng.com.epump.station.Service.BackgroundService;
import ng.com.epump.station.model.TreatedTransaction;
import standin.PumpController;

import static ng.com.epump.station.CardSaleTesting.dialog;
import static ng.com.epump.station.CardSaleTesting.enter;
import static ng.com.epump.station.CardSaleTesting.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 47: the QuickFuel sale by phone number and PIN, from Home's Phone tile; job 76. */
@RunWith(RobolectricTestRunner.class)
public class CardSalePhoneTest extends CardSaleTesting {
    @Test
    public void phoneSaleChargesTheBalanceAndLeavingRefundsIt() {
        QuickFuelActivity sale = CardSaleTesting.sale(CardSaleTesting.home(), R.id.layPhone, 0, QuickFuelActivity.class).get();
        ((EditText) sale.findViewById(R.id.txtAmountSold)).setText("5000");
        sale.findViewById(R.id.btnSubmit).performClick();
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rlDisplay).getVisibility());

        sale.findViewById(R.id.btnPhone).performClick();
        assertEquals("Input Phone Number to continue.", text(dialog("Not Allowed!!!"), android.R.id.message));

        ((EditText) sale.findViewById(R.id.txtPhone)).setText("08031234567");
        sale.findViewById(R.id.btnPhone).performClick();
        enter(dialog("Enter PIN"), "9999");
        assertEquals("The supplied PIN is incorrect.", text(dialog("QuickFuel Error"), android.R.id.message));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rlAmountSold).getVisibility());
        assertEquals(20000.0, balance("08031234567"), 0);

        sale.findViewById(R.id.btnSubmit).performClick();
        sale.findViewById(R.id.btnPhone).performClick();
        enter(dialog("Enter PIN"), "1234");
        waitFor(() -> sale.findViewById(R.id.rlOdometer).getVisibility() == View.VISIBLE);
        assertEquals(15000.0, balance("08031234567"), 0);

        sale.onBackPressed();
        waitFor(() -> balance("08031234567") == 20000.0);
        assertEquals(HomeActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
    }

    /** A phone sale on PMS 1, then one on AGO 1 in the same run: each is dispensed by its pump. */
    @Test
    public void phoneSaleIsDispensedAtThePump() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PumpController pumps = PumpController.start(server);
        try {
            HomeActivity home = CardSaleTesting.home();
            ActivityController<QuickFuelActivity> first = dispensed(home, 0, "800", "08037654321", "4321");
            QuickFuelActivity sale = first.get();
            assertEquals("800.00", sale.progressFragment.txtAmtSold.getText().toString());
            sale.onBackPressed();
            Thread.sleep(500);
            CardSaleTesting.waitFor(() -> true);
            assertEquals(200.0, balance("08037654321"), 0);
            first.destroy(); // the finished screen goes, as on the device

            assertEquals("500.00", dispensed(home, 1, "500", "08031234567", "1234").get().progressFragment.txtAmtSold.getText().toString());
        } finally {
            pumps.stop();
        }
    }

    /** Home's Phone tile on a pump, the amount, phone and PIN, then Complete: the sale once the pump has dispensed it. */
    static ActivityController<QuickFuelActivity> dispensed(HomeActivity home, int pumpRow, String amount, String phone, String pin) {
        ActivityController<QuickFuelActivity> controller = CardSaleTesting.sale(home, R.id.layPhone, pumpRow, QuickFuelActivity.class);
        QuickFuelActivity sale = controller.get();
        ((EditText) sale.findViewById(R.id.txtAmountSold)).setText(amount);
        sale.findViewById(R.id.btnSubmit).performClick();
        ((EditText) sale.findViewById(R.id.txtPhone)).setText(phone);
        sale.findViewById(R.id.btnPhone).performClick();
        enter(dialog("Enter PIN"), pin);
        waitFor(() -> sale.findViewById(R.id.rlOdometer).getVisibility() == View.VISIBLE);

        ((EditText) sale.findViewById(R.id.txtPlate)).setText("KJA-456BC");
        CardSaleTesting.atThePump(sale.findViewById(R.id.btnComplete)::performClick, () -> sale.progressFragment != null && sale.progressFragment.txtTransStatus != null
                && sale.progressFragment.txtTransStatus.getText().toString().startsWith("Transaction Completed"));
        return controller;
    }

    /** Job 76: the sale screens start the service that resends the sales kept offline. */
    @Test
    public void keptSalesAreResentOnceAndDropped() {
        QuickFuelActivity sale = CardSaleTesting.sale(CardSaleTesting.home(), R.id.layPhone, 0, QuickFuelActivity.class).get();
        Intent started = shadowOf(sale.getApplication()).getNextStartedService();
        while (!BackgroundService.class.getName().equals(started.getComponent().getClassName()))
            started = shadowOf(sale.getApplication()).getNextStartedService();

        TreatedTransaction kept = new TreatedTransaction();
        kept.setTi("OFFLINE-0001");
        kept.setBranchId(UUID.fromString("b0a80001-0000-4000-8000-000000000001"));
        kept.setPm("Pump 1");
        kept.setTt("p");
        kept.setTa(6170);
        kept.setPl(617);
        kept.setDt(new Date());
        kept.setPd("pms");
        kept.setTg("08031234567");
        SharedPreferences creds = sale.getSharedPreferences("credentialFile", 0);
        creds.edit().putString("TRANSACTIONS", new Gson().toJson(List.of(kept, kept))).commit();

        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
        waitFor(() -> creds.getString("TRANSACTIONS", "").equals("[]"));
        JsonArray recorded = server.where("pumpTransactions", "uniqueId", "OFFLINE-0001");
        assertEquals(1, recorded.size());
        assertEquals(10.0, recorded.get(0).getAsJsonObject().get("closingRead").getAsDouble()
                - recorded.get(0).getAsJsonObject().get("openingRead").getAsDouble(), 0.001);
    }

    static double balance(String phone) {
        return server.find("customers", "phone", phone).get("balance").getAsDouble();
    }
}
