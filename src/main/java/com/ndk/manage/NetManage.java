package com.ndk.manage;

import android.os.Handler;
import android.os.Message;

import com.ndk.api.NetCore;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSmokeSwitch;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.xml.XmlDevice;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * The app's link to the server (one native NM handle). setNetInfo opens it on the given address;
 * requests go out with reqTap, and every XML reply or device push comes back to the one registered
 * Handler as what=MsgDefined.CMD_XML with a StructDocument (what=MsgDefined.CMD_ANDROID_HOST_JSON
 * with a String for reqDeviceJson). The Wi-Fi and smoke switch requests answer their own Handler:
 * CMD_R_DEV_PART_PARA, CMD_S_DEV_PART_PARA and CMD_R_SMOKE_SWITH; a reqTap given a Handler answers it
 * with MsgDefined.CMD_XML.
 */
public class NetManage {
    private static NetManage s_netManage;
    private volatile long m_s64Manage;
    private StructNetInfo m_netInfo;
    private boolean m_bIsEncrypt;
    private volatile Handler m_handler;
    private String m_strDevId;
    private final HashMap<String, Handler> m_hmOwnHandler = new HashMap<String, Handler>(); // third label -> Handler

    public static synchronized NetManage getSingleton() {
        if (s_netManage == null) {
            s_netManage = new NetManage();
        }
        return s_netManage;
    }

    public void registerHandler(Handler handler) {
        m_handler = handler;
    }

    /** Forgets handler if it is still the registered one (a screen going away); another screen's stays. */
    public void unregisterHandler(Handler handler) {
        if (m_handler == handler) {
            m_handler = null;
        }
    }

    /** Sets the server address and opens a new link to it (the old one is closed). */
    public synchronized void setNetInfo(StructNetInfo netInfo) {
        m_netInfo = netInfo;
        close();
        openManage();
    }

    public synchronized void setEncrypt(boolean bIsEncrypt) {
        m_bIsEncrypt = bIsEncrypt;
        if (m_s64Manage != 0) {
            NetCore.NMSetEncrypt(m_s64Manage, bIsEncrypt);
        }
    }

    public void setDeviceId(String strDevId) {
        m_strDevId = strDevId;
    }

    public long getManage() {
        return m_s64Manage;
    }

    /** The open handle, 0 if none. */
    public long getManageEx() {
        return m_s64Manage;
    }

    /** Forgets the handle without closing it (the caller stops and closes it). */
    public synchronized void resetManage() {
        m_s64Manage = 0;
    }

    public synchronized void close() {
        if (m_s64Manage != 0) {
            NetCore.NMStopRun(m_s64Manage);
            NetCore.NMCloseHandle(m_s64Manage);
            m_s64Manage = 0;
        }
    }

    public void reqTap(byte[] arrayXml, int s32Cmd) {
        long s64Manage = getOpenManage();
        if (s64Manage != 0 && arrayXml != null) {
            NetCore.NMReqTap(s64Manage, arrayXml, arrayXml.length, s32Cmd);
        }
    }

    /** As reqTap, but the reply with this third label goes to handler (what=MsgDefined.CMD_XML, StructDocument) instead. */
    public void reqTap(byte[] arrayXml, int s32Cmd, String strThird, Handler handler) {
        putOwnHandler(strThird, handler);
        reqTap(arrayXml, s32Cmd);
    }

    /** JSON request to the Android host named by setDeviceId; the reply comes as what=MsgDefined.CMD_ANDROID_HOST_JSON. */
    public void reqDeviceJson(byte[] arrayJson) {
        long s64Manage = getOpenManage();
        if (s64Manage != 0 && arrayJson != null) {
            NetCore.NMReqDeviceJson(s64Manage, m_strDevId, arrayJson, arrayJson.length);
        }
    }

    /**
     * Client/GetWifiPara of the current device; handler gets CMD_R_DEV_PART_PARA with a StructWifiNetworkPara
     * (null on error).
     */
    public void reqGetWifiNetworkPara(Handler handler) {
        if (m_strDevId == null) {
            handler.obtainMessage(MsgDefined.CMD_R_DEV_PART_PARA, null).sendToTarget();
            return;
        }
        putOwnHandler("GetWifiPara", handler);
        reqTap(XmlDevice.setSimplePara(m_strDevId, "Client", "GetWifiPara",
                new String[]{"Ssid2G", "Wfecmd", "Key2G"}), TapDefined.CMD_SMART_HOME);
    }

    /** Client/SetWifiPara of the current device; handler gets CMD_S_DEV_PART_PARA, arg1 0 when it succeeded, else 1. */
    public void reqSetWifiNetworkPara(Handler handler, StructWifiNetworkPara para) {
        if (m_strDevId == null || para == null) {
            handler.obtainMessage(MsgDefined.CMD_S_DEV_PART_PARA, 1, 0).sendToTarget();
            return;
        }
        putOwnHandler("SetWifiPara", handler);
        HashMap<String, String> hmPara = new HashMap<String, String>();
        hmPara.put("Ssid2G", XmlDevice.setStrValue(para.getSsid2G()));
        hmPara.put("Wfecmd", XmlDevice.setS32Value(para.getWfecmd()));
        hmPara.put("Key2G", XmlDevice.setPwdValue(para.getKey2G()));
        reqTap(XmlDevice.setSimplePara(m_strDevId, "Client", "SetWifiPara", hmPara,
                new String[]{"Ssid2G", "Wfecmd", "Key2G"}), TapDefined.CMD_SMART_HOME);
    }

