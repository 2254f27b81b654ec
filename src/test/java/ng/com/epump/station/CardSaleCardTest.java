/*
 * Runs the card sale screen, CardActivity, opened from the home screen's Card tile, using the
 * CardSaleTesting helpers and the test backend in server. The NFC tests turn on shadow NFC, enter
 * an amount, deliver a tag intent through the controller and answer the PIN dialog. The card
 * helper builds the tag's record by encrypting a JSON body under a key derived from the PIN. The
 * swipe test writes track data to SerialPort.BOARD, standing for the card reader board. Results
 * are read from dialogs, view visibility, public fields of the activity and the records the
 * backend stores.
 */
package ng.com.epump.station;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android_serialport_api.SerialPort;
import standin.PumpController;

import static ng.com.epump.station.CardSaleTesting.dialog;
import static ng.com.epump.station.CardSaleTesting.enter;
import static ng.com.epump.station.CardSaleTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The card sale from Home's Card tile, with an NFC card or a magnetic-stripe swipe. */
@RunWith(RobolectricTestRunner.class)
public class CardSaleCardTest extends CardSaleTesting {
    @Test
    public void nfcCardWithItsPinAndEnoughBalanceGoesOnToTheSale() throws Exception {
        // Hardware, system feature and adapter are all switched on before the screen is built, so
        // it finds NFC present and enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<CardActivity> controller = CardSaleTesting.sale(CardSaleTesting.home(), R.id.layCard, 0, CardActivity.class);
        CardActivity sale = controller.get();
        // The same tap is delivered three times; the card holds 20000 and its PIN is 1234.
        Intent tap = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{card("{\"UniqueId\":\"CARD-77\",\"Amount\":20000.0}", "1234")});

        // 30000 is more than the card's 20000, which sets up the insufficient-fund refusal once
        // the right PIN is given.
        amount(sale, "30000");
        controller.newIntent(tap);
        // With the wrong PIN the record can't be decrypted under that key, and the NFC error
        // dialog appears.
        enter(dialog("Enter PIN"), "9999");
        assertEquals("Wrong PIN or unreadable card", text(dialog("NFC"), android.R.id.message));
        controller.newIntent(tap);
        enter(dialog("Enter PIN"), "1234");
        assertEquals("Specified amount is greater than the amount on card.", text(dialog("Insufficient Fund!!!"), android.R.id.message));
        // After the balance refusal, the amount entry is shown again so a lower amount can be
        // tried.
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rlAmountSold).getVisibility());

        // 3000 is within the card's 20000, so this tap moves on to the odometer section and
        // records the card id and channel "c".
        amount(sale, "3000");
        controller.newIntent(tap);
        enter(dialog("Enter PIN"), "1234");
        assertEquals(View.VISIBLE, sale.findViewById(R.id.rlOdometer).getVisibility());
        assertEquals("CARD-77", sale.cardNumber);
        assertEquals("c", sale.channel);

        ((EditText) sale.findViewById(R.id.txtPlate)).setText("KJA-456BC");
        // The pump controller runs only for the dispense step and is stopped in finally, even when
        // an assertion fails.
        PumpController pumps = PumpController.start(server);
        try {
            // atThePump clicks Complete and then waits for the completed status; the null checks
            // cover the fragment or its view not existing yet.
            CardSaleTesting.atThePump(sale.findViewById(R.id.btnComplete)::performClick, () -> sale.progressFragment != null
                    && sale.progressFragment.txtTransStatus != null && sale.progressFragment.txtTransStatus.getText().toString().equals("Transaction Completed\nTap card to update card info"));
            // The amount is shown with grouping and two decimals: 3000 becomes "3,000.00".
            assertEquals("3,000.00", sale.progressFragment.txtAmtSold.getText().toString());
            sale.progressFragment.btnPrint.performClick();
            // Print posts the sale; the backend record is matched by the activity's ti field as
            // uniqueId, and exactly one must appear.
            waitFor(() -> server.where("pumpTransactions", "uniqueId", sale.ti).size() == 1);
            assertEquals("KJA-456BC", server.find("pumpTransactions", "uniqueId", sale.ti).get("plateNumber").getAsString());
        } finally {
            pumps.stop();
        }
    }

    /** The card's record, with its id and balance, stays out of the device log. */
    @Test
    public void nfcCardRecordIsNotLogged() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<CardActivity> controller = CardSaleTesting.sale(CardSaleTesting.home(), R.id.layCard, 0, CardActivity.class);
        amount(controller.get(), "3000");
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{card("{\"UniqueId\":\"CARD-78\",\"Amount\":20000.0}", "1234")}));
        enter(dialog("Enter PIN"), "1234");
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.rlOdometer).getVisibility());
        // Every captured log line is searched for the card id; String.valueOf turns a null message
        // into "null" instead of throwing.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).contains("CARD-78")));
    }

    @Test
    public void swipedCardIsChargedThroughQuickFuel() throws Exception {
        SerialPort.libAvailable = 1;
        CardActivity sale = CardSaleTesting.sale(CardSaleTesting.home(), R.id.layCard, 1, CardActivity.class).get();
        amount(sale, "5000");

        // Two tracks are written 300 ms apart; both carry card number 5061000000000001, the key of
        // the customer record checked below.
        swipe("%B5061000000000001^QUICKFUEL/GRACE^2612101000000?");
        Thread.sleep(300);
        swipe(";5061000000000001=26121010000000?");
        enter(dialog("Enter PIN"), "1234");
        waitFor(() -> sale.findViewById(R.id.rlOdometer).getVisibility() == View.VISIBLE);
        // Charging 5000 must leave 15000 on the customer record found by this card number.
        assertEquals(15000.0, server.find("customers", "card", "5061000000000001").get("balance").getAsDouble(), 0);
    }

    /**
     * Typing the amount and pressing Submit comes before any card is presented, the order the sale
     * screen works in.
     */
    static void amount(CardActivity sale, String amount) {
        ((EditText) sale.findViewById(R.id.txtAmountSold)).setText(amount);
        sale.findViewById(R.id.btnSubmit).performClick();
    }

    /** The card reader board sends a track of the swiped card on the serial line. */
    static void swipe(String track) throws Exception {
        SerialPort.BOARD.write(track.getBytes("UTF-8"));
    }

    /** An NFC card: its record encrypted under its PIN, as the card issuer writes it (see NFC_Utils). */
    static NdefMessage card(String json, String pin) throws Exception {
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the 16-byte MD5 digest of the PIN's bytes, so another PIN gives another
        // key, and decryption fails on its padding.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(pin.getBytes()), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(json.getBytes("UTF-8"));
        // The record holds a 16-byte field, the IV's length, ahead of the ciphertext, which is
        // copied in after it.
        byte[] payload = new byte[16 + body.length];
        System.arraycopy(body, 0, payload, 16, body.length);
        // Written as an external-type record under this domain with type "dt", the form the screen
        // reads from the tag.
        return new NdefMessage(NdefRecord.createExternal("ng.com.epump.station", "dt", payload));
    }
}
