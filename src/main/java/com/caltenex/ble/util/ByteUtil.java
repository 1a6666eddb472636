package com.caltenex.ble.util;

/**
 * Byte helpers for wristband frames.
 */
public class ByteUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two digits a byte, no separators: {0x0A, 0xFF} gives "0AFF".
     */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Four bytes, little-endian (lowest byte first), so callers may keep only the first two.
     */
    public static byte[] intToBytes(int s32Value) {
        return new byte[]{
                (byte) s32Value,
                (byte) (s32Value >> 8),
                (byte) (s32Value >> 16),
                (byte) (s32Value >> 24)
        };
    }
}
