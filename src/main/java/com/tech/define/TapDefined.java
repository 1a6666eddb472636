/*
 * Holds integer command codes, sharing and push codes, user role and group codes, three separate
 * arm-state numberings, notification ids and string result codes. The class has no methods or
 * state; every member is a public static final value. Its int and String constants are
 * compile-time constants that Java inlines into callers, so changing one needs those callers
 * recompiled.
 */
package com.tech.define;

public class TapDefined {
	public static final String ERROR = "Err";
	/**
	 * Command codes are written partly in decimal and partly in hex. CMD_GET_PRIVACY 25 and
	 * CMD_SET_PRIVACY 32 are decimal, not 0x25 and 0x32, so compare by value rather than by
	 * digits. No two command codes here share a value.
	 */
	public static final int CMD_AUTO_SW_CTRL = 43264;
	public static final int CMD_LOGIN = 0x1000;
	public static final int CMD_ADD_NEW_DEV = 0xf2;
	public static final int CMD_PRE_DISTRIBUTE = 0xe3;
	public static final int CMD_MODIFY_ACCOUNT_INFO=0xf3;
	public static final int CMD_GET_DEV_LIST = 8;//设备列表
	public static final int CMD_GET_ALARM_SWITCH = 0x28;
	public static final int CMD_GET_ACCOUNT_INFO = 14;//账号信息
	/**
	 * The sharing and alarm-request commands from 0x0201 to 0x0205 form one contiguous block.
	 */
	public static final int CMD_SHARE_DEV = 0x0201;//分享设备
	public static final int CMD_UNSHARE_TO = 0x0202;//取消分享
	public static final int CMD_DEL_SHARE = 0x0203;//删除分享
	public static final int CMD_GET_SHARE_DEV_LIST = 0x0204;//获取分享设备列表
	public static final int CMD_APP_ALARM = 0x0205;//申请报警
	public static final int CMD_P2P = 0x0A01;//P2P连接
	public static final int CMD_WE_CHAT_SECURITY_CODE = 0x0D11;//微信验证码
	public static final int CMD_ONE_KEY_ALARM = 0x0EA2;//一键求助
	public static final int CMD_UPLOAD_LOCATION = 0x0EA1;//上传位置
	public static final int CMD_SET_ALARM_STATE = 0xf0a;
	public static final int CMD_GET_PRIVACY = 25;
	public static final int CMD_GET_JURISDICTION = 0xc8;
	public static final int CMD_DEL_MAINTAINER_TEST_DEV = 0x17;
	public static final int CMD_QUERY_ALARM_INFO = 0x09;
	public static final int CMD_SERVER_INFO = 0x12;//服务器列表
	public static final int CMD_DEL_DEV = 0xf5;
	public static final int CMD_POLICY_INFORMATION = 0x26;
	/**
	 * CMD_SET_ALARM_SWITCH 0x29 directly follows CMD_GET_ALARM_SWITCH 0x28, just as
	 * CMD_SET_RELATE_IPC 0xcd follows CMD_GET_RELATE_IPC_LIST 0xcc.
	 */
	public static final int CMD_SET_ALARM_SWITCH = 0x29;
	public static final int CMD_PUSH_ENABLE = 0x1001;
	public static final int CMD_GET_RELATE_IPC = 0xa02;//独立的摄像机设置查询
	public static final int CMD_SMART_HOME = 0xa106;
	public static final int CMD_GET_AREA_LIST = 7;
	public static final int CMD_GET_SECURITY_CODE = 0xc0;
	public static final int CMD_REGISTER = 0xc1;
	public static final int CMD_SET_RELATE_IPC = 0xcd;
	public static final int CMD_GET_RELATE_IPC_LIST = 0xcc;
	public static final int CMD_SET_PRIVACY = 32;
	public static final int CMD_GET_DEV_RD_DATE_TIME_INFO = 0x0f23;
	//***************  0: 未共享  1: 未确认  2: 已确认  **************************//
	public  static final int ADD_NO = 0;
	public  static final int ADD_SHARE = 1;
	public  static final int ADD_NORMAL = 2;
	/**
	 * ADD_STEWARD is 3, while GROUP_ADD_STEWARD is 4 and USER_STEWARD is 8. These sets cannot be
	 * converted into one another by reusing the int.
	 */
	public  static final int ADD_STEWARD = 3;
	
