/*
 * Fetches server addresses for a custom id from the login server through a native NetCore handle
 * and stores them in shared preferences. regServerInfo replaces any previous handle, sends the
 * request and arms a timeout on the main looper. The native reply comes in on NMCallBack, which
 * filters it and posts it to the main thread, where saveServerInfo stores the fields and finish
 * closes the handle and broadcasts. The handle field is shared between threads under the object's
 * lock, and a value of zero means no request is pending.
 */
package com.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.MaApplication;
import com.ndk.api.NetCore;
import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Asks the login server (SP login address and port) for the server addresses of a custom id
 * (Pat/GetSvrInfo, tap 0x0C01) and saves them. The result is broadcast in this package as
 * ACTION_UPDATE_SERVER_INFO with int IT_ACCESS_TOKEN_UPDATE: 100 saved, -1 refused, -2 no answer
 * in 10 s. close() drops a pending request without a broadcast.
 */
public class AppServerManager {
    /**
     * Created lazily by the first call to getInstance.
     */
    private static AppServerManager s_appServerManager;
    /**
     * Native handle of the pending request, or 0 when none is open. saveServerInfo reads it to
     * drop replies that arrive after close.
     */
    private long m_s64Manage;
    /**
     * Custom id of the latest request, passed on to saveLoginServer together with the received
     * addresses.
     */
    private int m_s32CustomId;
    /**
     * The timeout and the reply processing both run through this main-looper handler, so finish
     * only ever runs on the main thread.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_runnableTimeout = new Runnable() {
        @Override
        public void run() {
            finish(-2);
        }
    };

    public static synchronized AppServerManager getInstance() {
        if (s_appServerManager == null) {
            s_appServerManager = new AppServerManager();
        }
        return s_appServerManager;
    }

    public synchronized void regServerInfo(int s32CustomId) {
        // Closing first cancels the previous handle and its timeout before a new request replaces
        // them.
        close();
        m_s32CustomId = s32CustomId;
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getLoginAddress());
        netInfo.setPort(SharedPreferencesUtil.getLoginPort());
        HashMap<String, String> hmPara = new HashMap<String, String>();
        hmPara.put("CustomId", XmlDevice.setS32Value(s32CustomId));
        byte[] arrayXml = XmlDevice.setSimplePara("Pat", "GetSvrInfo", hmPara);
        try {
            // If this throws, no handle is opened, but the timeout below is still armed, so the
            // caller receives -2 after 10 s.
            ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
            m_s64Manage = NetCore.NMOpenHandle();
            // Registers this object so that the native side delivers its replies to NMCallBack.
            NetCore.NMSetCallBack(m_s64Manage, this);
            NetCore.NMSetNetInfo(m_s64Manage, baos.toByteArray(), baos.size());
            NetCore.NMStartRun(m_s64Manage);
            NetCore.NMReqTap(m_s64Manage, arrayXml, arrayXml.length, 0x0C01);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The timeout is cancelled only by close, which finish also calls.
        m_handler.postDelayed(m_runnableTimeout, 10000);
    }

    public synchronized void close() {
        m_handler.removeCallbacks(m_runnableTimeout);
        if (m_s64Manage != 0) {
            NetCore.NMStopRun(m_s64Manage);
            NetCore.NMCloseHandle(m_s64Manage);
            m_s64Manage = 0;
        }
    }

    /** Called by the native side on its own thread with the reply. */
    public void NMCallBack(int s32Cmd, byte[] arrayData) {
        if (arrayData == null) {
            return;
        }
        final Document doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(arrayData));
        String[] arrayLabels = XmlDevice.getXmlLabel(doc);
        // A reply whose last label is not GetSvrInfo is ignored, and the timeout keeps running.
        if (arrayLabels == null || !"GetSvrInfo".equals(arrayLabels[arrayLabels.length - 1])) {
            return;
        }
        // Processing moves to the main thread so that the preference writes and the broadcast run
        // on the same thread as the timeout.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                saveServerInfo(doc);
            }
        });
    }

    private void saveServerInfo(Document doc) {
        // The handle is checked under the lock. If close ran after the reply was posted, the reply
        // is dropped without a broadcast.
        synchronized (this) {
            if (m_s64Manage == 0) {
                return; // closed meanwhile
            }
        }
        HashMap<String, String> hmData = XmlDevice.parseThird(doc);
        // Any Err value other than "00" ends the request with -1, and nothing is saved.
        if (!"00".equals(XmlDevice.getStrValue(hmData.get("Err")))) {
            finish(-1);
            return;
        }
        String strRegIp = XmlDevice.getStrValue(hmData.get("RegIp"));
        int s32RegPort = XmlDevice.getS32Value(hmData.get("RegPort"));
        String strPushIp = XmlDevice.getStrValue(hmData.get("PushIp"));
        int s32PushPort = XmlDevice.getS32Value(hmData.get("PushPort"));
        SharedPreferencesUtil.saveRegAddress(strRegIp);
        SharedPreferencesUtil.saveRegPort(s32RegPort);
        SharedPreferencesUtil.savePushIp(strPushIp);
        SharedPreferencesUtil.savePushPort(s32PushPort);
        SharedPreferencesUtil.saveLoginServer(m_s32CustomId, strRegIp, s32RegPort, strPushIp, s32PushPort);
        SharedPreferencesUtil.saveTrdPartySvrIp(XmlDevice.getStrValue(hmData.get("TrdIp")));
        SharedPreferencesUtil.saveTrdPartySvrPort(XmlDevice.getS32Value(hmData.get("TrdPort")));
        SharedPreferencesUtil.saveUpdateSvrIp(XmlDevice.getStrValue(hmData.get("UpdIp")));
        SharedPreferencesUtil.saveUpdateSvrPort(XmlDevice.getS32Value(hmData.get("UpdPort")));
        SharedPreferencesUtil.saveAdSvrIp(XmlDevice.getStrValue(hmData.get("AdIp")));
        SharedPreferencesUtil.saveAdSvrPort(XmlDevice.getS32Value(hmData.get("AdPort")));
        SharedPreferencesUtil.saveAdSvrPath(XmlDevice.getStrValue(hmData.get("AdPath")));
        finish(100);
    }

    private void finish(int s32Result) {
        // close removes the timeout and zeroes the handle, so a reply that is still queued finds
        // nothing pending, and each request broadcasts at most once.
        close();
        Intent intent = new Intent("ACTION_UPDATE_SERVER_INFO");
        // setPackage limits delivery of the broadcast to receivers in this app.
        intent.setPackage(MaApplication.getAppPackageName());
        intent.putExtra("IT_ACCESS_TOKEN_UPDATE", s32Result);
        MaApplication.getContext().sendBroadcast(intent);
    }
}
