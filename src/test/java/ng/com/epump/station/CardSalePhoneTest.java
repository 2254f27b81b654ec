package ng.com.epump.station;

import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static ng.com.epump.station.CardSaleTesting.dialog;
import static ng.com.epump.station.CardSaleTesting.enter;
import static ng.com.epump.station.CardSaleTesting.server;
import static ng.com.epump.station.CardSaleTesting.text;
import static ng.com.epump.station.CardSaleTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 47: the QuickFuel sale by phone number and PIN, from Home's Phone tile. */
@RunWith(RobolectricTestRunner.class)
public class CardSalePhoneTest {

    @BeforeClass
    public static void start() throws Exception {
        CardSaleTesting.startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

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

    static double balance(String phone) {
        return server.find("customers", "phone", phone).get("balance").getAsDouble();
    }
}
