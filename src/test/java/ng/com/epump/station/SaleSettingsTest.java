/*
 * Signs in as a supervisor and walks Home's Manager and Settings tiles into a password dialog. An
 * empty or wrong password shows an error and starts nothing; the sign-in password opens
 * SettingsActivity. Setting the connection preference to WIFI there turns Wi-Fi on once Home
 * resumes. Home's single network callback is checked across resumes and must be gone after
 * destroy.
 */
package ng.com.epump.station;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.preference.ListPreference;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static ng.com.epump.station.PumpLinkTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's settings behind the sign-in password, and a setting that Home then applies. */
@RunWith(RobolectricTestRunner.class)
public class SaleSettingsTest extends StandInTest {
    @Test
    public void settingsBehindThePassword() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, PumpLinkTesting.signIn("supervisor@demo.test", "supervisor123")).setup();
        HomeActivity home = controller.get();
        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so turning it on later can come only from the setting.
        assertFalse(wifi.isWifiEnabled());
        // Each resume on mobile data keeps the one network callback that Home registered.
        controller.pause().resume();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        home.findViewById(R.id.layManager).performClick();
        home.findViewById(R.id.laySettings).performClick();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = password.findViewById(R.id.editText);
        // The first Ok is pressed with the field still empty.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialogText().contains("Password cannot be empty"));
        input.setText("wrong123");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialogText().contains("Password mismatch. Try again with a different password."));
        // Neither failed try starts an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        input.setText("supervisor123");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The settings screen is built from the intent Home started after the right password.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((ListPreference) settings.findPreference("connection_preference")).setValue("WIFI");
        // Home applies the setting on resume, so a pause and resume come before the Wi-Fi check.
        controller.pause().resume();
        assertTrue(wifi.isWifiEnabled());
        controller.pause().stop().destroy();
        // Destroy must unregister the callback, leaving none behind.
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}
