/*
 * Follows a pump QR scan on the supervisor's Home by feeding decoded values straight into the
 * scanner's barcode processor. Home launches BarCodeActivity for a result, and the test hands the
 * scanner's result back to Home by hand. Home then either starts nothing or starts the sale
 * screen. A valid code also sets the static pump fields in Constants and starts
 * TCPConnectionService, so those are checked between the scan and the result.
 */
package ng.com.epump.station;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import ng.com.epump.station.Service.TCPConnectionService;
import ng.com.epump.station.model.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning a pump's QR code from Home. Play services' barcode detector has no camera or
 * native decoder here, so the scan is followed from the decoded value on: it is handed to the
 * detector's processor as the detector hands it over.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSaleScanTest extends CardSaleTesting {
    @Test
    public void scannedPumpCodeOpensTheChosenSale() throws Exception {
        HomeActivity home = CardSaleTesting.home();
        home.findViewById(R.id.layPhone).performClick();
        // Discards the screen that the Phone tile opened; this test follows only the scan path
        // that begins below.
        shadowOf(home).getNextStartedActivity();

        home.startBarcodeActivity();
        Intent scan = shadowOf(home).getNextStartedActivity();
        BarCodeActivity scanner = Robolectric.buildActivity(BarCodeActivity.class, scan).setup().get();
        decoded(scanner, "not a pump code");
        // A code that is not a pump's still closes the scanner.
        assertTrue(scanner.isFinishing());
        // Result code 0 is Activity.RESULT_CANCELED; with it, Home must start no further screen.
        shadowOf(home).receiveResult(scan, 0, shadowOf(scanner).getResultIntent());
        assertNull(shadowOf(home).getNextStartedActivity());

        scanner = Robolectric.buildActivity(BarCodeActivity.class, scan).setup().get();
        // The assertions below expect "EPUMP-0001" as the SSID and "Pump 1" as the name, the two
        // sides of the bar in this value.
        decoded(scanner, "EPUMP-0001|Pump 1");
        // The scan joins that pump: its Wi-Fi, then the pump link service for its address.
        waitFor(() -> {
            // Each poll pops one started service, so any other services started earlier are
            // skipped until the link service turns up.
            Intent started = shadowOf(home.getApplication()).getNextStartedService();
            return started != null && TCPConnectionService.class.getName().equals(started.getComponent().getClassName());
        });
        assertEquals("Pump 1", Constants.PUMPNAME);
        assertEquals("EPUMP-0001", Constants.SSID);
        assertEquals("192.168.4.0001", Constants.IP_ADDRESS);
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(QuickFuelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("action", 0));

        scanner = Robolectric.buildActivity(BarCodeActivity.class, scan).setup().get();
        // The alternative link skips scanning and opens the pump list, still tagged with the phone
        // method.
        scanner.findViewById(R.id.tvAlternative).performClick();
        next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SalesPumpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("phone", next.getStringExtra("method"));
    }

    /** What the detector's processor gets when the camera frame holds the given code. */
    @SuppressWarnings("unchecked")
    static void decoded(BarCodeActivity scanner, String value) throws Exception {
        // Reads the scanner's private detector, then looks on Detector itself for the field
        // holding the registered processor.
        Field detector = BarCodeActivity.class.getDeclaredField("barcodeDetector");
        detector.setAccessible(true);
        // Every Processor-typed field gets the detections; if there is none, nothing is delivered
        // and the caller's later checks fail.
        for (Field field : Detector.class.getDeclaredFields())
            if (field.getType() == Detector.Processor.class) {
                field.setAccessible(true);
                Barcode code = new Barcode();
                code.displayValue = value;
                SparseArray<Barcode> found = new SparseArray<>();
                // One barcode at key 0, as a single code in the frame would be reported; the last
                // constructor argument marks the detector operational.
                found.put(0, code);
                ((Detector.Processor<Barcode>) field.get(detector.get(scanner))).receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
            }
    }
}
