/*
 * Stand-in for com.ndk.api.PushCore, the native push SDK (JNI). On TPStartRun
 * (loopback address only) the cloud stand-in in com.ndk.api.cloud checks the Pat/Login request given by
 * TPSetTapInfo, answers it through cb.TPCallBack(byte[]), then sends each Pat/InfoPush of that account's
 * devices as a frame until TPStopRun. Callbacks come on the cloud's worker thread.
 */
package com.ndk.api;

import com.ndk.api.cloud.Cloud;

public class PushCore
{
	public static long TPOpenHandle()
	{
		return Cloud.get().openLink(true);
	}

	public static void TPSetCallBack(long h, Object cb)
	{
		Cloud.get().setCallBack(h, cb);
	}

	/** info = StructNetInfo bytes. */
	public static void TPSetNetInfo(long h, byte[] info, int len)
	{
		Cloud.get().setNetInfo(h, info, len);
	}

	/** loginXml = the Pat/Login request sent when the run starts. */
	public static void TPSetTapInfo(long h, byte[] loginXml, int len)
	{
		Cloud.get().setTapInfo(h, loginXml, len);
	}

	public static void TPStartRun(long h)
	{
		Cloud.get().startLink(h);
	}

	public static void TPStopRun(long h)
	{
		if (Cloud.get().link(h) != null)
		{
			Cloud.get().stopLink(Cloud.get().link(h));
		}
	}

	public static void TPCloseHandle(long h)
	{
		Cloud.get().closeLink(h);
	}
}
