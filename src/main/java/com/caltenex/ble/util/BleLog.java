package com.caltenex.ble.util;

import android.util.Log;

/**
 * Debug log of the wristband code, under one tag.
 */
public class BleLog {
    private static final String TAG = "BleLog";

    public static void log(String strMsg) {
        Log.d(TAG, String.valueOf(strMsg));
    }
}
