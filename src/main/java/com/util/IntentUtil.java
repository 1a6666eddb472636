/*
 * String constants with no methods or state, in two groups: IT_ constants and ACTION_ constants,
 * each group marked by its prefix. Most values repeat their constant's own name. Some do not:
 * IT_DEV_STATUS holds "AlarmStatus" and IT_WL_ID holds "WlId". Code that uses a literal string in
 * place of the constant must match these values exactly.
 */
package com.util;

/**
 * Only public static final fields are declared, so the class is never meant to carry instance data
 * and any code can read the constants directly.
 */
public class IntentUtil {

	/**
	 * The IT_PUSH_ constants share one prefix and each value equals its constant name, so
	 * searching for either the name or the text finds every use.
	 */
	public static final String IT_PUSH_ENABLE = "IT_PUSH_ENABLE";
	public static final String IT_PUSH_ADDRESS = "IT_PUSH_ADDRESS";
	public static final String IT_PUSH_IDENTITY_ID = "IT_PUSH_IDENTITY_ID";
	public static final String IT_PUSH_PORT = "IT_PUSH_PORT";
	public static final String IT_PUSH_TOKEN = "IT_PUSH_TOKEN";
	public static final String IT_PUSH_PEM = "IT_PUSH_PEM";
	public static final String IT_PUSH_ACCOUNT = "IT_PUSH_ACCOUNT";
	public static final String IT_PUSH_PSW = "IT_PUSH_PSW";
	public static final String IT_ACCESS_TOKEN_UPDATE = "IT_ACCESS_TOKEN_UPDATE";
	public static final String IT_SERVER_INFO_UPDATE = "IT_ACCESS_TOKEN_UPDATE";
	/**
	 * The value "WlId" differs from the constant name, so a search for the name text alone will
	 * not find uses that spell the value as a literal.
	 */
	public static final String IT_WL_ID = "WlId";
	public static final String IT_DATA_KEY = "IT_DATA_KEY";
	public static final String IT_RESULT_DATA_KEY = "IT_RESULT_DATA_KEY";
	public static final String IT_RESULT_DATA_KEY_2 = "IT_RESULT_DATA_KEY_2";
	public static final String IT_TITLE = "IT_TITLE";
	public static final String IT_PARA = "IT_PARA";
	public static final String IT_NEXT_BACK = "IT_NEXT_BACK";
	// 广告url
	public static final String IT_ADVER_URL = "IT_ADVER_URL";

	/**
	 * IT_ACTION is an IT_ constant, separate from the ACTION_ group declared further down.
	 */
	public static final String IT_ACTION = "IT_ACTION";

	// 输入法类型标记
	public static final String IT_INPUT_TYPE = "IT_INPUT_TYPE";

	// 设备编号
	public static final String IT_DEV_NUM = "IT_DEV_NUM";

	// 传入编号ID
	public static final String IT_DEV_ID = "IT_DEV_ID";

	// 报警状态
	public static final String IT_DEV_STATUS = "AlarmStatus";
	public static final String IT_DEV_CH = "IT_DEV_CH";
	public static final String IT_DEV_DID = "IT_DEV_DID";

	public static final String IT_DEV_TYPE = "IT_DEV_TYPE";
	public static final String IT_DEV_AREA = "IT_DEV_AREA";
	public static final String IT_DEV_SOURCE = "IT_DEV_SOURCE";
	// 设备别名
	public static final String IT_DEV_ALIAS = "IT_DEV_ALIAS";
	// 推送报警json串
	public static final String IT_ALARM_INFO = "IT_ALARM_INFO";
	public static final String IT_HMDATA = "IT_HMDATA";

	// -------------------------------- ACTION
	// 更新Token
	public static final String ACTION_TOKEN_REFRESH = "ACTION_TOKEN_REFRESH";
	/**
	 * Every ACTION_ constant in this group has a value identical to its name.
	 */
	public static final String ACTION_APP_NO_LOGIN = "ACTION_APP_NO_LOGIN";
	public static final String ACTION_ALARM_XML = "ACTION_ALARM_XML";
	public static final String ACTION_ALARM_JSON = "ACTION_ALARM_JSON";

	public static final String ACTION_UPDATE_ALARM_STATUS = "ACTION_UPDATE_ALARM_STATUS";

	public static final String ACTION_ACCESS_TOKEN_UPDATE = "ACTION_ACCESS_TOKEN_UPDATE";
	public static final String ACTION_UPDATE_SERVER_INFO = "ACTION_UPDATE_SERVER_INFO";
	// 子设备报警信息更新
	public static final String ACTION_SUB_DEV_ALARM_JSON = "ACTION_SUB_DEV_ALARM_JSON";
	public static final String ACTION_UPDATE_AREA = "ACTION_UPDATE_AREA";
	public static final String ACTION_UPDATE_MAIN_DEV_LIST = "ACTION_UPDATE_MAIN_DEV_LIST";
	public static final String ACTION_WRISTBAND_DATA_UPDATE = "ACTION_WRISTBAND_DATA_UPDATE";
	// 分享通知
	public static final String ACTION_SHARE_NOTIFICATION = "ACTION_SHARE_NOTIFICATION";
	/**
	 * Placed beside ACTION_SHARE_NOTIFICATION, but it carries the IT_ prefix and its value is its
	 * own name.
	 */
	public static final String IT_SHARE_NOTIFICATION_TYPE = "IT_SHARE_NOTIFICATION_TYPE";

	// 手环解绑
	public static final String ACTION_WRISTBAND_UNBIND = "ACTION_WRISTBAND_UNBIND";
}
