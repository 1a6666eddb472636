/*
 * Defines integer codes for smart-home device types, control transport types, switch status kinds,
 * switch actions, logical button commands and ZB states, plus one static check that sorts a device
 * type code into a security group. The sets are plain ints rather than enums, and several reuse
 * the same numbers. A value's meaning therefore depends on which set the caller reads it against.
 * Every field is a compile-time constant that Java inlines into callers, so changing a value needs
 * those callers recompiled.
 */
package com.tech.define;

public class SmartHomeDefined {
	/**
	 * Device type codes are declared out of numeric order, but each value from 0 to 37 appears
	 * exactly once, with DEVICE_UNKOWN holding the highest, 37. A new type therefore needs a code
	 * that is not yet taken, or two types would become indistinguishable.
	 */
	public static final int DEVICE_SWITCH = 0;//开关
	public static final int DEVICE_FISH_FEEDING = 29;//自动喂鱼机
	public static final int DEVICE_SMOKE = 1;//烟雾传感器
	public static final int DEVICE_WATER = 2;//水浸
	public static final int DEVICE_GAS = 3;//燃气
	public static final int DEVICE_PROBE = 4;//户外探头
	public static final int DEVICE_REMOTER = 5;//遥控器
	public static final int DEVICE_WL_ALARM = 6;//无线报警器
	public static final int DEVICE_LIGHT = 7;//灯光
	public static final int DEVICE_CURTAIN = 8;//窗帘
	public static final int DEVICE_TEMP = 9;//温度
	public static final int DEVICE_SCENE_SWITCH = 26;//场景开关
	public static final int DEVICE_DOOR_MAGNET = 10;//门磁
    public static final int DEVICE_INFRA = 11;//人体红外
	public static final int DEVICE_DOOR_LOCK = 12;//智能门锁
    public static final int DEVICE_CO_SENSOR = 13;//一氧化碳伴侣
    public static final int DEVICE_INFRADE_TRANSMIT = 14;//红外转发
    public static final int DEVICE_WIND_LIGHT_RAIN = 15;//风雨光综合
    public static final int DEVICE_BACKGROUND_MUSIC = 16;//背景音乐
    public static final int DEVICE_SOCKET = 17;
	public static final int DEVICE_E_WINDOW = 18;
    public static final int DEVICE_COLOR_LED = 19;
    public static final int DEVICE_LEVEL_LED = 20;
    public static final int DEVICE_COLOR_TEMP_LED = 21;
    public static final int DEVICE_INTRUSION_DETECTOR = 22;
    public static final int DEVICE_IR_REPEATER = 23;
	public static final int DEVICE_IR_REMOTE = 24;
    public static final int DEVICE_HUMAN_BODY_INDUCTION_LAMP = 28;
	public static final int DEVICE_EMERGENCY_BUTTON = 25;
	public static final int DEVICE_LIGHT_BELT = 27;
	public static final int DEVICE_COLOURED_LIGHTS=31;
	public static final int DEVICE_CAMERA = 32;
	public static final int DEVICE_DOORBELL=33;
	public static final int DEVICE_WIRELESS_KEYBOARD=34;
	public static final int DEVICE_VIBRATION_SENSOR=35;
	public static final int DEVICE_GLASS_BREAK_SENSOR=36;
	public static final int DEVICE_SENSOR = 30;
	public static final int DEVICE_UNKOWN = 37;
	/**
	 * Control type codes run from 0 to 10 without gaps. They overlap the device type codes, since
	 * RF and DEVICE_SWITCH are both 0, so an int alone does not show which set it belongs to.
	 */
	public static final int DEVICE_CTRL_TYPE_RF = 0;
	public static final int DEVICE_CTRL_TYPE_ZIGBEE = 1;
	public static final int DEVICE_CTRL_TYPE_WIFI = 2;
	public static final int DEVICE_CTRL_TYPE_FSK = 3;
	public static final int DEVICE_CTRL_TYPE_ZA_IAS = 4;
	public static final int DEVICE_CTRL_TYPE_IR = 5;
	public static final int DEVICE_CTRL_TYPE_BUS = 6;
	public static final int DEVICE_CTRL_TYPE_LINE = 7;
	public static final int DEVICE_CTRL_TYPE_VIDEO = 8;
	public static final int DEVICE_CTRL_TYPE_SBUS = 9;
	public static final int DEVICE_CTRL_TYPE_GPIO = 10;
	/**
	 * Status kinds run from 1 to 5, and none of them is 0.
	 */
	public static final int SW_STATUS_SWITCH = 1;
	public static final int SW_STATUS_PROCESS = 2;
	public static final int SW_STATUS_PROCESSRGB = 3;
	public static final int SW_STATUS_DIGITAL = 4;
	public static final int SW_STATUS_LOGICAL = 5;
	/**
	 * SW_SWITCH_ON, OFF and STOP carry the same values 1, 2 and 3 as ZB_OPEN, ZB_CLOSE and ZB_STOP
	 * below, so equal ints from the two sets compare equal.
	 */
	public static final int SW_SWITCH_ON = 1;
	public static final int SW_SWITCH_OFF = 2;
	public static final int SW_SWITCH_STOP = 3;
	/**
	 * Logical command values fall into bands: 11 to 15, 31 to 46, 51 to 54, 61 to 65 and 71 to 76.
	 * No two of them share a value, and the declaration order does not follow the numbers, so
	 * check the whole list before adding one.
	 */
	public static final int SW_LOGICAL_POWER_ON = 53;
	public static final int SW_LOGICAL_POWER_OFF = 54;
	public static final int SW_LOGICAL_STUDY_ON = 51;//红外学习开关
	public static final int SW_LOGICAL_STUDY_OFF = 52;//红外学习开关
	public static final int SW_LOGICAL_WIND_HORIZONTAL = 31;//横向摆风
	public static final int SW_LOGICAL_WIND_VERTICAL = 32;//纵向摆风
	public static final int SW_LOGICAL_TEMPERATURE_UP = 33;//摄氏度+
	public static final int SW_LOGICAL_TEMPERATURE_DOWN = 34;//摄氏度-
	public static final int SW_LOGICAL_WIND_SPEED_UP = 35;//风速+
	public static final int SW_LOGICAL_WIND_SPEED_DOWN = 36;//风速-
	public static final int SW_LOGICAL_MODE_COLD = 37;//制冷
	public static final int SW_LOGICAL_MODE_HOT =  38;//制热
	public static final int SW_LOGICAL_MODE_WIND =  39;//送风
	public static final int SW_LOGICAL_MODE_WET =  40;//除湿
	public static final int SW_LOGICAL_RACK_UP=41;//晾衣机上升
	public static final int SW_LOGICAL_RACK_DOWN=42;//晾衣机下降
	public static final int SW_LOGICAL_RACK_LAMP=43;//晾衣机照明
	public static final int SW_LOGICAL_RACK_DRY=44;//晾衣机烘干
	public static final int SW_LOGICAL_RACK_FAN=45;//晾衣机风扇
	public static final int SW_LOGICAL_RACK_DISINFECT=46;//晾衣机消毒
	public static final int SW_LOGICAL_MUSIC_PLAY = 71;//播放
	public static final int SW_LOGICAL_MUSIC_PAUSE = 72;//暂停
	public static final int SW_LOGICAL_MUSIC_PRE = 73;//上一首
	public static final int SW_LOGICAL_MUSIC_NEXT = 74;//下一首
	public static final int SW_LOGICAL_MUSIC_UP = 75;//音量+
	public static final int SW_LOGICAL_MUSIC_DOWN = 76;//音量-
	public static final int SW_LOGICAL_UP = 61;//上
	public static final int SW_LOGICAL_DOWN = 62;//下
	public static final int SW_LOGICAL_LEFT = 63;//左
	public static final int SW_LOGICAL_RIGHT = 64;//右
	public static final int SW_LOGICAL_OK = 65;//中
	public static final int SW_LOGICAL_BACK = 12;//返回
	public static final int SW_LOGICAL_MODE = 15;//模式
	public static final int SW_LOGICAL_SILENCE = 14;//静音
	public static final int SW_LOGICAL_MULTI = 13;//多媒体
	public static final int SW_LOGICAL_MENU = 11;//菜单
	
	
	/**
	 * 0  默认 正常
	 * 1  灯光开启
	 * 2  灯光关闭
	 * 3  停止
	 */
	
