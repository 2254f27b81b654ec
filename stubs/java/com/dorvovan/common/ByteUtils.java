package com.dorvovan.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the DorvoVan SDK's common ByteUtils (vendor SDK, not served by any registry): the
 * conversions between bytes, hex text and ASCII text that the card-reader layer uses, and the
 * encoding of one TLV element.
 */
public class ByteUtils {

    /**
     * Upper-case hex, two digits a byte, the bytes separated by a space: "00 A4 04 00".
     */
    public static String byteArray2HexStringWithSpace(byte[] bytes) {
        return byteArray2HexString(bytes).replaceAll("(..)(?!$)", "$1 ");
    }

    /**
     * Upper-case hex, two digits a byte: "00A40400".
     */
    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Two hex digits a byte; an odd count is read as if it had a leading 0, as numbers in BCD are.
     */
    public static byte[] hexString2ByteArray(String hex) {
        String digits = hex.length() % 2 == 0 ? hex : "0" + hex;
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] string2ASCIIByteArray(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static String asciiByteArray2String(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * One BER-TLV element: the tag's bytes (given in hex), the value's length (one byte below 128,
     * else 0x81 or 0x82 and the length in one or two bytes), then the value.
     */
    public static byte[] getTLVData(String tag, byte[] value) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv.writeBytes(hexString2ByteArray(tag));
        if (value.length > 0xFF) {
            tlv.write(0x82);
            tlv.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            tlv.write(0x81);
        }
        tlv.write(value.length);
        tlv.writeBytes(value);
        return tlv.toByteArray();
    }
}
