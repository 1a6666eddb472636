/*
 * Holds the command words of a device messaging protocol as compile-time constants: a packet head
 * marker, device-side CMD codes, Android-host sub-codes, cloud client MSG codes and smart-home CMS
 * codes. Most are char, Java's unsigned 16-bit type, so values from 0x8000 up stay positive;
 * 0xaa55 reads as 43605, where a short would give -21931. A few are int, and a char compared with
 * one of them widens to int first. Being static final primitives, they are inlined into callers at
 * compile time, so changing a value means rebuilding the code that uses it.
 */
package com.tech.define;

/**
 * 消息定义
 * 
 * 
 */
public class MsgDefined {

	/** 包头 */
	public static final char ALL_HEAD = 0xaa55;

	/***********************************************************************************/

	/***************************************** CMD ***************************************/
	/** 开门 */
	public static final char CMD_OPEN_DOOR = 0x90a5;
	
	/** 烟感开关设置下发 */
	public static final char CMD_CTRL_SMOKE_SWITH = 0x9031;
	/** 烟感开关设置返回 */
	public static final char CMD_R_SMOKE_SWITH = 0x9030;

	/***************************** 3G路由器/_Related **************************** */
	/** 登录包 */
	public static final char CMD_REQ_LOGIN = 0x9a00;
	/** 3G路由器要主动发送的 */
	// 发送设备类型
	public static final char CMD_DECIVE_TYPE = 0x9009;
	// 3G路由器 发送3G 信息
	public static final char CMD_R_3G_INFO = 0x9b00;
	// 返回自动切换状态
	public static final char CMD_R_AUTOSW_STATUS = 0x9b01;
	// 返回情景模式
	public static final char CMD_R_SCENE_MODE = 0x9b07;

	/** 复杂模式[用于手机客户端与设备通讯] */
	// CMD复杂模式[用于手机客户端与设备通讯]
	public static final char MAPP_CMD_COMPLEX = 0x8080;
	// CMD复杂模式退出
	public static final char MAPP_CMD_COMPLEX_EXIT = 0x8082;

	/** 回放_Related */
	// JSON命令包
	public static final char CMD_JSON = 0x1235;
	// 返回该通道的在线状态
	public static final char CMD_G_CHN_ANALOG = 0xa111;
	// 返回设备文件类型
	public static final char CMD_R_MONTH_FILETYPE = 0x9907;

	/** 全局_Related */
	// 当数据包小于CMD时，链接肯定存在问题
	public static final char CMD_RECV_DATA_WRONG = 0x2ffc;
	// 超时
	public static final char CMD_TIME_OUT = 0x2fff;
	//返回回放的日历
	public static final int CMD_REPLAY_DAYTLINE_RES = 1043;
	/***********************************************************************************/

	/******************************************** WIFI全局_Related ***********************************************************/
	/** XML命令包 */
	public static final char CMD_XML = 0x1234;
	/** 上线 */
	public static final char CP_MSG_ONLINE = 0x3000;
	/** P2P登陆失败 */
	public static final char CMD_LOGIN_FAIL = 0x3001;

	/** 移动网络_Related **/
	/** 3G控制 */
	public static final char CMD_S_3GCTL = 0xaa00;
	/** 3G重新上电 */
	public static final char CMD_S_3G_REPOWER = 0xaa05;
	/** 锁定DVR */
	public static final char CMD_S_LOCK_DVR = 0xaa0a;
	// 设备用图片分辨率的改变
	public static final char CMD_R_DEV_PIC_SIZE = 0xab00;
	/***********************************************************************************/

	/******************************************** WIFI回放_Related **********************************************************/
	/** 请求视频 */
	public static final char CMD_START_VIDEO = 0x9002;
	/** WIFI回放打开通道 */
	public static final char CMD_START_SUBVIDEO = 0x90a2;
	/** P2P初始化完成 */
	public static final char CMD_P2P_INIT_FINISHED = 0x2ffd;

	// 搜索设备
	public static final char CMD_SEARCH_DEV = 0x2ffe;
	/** 升级 */
	public static final char CMD_S_UPDATE = 0xa500;
	/**
	 * Sits one above CMD_S_UPDATE (0xa500) and shares the 0xa5 high byte with CMD_S_UPDATE_OK
	 * (0xa5ff); all three values differ, so comparing the command word tells the two upgrade
	 * requests and the completion apart.
	 */
	public static final char CMD_S_UPDATEMCU = 0xa501;
	/** 升级完成 */
	public static final char CMD_S_UPDATE_OK = 0xa5ff;
	/** 强制重新启动MCU */
	public static final char CMD_S_REBOOT = 0xa400;
	/** 格式化硬盘 */
	public static final char CMD_S_FROMAT_HDD = 0xa43a;
	/** 手动请求panel状态 */
	public static final char CMD_S_PANEL_STAT = 0xa800;
	/** 网络授时 */
	public static final char CMD_S_NTP = 0xa600;
	/** 时钟同步 */
	public static final char CMD_S_TICK_SYN = 0xa655;
	/** 请求JSON数据 */
	public static final char CMD_CMS_JSON_CMD = 0x0efe;
	/** 安卓主机JSON透传命令 */
	public static final char CMD_ANDROID_HOST_JSON = 0xa10a;

