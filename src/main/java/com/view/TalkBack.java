/*
 * Wraps one native talkback handle obtained from NetCore. The constructor opens the handle, turns
 * on noise suppression and VAD, registers this object to receive TBCallBack events, and attaches
 * the shared network manager. Callers then pass connection details through setNetInfo and start or
 * stop local talk with play and stop, each of which checks isPlay first. destroy hands the handle
 * to a worker thread for closing and zeroes the field, so most later calls only log.
 */
package com.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ndk.api.NetCore;
import com.ndk.manage.NetManage;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 对讲类
 *
 */
public class TalkBack {
	/**
	 * Zero after destroy; most methods check it and log instead of calling native code.
	 */
	private long m_s64Handle; 								// 句柄
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread running the
     * constructor. Messages carry arg1 codes: 1 after play, 2 after stop, 3 and 4 for native
     * events 10 and 11.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	public TalkBack(Context context){
		// Opened first because every setter below takes this handle.
		m_s64Handle = NetCore.TBOpenHandle(5);
		// 设置降噪
		NetCore.TBSetNsx(m_s64Handle, true);
		// 设置VAD
		NetCore.TBSetVad(m_s64Handle, true);
		// 设置事件回调
		NetCore.TBSetCallBack(m_s64Handle, this);
		// 设置网络发送类型
		NetCore.TBSetNetManage(m_s64Handle, NetManage.getSingleton().getManage());
	}
	
	/**
	 * 设置本地声音是否静音
	 * @param bIsSilent
	 */
	public void setSilent(boolean bIsSilent){
		if (m_s64Handle != 0) {
    		NetCore.TBSetSilent(m_s64Handle, bIsSilent);
    	}else {
    		LogUtil.i("setSilent m_s64Handle == 0,  = " + this);
    	}
	}
	
    /**
     * 设置是否全双工对讲
     */
    public void setFullDuplex(boolean bIsDuplex){
    	NetCore.TBSetFullDuplex(m_s64Handle, bIsDuplex);
    }
	
	/***
	 * 设置连接网络信息
	 */
	public void setNetInfo(StructNetInfo stNetInfo){
		try {
			ByteArrayOutputStream byteArrayOutputStream = stNetInfo.getByteArrayOutputStream();
			if (m_s64Handle != 0) {
				NetCore.TBSetNetInfo(m_s64Handle, byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
			}else {
				LogUtil.i("setNetInfo m_s64Handle == 0,  = " + this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 对讲回调
	 */
	public void TBCallBack(int s32Type, int s32Arg){ 
		// s32Type == 10  本地对讲开启
		// s32Type == 11  本地对讲关闭
		if (s32Type == 10) {
			// Native event 10 becomes arg1 3 and event 11 becomes arg1 4; any other type is
			// ignored.
			Message msg = new Message();
			msg.arg1 = 3;
			m_handler.sendMessage(msg);
		}
		if (s32Type == 11 ) {
			Message msg = new Message();
			msg.arg1 = 4;
			m_handler.sendMessage(msg);
		} 
	}
	
	/**
	 * 判断本地对讲是否在开启状态
	 * 
	 * @return boolean
	 */
	public boolean isPlay() {
		if (m_s64Handle != 0) {
			return NetCore.TBIsPlay(m_s64Handle);
		} else {
			LogUtil.i("isPlay m_s64Handle == 0,  = " + this);
		}
		return false;
	}
	
	/**
	 * 开启本地对讲
	 * 
	 * @return boolean
	 */
	public boolean play() {
		// isPlay also reports false when the handle is zero, so in that case this branch only
		// logs, yet still posts arg1 1 and returns true.
		if (!isPlay()) {
			LogUtil.d( "m_s64Handle = " + m_s64Handle);
			if (m_s64Handle != 0) {
				NetCore.TBStartPlay(m_s64Handle);
			} else {
				LogUtil.d("play m_s64Handle == 0,  = " + this);
			}
			Message msg = new Message();
			msg.arg1 = 1;
			m_handler.sendMessage(msg);
			return true;
		} else {
			LogUtil.d("play  = isplay true");
			return false;
		}
	}
	
	/**
	 * 结束本地对讲
	 * 
	 * @return boolean
	 */
	public boolean stop() {
		// With a zero handle isPlay is false, so stop logs and returns false.
		if (isPlay()) {
			if (m_s64Handle != 0) {
	    		NetCore.TBStopPlay(m_s64Handle);
	    	}else {
	    		LogUtil.i("stop m_s64Handle == 0,  = " + this);
	    	}
			Message msg = new Message();
			msg.arg1 = 2;
			m_handler.sendMessage(msg);
			return true;
		} else {
			LogUtil.i("stop  = isplay false");
			return false;
		}
	}

	/**
	 * 释放对讲资源
	 */
	public void destroy() {
		if (m_s64Handle != 0) {
			LogUtil.i("destroy m_s64Handle != 0,  = " + this);
			// The worker gets its own copy of the handle, so the close can finish after destroy
			// returns even though the field is zeroed at once.
			new ThreadDestroy(m_s64Handle).start();
		} else {
			LogUtil.i("destroy m_s64Handle == 0,  = " + this);
		}
		m_s64Handle = 0;
	}

    /**
     * Runs the blocking native close off the caller's thread.
     */
    class ThreadDestroy extends Thread {
        long m_s64TalkBackHandle = 0;
        public ThreadDestroy(long s64TalkBackHandle) {
            this.m_s64TalkBackHandle = s64TalkBackHandle;
        }

        public void run() {
        	NetCore.TBCloseHandle(m_s64TalkBackHandle);
        }
    }
}
