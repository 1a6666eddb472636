package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.MaApplication;
import com.tech.struct.StructNetInfo;

/**
 * 播放视频抽象类
 * 
 *
 */
public abstract class VideoBaseView extends FrameLayout {
	/**
	 * Stream modes 0 and 1 are what getVideoStreamMode returns. The click codes below are a
	 * separate set, so CMD_PLAY_CLICK and CMD_VIDEO_STREAM_HD share 1 without clashing.
	 */
	public static final int CMD_VIDEO_STREAM_LD = 0x00;							// 流畅
	public static final int CMD_VIDEO_STREAM_HD = 0x01;							// 清晰
	public static final int CMD_LONG_CLICK = 0x02;								// 长按
	public static final int CMD_PLAY_CLICK = 0x01;								// 回放 点击
	public static final int CMD_REMOTELY_CLICK = 0x03;							// 遥控 点击
	public static final int CMD_LOCAL_CLICK = 0x04;								// 本地 点击
	
	/**
	 * This starts as smooth (0). It is public, so subclasses or callers update it when the mode
	 * changes.
	 */
	public int m_s32VideoStream = CMD_VIDEO_STREAM_LD;						// 视频流流畅
	/**
	 * 广播消息
	 */
	public static final String BROADCAST_FLAG = MaApplication.getAppPackageName() + ".VideoBaseView";
	/**
	 * This is the extra key used with BROADCAST_FLAG. That action is prefixed with the app package
	 * name so it stays unique to this app.
	 */
	public static final String DATA_VIDEO_PLAY = "DATA_VIDEO_PLAY";
	
	public VideoBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * LayoutInflater uses this two-argument form when the view is declared in XML.
	 */
	public VideoBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VideoBaseView(Context context) {
		super(context);
	}
	
	/**
	 * 获取视频流模式
	 * @return
	 */
	public int getVideoStreamMode() {
		return m_s32VideoStream;
	}
	
	/**
	 * 设置点击监听
	 * @param l
	 * @param position
	 */
	public void setOnVideoClickListener(OnVideoClickListener l,int position) { }
	
	/**
	 * 设置显示的边框
	 * @param isShow
	 */
	public abstract void setShowBorder(boolean isShow);
	
	/**
	 * 设置回调
	 * @param iCallBack
	 */
	public void setICallBack(ICallBack iCallBack) { }
	
	public abstract void setPtzCtrl(boolean isShow);
	
	/**
	 * 设置静音状态
	 * @param bIsSilent
	 */
	public void setSilent(boolean bIsSilent){ }
	
	/***
	 * 设置网络信息
	 * @param stNet
	 */
	public void setNetInfo(StructNetInfo stNet) { }
	
	/**
	 * 设置网络
	 * @param manage
	 */
	public void setNetManage(long manage) { }
	
	/**
	 * 设置全部网络
	 * @param manageAll
	 */
	public void setNetManageAll(long manageAll) { }
	
	/**
	 * 开始播放实时视频
	 */
	public abstract void startRealPlay();
	
	/**
	 * 开始播放实时视频(主码流)
	 */
	public abstract void startRealPlayMain();
	
	/**
	 * 结束播放实时视频
	 */
	public abstract void stopPlayReal();
	/**
	 * 是否播放
	 * @return
	 */
	public abstract boolean isPlay();
	/**
	 * 是否播发声音状态
	 * @return
	 */
	public abstract boolean isAudio();
	/**
	 * 是否正在录制视频状态
	 * @return
	 */
	public boolean isRecord() { return false; }
	/**
	 * 打开声音
	 */
	public boolean openAudio() {  return false; }
	/**
	 * 关闭声音
	 */
	public boolean closeAudio() { return false; }
	/**
	 * 切换视频流流畅和清晰
	 * @param position
	 */
	public void changeMode(int position) { }
	/**
	 * 开启回放
	 * @param deviceId
	 * @param replayStartTime
	 * @param replayEndTime
	 * @param speed
	 * @param chid
	 * @param index
	 * @param position
	 */
	public abstract void setWaitReplayTime(String deviceId,int replayStartTime,int replayEndTime, short speed,byte chid,byte index, int position);
	/**
	 * 停止回放
	 */
	public abstract void stopReplay();
	/**
	 * 暂停回放
	 */
	public abstract void pausePlayback();
	/**
	 * These defaults do nothing. A subclass overrides only the pan and tilt moves it supports.
	 */
	public void setPtzLeft() { }
	public void setPtzRight() { }
	public void setPtzTop() {  }
	public void setPtzBottom() {  }
	public void shotScreen() { }
	/**
	 * 开始录像
	 */
	public void startRecord() { }
	/**
	 * 结束录像
	 */
	public void stopRecord() { }
	/**
	 * 视频录像
	 */
	public int startRecordVideo() { return -1; }
	/**
	 * In this base class startRecordVideo returns -1 and every other recording method does
	 * nothing.
	 */
	public void stopRecordVideo() { }
	/**
	 * 释放
	 */
	public void destroy() { }

    /**
     * The type codes are those forwarded by VideoSurface.VPCallBack: 0 connected, 1 frame, 3
     * stream mode, 4 audio on or off, 6 replay state, 7 screen click.
     */
    public interface ICallBack {
    	void onVideoCallBack(int type, int arg);
    }
	/**
	 * 点击回调
	 */
	public interface OnVideoClickListener {
		void setOnClick(int s32Index, int s32Arg);
	}

}