	/***********************************************************************************/

	/******************************************** 设备参数_Related **********************************************************/
	/** 读取设备参数 */
	public static final char CMD_R_DEV_PARA = 0x9100;
	/** 读取设备部分参数 */
	public static final char CMD_R_DEV_PART_PARA = 0x9101;
	/** 设置设备参数 */
	public static final char CMD_S_DEV_PARA = 0xa100;
	/** 设置设备部分参数 */
	public static final char CMD_S_DEV_PART_PARA = 0xa101;
	/** 读取设备信息 */
	public static final char CMD_R_DEV_INFO = 0x9800;
	/** 读取面板信息 */
	public static final char CMD_R_PANEL_INFO = 0x9810;
	/** 读取日志 */
	public static final char CMD_R_LOG = 0x9700;
	/** 通道模拟设置 */
	public static final char CMD_S_CHN_ANA = 0xa10f;
	/**
	 * Lies between CMD_S_CHN_ANA (0xa10f) and CMD_G_CHN_ANALOG (0xa111), one step from each. The
	 * three names are close but the values are distinct, so take care which one a change targets.
	 */
	public static final char CMD_S_CHN_ANALOG = 0xa110;
	/** 云台控制 */
	public static final char CMD_S_PTZ = 0xa300;
	/** 恢复出厂设置 */
	public static final char CMD_S_RESTORE = 0xa700;
	/** 面板恢复出厂设置 */
	public static final char CMD_S_PANEL_RESTORE = 0xa755;
	/** 自动切换控制 */
	public static final char CMD_S_AUTOSWCTL = 0xa900;
	/** 移动侦测报警设置 */
	public static final char CMD_S_MOTION_ALARM = 0xa901;
	/** 设置情景模式 */
	public static final char CMD_S_SCENE_MODE = 0xa907;

	/***********************************************************************************/

	/**************************************** WIFI心跳_Related **************************************************************/
	/** 停止视频 */
	public static final char CMD_STOP_VIDEO = 0x9003;
	/** 心跳包信息 为NULL */
	public static final char CMD_PING = 0x9001;
	/** 开启对讲 */
	public static final char CMD_TALK_ON = 0x9006;
	/** 关闭对讲 */
	public static final char CMD_TALK_OFF = 0x9007;
	/** 对讲数据 */
	public static final char CMD_TALK_DATA = 0x9008;
	/***********************************************************************************/

	/**********************************************录像回放***************************************************************/
	/** 关闭声音 */
	public static final char CMD_AUDIO_OFF = 0x9005;
	/** 打开声音 */
	public static final char CMD_AUDIO_ON = 0x9004;
	/** 录像回放播放 */
	public static final char CMD_PLAYBACK_PLAY = 0x9903;
	/** 录像回放停止 */
	public static final char CMD_PLAYBACK_STOP = 0x9905;
	/** 接收报警信息与设备信息下发 */
	public static final char CMD_R_ALARMINFO = 0x9600;
	/** 搜索到的录像日期集合 */
	public static final char CMD_R_SEARCH_PLAYLIST = 0x9900;
	/** 改变录像播放速度 */
	public static final char CMD_SEND_SPEED = 0x9020;
	/** 重启完成 */
	public static final char CMD_S_REBOOT_OK = 0xa4ff;
	/**
	 * *****************
	 * 安卓主机 Start
	 *****************/
	// 报警消息更新
	public static final char CMD_ALARM_UPDATE = 0x9010;

