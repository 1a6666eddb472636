/*
 * Stand-in for com.ndk.api.NetCore, the native network SDK (JNI). NCSdkInit and the NM* methods (the link
 * to the cloud servers) hand on to the in-process cloud stand-in in
 * com.ndk.api.cloud, which answers only links given a loopback address. Replies come through
 * cb.NMCallBack(int cmd, byte[] data) on the cloud's worker thread.
 */
package com.ndk.api;

import com.ndk.api.cloud.Cloud;

public class NetCore
{
	public static void NCSdkInit()
	{
		Cloud.get();
	}

	public static long NMOpenHandle()
	{
		return Cloud.get().openLink(false);
	}

	public static void NMSetCallBack(long h, Object cb)
	{
		Cloud.get().setCallBack(h, cb);
	}

	/** info = StructNetInfo bytes. */
	public static void NMSetNetInfo(long h, byte[] info, int len)
	{
		Cloud.get().setNetInfo(h, info, len);
	}

	public static void NMSetEncrypt(long h, boolean b)
	{
		Cloud.get().setEncrypt(h, b);
	}

	/** 0 = started; an address that is not loopback starts too but never answers. */
	public static int NMStartRun(long h)
	{
		return Cloud.get().startLink(h);
	}

	/** The reply comes as NMCallBack(cmd, replyXml). */
	public static int NMReqTap(long h, byte[] xml, int len, int cmd)
	{
		return Cloud.get().reqTap(h, xml, len, cmd);
	}

	/** Android host JSON; the reply (and search frames) come as NMCallBack(41226, json). */
	public static int NMReqDeviceJson(long h, String devId, byte[] json, int len)
	{
		return Cloud.get().reqDeviceJson(h, devId, json, len);
	}

	public static void NMStopRun(long h)
	{
		if (Cloud.get().link(h) != null)
		{
			Cloud.get().stopLink(Cloud.get().link(h));
		}
	}

	public static void NMCloseHandle(long h)
	{
		Cloud.get().closeLink(h);
	}

	// Video player (VS*) and talkback (TB*): state and callbacks in VideoStandIn and TalkStandIn.
	public static long VSOpenHandle() { return VideoStandIn.open(); }
	public static void VSCloseHandle(long h) { VideoStandIn.close(h); }
	public static void VSSetNsx(long h, boolean b) { VideoStandIn.setNsx(h, b); }
	public static void VSSetHardDecode(long h, boolean b) { VideoStandIn.setHardDecode(h, b); }
	public static void VSSetCallBack(long h, Object cb) { VideoStandIn.setCallBack(h, cb); }
	public static void VSSetNetInfo(long h, byte[] info, int len) { VideoStandIn.setNetInfo(h, info, len); }
	public static void VSSetNetManage(long h, long manage) { VideoStandIn.setNetManage(h, manage, false); }
	public static void VSSetNetManageAll(long h, long manageAll) { VideoStandIn.setNetManage(h, manageAll, true); }
	public static void VSOnNdkSurfaceCreated(long h) { VideoStandIn.onSurfaceCreated(h); }
	public static void VSOnNdkSurfaceChanged(long h, int width, int height) { VideoStandIn.onSurfaceChanged(h, width, height); }
	public static void VSOnNdkDrawFrame(long h) { VideoStandIn.onDrawFrame(h); }
	public static boolean VSIsPlay(long h) { return VideoStandIn.isPlay(h); }
	public static boolean VSIsAudio(long h) { return VideoStandIn.isAudio(h); }
	public static boolean VSIsRecord(long h) { return VideoStandIn.isRecord(h); }
	public static void VSStartPlayReal(long h) { VideoStandIn.startReal(h, 0); }
	public static void VSStartPlayRealMain(long h) { VideoStandIn.startReal(h, 1); }
	public static void VSStopPlayReal(long h) { VideoStandIn.stopPlay(h); }
	public static void VSStartAudio(long h) { VideoStandIn.startAudio(h); }
	public static void VSStopAudio(long h) { VideoStandIn.stopAudio(h); }
	public static int VSShotScreenJpeg(long h, String dir) { return VideoStandIn.shotScreenJpeg(h, dir); }
	public static int VSStartRecordVideo(long h, String dir) { return VideoStandIn.startRecord(h, dir); }
	public static void VSStopRecordVideo(long h) { VideoStandIn.stopRecord(h); }
	public static int VSReqXmlStartPlaybackEx(long h, byte[] xml, int len, String tmpDir) { return VideoStandIn.startPlayback(h, xml, len); }
	public static void VSReqXmlPausePlayback(long h) { VideoStandIn.pausePlayback(h); }
	public static void VSReqXmlStopPlayback(long h, byte[] xml, int len) { VideoStandIn.stopPlay(h); }
	public static int VSStartPlayLocalFile(long h, String path) { return VideoStandIn.startPlayLocalFile(h, path); }
	public static void VSStopPlayLocalFile(long h) { VideoStandIn.stopPlay(h); }
	public static void VSSetPtz(long h, int action) { VideoStandIn.setPtz(h, action, 1); }
	public static void VSSetPtzEx(long h, int action, int step) { VideoStandIn.setPtz(h, action, step); }
	public static void VSSetFishEyeMode(long h, int mode) { VideoStandIn.setFishEyeMode(h, mode); }
	public static long TBOpenHandle(int kind) { return TalkStandIn.open(kind); }
	public static void TBCloseHandle(long h) { TalkStandIn.close(h); }
	public static void TBSetNsx(long h, boolean b) { TalkStandIn.setNsx(h, b); }
	public static void TBSetVad(long h, boolean b) { TalkStandIn.setVad(h, b); }
	public static void TBSetCallBack(long h, Object cb) { TalkStandIn.setCallBack(h, cb); }
	public static void TBSetNetManage(long h, long manage) { TalkStandIn.setNetManage(h, manage); }
	public static void TBSetNetInfo(long h, byte[] info, int len) { TalkStandIn.setNetInfo(h, info, len); }
	public static void TBSetSilent(long h, boolean b) { TalkStandIn.setSilent(h, b); }
	public static void TBSetFullDuplex(long h, boolean b) { TalkStandIn.setFullDuplex(h, b); }
	public static boolean TBIsPlay(long h) { return TalkStandIn.isPlay(h); }
	public static void TBStartPlay(long h) { TalkStandIn.startPlay(h); }
	public static void TBStopPlay(long h) { TalkStandIn.stopPlay(h); }
}
