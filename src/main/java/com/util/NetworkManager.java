/*
 * Wraps the system WifiManager and reads the connected network's name in plain form.
 */
package com.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi access for the network setup screens.
 */
public class NetworkManager {
    private final WifiManager m_wifiManager;

    public NetworkManager(Context context) {
        // The manager is taken from the application context, so holding it does not keep the
        // passed-in context alive.
        m_wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return m_wifiManager;
    }

    /** SSID of the connected Wi-Fi without quotes; "" when none is known. */
    public String getCurrentSSID() {
        if (m_wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = m_wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return "";
        }
        String strSsid = wifiInfo.getSSID();
        // Quoted names lose their quotes, so "\"Home\"" becomes "Home". The two placeholder values
        // become "", and other unquoted text is returned as is.
        if (strSsid.length() >= 2 && strSsid.startsWith("\"") && strSsid.endsWith("\"")) {
            strSsid = strSsid.substring(1, strSsid.length() - 1);
        } else if ("<unknown ssid>".equals(strSsid) || "0x".equals(strSsid)) {
            strSsid = "";
        }
        return strSsid;
    }
}
