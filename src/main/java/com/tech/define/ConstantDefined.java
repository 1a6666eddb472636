package com.tech.define;

/**
 * 常量定义
 *
 */
public class ConstantDefined {

	/**
	 * 成功
	 */
	public static final int RESULT_SUCCESS = 100;
	/**
	 * 继续
	 */
	public static final int RESULT_CONTINUE = 101;
	/**
	 * 失败
	 */
	public static final int RESULT_FAIL = -1;
	/**
	 * 连接设备超时，可重连
	 */
	public static final int RESULT_TIMEOUT = -2;

	/**
	 * 显示加载等待框
	 */
	public static final int LOADING_ANIM_SHOW = 1;
	/**
	 * 关闭加载等待框
	 */
	public static final int LOADING_ANIM_DISMISS = 2;
	
	/**
	 * 设备类型，遥控
	 */
	public static final int DEV_TYPE_REMOTE = 0;
	/**
	 * 设备类型，传感器类
	 */
	public static final int DEV_TYPE_SENSOR = 1;
	/**
	 * 设备类型，开关类型
	 */
	public static final int DEV_TYPE_SWITCH = 2;
	/**
	 * 设备类型，紧急呼叫类型
	 */
	public static final int DEV_TYPE_EMERGENCY = 3;
}
