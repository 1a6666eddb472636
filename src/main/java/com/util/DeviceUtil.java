/*
 * Classifies devices by decoding bit fields of a 64-bit device type value. It also keeps the
 * application's shared control-device list and the database in step when a device's state, type,
 * alias or privacy changes. Most checks compare the value shifted right by 24 against a family
 * code. Others test a single flag bit (23, 19, 18 or 16), the subtype in bits 8 to 15, or the low
 * byte. getCmdResultString turns a command result code into a string from the app resources. Each
 * update method finds the first list entry whose "DevId" matches, rewrites its fields as strings
 * through XmlDevice, then writes the same change through a new MaDataBase.
 */
package com.util;

import android.content.Context;

import com.MaApplication;
import com.database.MaDataBase;
import com.quatalin.R;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class DeviceUtil
{
	//设备类型统计标志
	public static final int DEV_TYPE_IPC_H265 = 0x91;
	/**
	 * Family codes like these are compared with the device type shifted right by 24, so 0x92000000
	 * yields 0x92. Because a long shift keeps every bit above 24, a family check can only match
	 * when no bit above 31 is set.
	 */
	public static final int DEV_TYPE_FISH_EYE_SOFT_H265 = 0x92;
	public static final int DEV_TYPE_IPC_400W_H265 = 0x93;
	public static final int DEV_TYPE_IPC_DOORBELL_H265 = 0x94;
	
	public static final int DEV_TYPE_ANDROID_HOST = 0x1A;
	public static final int DEV_TYPE_FISH_EYE = 0x40;
	public static final int DEV_TYPE_FISH_EYE_SOFT = 0x5F;
	public static final int DEV_TYPE_3536 = 0x59;
	public static final int DEV_TYPE_WIFI_HOST_GD = 0x86;
	public static final int DEV_TYPE_DVR_GD = 0x85;
	
	public static final int DEV_TYPE_SMART_GATEWAY = 0x20;
	public static final int DEV_TYPE_SMART_REMOTE = 0x32;
	public static final int DEV_TYPE_SMART_ACCESS = 0x83;
	
	public static final int DEV_TYPE_GS_S2 = 0x81;
	
	public static final int DEV_TYPE_GSM = 0x60;
    /**
     * Private family codes, used only by the checks in this class.
     */
    private static final int DEV_TYPE_GSM_4A = 0x4A;
    private static final int DEV_TYPE_GSM_4B = 0x4B;
    private static final int DEV_TYPE_GSM_4C = 0x4C;
    private static final int DEV_TYPE_GSM_4D = 0x4D;
    private static final int DEV_TYPE_GSM_75 = 0x4B;
    
	public static final int DEV_TYPE_GSM_WIFI = 0x62;
	public static final int DEV_TYPE_GSM_EX = 0x30;
	public static final int DEV_TYPE_GSM_HIFI = 0x64;
	public static final int DEV_TYPE_GSM_WIFI_H = 0x65;
	public static final int DEV_TYPE_GSM_WIFI_Z = 0x66;
	public static final int DEV_TYPE_GSM_HIFI_MINI = 0x67;
	public static final int DEV_TYPE_GSM_MAX = 0x63;
	
	public static final int DEV_TYPE_IPC_99_H265 = 0x99;
	
	public static final int DEV_DECODE_MODE_SOFT = 0;
	public static final int DEV_DECODE_MODE_HARD = 1;
	
	/**
	 * 通过设备类型来判断是否是H265门铃
	 * @param devType
	 * @return 是否是H265门铃
	 */
	public static boolean checkIsDoorBellH265(long devType)
	{
		// A type such as 0x94000123 gives 0x94 after the shift, so the lower 24 bits (flags,
		// subtype, low byte) do not affect the result.
		return ((devType >> 24) == DEV_TYPE_IPC_DOORBELL_H265);
	}
	
	/**
	 * 通过设备类型来判断是否是安卓主机
	 * @param s64DevType
	 * @return 是否是安卓主机
	 */
	public static boolean checkIsAndroidHost(long s64DevType)
	{
		return ((s64DevType >> 24) == DEV_TYPE_ANDROID_HOST);
	}
	
	/**
	 * 通过设备类型来判断是否用魚眼解碼
	 * @param s64DevType
	 * @return 是否是鱼眼设备
	 */
	public static boolean checkIsFishEye(long s64DevType)
	{
		// True for three family codes: 0x40, 0x5F and 0x92. Code 0x92 is also accepted by
		// checkIsH264AndH265, so one device can answer true to both.
		return (((s64DevType >> 24) == DEV_TYPE_FISH_EYE)
			|| ((s64DevType >> 24) == DEV_TYPE_FISH_EYE_SOFT)
			|| ((s64DevType >> 24) == DEV_TYPE_FISH_EYE_SOFT_H265));
	}
	
	/**
	 * 通过设备类型来判断是否支持sia绑定
	 * @param s64DevType
	 * @return 是否支持sia
	 */
	public static boolean checkIsSia(long s64DevType)
	{
		// Tests only flag bit 23, whatever the family: 0x00800000 >> 23 is 1, so true, while
		// 0x00400000 gives 0, so false.
		return (((s64DevType >> 23) & 0x1) == 1);
	}
	
	/**
	 * 通过设备类型来判断是否用3536硬解码
	 * @param s64DevType
	 * @return 是否是3536d
	 */
	public static boolean checkIs3536d(long s64DevType)
	{
		// Bit 19 flag, tested alone; for example 0x00080000 >> 19 & 1 is 1.
		return (((s64DevType >> 19) & 0x1) == 1);
	}
	
	/**
	 * 通过设备类型来判断是否用a106解码
	 * @param s64DevType
	 * @return 是否是a106
	 */
	public static boolean checkIsA106(long s64DevType)
	{
		// Bit 18 flag. Bits 19 and 18 are tested separately, so a value can report both 3536d and
		// a106.
		return (((s64DevType >> 18) & 0x1) == 1);
	}
	
	/**
	 * 通过设备类型来判断是否是子类型为1的WiFi面板
	 * @param s64DevType
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsOneWiFiPanel(long s64DevType)
	{
		// Needs family 0x62 and subtype 1. For 0x62000100 the family is 0x62 and (0x620001 & 0xff)
		// is 1, so the result is true.
		return checkIsWiFiPanel(s64DevType) && ((((s64DevType >> 8) & 0xff) == 1));
	}
	
	/**
	 * 通过设备类型来判断子类型是否为2
	 * @param s64DevType
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsTwoPanel(long s64DevType)
	{
		// Checks only the subtype byte with no family test, so any device whose bits 8 to 15 equal
		// 2 passes, e.g. 0x60000200.
		return ((((s64DevType >> 8) & 0xff) == 2));
	}
	
	/**
	 * 通过设备类型来判断是否是子类型为1的主机面板
	 * @param s64DevType
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsPanelBypassEx(long s64DevType)
	{
		// Same subtype test as checkIsOneWiFiPanel, but it accepts every family that checkIsPanel
		// accepts instead of only 0x62.
		return checkIsPanel(s64DevType) && ((((s64DevType >> 8) & 0xff) == 1));
	}
	
	/**
	 * 通过设备类型来判断是否支持一键设定
	 * @param devType
	 * @return 是否是一键设定
	 */
	public static boolean checkOneKeySetting(long devType)
	{
		// Bit 16 flag; checkIsIpc uses it to exclude devices from the IPC class.
		return (((devType >> 16) & 0x01) == 1);
	}
	
	/**
	 * 通过设备ID和设备类型来判断是否是老面板
	 * @param deviceId
	 * @param devType
	 * @return 是否是老面板
	 */
	public static boolean checkIsOldPanel(String deviceId, long devType)
	{
		// deviceId must be non-null and at least three characters long, or substring throws.
		String temp = deviceId.substring(0, 3);
		// An ID starting with "THO" is never an old panel; any other ID also needs family 0x60.
		boolean isOldByPhoneLine = "THO".equals(temp) ?
							false:((devType >> 24) == DEV_TYPE_GSM);
		// Old panels also need subtype 0: 0x60000000 qualifies, 0x60000100 does not.
		return (isOldByPhoneLine && (((devType >> 8) & 0xff) == 0));
	}
	
	/**
	 * 通过设备类型判断是否是GSM_WIFI_H面板
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsWiFiGsm65Panel(long s64DevType) 
	{
		return ((s64DevType >> 24) == DEV_TYPE_GSM_WIFI_H);
	}
	
	/**
	 * 通过设备类型判断是否是GSM_WIFI_Z面板
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsWiFiGsm66Panel(long s64DevType) 
	{
		// 0x65 and 0x66 each have their own check here; checkIsPanel accepts 0x66 but not 0x65.
		return ((s64DevType >> 24) == DEV_TYPE_GSM_WIFI_Z);
	}
	
	/**
	 * 通过设备类型判断是否是wifi小板
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsWiFiPanel(long s64DevType) 
	{
		// Family 0x62 only; checkIsOneWiFiPanel adds the subtype-1 test on top of this.
		return ((s64DevType >> 24) == DEV_TYPE_GSM_WIFI);
	}
	
	/**
	 * 通过设备类型判断是否是GSM_4B或GSM_4D设备
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsFsk(long s64DevType) 
	{
		// Groups the 0x4B and 0x4D families; checkIsAsk groups 0x60, 0x4A and 0x4C.
		return ((s64DevType >> 24) == DEV_TYPE_GSM_4B) || ((s64DevType >> 24) == DEV_TYPE_GSM_4D);
	}
	
	/**
	 * 通过设备类型判断是否是GSM_75设备
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsGsm75(long s64DevType) 
	{
		return ((s64DevType >> 24) == DEV_TYPE_GSM_75);
	}
	
	/**
	 * 通过设备类型判断是否是GDHost面板
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsWiFiGdHostPanel(long s64DevType) 
	{
		return ((s64DevType >> 24) == DEV_TYPE_WIFI_HOST_GD);
	} 
	
	/**
	 * 通过设备类型判断是否是GS_S2主机
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsGsS2(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return (temp == DEV_TYPE_GS_S2);
	}
	
	/**
	 * 通过设备类型判断是否是主机面板
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsPanel(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		// Accepts seven family codes: 0x62, 0x60, 0x30, 0x63, 0x66, 0x4A and 0x4B. The 0x64, 0x65
		// and 0x67 families are not in this set.
		return (temp == DEV_TYPE_GSM_WIFI)
			   || (temp == DEV_TYPE_GSM)
			   || (temp == DEV_TYPE_GSM_EX)
			   || (temp == DEV_TYPE_GSM_MAX)
			   || (temp == DEV_TYPE_GSM_WIFI_Z)
			   ||(temp == DEV_TYPE_GSM_4A)
			   ||(temp == DEV_TYPE_GSM_75);
	}
	
	/**
	 * 通过设备类型判断是否是智慧网关主机
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsSmartGateway(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return (temp == DEV_TYPE_SMART_GATEWAY);
	}
	
	/**
	 * 通过设备类型判断是否是智能遥控面板
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsSmartRemote(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return (temp == DEV_TYPE_SMART_REMOTE);
	}
	
	/**
	 * 通过设备类型判断是否是智能门禁执行设备
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsSmartAccess(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return (temp == DEV_TYPE_SMART_ACCESS);
	}
	
	/**
	 * 通过设备类型判断是否是DVR_GD
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsDvrGd(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return (temp == DEV_TYPE_DVR_GD);
	}
	
	/**
	 * 通过设备类型判断是否是IPC
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsIpc(long s64DevType)
	{
		// Ignores the family: the low byte must be 0x01 and bit 16 must be clear. 0x91000001 is an
		// IPC; 0x91010001 has bit 16 set, so it is not.
		return (((s64DevType) & 0xff) == 0x01) && !(checkOneKeySetting(s64DevType));
	}
	
	/**
	 * 通过设备类型判断是否是H264和H265IPC
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsH264AndH265(long s64DevType)
	{
		// Five family codes count as H.264/H.265 IPC: 0x91, 0x93, 0x92, 0x94 and 0x99.
		return ((s64DevType >> 24) == DEV_TYPE_IPC_H265)
				||((s64DevType >> 24) == DEV_TYPE_IPC_400W_H265)
				||((s64DevType >> 24) == DEV_TYPE_FISH_EYE_SOFT_H265)
				||((s64DevType >> 24) == DEV_TYPE_IPC_DOORBELL_H265)
				||((s64DevType >> 24) == DEV_TYPE_IPC_99_H265);
	}
	
	/**
	 * 通过设备类型判断是否是99 H265IPC
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIs99H265(long s64DevType)
	{
		return ((s64DevType >> 24) == DEV_TYPE_IPC_99_H265);
	}
	
	/**
	 * 通过设备类型判断是否是Gsm4A设备
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsGsm4A(long s64DevType)
	{
		return ((s64DevType >> 24) == DEV_TYPE_GSM_4A);
	}
	
	/**
	 * 通过设备类型判断是否是Gsm4B设备
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsGsm4B(long s64DevType)
	{
		return ((s64DevType >> 24) == DEV_TYPE_GSM_4B);
	}
	
	/**
	 * 通过设备类型判断是否是Gsm4C设备
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsGsm4C(long s64DevType)
	{
		return ((s64DevType >> 24) == DEV_TYPE_GSM_4C);
	}
	
	/**
	 * 通过设备类型判断是否是Gsm4D设备
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsGsm4D(long s64DevType)
	{
		return ((s64DevType >> 24) == DEV_TYPE_GSM_4D);
	}
	
	/**
	 * 通过设备类型判断是否是GSM、GSM_4A或GSM_4C设备
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsAsk(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		// temp holds the family code; only 0x60, 0x4A and 0x4C return true.
		return temp == DEV_TYPE_GSM || temp == DEV_TYPE_GSM_4A || temp == DEV_TYPE_GSM_4C;
	}
	
	/**
	 * 通过设备类型判断是否是GSM面板
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsGsmPanel(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return temp == DEV_TYPE_GSM;
	}
	
	/**
	 * 通过设备类型判断是否是HifiPanel
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsHiFiPanel(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return temp == DEV_TYPE_GSM_HIFI;
	}
	
	/**
	 * 通过设备类型判断是否是Max主机
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsMaxPanel(long s64DevType)
	{
		return (((s64DevType >> 24) == DEV_TYPE_GSM_MAX));
	}
	
	/**
	 * 通过设备类型判断是否是HifiMiniPanel
	 * @param s64DevType	设备类型
	 * @return true = 是，false = 不是
	 */
	public static boolean checkIsHiFiMiniPanel(long s64DevType)
	{
		long temp = (s64DevType >> 24);
		return temp == DEV_TYPE_GSM_HIFI_MINI;
	}
	
	/**
	 * 获取指令执行结果
	 */
	public static String getCmdResultString(String strCmdCode)
	{
		// The application context supplies every returned string, so this works without an
		// activity.
		Context context = MaApplication.getContext();
		String strCodeResult;
		int s32CmdCode;
	    try
	    {
	        // Input is read as decimal, and leading zeros are accepted, so "07" maps to 7. A null
	        // or non-numeric code goes to the catch.
	        s32CmdCode = Integer.parseInt(strCmdCode);
	    }
	    catch (Exception e)
	    {		
			// "FF" is the only non-numeric code with its own text. Any other is appended to the
			// unknown-result text, e.g. "AB" gives that text followed by "AB"; null gives the text
			// followed by "null".
			if ("FF".equals(strCmdCode))
			{
				strCodeResult = context.getResources().getString(R.string.all_network_timeout);
			}
			else
			{
				strCodeResult = context.getResources().getString(R.string.cmd_result_Unknown)+ strCmdCode;
			}
			return strCodeResult;
	    }
        // Codes 0 through 36 each map to the cmd_result string named with the same two-digit
        // number.
        switch (s32CmdCode)
        {
            case 0 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_00);
                break;
            case 1 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_01);
                break;
            case 2 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_02);
                break;
            case 3 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_03);
                break;
            case 4 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_04);
                break;
            case 5 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_05);
                break;
            case 6 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_06);
                break;
            case 7 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_07);
                break;
            case 8 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_08);
                break;
            case 9 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_09);
                break;
            case 10 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_10);
                break;
            case 11 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_11);
                break;
            case 12 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_12);
                break;
            case 13 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_13);
                break;
            case 14 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_14);
                break;
            case 15 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_15);
                break;
            case 16 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_16);
                break;
            case 17 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_17);
                break;
            case 18 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_18);
                break;
            case 19 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_19);
                break;
            case 20 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_20);
                break;
            case 21 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_21);
                break;
            case 22 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_22);
                break;
            case 23 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_23);
                break;
            case 24 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_24);
                break;
            case 25 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_25);
                break;
            case 26 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_26);
                break;
            case 27 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_27);
                break;
            case 28 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_28);
                break;
            case 29 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_29);
                break;
            case 30 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_30);
                break;
            case 31 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_31);
                break;
            case 32 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_32);
                break;
            case 33 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_33);
                break;
            case 34 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_34);
                break;
            case 35 :
                strCodeResult = context.getResources().getString(R.string.cmd_result_35);
                break;
            case 36 :
            	strCodeResult = context.getResources().getString(R.string.cmd_result_36);
                break;
            default :
            	// Out-of-range values, including negatives such as "-1", get the unknown-result
            	// text plus the caller's original string, not the parsed number.
            	strCodeResult = context.getResources().getString(R.string.cmd_result_Unknown)+ strCmdCode;
                break;
        }
	    return strCodeResult;
	}
	
	/**
	 * 修改状态
	 * @param strDevId 设备ID
	 * @param s32aAlarmState 设备状态
	 */
	public static void updateState(String strDevId, int s32aAlarmState, int s32State, long s64DevType)
	{
		// The list is the shared in-memory copy held by MaApplication, and entries are changed in
		// place, so every holder of the list sees the update.
		List<HashMap<String, Object>> ctrlDevList = MaApplication.getCtrlDevList();
		for (int i = 0; i < ctrlDevList.size(); i++)
		{
			HashMap<String, Object> ctrlDev = ctrlDevList.get(i);
			// Each entry must hold a non-null "DevId", or equals throws. Only the first match is
			// updated because of the break.
			if (ctrlDev.get("DevId").equals(strDevId))
			{
				ctrlDev.put("AlarmState", XmlDevice.changeS32ToStr(s32aAlarmState));
				ctrlDev.put("DevState", XmlDevice.changeS32ToStr(s32State));
				// A type of 0 leaves the cached DevType unchanged, but the 0 is still passed to
				// updateDevState.
				if(s64DevType != 0)
				{
					ctrlDev.put("DevType", XmlDevice.changeS64ToStr(s64DevType));
				}
				// The database write happens only after a matching list entry is found. An ID
				// missing from the list updates neither the list nor the database.
				MaDataBase maDataBase = new MaDataBase();
				maDataBase.updateDevState(strDevId, s32aAlarmState, s32State, s64DevType);
				break;
			}
		}
	}
	
	/**
	 * 修改设备类型和网络类型
	 * @param strDevId 设备ID
	 * @param s64Type 设备类型
	 * @param s32NetType 网络类型
	 */
	public static void updateState(String strDevId, long s64Type, int s32NetType)
	{
		List<HashMap<String, Object>> ctrlDevList = MaApplication.getCtrlDevList();
		for (int i = 0; i < ctrlDevList.size(); i++)
		{
			HashMap<String, Object> ctrlDev = ctrlDevList.get(i);
			if (ctrlDev.get("DevId").equals(strDevId))
			{
				// This overload stores type and network source under "DevType" and "SourceType" as
				// strings, then persists them through the three-argument updateDevState.
				ctrlDev.put("DevType", XmlDevice.changeS64ToStr(s64Type));
				ctrlDev.put("SourceType", XmlDevice.changeS32ToStr(s32NetType));
				MaDataBase maDataBase = new MaDataBase();
				maDataBase.updateDevState(strDevId, s64Type, s32NetType);
				break;
			}
		}
	}
	
	/**
	 * 修改设备布撤防状态
	 * @param strDevId 设备ID
	 * @param s32Status 设备状态
	 */
	public static void updateAlarmState(String strDevId, int s32Status)
	{
		List<HashMap<String, Object>> ctrlDevList = MaApplication.getCtrlDevList();
		for (int i = 0; i < ctrlDevList.size(); i++)
		{
			HashMap<String, Object> ctrlDev = ctrlDevList.get(i);
			if (ctrlDev.get("DevId").equals(strDevId))
			{
				// Only "AlarmState" changes; the same find-first-then-persist order applies.
				ctrlDev.put("AlarmState", XmlDevice.changeS32ToStr(s32Status));
				MaDataBase maDataBase = new MaDataBase();
				maDataBase.updateDevAlarmState(strDevId, s32Status);
				break;
			}
		}
	}
	
	/**
	 * 修改设备名称
	 * @param strDevId 设备ID
	 * @param strAlias 设备名称
	 */
	public static void updateDevAlias(String strDevId, String strAlias)
	{
		List<HashMap<String, Object>> ctrlDevList = MaApplication.getCtrlDevList();
		for (int i = 0; i < ctrlDevList.size(); i++)
		{
			HashMap<String, Object> ctrlDev = ctrlDevList.get(i);
			if(ctrlDev.get("DevId").equals(strDevId))
			{
				// The alias is stored exactly as given, with no string conversion.
				ctrlDev.put("DevAlias", strAlias);
				MaDataBase maDataBase = new MaDataBase();
				maDataBase.updateDevAlias(strDevId, strAlias);
				break;
			}
		}
	}
	
	/**
	 * 修改隐私状态
	 * @param strDevId 设备ID
	 * @param s32Privacy 隐私状态
	 */
	public static void updatePrivacy(String strDevId, int s32Privacy)
	{
		List<HashMap<String, Object>> ctrlDevList = MaApplication.getCtrlDevList();
		for (int i = 0; i < ctrlDevList.size(); i++)
		{
			HashMap<String, Object> ctrlDev = ctrlDevList.get(i);
			if(ctrlDev.get("DevId").equals(strDevId))
			{
				// The privacy value is converted once, and that same string goes to both the list
				// and the database; the other updates pass raw numbers to MaDataBase.
				String str32Privacy = XmlDevice.changeS32ToStr(s32Privacy);
				ctrlDev.put("Privacy", str32Privacy);
				MaDataBase maDataBase = new MaDataBase();
				maDataBase.updateDevPrivacy(strDevId, str32Privacy);
				break;
			}
		}
	}
}
