package com.ndk.manage;

import android.os.Handler;

import com.ndk.api.NetCore;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A link of its own to a server, apart from NetManage (e.g. to ask for a security code before
 * any login). Replies go to the Handler of the last reqXmlTap as what=MsgDefined.CMD_XML with a StructDocument.
 */
public class NetOtManage {
    private long m_s64Manage;
    private volatile Handler m_handler;

    /** Opens a new link to the given address (the old one is closed). */
    public synchronized void setNetInfo(StructNetInfo netInfo) {
        if (m_s64Manage != 0) {
            NetCore.NMStopRun(m_s64Manage);
            NetCore.NMCloseHandle(m_s64Manage);
            m_s64Manage = 0;
        }
        try {
            ByteArrayOutputStream baos = netInfo.getByteArrayOutputStream();
            long s64Manage = NetCore.NMOpenHandle();
            NetCore.NMSetCallBack(s64Manage, this);
            NetCore.NMSetNetInfo(s64Manage, baos.toByteArray(), baos.size());
            NetCore.NMStartRun(s64Manage);
            m_s64Manage = s64Manage;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void reqXmlTap(Handler handler, byte[] arrayXml, int s32Cmd) {
        m_handler = handler;
        if (m_s64Manage != 0 && arrayXml != null) {
            NetCore.NMReqTap(m_s64Manage, arrayXml, arrayXml.length, s32Cmd);
        }
    }

    /** Called by the native side on its own thread with each reply. */
    public void NMCallBack(int s32Cmd, byte[] arrayData) {
        Handler handler = m_handler;
        if (handler == null || arrayData == null) {
            return;
        }
        Document doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(arrayData));
        String[] arrayLabels = XmlDevice.getXmlLabel(doc);
        if (arrayLabels != null && arrayLabels.length >= 3) {
            handler.obtainMessage(MsgDefined.CMD_XML, new StructDocument(doc, arrayLabels)).sendToTarget();
        }
    }
}
