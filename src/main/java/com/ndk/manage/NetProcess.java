package com.ndk.manage;

import android.text.TextUtils;

import com.MaApplication;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * Keeps the P2P video side (NetManageAll) in step with the app: after login, on return to the
 * foreground and after a device list refresh every device with a P2pId is added; destroy closes it.
 * Nothing is done when the login reply gave no P2P server.
 */
public class NetProcess {

    public static void initP2P() {
        addDevices();
    }

    public static void setup() {
        addDevices();
    }

    public static void update() {
        addDevices();
    }

    public static void destroy() {
        NetManageAll.getSingleton().close();
    }

    private static void addDevices() {
        if (!SharedPreferencesUtil.isHaveP2p()) {
            return;
        }
        for (HashMap<String, Object> hmDev : MaApplication.getCtrlDevList()) {
            String strDid = (String) hmDev.get("P2pId");
            if (!TextUtils.isEmpty(strDid)) {
                NetManageAll.getSingleton().addDevice(strDid, (String) hmDev.get("P2pUserPwd"));
            }
        }
    }
}
