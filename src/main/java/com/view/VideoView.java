/*
 * Wraps a VideoSurface that does the streaming, with a centred status text and a border view
 * stacked over it in child order. Play, record, audio, replay and PTZ calls are forwarded to the
 * surface. Surface callbacks are posted to a main-looper Handler and handled in onSurfaceEvent,
 * which hides the note and broadcasts that play began once the stream connects. Touches go only to
 * a GestureDetector: taps and long presses reach the OnVideoClickListener with the stored
 * position, and flings become PTZ steps when PTZ control is on.
 */
package com.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructNetInfo;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * Live view of one device channel: a VideoSurface with a selection border and a "connecting" note.
 * A tap reports CMD_PLAY_CLICK, a long press CMD_LONG_CLICK; with PTZ control on, a swipe turns the
 * camera. Play state changes go out as the BROADCAST_FLAG broadcast.
 */
public class VideoView extends VideoBaseView {
    /** PTZ actions of VSSetPtz / VSSetPtzEx. */
    protected static final int PTZ_UP = 1, PTZ_DOWN = 2, PTZ_LEFT = 3, PTZ_RIGHT = 4;

    /**
     * Protected so a subclass can send its own PTZ command to the surface, as VideoViewEx does.
     */
    protected final VideoSurface m_videoSurface;
    private final View m_viewBorder;
    private final TextView m_tvState;
    /**
     * Bound to the main looper so callbacks arriving on other threads run where views may be
     * changed; destroy empties its queue.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final GestureDetector m_gestureDetector;
    private OnVideoClickListener m_onVideoClickListener;
    /**
     * Handed back with every click so one listener can tell several views apart.
     */
    private int m_s32Position;
    private boolean m_bIsPtzCtrl;
    /**
     * Lets a caller suppress the connecting note altogether; showState checks it on every call.
     */
    private boolean m_bIsShowState = true;

