/*
 * Exercises BluetoothConnectionService on Robolectric's shadow Bluetooth in both roles: listening
 * for an incoming connection, and connecting out to a bonded device. Incoming JSON is fed through
 * the shadow socket's input stream. The test then waits until the service has parsed it into the
 * SocketResp list given to its constructor. Outgoing bytes are read back from the socket's output
 * sink. Each step is awaited with waitFor from StandInTest, because accepting, connecting and
 * reading finish asynchronously.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.com.epump.station.Service.BluetoothConnectionService;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.SocketResp;

import static ng.com.epump.station.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Bluetooth serial link to a paired pump controller, on Robolectric's Bluetooth. Nothing
 * in the app creates the link, so the test makes it as a screen would, with a screen's context.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    /** Listening, a connection the paired device makes is taken up and its transactions come in. */
    @Test
    public void acceptsAConnectionFromAPairedDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        List<SocketResp> transactions = new ArrayList<>();
        // The list is shared with the service, which appends each parsed transaction to it; the
        // test reads the same list to see what arrived.
        BluetoothConnectionService link = new BluetoothConnectionService(Robolectric.buildActivity(Activity.class).setup().get(), transactions);
        link.start();
        // deviceConnected on the shadow server socket acts as the remote device connecting, and
        // returns the socket that accept hands to the service.
        BluetoothSocket socket = shadowOf(listening(link)).deviceConnected(adapter.getRemoteDevice("00:11:22:AA:BB:CC"));

        // Waiting until the service holds this exact socket makes sure the bytes fed next go to
        // the socket it reads.
        waitFor(() -> link.mSocket == socket);
        shadowOf(socket).getInputStreamFeeder().write("{\"cm\":\"tr\",\"ti\":\"T-1002\",\"ta\":1500.0}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> transactions.size() == 1);
        assertEquals("T-1002", transactions.get(0).getTi());

        // A message longer than one read (1,024 bytes) is taken whole.
        String tag = String.join("|", Collections.nCopies(500, "P1"));
        shadowOf(socket).getInputStreamFeeder().write(("{\"cm\":\"tr\",\"ti\":\"T-1003\",\"tg\":\"" + tag + "\"}").getBytes(StandardCharsets.UTF_8));
        waitFor(() -> transactions.size() == 2);
        assertEquals(tag, transactions.get(1).getTg());
    }

    /** The server socket the link listens on. */
    private static BluetoothServerSocket listening(BluetoothConnectionService link) throws Exception {
        // Reflection reaches private fields of the service and its accept thread, so renaming
        // either field breaks this helper.
        Field thread = BluetoothConnectionService.class.getDeclaredField("mInsecureAcceptThread");
        thread.setAccessible(true);
        // Right after start the field may still be unset, so it is read inside waitFor, whose
        // result is used as the accept thread.
        Object accept = waitFor(() -> {
            try {
                return thread.get(link);
            } catch (IllegalAccessException e) {
                // Wrapped because the lambda can't throw a checked exception; setAccessible above
                // means it is not expected.
                throw new AssertionError(e);
            }
        });
        Field server = accept.getClass().getDeclaredField("mServerSocket");
        server.setAccessible(true);
        return (BluetoothServerSocket) server.get(accept);
    }

    @Test
    public void connectsToAPairedDeviceSendsAndReceives() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The bonded set holds one device, so the first element of its iterator is that device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:AA:BB:CC")));
        BluetoothDevice paired = adapter.getBondedDevices().iterator().next();

        List<SocketResp> transactions = new ArrayList<>();
        BluetoothConnectionService link = new BluetoothConnectionService(Robolectric.buildActivity(Activity.class).setup().get(), transactions);
        // Connects as a client with the secure UUID; once connected, the static deviceConnected
        // field must hold the remote address.
        link.startClient(paired, Constants.UUID_SECURE);
        waitFor(() -> link.mSocket != null && link.mSocket.isConnected());
        assertEquals("00:11:22:AA:BB:CC", BluetoothConnectionService.deviceConnected);

        link.write("{\"cm\":\"tr\",\"pm\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        InputStream sent = shadowOf(link.mSocket).getOutputStreamSink();
        byte[] buffer = new byte[64];
        // One read is expected to return the whole 20-byte command, which fits in the 64-byte
        // buffer.
        assertEquals("{\"cm\":\"tr\",\"pm\":\"1\"}", new String(buffer, 0, sent.read(buffer), StandardCharsets.UTF_8));

        shadowOf(link.mSocket).getInputStreamFeeder().write("{\"cm\":\"tr\",\"ti\":\"T-1001\",\"ta\":2500.0}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> transactions.size() == 1);
        assertEquals("T-1001", transactions.get(0).getTi());
        // A "pg" message adds no transaction; instead the test waits for the static connected flag
        // to be true.
        shadowOf(link.mSocket).getInputStreamFeeder().write("{\"cm\":\"pg\"}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> BluetoothConnectionService.connected);
    }
}
