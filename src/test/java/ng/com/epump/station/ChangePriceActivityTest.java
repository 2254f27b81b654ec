/*
 * Walks the branch manager through changing a product's price: refused submissions first, then a
 * valid one, then reading the new price back from the screen and from the cached PUMPS list. Each
 * submit taps Submit, types the password into the confirmation dialog and presses OK. The outcome
 * appears as a dialog, which ok() dismisses before the next step.
 */
package ng.com.epump.station;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A branch manager changes AGO from 1,250 to 1,300; the price is what the products and the
 * branch's pumps serve next.
 */
public class ChangePriceActivityTest extends DashboardScreenTest {

    @Test
    public void changeProductPrice() {
        ChangePriceActivity change = open(drawer(open(signIn("branch")), "Price Change"));
        // Sign-in keeps what confirms the password, not the password itself.
        assertFalse(prefs().getAll().containsValue("branch123"));
        EditText price = change.findViewById(R.id.txtPrice);
        EditText newPrice = change.findViewById(R.id.txtNewPrice);
        // The first product shows 617.0; selecting index 1 switches to AGO at 1250.0.
        await("617.0", () -> price.getText().toString());
        ((Spinner) change.findViewById(R.id.spinProduct)).setSelection(1);
        await("1250.0", () -> price.getText().toString());

        newPrice.setText("1300");
        // Three refusals in turn: a wrong password, an empty new price, and a zero price. The zero
        // price's message is awaited rather than read at once.
        submit(change, "wrong password");
        assertTrue(dialog().contains("Password Mismatch"));
        ok();
        newPrice.setText("");
        submit(change, "branch123");
        assertTrue(dialog().contains("All fields are required"));
        ok();
        newPrice.setText("0");
        submit(change, "branch123");
        waitFor(() -> dialog().contains("Invalid price 0.0"));
        ok();

        newPrice.setText("1300");
        submit(change, "branch123");
        waitFor(() -> dialog().contains("Price successfully changed"));
        ok();
        // Success starts a fresh ChangePriceActivity, which must now show 1300.0 for AGO.
        ChangePriceActivity again = open(shadowOf(change).getNextStartedActivity());
        ((Spinner) again.findViewById(R.id.spinProduct)).setSelection(1);
        await("1300.0", () -> ((EditText) again.findViewById(R.id.txtPrice)).getText().toString());
        open(drawer(again, "Dashboard"));
        // Opening the dashboard refreshes the cached pumps. The regex's [^}]* keeps the price
        // match inside the same JSON object as productName AGO.
        waitFor(() -> prefs().getString("PUMPS", "").contains("\"name\":\"Pump 2\",\"displayName\":\"AGO 1\",\"productName\":\"AGO\""));
        assertTrue(prefs().getString("PUMPS", "").matches(".*\"productName\":\"AGO\"[^}]*\"currentSellingPrice\":1300.0.*"));
    }

    @Test
    public void aPriceWrittenWithACommaIsRefusedNotACrash() {
        ChangePriceActivity change = open(drawer(open(signIn("branch")), "Price Change"));
        await("617.0", () -> ((EditText) change.findViewById(R.id.txtPrice)).getText().toString());
        ((EditText) change.findViewById(R.id.txtNewPrice)).setText("1,300");
        submit(change, "branch123");
        assertTrue(dialog().contains("Invalid price"));
    }

    /** Taps Submit and confirms with the password typed. */
    private static void submit(ChangePriceActivity change, String password) {
        change.findViewById(R.id.btnSubmit).performClick();
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(password);
        ok();
    }

    private static EditText editText(View view) {
        // Depth-first: children are searched before the view itself, and the first EditText found
        // is returned, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return view instanceof EditText ? (EditText) view : null;
    }
}
