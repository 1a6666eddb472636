package com.ndk.manage;

import com.ndk.api.NetCore;
import com.tech.struct.StructNetInfo;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The P2P side of the video: one native handle on the P2P server that the login reply named
 * (SharedPreferencesUtil.getP2pAddress(), "host" or "host:port"; the reg port when it has none),
 * and the devices (P2P id, password) that play through it. getManageAll is 0 while nothing was added.
 */
public class NetManageAll {
    private static NetManageAll s_netManageAll;
    private long m_s64ManageAll;
    private final HashMap<String, String> m_hmDevice = new HashMap<String, String>();

    public static synchronized NetManageAll getSingleton() {
        if (s_netManageAll == null) {
            s_netManageAll = new NetManageAll();
        }
        return s_netManageAll;
    }

    public synchronized void addDevice(String strDid, String strPwd) {
        if (strDid == null || strDid.length() == 0) {
            return;
        }
        if (m_s64ManageAll == 0) {
            open();
        }
        m_hmDevice.put(strDid, strPwd);
    }

    public synchronized long getManageAll() {
        return m_s64ManageAll;
    }

    synchronized void close() {
        if (m_s64ManageAll != 0) {
            NetCore.NMStopRun(m_s64ManageAll);
            NetCore.NMCloseHandle(m_s64ManageAll);
            m_s64ManageAll = 0;
        }
        m_hmDevice.clear();
    }

    private void open() {
        String strAddress = SharedPreferencesUtil.getP2pAddress();
        StructNetInfo netInfo = new StructNetInfo();
        int s32Pos = strAddress.lastIndexOf(':');
        try {
            netInfo.setDomain((s32Pos < 0) ? strAddress : strAddress.substring(0, s32Pos));
            netInfo.setPort((s32Pos < 0) ? SharedPreferencesUtil.getRegPort()
                    : Integer.parseInt(strAddress.substring(s32Pos + 1)));
            netInfo.setId(SharedPreferencesUtil.getAccount());
            ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
            long s64Manage = NetCore.NMOpenHandle();
            NetCore.NMSetNetInfo(s64Manage, baos.toByteArray(), baos.size());
            NetCore.NMStartRun(s64Manage);
            m_s64ManageAll = s64Manage;
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
