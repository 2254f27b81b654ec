/*
 * Checks the product picker and the transaction mode picker by building each activity directly
 * after signIn and clicking its image buttons. Results are read from the "credentialFile"
 * preferences, from the next activity the shadow records as started, and from whether the screen
 * is finishing. A product with no stored price shows a dialog and starts nothing. A product whose
 * price is in the default preferences goes on to VoucherActivity.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static ng.com.epump.station.CardSaleTesting.dialog;
import static ng.com.epump.station.CardSaleTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the product and the transaction mode. Nothing in the app opens these screens
 * (the product screen's Back opens the mode screen), so they are started as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSaleModeTest extends CardSaleTesting {
    @Test
    public void productIsStoredAndWithAPriceGoesOnToTheVoucherSale() {
        signIn("supervisor@demo.test", "supervisor123");
        Activity product = Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("action", 1)).setup().get();
        // Only the PMS price is stored, under "pms", so DPK has no price and PMS has one; commit
        // writes it before the clicks.
        PreferenceManager.getDefaultSharedPreferences(product).edit().putString("pms", "617").commit();
        SharedPreferences creds = product.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);

        product.findViewById(R.id.imgDPK).performClick();
        assertEquals("Go to settings and set the price for the product!", text(dialog("Price not set"), android.R.id.message));
        // The choice is stored even though the missing price stops the sale.
        assertEquals("dpk", creds.getString("PRODUCT", ""));
        // Null means no activity was started after the refused product.
        assertNull(shadowOf(product).getNextStartedActivity());

        product.findViewById(R.id.imgPMS).performClick();
        assertEquals("pms", creds.getString("PRODUCT", ""));
        assertEquals(VoucherActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        assertTrue(product.isFinishing());

        // Back on the product screen starts the mode screen.
        product.onBackPressed();
        assertEquals(TransactionModeActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modeOpensTheCardOrTheVoucherSale() {
        signIn("supervisor@demo.test", "supervisor123");
        Activity mode = Robolectric.buildActivity(TransactionModeActivity.class).setup().get();
        mode.findViewById(R.id.imgCard).performClick();
        Intent next = shadowOf(mode).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), next.getComponent().getClassName());
        // Card mode passes action 2 and voucher mode passes action 1; 0 is the default returned if
        // the extra is missing.
        assertEquals(2, next.getIntExtra("action", 0));
        assertTrue(mode.isFinishing());

        // A new mode screen is built because the first one is already finishing.
        mode = Robolectric.buildActivity(TransactionModeActivity.class).setup().get();
        mode.findViewById(R.id.imgVoucher).performClick();
        next = shadowOf(mode).getNextStartedActivity();
        assertEquals(VoucherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("action", 0));
    }
}