	public static final int ZB_UNKNOWN = 0;
	public static final int ZB_OPEN = 1;
	public static final int ZB_CLOSE = 2;
	public static final int ZB_STOP = 3;

	
	/**
	 * Returns true for exactly ten device codes: smoke 1, gas 3, probe 4, wireless alarm 6, door
	 * magnet 10, infrared 11, intrusion detector 22, emergency button 25, doorbell 33 and
	 * vibration 35. Any other int yields false, for example water 2, CO sensor 13, glass break 36
	 * or an out-of-range -1. It reads only constants and keeps no state.
	 */
	public static boolean checkIsSecurityDev(int devType){
		return (devType == SmartHomeDefined.DEVICE_SMOKE
				|| devType == SmartHomeDefined.DEVICE_WL_ALARM
				|| devType == SmartHomeDefined.DEVICE_INTRUSION_DETECTOR
				|| devType == SmartHomeDefined.DEVICE_EMERGENCY_BUTTON
				|| devType == SmartHomeDefined.DEVICE_DOORBELL
				|| devType == SmartHomeDefined.DEVICE_VIBRATION_SENSOR
				|| devType == SmartHomeDefined.DEVICE_GAS
				|| devType == SmartHomeDefined.DEVICE_PROBE
				|| devType == SmartHomeDefined.DEVICE_DOOR_MAGNET
				|| devType == SmartHomeDefined.DEVICE_INFRA);
	}
	

}
