/*
 * Shows a native video player's output on a GL surface. The constructor opens the player handle,
 * enables noise suppression, picks hardware decoding from a stored preference, and registers this
 * view for VPCallBack events. It then sets up an OpenGL ES 2.0 context and draws only on request.
 * The GL-thread callbacks forward to native drawing. Native events arrive at VPCallBack, which
 * passes chosen types on to the ICallBack and requests a redraw for type 1. Live, playback,
 * local-file, audio, recording and PTZ calls are each a single native call, made only while the
 * handle is nonzero.
 */
package com.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.MaApplication;
import com.ndk.api.NetCore;
import com.quatalin.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.util.FileUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频播放控件
 */
public class VideoSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Native player handle, set to zero by destroy(). Most calls and the GL callbacks skip native
	 * work when it is zero. The GL callbacks read it under this view's lock, which destroy() also
	 * takes, so a draw never runs on a closed handle.
	 */
	private volatile long m_s64VideoPlayer;
	/**
	 * Receiver for forwarded player events. While it is null, VPCallBack drops every event.
	 */
	private VideoBaseView.ICallBack m_iCallBack;

	public VideoSurface(Context context) {
		super(context);

        // Opened before setRenderer starts the GL thread, so the first GL callbacks find a nonzero
        // handle.
        m_s64VideoPlayer = NetCore.VSOpenHandle();
        NetCore.VSSetNsx(m_s64VideoPlayer, true);
        // Hardware decoding is chosen only when the stored mode for the current control device id
        // equals 1; any other value passes false.
        NetCore.VSSetHardDecode(m_s64VideoPlayer,
				SharedPreferencesUtil.getDecodeMode(MaApplication.getCtrlDevId()) == 1);
        NetCore.VSSetCallBack(m_s64VideoPlayer, this);

		// Request an OpenGL ES 2.0 compatible context.
		setEGLContextClientVersion(2);
		// 设置Alpha部份的值
		setEGLConfigChooser( 8, 8, 8, 8, 16, 0 ); 
		// 设置渲染器
		setRenderer(this);
		// Translucent format matches the 8-bit alpha channel requested in the config chooser
		// above.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU); 
		// 主动刷新
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * With RENDERMODE_WHEN_DIRTY this runs on the GL thread only after requestRender, via refresh
	 * or a type 1 event.
	 */
	public synchronized void onDrawFrame(GL10 gl) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSOnNdkDrawFrame(m_s64VideoPlayer);
		}
	}

	/**
	 * Hands the new pixel size to the native renderer before it draws again.
	 */
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSOnNdkSurfaceChanged(m_s64VideoPlayer, width, height);
		}
	}

	/**
	 * Runs each time the GL context is created, so the native side is told whenever it must set up
	 * its GL state again.
	 */
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (m_s64VideoPlayer != 0) {
			NetCore.VSOnNdkSurfaceCreated(m_s64VideoPlayer);
		}
	}

	public void setICallBack(VideoBaseView.ICallBack iCallBack) {
		this.m_iCallBack = iCallBack;
	}
	
	/**
	 * 设置网络信息
	 * @param stNet
	 */
	public void setNetInfo(StructNetInfo stNet) {
		try {
			final ByteArrayOutputStream byteArrayOutputStream = stNet.getByteArrayOutputStream();
			if (m_s64VideoPlayer != 0) {
				NetCore.VSSetNetInfo(m_s64VideoPlayer, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置网络管理
	 * @param s64NetManage
	 */
	public void setNetManage(long s64NetManage){
		NetCore.VSSetNetManage(m_s64VideoPlayer, s64NetManage);
	}
	
	public void setNetManageAll(long manageAll) {
		NetCore.VSSetNetManageAll(m_s64VideoPlayer, manageAll);
	}

	/**
	 * 是否正在播放
	 * @return
	 */
	public boolean isPlay(){
		if(m_s64VideoPlayer == 0){
			return false;
		}
		return NetCore.VSIsPlay(m_s64VideoPlayer);
	}

	/**
	 * 是否播放声音
	 * @return
	 */
	public boolean isAudio(){
		if(m_s64VideoPlayer == 0){
			return false;
		}
		return NetCore.VSIsAudio(m_s64VideoPlayer); 
	}

    public boolean isRecord() {
        if(m_s64VideoPlayer == 0){
            return false;
        }
        return NetCore.VSIsRecord(m_s64VideoPlayer); 
    }
    
    /**
     * In when-dirty mode no frame is drawn until this is called.
     */
    public void refresh() {
    	requestRender();
    }

	/**
	 * Entry point for native player events. Types 0 and 7 are forwarded with arg 0, types 1, 3, 4
	 * and 6 keep their arg, and 2, 5 and unknown types are dropped. For example, type 1 with arg
	 * 25 calls onVideoCallBack(1, 25) and then schedules one onDrawFrame.
	 */
	public void VPCallBack(int type,  int arg) {
		if (m_iCallBack == null) {
			return;
		}
		switch (type) {
		case 0:	//连接成功回调
			m_iCallBack.onVideoCallBack(0, 0);
			break;
		case 1:	//设备频次通知
			m_iCallBack.onVideoCallBack(1, arg);
			requestRender();
			break;
		case 2:	//连接断开回调, 断开连接或者连接出错了
			break;
		case 3:	//码流状态回调 0流畅, 1清晰
			m_iCallBack.onVideoCallBack(3, arg);
			break;
		case 4: //音频状态回调  1打开, 0关闭
			m_iCallBack.onVideoCallBack(4, arg);
			break;
		case 5: //回看结束结束通知
			break;
		case 6: //回看状态回调
			m_iCallBack.onVideoCallBack(6, arg);
			break;
		case 7: //屏幕点击事件
			m_iCallBack.onVideoCallBack(7, 0);
			break;
		}
	}

	/**
	 * 开始播放实时视频,流畅
	 */
	public void startPlayReal(){
		if(m_s64VideoPlayer != 0){
			NetCore.VSStartPlayReal(m_s64VideoPlayer);
		}
	}

	/**
	 * 开始播放实时视频,清晰
	 */
	public void startPlayRealMain(){
		if(m_s64VideoPlayer != 0){
			NetCore.VSStartPlayRealMain(m_s64VideoPlayer);
		}
	}

	/**
	 * 停止播放实时视频
	 */
	public void stopPlayReal(){
		if(m_s64VideoPlayer != 0){
			NetCore.VSStopPlayReal(m_s64VideoPlayer);
		}
	}

	/**
	 * 打开音频
	 * @return
	 */
	public boolean openAudio(){
		// Returns true only when a stream is playing and audio is off. true means the start
		// request was issued, not that native audio confirmed it.
		if (isPlay() && !isAudio()) {
			if(m_s64VideoPlayer != 0){
				NetCore.VSStartAudio(m_s64VideoPlayer);
			}
			return true;
		}
		return false;
	}
	/**
	 * 关闭音频
	 * @return
	 */
	public boolean closeAudio(){
		// Mirrors openAudio: true only when playing with audio on.
		if (isPlay() && isAudio()) {
			if(m_s64VideoPlayer != 0){
				NetCore.VSStopAudio(m_s64VideoPlayer);
			}
			return true;
		}
		return false;
	}

	/***
	 * 屏幕快照
	 */
	public void shotScreen(){
		if(m_s64VideoPlayer != 0){
			// Native return 0 means success and any other value shows the failure tip. A zero
			// handle also shows failure.
			if(0 == NetCore.VSShotScreenJpeg(m_s64VideoPlayer, FileUtil.getPicPath())){
				ToastUtil.showTips(R.string.video_shot_screen_success);
			}else{
				ToastUtil.showTips(R.string.video_shot_screen_fail);
			}
		}else{
			ToastUtil.showTips(R.string.video_shot_screen_fail);
		}
	}

	/**
	 * 录制视频
	 */
	public void startRecord(){
		if(m_s64VideoPlayer != 0){
			NetCore.VSStartRecordVideo(m_s64VideoPlayer, FileUtil.getLocalVideoPath());
		}
	}

	public void stopRecord(){
		if(m_s64VideoPlayer != 0){
			NetCore.VSStopRecordVideo(m_s64VideoPlayer);
		}
	}

    public void setWaitReplayTime(byte[] bytesXml) {
		if(m_s64VideoPlayer != 0){
			// bytesXml must be non-null, since its length is read here. Playback data goes under
			// the local temp path.
			NetCore.VSReqXmlStartPlaybackEx(m_s64VideoPlayer, bytesXml, bytesXml.length, FileUtil.getLocalTempPath());
		}
    }

    public void pausePlayback() {
    	if(m_s64VideoPlayer != 0){
			NetCore.VSReqXmlPausePlayback(m_s64VideoPlayer);
		}
    }

    public void stopPlayback() {
    	if(m_s64VideoPlayer != 0){
			// Stop is requested with no XML body: null with length 0.
			NetCore.VSReqXmlStopPlayback(m_s64VideoPlayer, null, 0);
		}

    }

	/**
	 * 开始播放本地文件
	 * */
	public void startPlayLocalFile(final String filePath){
		if(m_s64VideoPlayer != 0){
			NetCore.VSStartPlayLocalFile(m_s64VideoPlayer, filePath);
		}
	}

	public void stopPlayLocalFile(){
		if(m_s64VideoPlayer != 0){
			NetCore.VSStopPlayLocalFile(m_s64VideoPlayer);
		}
	}

	/***
	 * 云台控制
	 * @param s32Command
	 */
	public void setPtz(int s32Command){
		if(m_s64VideoPlayer != 0){
			NetCore.VSSetPtz(m_s64VideoPlayer, s32Command);
		}
	}

	/***
	 * 云台控制
	 * @param s32Action
	 * @param s32Step
	 */
	public void setPtzEx(int s32Action, int s32Step){
		if(m_s64VideoPlayer != 0){
			NetCore.VSSetPtzEx(m_s64VideoPlayer, s32Action, s32Step);
		}
	}

	/**
	 * Fish-eye view mode (FishViewEx.FISH_MODE_*)
	 */
	public void setFishEyeMode(int s32Mode){
		if(m_s64VideoPlayer != 0){
			NetCore.VSSetFishEyeMode(m_s64VideoPlayer, s32Mode);
		}
	}

	public synchronized void destroy(){
		if (m_s64VideoPlayer != 0) {
			// The native close runs on a worker thread with a copy of the handle. The field is
			// cleared under the lock, after a GL callback in progress has returned, so later calls
			// skip native work.
			new ThreadDestroy(m_s64VideoPlayer).start();
		}
		m_s64VideoPlayer = 0;
	}

	/**
	 * Because destroy zeroes the field under the lock, a second destroy sees zero, so each handle
	 * gets one close thread.
	 */
	class ThreadDestroy extends Thread {
		long m_s64PlayerHandle = 0;
		public ThreadDestroy(long s64PlayerHandle) {
			this.m_s64PlayerHandle = s64PlayerHandle;
		}

		public void run() {
			NetCore.VSCloseHandle(m_s64PlayerHandle);
		}
	}
}
