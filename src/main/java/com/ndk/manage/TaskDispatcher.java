package com.ndk.manage;

import android.os.Handler;
import android.os.Looper;

import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructTask;
import com.tech.xml.XmlDevice;

import java.util.LinkedList;

/**
 * Sends queued requests over NetManage one at a time: the next one goes out when the reply of the
 * one in flight arrived (its third label came back), or after 30 s without it, when the registered
 * Handler gets CMD_TIME_OUT. Cmd 1 logs in on the link of NetManage.setNetInfo (tap CMD_LOGIN unless
 * the task names one), 2 sends the map in the label order of resId, 3 sends the map as it is.
 */
public class TaskDispatcher {
    private static TaskDispatcher s_taskDispatcher;
    private final LinkedList<StructTask> m_listTask = new LinkedList<StructTask>();
    private StructTask m_taskSending;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_runnableTimeout = new Runnable() {
        @Override
        public void run() {
            synchronized (TaskDispatcher.this) {
                m_taskSending = null;
            }
            NetManage.getSingleton().sendMessage(MsgDefined.CMD_TIME_OUT);
            sendNext();
        }
    };

    public static synchronized TaskDispatcher getInstance() {
        if (s_taskDispatcher == null) {
            s_taskDispatcher = new TaskDispatcher();
        }
        return s_taskDispatcher;
    }

    public void addTask(StructTask task) {
        synchronized (this) {
            m_listTask.add(task);
        }
        sendNext();
    }

    public synchronized void clear() {
        m_listTask.clear();
        m_taskSending = null;
        m_handler.removeCallbacks(m_runnableTimeout);
    }

    /** NetManage got a reply with this third label (on the native thread). */
    void onReply(final String strThird) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TaskDispatcher.this) {
                    if (m_taskSending == null || !strThird.equals(m_taskSending.getThirdLabel())) {
                        return;
                    }
                    m_taskSending = null;
                    m_handler.removeCallbacks(m_runnableTimeout);
                }
                sendNext();
            }
        });
    }

    private void sendNext() {
        StructTask task;
        synchronized (this) {
            if (m_taskSending != null || m_listTask.isEmpty()) {
                return;
            }
            task = m_listTask.poll();
            m_taskSending = task;
            m_handler.postDelayed(m_runnableTimeout, 30000);
        }
        byte[] arrayXml = (task.getResId() != 0)
                ? XmlDevice.setSimplePara(task.getSecondLabel(), task.getThirdLabel(), task.getMapLabel(), task.getResId())
                : XmlDevice.setSimplePara(task.getSecondLabel(), task.getThirdLabel(), task.getMapLabel());
        int s32Tap = (task.getCmd() == 1 && task.getTapDef() == 0) ? TapDefined.CMD_LOGIN : task.getTapDef();
        NetManage.getSingleton().reqTap(arrayXml, s32Tap);
    }
}
