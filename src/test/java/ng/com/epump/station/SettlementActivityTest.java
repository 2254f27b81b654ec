/*
 * Drives the settlement screen through the real sign-in and drawer against the test server. It
 * checks the wallet balance and settlement account that each role sees, edits the branch's
 * account, and tries the cash-out form's amount checks. Each test waits for server replies with
 * await or waitFor before it reads views. After an update or a cash out, it opens the activity the
 * screen started, so assertions read freshly loaded data rather than the fields just edited.
 */
package ng.com.epump.station;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ng.com.epump.station.model.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settlement wallets of dashboards.json (Ikeja 250,000 to 0123456789 at
 * Guaranty Trust Bank; the company 1,500,000 to 1002003004 at Zenith Bank), the account and cash out.
 */
public class SettlementActivityTest extends DashboardScreenTest {

    @Test
    public void walletAndSettlementAccount() {
        SettlementActivity company = open(drawer(open(signIn("company")), "Settlement"));
        // The expected string joins, in order, the balance, account number, account name and
        // button label shown for the company.
        await("1,500,000.00 1002003004 Demo Fuels Ltd Update", () -> texts(company, R.id.txtBalance, R.id.txtAccountNumber, R.id.txtAcctName, R.id.btnAdd));

        // Clears the stored preferences so the branch sign-in that follows starts without the
        // company session's values.
        prefs().edit().clear().commit();
        SettlementActivity branch = open(drawer(open(signIn("branch")), "Settlement"));
        Spinner banks = branch.findViewById(R.id.bankSpinner);
        await("0123456789 Demo Fuels Ikeja Update", () -> texts(branch, R.id.txtAccountNumber, R.id.txtAcctName, R.id.btnAdd));
        await("Guaranty Trust Bank", () -> String.valueOf(banks.getSelectedItem()));

        EditText account = branch.findViewById(R.id.txtAccountNumber);
        // A lone space is still refused as a missing account number.
        account.setText(" ");
        branch.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> dialog().contains("The account number is required"));
        ok();
        account.setText("9876543210");
        // Position 3 becomes the bank that the reloaded screen shows at the end. Idling the looper
        // lets the spinner's selection callback run before the click reads the selection.
        banks.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        branch.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> dialog().contains("Wallet successfully updated"));
        ok();
        // After OK the screen starts a fresh SettlementActivity, and opening that intent shows the
        // values read back from the server.
        SettlementActivity again = open(shadowOf(branch).getNextStartedActivity());
        await("9876543210 Demo Fuels Ikeja", () -> texts(again, R.id.txtAccountNumber, R.id.txtAcctName));
        await("Zenith Bank", () -> String.valueOf(((Spinner) again.findViewById(R.id.bankSpinner)).getSelectedItem()));
    }

    @Test
    public void cashOut() {
        SettlementActivity settlement = open(drawer(open(signIn("branch")), "Settlement"));
        await("250,000.00", () -> text(settlement.findViewById(R.id.txtBalance)));

        EditText amount = cashOutForm(settlement);
        assertTrue(dialog().contains("250,000.00"));
        // One hundredth above the 250,000.00 balance is enough to be refused.
        amount.setText("250000.01");
        ok();
        assertEquals("Insufficient balance", String.valueOf(amount.getError()));
        amount = cashOutForm(settlement);
        // Zero is refused as well, so a valid amount must be above zero and no more than the
        // balance.
        amount.setText("0");
        ok();
        assertEquals("Invalid amount", String.valueOf(amount.getError()));

        cashOutForm(settlement).setText("100000");
        ok();
        waitFor(() -> dialog().contains("Cash out request successfully submitted"));
        ok();
        SettlementActivity after = open(shadowOf(settlement).getNextStartedActivity());
        // 250,000 less the 100,000 cashed out leaves 150,000.00.
        await("150,000.00", () -> text(after.findViewById(R.id.txtBalance)));
    }

    @Test
    public void cashOutAfterAFailedUpdateKeepsTheWalletAndItsErrorsShow() {
        // The expected balance comes from the server's wallet record and is formatted as the
        // screen formats it, so the check holds whatever balance earlier tests left.
        String balance = Util.decThousand(server.find("wallets", "branchId", "b0a80001-0000-4000-8000-000000000001").get("balance").getAsDouble());
        SettlementActivity settlement = open(drawer(open(signIn("branch")), "Settlement"));
        await(balance, () -> text(settlement.findViewById(R.id.txtBalance)));
        ((EditText) settlement.findViewById(R.id.txtAccountNumber)).setText(" ");
        // Update with a blank account fails first, and the cash out that follows must still see
        // the loaded wallet.
        settlement.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> dialog().contains("The account number is required"));
        ok();

        EditText amount = cashOutForm(settlement);
        assertTrue(dialog().contains(balance));
        amount.setText("250000.01");
        ok();
        // After a refused amount the form stays open, with the error on its amount field.
        assertTrue(dialog().contains("Cash Out Form"));
        assertEquals("Insufficient balance", String.valueOf(amount.getError()));
        // A lone point does not parse as a number and gets the same error as zero.
        amount.setText(".");
        ok();
        assertTrue(dialog().contains("Cash Out Form"));
        assertEquals("Invalid amount", String.valueOf(amount.getError()));
    }

    /**
     * Taps Cash Out and returns the amount field of the form dialog it opens; callers read the
     * dialog's own text through dialog().
     */
    private static EditText cashOutForm(SettlementActivity settlement) {
        settlement.findViewById(R.id.btnCash).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.txtAmount);
    }
}
