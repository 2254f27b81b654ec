package ng.com.epump.station.EpumpUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Declares a pair of byte-array transforms, encrypt and decrypt, and leaves the choice of cipher
 * and key to each implementation. Both pass the standard JCA checked exceptions straight to the
 * caller, so every call site must catch or declare them.
 */
public interface Encryption {

    public byte[] encrypt(byte[] input) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

    public byte[] decrypt(byte[] encrypted) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException;

}
