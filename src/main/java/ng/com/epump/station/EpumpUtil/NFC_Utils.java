package ng.com.epump.station.EpumpUtil;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads and writes the card record kept on an NFC tag. Each value is an NDEF external record named
 * after its key ("dt" holds the card data), encrypted with AES under the MD5 of the card's PIN.
 * Values read back are CardModel JSON with an empty "Error", or only an "Error" when the record
 * can't be read with that PIN.
 */
public class NFC_Utils {
    private static final String DOMAIN = "ng.com.epump.station";
    private static final String DATA_KEY = "dt";

    /**
     * 0 when the tag carries an NDEF message, -1 when it does not.
     */
    public int valid;
    private NdefMessage message;

    public NFC_Utils(Context context, Intent intent, Tag tag) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages != null && messages.length > 0) {
            message = (NdefMessage) messages[0];
        } else if (tag != null && Ndef.get(tag) != null) {
            message = Ndef.get(tag).getCachedNdefMessage();
        }
        valid = message == null ? -1 : 0;
    }

    public String readFromTag(String key, String pin) {
        try {
            for (NdefRecord record : message.getRecords()) {
                if (isRecord(record, key)) {
                    String data = new String(new PinCipher(pin).decrypt(record.getPayload()), "UTF-8");
                    return new JSONObject(data).put("Error", "").toString();
                }
            }
            return new JSONObject().put("Error", "No card record on this tag").toString();
        } catch (Exception e) {
            return "{\"Error\":\"Wrong PIN or unreadable card\"}";
        }
    }

    /**
     * Writes json as the card data, encrypted with pin, keeping the tag's other records.
     */
    public boolean updateRecord(Tag tag, String json, String pin) {
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) return false;
        try {
            List<NdefRecord> records = new ArrayList<>();
            if (message != null) {
                for (NdefRecord record : message.getRecords()) {
                    if (!isRecord(record, DATA_KEY)) records.add(record);
                }
            }
            records.add(NdefRecord.createExternal(DOMAIN, DATA_KEY, new PinCipher(pin).encrypt(json.getBytes("UTF-8"))));
            NdefMessage updated = new NdefMessage(records.toArray(new NdefRecord[0]));
            ndef.connect();
            ndef.writeNdefMessage(updated);
            message = updated;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                ndef.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static boolean isRecord(NdefRecord record, String key) {
        return record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE
                && Arrays.equals(record.getType(), (DOMAIN + ":" + key).getBytes());
    }

    /**
     * AES/CBC keyed by the PIN. A fresh IV is put in front of each encrypted value.
     */
    private static class PinCipher implements Encryption {
        private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
        private final SecretKeySpec key;

        PinCipher(String pin) throws NoSuchAlgorithmException {
            key = new SecretKeySpec(Hash.getHashMD5(pin), "AES");
        }

        @Override
        public byte[] encrypt(byte[] input) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(input);
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        }

        @Override
        public byte[] decrypt(byte[] encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encrypted, 0, 16));
            return cipher.doFinal(encrypted, 16, encrypted.length - 16);
        }
    }
}
