package ng.com.epump.station;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pump connection manager and the TCP console, on the pump controller stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PumpLinkConsoleTest extends PumpLinkTesting {
    /**
     * Home -> Manager -> Connection manager -> a pump: the console links to it and sends what is
     * typed; after leaving it, the next pump's console links too.
     */
    @Test
    public void tcpConsole() {
        HomeActivity home = home();
        ActivityController<TestingActivity> first = console(home, 0);
        TestingActivity console = first.get();

        TextView log = console.findViewById(R.id.txtField);
        TextView serverMs = console.findViewById(R.id.txtServerSeconds);
        String before = serverMs.getText().toString();
        await(() -> log.getText().toString().contains("connected") && !serverMs.getText().toString().equals(before));
        String handshakeTime = serverMs.getText().toString();
        ((EditText) console.findViewById(R.id.txtData)).setText("{\"cm\":\"pa\",\"id\":\"Pump 1\"}");
        console.findViewById(R.id.btnSend).performClick();
        await(() -> !serverMs.getText().toString().equals(handshakeTime));

        console.onBackPressed();
        first.pause().stop().destroy();
        console = console(home, 1).get();
        TextView nextLog = console.findViewById(R.id.txtField);
        TextView nextServerMs = console.findViewById(R.id.txtServerSeconds);
        await(() -> nextLog.getText().toString().contains("connected") && !nextServerMs.getText().toString().equals(before));
    }

    /** Home -> Manager -> Connection manager -> the pump at the given row: its console. */
    static ActivityController<TestingActivity> console(HomeActivity home, int row) {
        home.findViewById(R.id.layManager).performClick();
        home.findViewById(R.id.layConnManager).performClick();
        SalesPumpActivity pumps = Robolectric.buildActivity(SalesPumpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = pumps.findViewById(R.id.lvPump);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(TestingActivity.class, shadowOf(pumps).getNextStartedActivity()).setup();
    }

    /** Started by the host (nothing in the app opens it): lists the linkable pumps, rejoins the default Wi-Fi on leaving. */
    @Test
    public void connectionManager() {
        home();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_ssid", "STATION-WIFI").putString("default_ssid_password", "station123").commit();
        ActivityController<PumpConnectionManagerActivity> manager = Robolectric.buildActivity(PumpConnectionManagerActivity.class).setup();
        RecyclerView list = manager.get().findViewById(R.id.lvPump);
        assertEquals(2, list.getAdapter().getItemCount());
        manager.pause().stop();
        WifiManager wifi = (WifiManager) manager.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"STATION-WIFI\"", wifi.getConfiguredNetworks().get(0).SSID);
    }
}
