/*
 * Hashes text to a lower-case hex MD5 string.
 */
package com.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    /** MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits ("" for null). */
    public static String encrypt(String strSource) {
        if (strSource == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] abyHash = digest.digest(strSource.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte by : abyHash) {
                // The mask turns the signed byte into 0..255, so %02x always gives two digits; a
                // byte of -1 gives "ff".
                sb.append(String.format("%02x", by & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
