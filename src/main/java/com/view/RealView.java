package com.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.SeekBar;

import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * A player view for recorded video: a local recording (startPlayLocalFile) or an alarm's clip on the
 * server (startAlarmVideo), with a seek bar that shows how far the clip has played.
 */
public class RealView extends VideoView {
    private final SeekBar m_seekBar;

    public RealView(Context context) {
        super(context);
        m_seekBar = new SeekBar(context);
        m_seekBar.setEnabled(false);
        m_seekBar.setVisibility(GONE);
        addView(m_seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setShowPlaySeekBar() {
        m_seekBar.setVisibility(VISIBLE);
    }

    public void setShowProgressBar(boolean bIsShow) {
        setShowState(bIsShow);
    }

    @Override
    protected void onSurfaceEvent(int type, int arg) {
        if (type == 6) {
            m_seekBar.setProgress(arg);
        }
        super.onSurfaceEvent(type, arg);
    }

    /** The server's clip of the alarm strAlarmId. */
    public void startAlarmVideo(String strAlarmId) {
        HashMap<String, String> hmPara = new HashMap<String, String>();
        hmPara.put("AlarmId", XmlDevice.setStrValue(strAlarmId));
        m_seekBar.setProgress(0);
        showState(true);
        m_videoSurface.setWaitReplayTime(XmlDevice.setSimplePara("Pat", "AlarmVideo", hmPara));
    }

    public void startPlayLocalFile(String strPath) {
        m_seekBar.setProgress(0);
        m_videoSurface.startPlayLocalFile(strPath);
    }

    public void stopPlayLocalFile() {
        m_videoSurface.stopPlayLocalFile();
    }
}