	/**
	 * These Android host sub-codes are plain ints grouped by high nibble: 0x2x for areas, 0x3x for
	 * devices in an area, 0x5x for video channels and 0x7x for one-key arming. Gaps such as 0x34
	 * and 0x50 are unassigned here, so a new code can go into its group's range without reusing a
	 * listed value.
	 */
	public static final int ANDROID_HOST_CMD_REQ_AREA_LIST = 0x21;// 获取区域列表
	public static final int ANDROID_HOST_CMD_REQ_ADD_AREA = 0x22;// 添加区域
	public static final int ANDROID_HOST_CMD_REQ_REMORE_AREA = 0x23;// 删除区域
	public static final int ANDROID_HOST_CMD_REQ_EDIT_AREA = 0x24;// 编辑区域
	public static final int ANDROID_HOST_CMD_REQ_AREA_DEV_LIST = 0x31;// 获取区域设备列表
	public static final int ANDROID_HOST_CMD_REQ_ADD_DEV = 0x32;// 添加设备
	public static final int ANDROID_HOST_CMD_REQ_REMORE_AREA_DEV = 0x33;// 删除区域设备
	public static final int ANDROID_HOST_CMD_REQ_START_SEARCH = 0x35;// 开始搜索设备
	public static final int ANDROID_HOST_CMD_REQ_STOP_SEARCH = 0x36;// 停止搜索设备
	public static final int ANDROID_HOST_CMD_SELECT_NEW_DEV = 0x37;// 选择新设备
	public static final int ANDROID_HOST_CMD_REQ_VIDEO_LIST = 0x51;// 获取视频通道列表
	public static final int ANDROID_HOST_CMD_REQ_BIND_VIDEO_CH = 0x52;// 绑定视频通道
	public static final int ANDROID_HOST_CMD_REQ_UNBIND_VIDEO_CH = 0x53;// 解绑视频通道
	public static final int ANDROID_HOST_CMD_REQ_EDIT_VIDEO_CH = 0x54;// 编辑视频通道
	/**
	 * Start, end and result of a video search take the consecutive codes 0x55, 0x56 and 0x57.
	 */
	public static final int ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_START = 0x55;// 开始搜索视频
	public static final int ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_END = 0x56;// 结束搜索视频
	public static final int ANDROID_HOST_CMD_REQ_SEARCH_VIDEO_RESULT = 0x57;// 搜索视频结果
	/**
	 * The three arming modes are consecutive, 0x70 to 0x72, so a range test from ONE_CLICK_ARM to
	 * ONE_CLICK_DISARM matches exactly these three.
	 */
	public static final int ANDROID_HOST_CMD_REQ_ONE_CLICK_ARM = 0x70;// 一键布防
	public static final int ANDROID_HOST_CMD_REQ_ONE_CLICK_STAY = 0x71;// 一键留守
	public static final int ANDROID_HOST_CMD_REQ_ONE_CLICK_DISARM = 0x72;// 一键撤防
	
	/**
	 * *****************
	 * 电信安防云Start
	 *****************/
	public static final char MSG_DVR_HOST_STATUS_INFO = 0x000B;// 设备状态
	/**
	 * Codes in this cloud group fall into a low block (0x0005, 0x0007, 0x0008, 0x000B) and a
	 * 0x1xxx block, with the FTP request alone at 0x500A. The low ones have a zero high byte, so
	 * both bytes of the char are needed to match them.
	 */
	public static final char MSG_DVR_ONLINE_INFO = 0x0005;// 设备在线状态
	public static final char MSG_CLIENT_GET_ONLINE_DEV = 0x1003;// 获取在线哦设备信息
	public static final char MSG_SERVER_NEW_MESSAGEPUSH_INFO = 0x0008;// 新报警推送信息【此命令需加透传头发到设备】
	/**
	 * Count and fetch requests come in adjacent pairs here and below (0x10A2/0x10A3,
	 * 0x1091/0x1090, 0x1185/0x1186, 0x111D/0x111C). Which member of a pair is lower varies, so
	 * neither code can be found by adding one to the other.
	 */
	public static final char MSG_CLIENT_GET_MESSAGE_PUSH_LOG_COUNT = 0x10A2;// 获取报警报警记录总数
	public static final char MSG_CLIENT_GET_MESSAGE_PUSH_LOG = 0x10A3;// 根据用户ID和时间范围获取报警历史数据
	/**
	 * Marks alarms read by push user id; 0x10A4 further down does the same job by alarm IDs. The
	 * two are separate codes, not one code with a flag.
	 */
	public static final char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYPUSHUSERID = 0x10A9;// 通过得到的的pushuserid修改用于已读未读
	public static final char MSG_CLIENT_LOGIN = 0x1000;// 登录
	public static final char MSG_CLIENT_HEARTBEAT = 0x1002;// 客户端心跳
	/**
	 * The extended heartbeat (0x1006) and extended login (0x1008) have their own codes, apart from
	 * the plain heartbeat 0x1002 and login 0x1000. The command word alone therefore tells which
	 * login scheme a message belongs to.
	 */
	public static final char MSG_CLIENT_HEARTBEAT_EX = 0x1006;//客户端心跳基于新的登录模块
	public static final char MSG_CLIENT_LOGIN_EX = 0x1008;//增强的登录消息 设备推送主动
	
