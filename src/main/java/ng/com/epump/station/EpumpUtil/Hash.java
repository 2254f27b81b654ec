/*
 * Static helpers turn a String into a digest or a padded form. MD5 returns raw bytes, SHA-512 and
 * SHA-1 return lowercase hex, and padPassword interleaves values from RandomGenerator into the
 * input. The methods share no state.
 */
package ng.com.epump.station.EpumpUtil;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import ng.com.epump.station.model.RandomGenerator;

public class Hash {

    public static byte[] getHashMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // getBytes without a charset encodes the text in the platform default charset.
        messageDigest.update(text.getBytes());
        return messageDigest.digest();
    }

    public static String getHashSHA512(String text){
        String passHash=null;

        try{
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            byte[] passHashBytes = new byte[0];

            // Below API 19 the digest is skipped, the array stays empty and the method returns an
            // empty String. It returns null only when SHA-512 is unavailable.
            if (Build.VERSION.SDK_INT >= 19) {
                passHashBytes = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hexString = new StringBuilder();

            for (byte byteI : passHashBytes)
                hexString.append(Integer.toString((byteI & 0xff) + 0x100, 16).substring(1));
            passHash = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return passHash;

    }

    public static String getHashSHA1(String toHash){

        String hash = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            hash = sb.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException exceptions) {
            exceptions.printStackTrace();
        }

        return hash;

    }

    public static  String padPassword(String password){

        RandomGenerator randomGenerator = new RandomGenerator(1, new SecureRandom());
        StringBuilder strHash = new StringBuilder(randomGenerator.nextString());

        // Split into two-character chunks and insert a random character after each
        String[] splitPassword = password.split("(?<=\\G.{2})");
        for (String obj : splitPassword){
            strHash.append(obj).append(randomGenerator.nextString());
        }

        return strHash.toString();
    }
}