	// **************************用户角色******************************//
	public  static final int  USER_SUPPER = 1;//超级用户
	public  static final int  USER_AREA = 2;//管理员
	public  static final int  USER_OPERAT = 3;//操作员
	public  static final int  USER_ALARM = 4;//报警服务器
	public  static final int  USER_TERMINAL = 5;//终端服务器
	public  static final int  USER_DEVICE = 6;//系统设备
	public  static final int  USER_TESTER = 7;//测试员
	public  static final int  USER_STEWARD = 8;//管家
	public  static final int  USER_NORMAL = 9;
	// ********************* 用户组 ********************//
	public static final int GROUP_BIND_USER = 0;//绑定用户
	public static final int GROUP_PRIVATE_USER = 1;
	public static final int GROUP_PUBLIC_USER = 2;//公共用户
	public static final int GROUP_ADD_USER = 3;
	public static final int GROUP_ADD_STEWARD = 4;//添加管家
	
	/** 0  取消分享 1  分享给你设备 2   删除你设备 3   增加设备   4状态改变    */
	public static final int PUSH_INFO_SHARE_ACTION_CANCEL_SHARE=0;
	public static final int PUSH_INFO_SHARE_ACTION_SHARE=1;
	public static final int PUSH_INFO_SHARE_ACTION_DELETE_DEVICE=2;
	public static final int PUSH_INFO_SHARE_ACTION_ADD_DEVICE=3;
	public static final int PUSH_INFO_SHARE_ACTION_STATE_CHANGES=4;

	// ************************ 推送的信息的类型 ************************//
	public static final int PUSH_INFO_TYPE_DEV_ALARM = 1;
	public static final int PUSH_INFO_TYPE_DEV_LOGIN = 2;
	public static final int PUSH_INFO_TYPE_DEV_STATUS_CHANGE = 3;
	public static final int PUSH_INFO_TYPE_REQ_LOCATION = 4;//请求位置信息
	public static final int PUSH_INFO_TYPE_WECHAT_VIDEO = 5;//微信来访
	public static final int PUSH_INFO_TYPE_ACCESS_CONTROL=6;//门禁提醒
	public static final int PUSH_INFO_TYPE_PRIVACY_SYNCHRONIZATION=7;//隐私同步
	public static final int PUSH_INFO_TYPE_SHARE_NOTIFICATION=8;//分享提示
	public static final int PUSH_INFO_TYPE_DEV_TYPE=9;//设备类型
	public static final int PUSH_INFO_TYPE_ADD_BIND_DEV=10;//添加绑定设备



	// *********************发送状态*************************//
	public static final int SEND_STATUS_ARM = 0;
	public static final int SEND_STATUS_STAY = 1;
	public static final int SEND_STATUS_DISARM = 2;
	public static final int SEND_STATUS_CLEAR = 3;

	// ************************** 警戒状态********************************//
	public static final int STATUS_DISARM = 1;
	public static final int STATUS_STAY = 2;
	public static final int STATUS_ARM = 3;
	public static final int STATUS_CLEAR = 4;
	/**
	 * ALARM, OFFLINE and ONLINE take the values 8 to 10, which leaves 5 to 7 unassigned in this
	 * set.
	 */
	public static final int STATUS_ALARM = 8;
	public static final int STATUS_OFFLINE = 9;
	public static final int STATUS_ONLINE = 10;

	// *************************** 报警通知状态 ****************************//
	public static final int NOTIFICATION_APP_ID = 1;
	public static final int NOTIFICATION_ALARM_ID = 2;

	/**
	 * The three arm-state sets number the same states differently. Disarm is 2 in SEND_STATUS, 1
	 * in STATUS and 1 in SEND_CLIENT_STATUS, while arm is 0, 3 and 0. Moving a state between sets
	 * needs an explicit mapping rather than a copy of the int.
	 */
	public static final int SEND_CLIENT_STATUS_ARM = 0;
	public static final int SEND_CLIENT_STATUS_DISARM = 1;
	public static final int SEND_CLIENT_STATUS_STAY = 2;
	public static final int SEND_CLIENT_STATUS_CLEAR = 3;
	
	/**
	 * Result codes are two-digit strings, so they must be compared with equals, and "0" or "000"
	 * does not match ERROR_SUCCESS. ERROR above is a separate non-numeric marker.
	 */
	public static final String ERROR_SUCCESS="00";
	public static final String ERROR_EMAIL_SENT="32";
	public static final String ERROR_EMAIL_REGISTER_SUCCESS="34";
	public static final String ERROR_WE_CHAT_SECURITY_CODE="98";
	
	//主机
	public  static final String SECOND_LABEL_HOST="Host";
	
	public static final int ALARM_COMMUNICATION_TESTING=11;//上传通信测试到服务器

}