	/**
	 * 0x500A is the only code in this group outside the low and 0x1xxx blocks.
	 */
	public static final char MSG_CLIENT_GET_SERVER_FTP_INFO = 0x500A;// 获取服务器的FTP信息
	/**
	 * Shares the low 0x000x block with the server-side status and push codes, not the 0x1xxx
	 * client block.
	 */
	public static final char MSG_CLIENT_GET_PUSH_LOG = 0x0007;// 获取推送记录
	
	
	public static final char MSG_CLIENT_GET_PERMISS_BY_ID = 0x1021;// 根据用户IDPermissLevel来获取该用户的所有信息
	public static final char MSG_CLIENT_READ_MESSAGE_PUSH_LOG_BYID = 0x10A4;// 通过将已读和未读的IDs来写道数据库
	public static final char MSG_CLIENT_GET_ALL_ALARM_COUNT = 0x1091;// 获取总的通道所有的报警次数根据用户的ID
	public static final char MSG_CLIENT_GET_ALL_ALARM_INFO = 0x1090;// 获取所有设备的报警信息根据用户的的ID
	public static final char MSG_CLIENT_GET_NEW_TEXT_ALARM = 0x1098;// 根据用户的ID和上一次报警最新的ID来获取报警信息
	public static final char MSG_CLIENT_GET_ALL_UNREAD_ALARM_COUNT = 0x1185;// 通过用户的ID获取该用户的所有未读总数
	public static final char MSG_CLIENT_GET_ALL_UNREAD_ALARM_INFO = 0x1186;// 通过用户的ID获取该用户所有未读的报警信息
	public static final char MSG_CLIENT_SEND_RECEIVING_ALARM = 0x1018;// 防区报警信息【此命令需加透传头发到设备】

	public static final char MSG_CLIENT_GET_COM_USER_REG_INFO_BY_ID = 0x1048;// 获取能够通过的用户(主要推送只推送设置了通过的用户)根据ID
	
	/**
	 * The count (0x111D) is one above the fetch (0x111C), the opposite order to the 0x10A2/0x10A3
	 * pair.
	 */
	public static final char MSG_CLIENT_GET_LOG_FILE_VIDEO_COUNT = 0x111D;// 得到文件录像的总数
	public static final char MSG_CLIENT_GET_LOG_FILE_VIDEO= 0x111C;// 获取文件录像信息
	
	
	
	
	/**
	 * *****************
	 * 智能家居
	 *****************/
	public static final char CMD_CMS_REQUEST_VIDEO = 0x7000;// 请求视频数据
	/**
	 * The smart-home CMS video codes run from 0x7000 to 0x7009 with no gaps. Stop playback
	 * (0x7008) is not next to start playback (0x7002), so a start and its stop can't be paired by
	 * a fixed offset.
	 */
	public static final char CMD_CMS_STOP_VIDEO = 0x7001;// 停止视频数据
	public static final char CMD_CMS_START_PLAYBACK = 0x7002;//开启录像回放
	public static final char CMD_CMS_START_SUBVIDEO = 0x7003;//开启通道录像回放
	public static final char CMD_CMS_STOP_SUBVIDEO = 0x7004;//关闭通道录像回放
	public static final char CMD_CMS_NTP = 0x7005;// 网络授时
	public static final char CMD_CMS_TALK_ON= 0x7006;//开启对讲
	public static final char CMD_CMS_TALK_OFF= 0x7007;//关闭对讲
	public static final char CMD_CMS_STOP_PLAYBACK= 0x7008;//停止录像回放
	public static final char CMD_CMS_AUDIO_ON= 0x7009;//CMS回放打开音频
	/**
	 * 0x0F37 lies outside the 0x70xx CMS block. It is numerically near CMD_CMS_JSON_CMD (0x0efe)
	 * rather than the other CMS video codes.
	 */
	public static final char CMD_CMS_HISTORY_POS = 0x0F37;// 返回所有有录像的时间点
	
	
	/**
	 * The server control command (0xA106) and its receipt (0xA107) are adjacent in the 0xa1 block,
	 * which also holds the device parameter set codes.
	 */
	public static final char CMD_CMS_SMART_CMD = 0xA106;// 服务器下发的控制命令
	public static final char CMD_CMS_SMART_CTRL = 0xA107;// 回执
	/**
	 * The high byte of 0x00df is zero, like the low MSG codes.
	 */
	public static final char CMD_CMS_SMART_GATEWAY_SUB_DEV = 0x00df;//智能网关子设备查询
	

	/**
	 * 0xa10e is one below CMD_S_CHN_ANA (0xa10f) in the same 0xa1 block.
	 */
	public static final char CMD_DEVICE_BIN = 0xa10e;
	/**
	 * Declared int although 0xfefe (65278) fits a char. A char command word holding 0xfefe widens
	 * to 65278 and compares equal, while a short with the same bits holds -258 and does not.
	 */
	public static final int CMD_DEV_CLOSED = 0xfefe;//设备关闭
	
}