    public VideoView(Context context) {
        super(context);
        m_videoSurface = new VideoSurface(context);
        addView(m_videoSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_tvState = new TextView(context);
        m_tvState.setText(R.string.video_connecting);
        m_tvState.setTextColor(0xFFFFFFFF);
        m_tvState.setVisibility(GONE);
        // Added after the surface so the note draws over the video.
        addView(m_tvState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        m_viewBorder = new View(context);
        m_viewBorder.setBackgroundResource(R.drawable.video_border);
        m_viewBorder.setVisibility(GONE);
        // Added last so the border draws over both the video and the note.
        addView(m_viewBorder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFF000000);

        // The surface reports from the SDK's thread; the views are changed on the main thread.
        m_videoSurface.setICallBack(new ICallBack() {
            @Override
            public void onVideoCallBack(final int type, final int arg) {
                // Type 1 events are dropped before posting, so onSurfaceEvent never receives them.
                if (type == 1) {
                    return;
                }
                // type and arg are final copies captured by the Runnable, so each posted event
                // keeps its own values.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSurfaceEvent(type, arg);
                    }
                });
            }
        });

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event is what lets the detector see the rest of the gesture;
                // returning false would mean no tap, long press or fling is ever detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                click(CMD_PLAY_CLICK);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                click(CMD_LONG_CLICK);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector missed the start of the gesture; returning
                // false leaves the fling unhandled.
                if (!m_bIsPtzCtrl || e1 == null) {
                    return false;
                }
                // The camera turns towards the side the picture is pulled from.
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                // The larger axis decides. A drag with dx 120 and dy -40 is horizontal and, being
                // rightward, calls setPtzLeft.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0) {
                        setPtzLeft();
                    } else {
                        setPtzRight();
                    }
                } else if (dy > 0) {
                    setPtzTop();
                } else {
                    setPtzBottom();
                }
                return true;
            }
        });
        // Every tap is reported: the screens tell a double tap from two taps themselves.
        m_gestureDetector.setOnDoubleTapListener(null);
    }

    /** Main thread: an event of the surface (0 connected, 3 stream mode, 4 audio, 6 replay progress, 7 click). */
    protected void onSurfaceEvent(int type, int arg) {
        // Only types 0, 3 and 7 act here; every other type falls to default and is ignored.
        switch (type) {
            case 0: // connected
                showState(false);
                sendPlayBroadcast(true);
                break;
            case 3: // stream mode
                // The reported mode replaces the one that startRealPlay or startRealPlayMain
                // assumed in advance.
                m_s32VideoStream = arg;
                break;
            case 7: // screen click
                click(CMD_PLAY_CLICK);
                break;
            default:
                break;
        }
    }

    /** The "connecting" note shows from a start until the stream connects. */
    protected void showState(boolean bIsShow) {
        // Showing needs both the request and m_bIsShowState, while hiding works whatever the flag
        // is.
        m_tvState.setVisibility((bIsShow && m_bIsShowState) ? VISIBLE : GONE);
    }

    protected void setShowState(boolean bIsShow) {
        m_bIsShowState = bIsShow;
    }

    private void click(int s32Cmd) {
        if (m_onVideoClickListener != null) {
            // Without a listener a click is simply dropped.
            m_onVideoClickListener.setOnClick(s32Cmd, m_s32Position);
        }
    }

    private void sendPlayBroadcast(boolean bIsPlay) {
        Intent intent = new Intent(BROADCAST_FLAG);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(DATA_VIDEO_PLAY, bIsPlay);
        getContext().sendBroadcast(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result, true once onDown accepted the gesture,
        // decides whether this view keeps receiving the touch sequence.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setOnVideoClickListener(OnVideoClickListener l, int position) {
        m_onVideoClickListener = l;
        // Stored with the listener and passed back with every later click.
        m_s32Position = position;
    }

    @Override
    public void setShowBorder(boolean isShow) {
        m_viewBorder.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void setPtzCtrl(boolean isShow) {
        m_bIsPtzCtrl = isShow;
    }

    @Override
    public void setNetInfo(StructNetInfo stNet) {
        m_videoSurface.setNetInfo(stNet);
    }

    @Override
    public void setNetManage(long manage) {
        m_videoSurface.setNetManage(manage);
    }

    @Override
    public void setNetManageAll(long manageAll) {
        m_videoSurface.setNetManageAll(manageAll);
    }

    @Override
    public void startRealPlay() {
        // Low definition is assumed until the surface reports the actual mode as event 3.
        m_s32VideoStream = CMD_VIDEO_STREAM_LD;
        showState(true);
        m_videoSurface.startPlayReal();
    }

    @Override
    public void startRealPlayMain() {
        m_s32VideoStream = CMD_VIDEO_STREAM_HD;
        showState(true);
        m_videoSurface.startPlayRealMain();
    }

    @Override
    public void stopPlayReal() {
        // The play-false broadcast goes out even if the stream never connected.
        m_videoSurface.stopPlayReal();
        showState(false);
        sendPlayBroadcast(false);
    }

    @Override
    public boolean isPlay() {
        return m_videoSurface.isPlay();
    }

    @Override
    public boolean isAudio() {
        return m_videoSurface.isAudio();
    }

    @Override
    public boolean isRecord() {
        return m_videoSurface.isRecord();
    }

    @Override
    public boolean openAudio() {
        return m_videoSurface.openAudio();
    }

    @Override
    public boolean closeAudio() {
        return m_videoSurface.closeAudio();
    }

    @Override
    public void shotScreen() {
        m_videoSurface.shotScreen();
    }

    @Override
    public void startRecord() {
        m_videoSurface.startRecord();
    }

    @Override
    public void stopRecord() {
        m_videoSurface.stopRecord();
    }

    /** The device's recordings of channel chid from replayStartTime to replayEndTime (seconds). */
    @Override
    public void setWaitReplayTime(String deviceId, int replayStartTime, int replayEndTime, short speed, byte chid, byte index, int position) {
        HashMap<String, String> hmPara = new HashMap<String, String>();
        // HashMap keeps no order, so the key array passed with it below is what lists the six
        // parameters.
        hmPara.put("Ch", XmlDevice.setS32Value(chid));
        hmPara.put("Start", XmlDevice.setS32Value(replayStartTime));
        hmPara.put("End", XmlDevice.setS32Value(replayEndTime));
        hmPara.put("Speed", XmlDevice.setS32Value(speed));
        hmPara.put("Index", XmlDevice.setS32Value(index));
        hmPara.put("Pos", XmlDevice.setS32Value(position));
        // The connecting note stays until the surface reports the connection as event 0.
        showState(true);
        m_videoSurface.setWaitReplayTime(XmlDevice.setSimplePara(deviceId, "Client", "Playback", hmPara,
                new String[]{"Ch", "Start", "End", "Speed", "Index", "Pos"}));
    }

    @Override
    public void stopReplay() {
        m_videoSurface.stopPlayback();
        // Unlike stopPlayReal, stopping a replay sends no play broadcast.
        showState(false);
    }

    @Override
    public void pausePlayback() {
        m_videoSurface.pausePlayback();
    }

    /** One PTZ step; VideoViewEx sends it with a step size. */
    protected void ptz(int s32Action) {
        // All four direction methods and the fling gesture end here, so overriding this one method
        // changes the PTZ command for every path.
        m_videoSurface.setPtz(s32Action);
    }

    @Override
    public void setPtzLeft() {
        ptz(PTZ_LEFT);
    }

    @Override
    public void setPtzRight() {
        ptz(PTZ_RIGHT);
    }

    @Override
    public void setPtzTop() {
        ptz(PTZ_UP);
    }

    @Override
    public void setPtzBottom() {
        ptz(PTZ_DOWN);
    }

    @Override
    public void destroy() {
        // Pending posts are removed first so no queued surface event touches the views once the
        // surface is torn down.
        m_handler.removeCallbacksAndMessages(null);
        m_videoSurface.destroy();
    }
}
