/*
 * Tests the link to the pump controller that the base class starts. The price test walks from the
 * pump list to details and taps the price button. It then follows the Wi-Fi join, the price prompt
 * and its validation until the controller holds the new price. The client test runs two MTCPClient
 * instances against a local socket to check that stopping one does not cut off the other's
 * replies. dialogText, texts and find search a dialog's view tree and are also used by the sale
 * tests.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ng.com.epump.station.TCP.MTCPClient;
import ng.com.epump.station.model.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The link to the pump controller: the pump's Wi-Fi, the TCP service's handshake and commands,
 * against the stand-in backend and the pump controller stand-in on 127.0.0.1:5555.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpLinkTest extends PumpLinkTesting {
    /** Pumps -> a pump -> Details -> price button: joins the pump's Wi-Fi and sends pp. */
    @Test
    public void setPriceOnThePump() {
        signIn("branch@demo.test", "branch123");
        // The Wi-Fi preference is set before the details screen opens, so the price button takes
        // the Wi-Fi path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("connection_preference", "Wifi").commit();
        PumpActivity pumps = Robolectric.buildActivity(PumpActivity.class, new Intent().putExtra("action", "trans")).setup().get();
        RecyclerView list = pumps.findViewById(R.id.lvPump);
        // await also runs the main looper and starts the pump link service, so the list can fill.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without a measure and layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDetail).performClick();
        // A pause and resume (another screen on top) leaves one price dialog to follow the connection.
        PumpDetailsActivity details = Robolectric.buildActivity(PumpDetailsActivity.class, shadowOf(pumps).getNextStartedActivity()).setup().pause().resume().get();

        // Joining waits on the network, so the tap returns at once.
        long tapped = System.currentTimeMillis();
        details.findViewById(R.id.priceBtn).performClick();
        // The click must return within a second, with the join going on in the background.
        assertTrue(System.currentTimeMillis() - tapped < 1000);
        WifiManager wifi = (WifiManager) details.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        await(() -> !wifi.getConfiguredNetworks().isEmpty());
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps the SSID wrapped in quotes.
        assertEquals("\"EPUMP-0001\"", joined.SSID);
        // The network the app enabled last must be the one it added.
        assertEquals(joined.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        await(() -> dialogText().contains("Input New pump Price."));
        // Exactly one shown dialog may carry the prompt, even after the pause and resume.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> texts(shown.getWindow().getDecorView()).contains("Input New pump Price.")).count());
        Dialog priceDialog = ShadowDialog.getLatestDialog();
        EditText price = (EditText) find(priceDialog.getWindow().getDecorView(), EditText.class);
        Button ok = ((androidx.appcompat.app.AlertDialog) priceDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        // A lone "." is refused with the zero-price message.
        price.setText(".");
        ok.performClick();
        assertTrue(dialogText().contains("Price must be greater that zero(0)."));
        // The Ok click dismissed the dialog, so it is shown again to reuse its field and button.
        priceDialog.show();
        price.setText("650.5");
        ok.performClick();
        await(() -> dialogText().contains("Price change successful."));
        // The controller must have received the typed price, 650.5, for that pump.
        assertEquals(650.5, controller.price("a0a80001-0000-4000-8000-000000000001"), 0.001);
    }

    /** A replaced client that stops (as when its last write fails) leaves the live client's replies coming in. */
    @Test
    public void aReplacedClientStoppingKeepsTheLiveOnesReplies() throws Exception {
        // Replies arrive through the live client's callback and are gathered here.
        List<String> replies = new ArrayList<>();
        boolean[] connected = new boolean[1];
        // Port 0 lets the system pick a free port on the loopback address, with a backlog of one.
        try (ServerSocket pump = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            // Both clients target the same port; the replaced one has callbacks that do nothing.
            MTCPClient replaced = new MTCPClient(screen, "127.0.0.1", pump.getLocalPort(), (message, code) -> { }, () -> { }, error -> { }, () -> { });
            MTCPClient live = new MTCPClient(screen, "127.0.0.1", pump.getLocalPort(), (message, code) -> replies.add(message), () -> connected[0] = true, error -> { }, () -> { });
            // The static flag is cleared before live runs, so a value left by an earlier test does
            // not carry over.
            Constants.asyncConnectionSuccess = false;
            live.run();
            // The accepted socket is the live client's connection, and the test writes to it as
            // the pump.
            try (Socket link = pump.accept()) {
                waitFor(() -> connected[0]);
                // The replaced client is stopped only after live has connected, so any effect
                // would reach an open link.
                replaced.stopClient();
                // The message sent to the client ends with a carriage return.
                link.getOutputStream().write("{\"cm\":\"pg\"}\r".getBytes(StandardCharsets.UTF_8));
                waitFor(() -> !replies.isEmpty());
            }
            live.stopClient();
        }
        // The reply reaches the callback with its trailing carriage return intact.
        assertEquals("{\"cm\":\"pg\"}\r", replies.get(0));
    }

    // ---- shared with the sale tests ----

    /** The texts of the latest dialog shown. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or the latest one is hidden.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Only TextViews that are shown count, each followed by a newline; buttons are TextViews,
        // so their labels are included.
        if (view instanceof TextView && view.isShown())
            all.append(((TextView) view).getText()).append('\n');
        // Children are visited in order, depth first.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    static View find(View view, Class<?> type) {
        // Returns the first view of the type in pre-order, or null if none matches.
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
