/*
 * Decides whether the stored permission string grants a capability. Each constant is a character
 * index into that string.
 */
package com.util;

import android.text.TextUtils;

/**
 * 权限码工具，JURISDICTION_xxx 为权限码在权限字符串中的位置
 */
public class JurisdictionUtil {
	
	
	public static final int JURISDICTION_Preveiw = 20;//预览
	public static final int JURISDICTION_PtzCtrl = 58;//PTZ
	
	public static final int JURISDICTION_PrivateVideo = 74;
	
	public static final int JURISDICTION_MngDev = 13;	
	public static final int JURISDICTION_SetDevBaseInfo = 14;
	public static final int JURISDICTION_SetUserBaseInfo = 15;
	public static final int JURISDICTION_RemoteCfgDev = 66;
	public static final int JURISDICTION_RemoteTalk = 57;
	public static final int JURISDICTION_RemoteDefence = 60;	
	public static final int JURISDICTION_RemoteAlarmRecordPreview = 53;
	public static final int JURISDICTION_RemoteRecordPreview = 54;	
	public static final int JURISDICTION_SetDevPolicyInfo = 71;
	
	// 权限字符串中对应位置为"1"表示拥有该权限，远程配置设备始终允许
	public static boolean checkJurisdictionCode(int code){
		String jurisdiction = SharedPreferencesUtil.getJurisdictionData();
		// This check runs before the stored string is examined, so remote configuration returns
		// true even when nothing is stored.
		if (code == JURISDICTION_RemoteCfgDev){
			return true;
		}
		if (!TextUtils.isEmpty(jurisdiction)){
			// Any string shorter than 71 characters denies every code. For example, with length
			// 80, code 74 is in range, while code 80 fails the bound check and returns false.
			if (jurisdiction.length() < 71 || code < 0 || code >= jurisdiction.length()){
				return false;
			}
			// Reads one character. Only "1" grants, so "0" or any other character falls through to
			// false.
			String isOpen = jurisdiction.substring(code, code + 1);
			if ("1".equals(isOpen)){				
				return true;
			}
			
		}
		return false;
	}

}
