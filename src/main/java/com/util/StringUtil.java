package com.util;

import android.text.TextUtils;

public class StringUtil {
    /**
     * "yyyy.MM.dd.HH.mm.ss" (the DTA value form) to "yyyy-MM-dd HH:mm:ss". Any other text comes
     * back unchanged; null gives "".
     */
    public static String formatDateTime(String strDateTime) {
        if (TextUtils.isEmpty(strDateTime)) {
            return "";
        }
        String[] astrParts = strDateTime.trim().split("\\.");
        if (astrParts.length != 6) {
            return strDateTime;
        }
        for (String strPart : astrParts) {
            if (!TextUtils.isDigitsOnly(strPart) || strPart.length() == 0) {
                return strDateTime;
            }
        }
        return astrParts[0] + "-" + astrParts[1] + "-" + astrParts[2] + " "
                + astrParts[3] + ":" + astrParts[4] + ":" + astrParts[5];
    }

    /**
     * Decodes a hex string of bytes ("E4BDA0...") with the given charset (UTF-8, GB2312). The
     * bytes end at the first 0 byte (fixed-length fields are padded with 0). Bad input gives "".
     */
    public static String HexStringToFormatCode(String strHex, String strCharset) {
        if (TextUtils.isEmpty(strHex)) {
            return "";
        }
        String strDigits = strHex.replace(" ", "");
        int s32Len = strDigits.length() / 2;
        byte[] abyData = new byte[s32Len];
        int s32Count = 0;
        try {
            for (int i = 0; i < s32Len; i++) {
                int s32Value = Integer.parseInt(strDigits.substring(i * 2, i * 2 + 2), 16);
                if (s32Value == 0) {
                    break;
                }
                abyData[s32Count++] = (byte) s32Value;
            }
            return new String(abyData, 0, s32Count, strCharset);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