    /** Home/GetSmokeGroup of the current device; handler gets CMD_R_SMOKE_SWITH with a StructSmokeSwitch (or null). */
    public void reqGetSmokeDevGroup(Handler handler) {
        if (m_strDevId == null) {
            handler.obtainMessage(MsgDefined.CMD_R_SMOKE_SWITH, null).sendToTarget();
            return;
        }
        putOwnHandler("GetSmokeGroup", handler);
        HashMap<String, String> hmPara = new HashMap<String, String>();
        hmPara.put("Offset", XmlDevice.setS32Value(0));
        reqTap(XmlDevice.setSimplePara(m_strDevId, "Home", "GetSmokeGroup", hmPara,
                new String[]{"Total", "Offset", "Ln"}), TapDefined.CMD_SMART_HOME);
    }

    void sendMessage(int s32What) {
        Handler handler = m_handler;
        if (handler != null) {
            handler.sendEmptyMessage(s32What);
        }
    }

    /** The handle, opened on the net info of setNetInfo if it was closed. */
    private synchronized long getOpenManage() {
        if (m_s64Manage == 0 && m_netInfo != null) {
            openManage();
        }
        return m_s64Manage;
    }

    private void openManage() {
        if (m_netInfo == null) {
            return;
        }
        try {
            ByteArrayOutputStream baos = m_netInfo.getByteArrayOutputStream();
            long s64Manage = NetCore.NMOpenHandle();
            NetCore.NMSetCallBack(s64Manage, this);
            NetCore.NMSetNetInfo(s64Manage, baos.toByteArray(), baos.size());
            NetCore.NMSetEncrypt(s64Manage, m_bIsEncrypt);
            NetCore.NMStartRun(s64Manage);
            m_s64Manage = s64Manage;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Called by the native side on its own thread with each reply or pushed frame. */
    public void NMCallBack(int s32Cmd, byte[] arrayData) {
        if (arrayData == null) {
            return;
        }
        if (s32Cmd == MsgDefined.CMD_ANDROID_HOST_JSON) {
            Handler handler = m_handler;
            if (handler != null) {
                handler.obtainMessage(MsgDefined.CMD_ANDROID_HOST_JSON, new String(arrayData, StandardCharsets.UTF_8)).sendToTarget();
            }
            return;
        }
        Document doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(arrayData));
        String[] arrayLabels = XmlDevice.getXmlLabel(doc);
        if (arrayLabels == null || arrayLabels.length < 3) {
            return;
        }
        String strThird = arrayLabels[arrayLabels.length - 1];
        Handler handlerOwn = takeOwnHandler(strThird);
        if (handlerOwn != null) {
            handlerOwn.sendMessage(makeOwnMessage(handlerOwn, strThird, doc, arrayLabels));
            return;
        }
        Handler handler = m_handler;
        if (handler != null) {
            handler.obtainMessage(MsgDefined.CMD_XML, new StructDocument(doc, arrayLabels)).sendToTarget();
        }
        TaskDispatcher.getInstance().onReply(strThird);
    }

    private void putOwnHandler(String strThird, Handler handler) {
        synchronized (m_hmOwnHandler) {
            m_hmOwnHandler.put(strThird, handler);
        }
    }

    private Handler takeOwnHandler(String strThird) {
        synchronized (m_hmOwnHandler) {
            return m_hmOwnHandler.remove(strThird);
        }
    }

    @SuppressWarnings("unchecked")
    private static Message makeOwnMessage(Handler handler, String strThird, Document doc,
                                                     String[] arrayLabels) {
        boolean bSuccess = XmlDevice.parseReqIsSuccess(doc, arrayLabels);
        if ("SetWifiPara".equals(strThird)) {
            return handler.obtainMessage(MsgDefined.CMD_S_DEV_PART_PARA, bSuccess ? 0 : 1, 0);
        }
        if ("GetWifiPara".equals(strThird)) {
            StructWifiNetworkPara para = null;
            if (bSuccess) {
                HashMap<String, String> hmData = XmlDevice.parseThird(doc);
                para = new StructWifiNetworkPara();
                para.setSsid2G(XmlDevice.getStrValue(hmData.get("Ssid2G")));
                para.setWfecmd(XmlDevice.getS32Value(hmData.get("Wfecmd")));
                para.setKey2G(XmlDevice.getStrValue(hmData.get("Key2G")));
            }
            return handler.obtainMessage(MsgDefined.CMD_R_DEV_PART_PARA, para);
        }
        if (!"GetSmokeGroup".equals(strThird)) {
            return handler.obtainMessage(MsgDefined.CMD_XML, new StructDocument(doc, arrayLabels));
        }
        StructSmokeSwitch smokeSwitch = null;
        if (bSuccess) {
            List<HashMap<String, Object>> listRow =
                    (List<HashMap<String, Object>>) XmlDevice.parseLnListNoType(doc, arrayLabels).get("Ln");
            StructSmokeSwitch.SmokeSwitch[] arraySwitch = new StructSmokeSwitch.SmokeSwitch[listRow.size()];
            for (int i = 0; i < arraySwitch.length; i++) {
                arraySwitch[i] = new StructSmokeSwitch.SmokeSwitch(
                        XmlDevice.changeStrToS32((String) listRow.get(i).get("AreaNo")),
                        XmlDevice.changeStrToS32((String) listRow.get(i).get("DevNo")));
            }
            smokeSwitch = new StructSmokeSwitch(arraySwitch);
        }
        return handler.obtainMessage(MsgDefined.CMD_R_SMOKE_SWITH, smokeSwitch);
    }
}
