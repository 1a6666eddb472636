/*
 * Stand-in for one link of the native SDK to the cloud servers (the NM handles of com.ndk.api.NetCore and
 * the TP handles of com.ndk.api.PushCore): the address it was given (StructNetInfo bytes), its run state,
 * the account it is logged in as, and the app's callback object.
 */
package com.ndk.api.cloud;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class CloudLink
{
	final long m_s64Handle;
	final boolean m_bIsPush;
	volatile Object m_objCallBack;
	String m_strDomain = "";
	int m_s32Port;
	String m_strId = "";
	String m_strName = "";
	String m_strPwd = "";
	int m_s32Type;
	String m_strDid = "";
	int m_s32Ch;
	boolean m_bIsEncrypt;
	volatile boolean m_bIsRun;
	/** Account the link is logged in as; null before a successful Pat/Login. */
	volatile String m_strAccount;
	/** Account that got Err 98 on this link and waits for Pat/WeChatSecurityCode. */
	String m_strCodeAccount;
	/** Push links: the Pat/Login request given by TPSetTapInfo, and the IdentityId it carries. */
	byte[] m_byLogin;
	String m_strIdentityId = "";

	CloudLink(long s64Handle, boolean bIsPush)
	{
		m_s64Handle = s64Handle;
		m_bIsPush = bIsPush;
	}

	/** Reads StructNetInfo bytes: domain, port, id, name, pwd, type, did, ch. */
	void setNetInfo(byte[] byInfo, int s32Len)
	{
		try
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byInfo, 0, s32Len));
			m_strDomain = dis.readUTF();
			m_s32Port = dis.readInt();
			m_strId = dis.readUTF();
			m_strName = dis.readUTF();
			m_strPwd = dis.readUTF();
			m_s32Type = dis.readInt();
			m_strDid = dis.readUTF();
			m_s32Ch = dis.readInt();
		}
		catch (IOException e)
		{
			m_strDomain = "";
		}
	}

	/** Only loopback addresses reach the stand-in; any other address is an unreachable server. */
	boolean isReachable()
	{
		return m_bIsRun && ("127.0.0.1".equals(m_strDomain) || "localhost".equalsIgnoreCase(m_strDomain));
	}

	/** NMCallBack(int, byte[]) on an NM link, TPCallBack(byte[]) on a push link; called on the cloud thread. */
	void callBack(int s32Cmd, byte[] byData)
	{
		Object objCallBack = m_objCallBack;
		if (objCallBack == null || !m_bIsRun)
		{
			return;
		}
		try
		{
			if (m_bIsPush)
			{
				Method method = objCallBack.getClass().getMethod("TPCallBack", byte[].class);
				method.setAccessible(true);
				method.invoke(objCallBack, (Object) byData);
			}
			else
			{
				Method method = objCallBack.getClass().getMethod("NMCallBack", int.class, byte[].class);
				method.setAccessible(true);
				method.invoke(objCallBack, s32Cmd, byData);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
