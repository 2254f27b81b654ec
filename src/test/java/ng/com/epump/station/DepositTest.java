/*
 * Drives the deposit and bank account screens as the branch user, building each screen directly
 * and checking what the server returns. A new deposit needs an account, a date and an amount; each
 * missing or bad value is refused in a dialog before anything is sent. Linking offers only the
 * company accounts the branch lacks, and a linked account then appears in the branch list. The
 * waiting, the reading of on-screen and dialog text, and the Ok taps come from ShiftTest's
 * helpers.
 */
package ng.com.epump.station;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static ng.com.epump.station.ShiftTest.await;
import static ng.com.epump.station.ShiftTest.find;
import static ng.com.epump.station.ShiftTest.idle;
import static ng.com.epump.station.ShiftTest.ok;
import static ng.com.epump.station.ShiftTest.open;
import static ng.com.epump.station.ShiftTest.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Deposit references and bank accounts, from the drawer's Bank -> Bank Deposits / Bank Accounts. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest extends StandInTest {
    @Test
    public void generateDepositReference() {
        // Only the sign-in's effects are needed; its returned intent is ignored and each screen is
        // built directly.
        signIn("branch@demo.test", "branch123");
        BankDepositActivity deposits = Robolectric.buildActivity(BankDepositActivity.class).setup().get();
        await(() -> shown(deposits).contains("DEP000100"));
        // A deposit row shows the amount with thousands separators and two decimals, the account
        // as bank, dash, number, and the date.
        assertTrue(shown(deposits).contains("NGN 120,000.00") && shown(deposits).contains("First Bank - 3012345678") && shown(deposits).contains("01/10/2025"));

        deposits.findViewById(R.id.depositFab).performClick();
        NewDepositActivity create = open(deposits, NewDepositActivity.class);
        // Waits for the account spinner to be filled from the server, then idles so pending
        // selection work runs before typing.
        await(() -> ((Spinner) create.findViewById(R.id.spinAcct)).getCount() > 0);
        idle();
        ((EditText) create.findViewById(R.id.txtAmount)).setText("50000");
        // No date has been picked yet, so the submission is refused with "All fields are
        // required".
        create.findViewById(R.id.btnDeposit).performClick();
        assertTrue(shown(create).contains("All fields are required"));
        ok();
        create.findViewById(R.id.txtDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: (2025, 1, 3) is 3 February 2025, which the list later
        // shows month first as 02/03/2025.
        date.updateDate(2025, 1, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        create.findViewById(R.id.btnDeposit).performClick();
        // The confirmation names the bank of the chosen account and the reference the server
        // assigned, DEP000002.
        await(() -> shown(create).contains("Make payment into any First Bank and write DEP000002 as the narration on the teller"));
        ok();

        BankDepositActivity again = open(create, BankDepositActivity.class);
        await(() -> shown(again).contains("DEP000002"));
        assertTrue(shown(again).contains("NGN 50,000.00") && shown(again).contains("02/03/2025"));
    }

    @Test
    public void linkCompanyAccountsToBranch() {
        signIn("branch@demo.test", "branch123");
        BankAccountActivity accounts = Robolectric.buildActivity(BankAccountActivity.class).setup().get();
        await(() -> shown(accounts).contains("First Bank") && shown(accounts).contains("3012345678"));
        assertFalse(shown(accounts).contains("GTBank"));

        accounts.findViewById(R.id.bankAccountFab).performClick();
        AddBankAccountActivity add = open(accounts, AddBankAccountActivity.class);
        MultiSpinnerSearch choices = add.findViewById(R.id.multipleItemSelectionSpinner);
        // Waits until no dialog is left showing before the picker is opened, so the candidate
        // accounts are loaded.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        choices.performClick();
        // The candidates are the company's accounts not yet linked, each labelled
        // bank-number(company). The First Bank account is linked already, so it is absent.
        assertTrue(shown(add).contains("GTBank-0112345678(Demo Fuels Ltd)") && shown(add).contains("Zenith Bank-1012345678(Demo Fuels Ltd)"));
        assertFalse(shown(add).contains("First Bank-3012345678"));
        ok();
        // Submitting with nothing ticked is refused.
        add.findViewById(R.id.btnSubmit).performClick();
        await(() -> shown(add).contains("Select at least one account"));
        ok();

        choices.performClick();
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view -> view instanceof ListView)).performItemClick(null, 1, 1);
        ok();
        add.findViewById(R.id.btnSubmit).performClick();
        await(() -> shown(add).contains("Bank account successfully added"));
        ok();

        BankAccountActivity again = open(add, BankAccountActivity.class);
        // GTBank joins the First Bank account already linked, and the unticked Zenith Bank account
        // stays out.
        await(() -> shown(again).contains("GTBank") && shown(again).contains("0112345678") && shown(again).contains("First Bank"));
        assertFalse(shown(again).contains("Zenith Bank"));
    }

    @Test
    public void amountThatDoesNotParseIsRefused() {
        signIn("branch@demo.test", "branch123");
        // The branch id comes as an extra because this screen is built directly, without the list
        // screen that would start it.
        NewDepositActivity create = Robolectric.buildActivity(NewDepositActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewDepositActivity.class)
                .putExtra("BRANCH_ID", "b0a80001-0000-4000-8000-000000000001")).setup().get();
        await(() -> ((Spinner) create.findViewById(R.id.spinAcct)).getCount() > 0);
        idle();
        create.findViewById(R.id.txtDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) create.findViewById(R.id.txtAmount)).setText(".");
        create.findViewById(R.id.btnDeposit).performClick();
        assertTrue(shown(create).contains("The amount must be greater than zero"));
    }
}
