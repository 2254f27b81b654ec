package ng.com.epump.station;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Device settings kept in the default shared preferences: connection and authorization mode,
 * the default Wi-Fi network and the product prices. HomeActivity asks for the password before
 * opening it.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
