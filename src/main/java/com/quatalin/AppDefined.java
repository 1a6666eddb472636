/*
 * Holds the app's build-time configuration: feature switches, the chosen push mode, register and
 * push server endpoints, the login address and port lists, and notification identifiers. Every
 * member is a static final constant and the class has no methods, so nothing needs an instance or
 * a call order. Because the primitive and String constants are compile-time constants, Java copies
 * their values into any class that reads them, so a changed value takes effect only after those
 * classes are recompiled as well.
 */
package com.quatalin;

/**
 * @brief App所有配置信息
 */

public class AppDefined {

    /**
     * Both this and CODE_AREA_ID are 1, but they are separate settings, so changing one does not
     * change the other.
     */
    public static final int LOGIN_CUSTOM_ID = 1;	//登录获取IP地址类型
    public static final int CODE_AREA_ID = 1;	    //区号自定义ID

    /****************** 是否判断此推送ID来判断登录时提供的SDK ——开始 ******************/
    public static final int APP_PUSH_NUM = 33;   //推送标识
    public static final int APP_PUSH_NUM_HUAWEI = 76;   // 推送标识（华为手机）
    // 配置自动推送码
    public static final boolean IS_CONFIG_AUTHENTICATION_SERVER = true;   // 配置是否使用程序内设置的地址
    public static final boolean IS_CONFIG_GET_WEATHER = true;   // 配置是否显示关于天气相关的界面(天气选择区域、天气定时提醒)
    public static final boolean IS_CONFIG_SHARE_DEVICE = true;   //是否判断此推送ID来判断登录时是否提供分享设备的功能
    public static final boolean IS_CONFIG_REMOTE_CONFIG_DEV = false;   //是否判断此推送ID来判断登录时是否提供远程配置设备的功能
    public static final boolean IS_CONFIG_DEV_ONE_KEY_ALARM = false;   //是否判断此推送ID来判断登录时是否提供设备一键报警
    public static final boolean IS_CONFIG_USER_ONE_KEY_ALARM = true;   //是否判断此推送ID来判断登录时是否提供用户一键报警功能
    public static final boolean IS_CONFIG_LOGIN_EDIT_IP = true;   //登录时是否判断APP版本号来决定是否允许编辑IP
    public static final boolean IS_CONFIG_CALL_TECHNICAL_SUPPORT = false;   // 是否根据APP版本号决定提供拨打技术支持电话的功能
    public static final boolean IS_CONFIG_SHOW_NOTIFICATION_PUSH = true;   // 是否支持状态栏通知推送
    public static final boolean IS_CONFIG_SHOW_ALARM_ACTIVITY = true;   // 是否支持报警界面弹出
    public static final boolean IS_CONFIG_EDIT_LOGIN_ACCOUNT = true;   // 是否支持在登录界面编辑账号
    public static final boolean IS_CONFIG_GESTURE_LOCK_DEFAULT_OPEN = true;   // 手势密码默认开启
    public static final boolean IS_CONFIG_GESTURE_LOCK_EN = true;   // 是否支持手势密码功能
    // 发件邮箱相关
    public static final boolean IS_CONFIG_EMAIL = true;   // 是否支持发件邮箱相关功能
    public static final boolean IS_CONFIG_PHONE_EMAIL_REGISTER = false;   // 是否支持手机号码、邮箱、注册账号功能
    // 含有隐私条款、用户条款相关
    public static final boolean IS_CONFIG_POLICY = false;   // 是否支持用户条款、隐私条款相关功能
    // 是否支持发短信功能
    public static final boolean IS_CONFIG_SEND_SMS = false;   // 是否支持发短信功能
    // 含有APP录屏功能
    public static final boolean IS_CONFIG_APP_RECORD = false;   // 是否支持APP录屏功能，默认不支持
    public static final boolean IS_CONFIG_OPEN_SOUND = true;   // 程序打开或者收到推送，是否播放声音
    public static final boolean IS_CONFIG_DECODE_MODE_CHANGE = false;   // 是否支持切换解码模式
    public static final boolean IS_CONFIG_VERTICAL_SCREEN_FULL = false;   // 是否支持竖屏直接全屏
    public static final boolean IS_CONFIG_SMOKE_BOMB_CONTROL_DVR = false;   // 是否支持烟雾弹控制DVR
    public static final boolean IS_CONFIG_SMOKE_BOMB_CONTROL_FISH = false;   // 是否支持烟雾弹控制云台
    public static final boolean IS_CONFIG_SHOW_SENSER_NAME_LENGTH = true;   // 关于SENSER布防时长名称切换显示名称(不显示为显示时间长度)
    public static final boolean IS_CONFIG_WPRO_APP = false;   // 是否为WPRO应用
    public static final boolean IS_CONFIG_TIMING_SHOW_ALARM_DIALOG = false;   // 是否根据定时无时间范围来弹报警提示框
    public static final boolean IS_CONFIG_PTZ_MIRROR = true;                    // 是否显示镜像功能
    public static final boolean IS_CONFIG_OPEN_DEBUG_BUTTON = false;                    // 是否显示测试按钮
    // 含有华为推送的功能
    public static final boolean IS_CONFIG_HUAWEI = true;  //是否有华为推送功能
    // 含有华为推送的功能(二次确认)
    public static final boolean IS_CONFIG_DOUBLE_PUSH = true;  //是否二次弹窗提示
    public static final boolean IS_CONFIG_GREECE = false;   // 是否隐藏希腊日志
    // 是否含有希腊的模式
    public static final boolean IS_CONFIG_HEALTH = false;   // 希腊模式功能
    public static final boolean IS_CONFIG_ADVER = false;    // 广告推广
    // 是否弹出窗口选择添加方式
    public static final boolean IS_CONFIG_SELECT_ADD_DEVICE = false;   // 是否支持选择添加设备
    // 是否检查新的IPC
    public static final boolean IS_CONFIG_FORTUNE3_CHECK_NEW_IPC = false;   // Fortune3适配新IPC
    public static final boolean IS_CONFIG_PANEL_OLD_VIEW = true;   // M6 8 8S 控制面板使用旧界面
    public static final boolean IS_CONFIG_ALARM_SWITCH = false;    //是否显示报警开关
    public static final boolean IS_CONFIG_ALARM_INFO = true;
    // 高斯SDK
    public static final boolean IS_CONFIG_GAO_SI = false;

    /**
     * The four push modes take the distinct values 0 to 3, so a mode can be compared with ==
     * against these names.
     */
    public static final int PUSH_MODE_MEIAN = 0;//美安推送
    public static final int PUSH_MODE_JIGUANG = 1;//极光推送
    public static final int PUSH_MODE_XINGE = 2;//信鸽推送
    public static final int PUSH_MODE_FCM = 3;//FCM推送
    /**
     * PUSH_MODE_SELECT aliases PUSH_MODE_FCM and so evaluates to 3; to switch mode, point it at
     * another PUSH_MODE_* constant rather than writing a bare number.
     */
    public static final int PUSH_MODE_SELECT = PUSH_MODE_FCM;//当前使用的推送方式

    /****************** 是否判断此推送ID来判断登录时提供的SDK ——结束 ******************/

    // 注册服务器地址
    public static final String REGISTER_SERVER_IP = "203.0.113.30";
    /**
     * The register server and the push server are configured separately, and their ports differ.
     */
    public static final int REGISTER_SERVER_PORT = 7809;
    /****************** 是否判断此推送ID来判断登录时提供的SDK ——开始 ******************/
    // 推送服务器地址
    public static final String PUSH_SERVER_IP = "203.0.113.30";
    /**
     * PushService does not read this port or PUSH_SERVER_IP; it takes its address and port from
     * intent extras or from SharedPreferencesUtil.
     */
    public static final int PUSH_SERVER_PORT = 5879;
    // 技术支持电话,冒号和号码中间不要加空格,不拨打电话不要填信息
    public static final String TECHNICAL_SUPPORT_PHONE_NUMBER = "tel:10000000000";
    /****************** 是否判断此推送ID来判断登录时提供的SDK ——结束 ******************/

    // 登录IP地址列表（自定义ip）
    public static final String[] LOGIN_ADDRESS = new String[] {
            AppDefined.ADDRESS_CUSTOM
    };

    // 登录端口列表（自定义端口）
    public static final int[] LOGIN_PORT = new int[] {
            AppDefined.PORT_CUSTOM
    };

    // 手势锁的密码设计
    public static final String GESTURE_LOCK_PWD = "1475369";
    /**
     * 65296 is 0xFF10, the same hex digits as this channel ID string, so keep the two matched if
     * either changes.
     */
    public static final String NOTIFICATION_PUSH_CHANNEL_ID = "FF10"; // Notification通道ID
    public static final int NOTIFICATION_PUSH_ID = 65296; // Notification Push ID

    // IP地址
    private static final String ADDRESS_CHINA = "www.login-cn1.example";
    private static final String ADDRESS_CHINA2 = "www.login-cn2.example";
    private static final String ADDRESS_CHINA3 = "www.login-cn3.example";
    /**
     * LOGIN_ADDRESS above refers to this field through the qualified name
     * AppDefined.ADDRESS_CUSTOM. Because the field is a constant set from a literal, its value is
     * already fixed when that array is built. Static fields are otherwise initialized in textual
     * order, so a computed initializer here would still be null at that point.
     */
    private static final String ADDRESS_CUSTOM = "203.0.113.10";
    private static final String ADDRESS_OVERSEAS = "203.0.113.20";

    // 端口号码
    private static final int PORT_CHINA = 7886;
    private static final int PORT_CHINA2 = 7885;
    private static final int PORT_CHINA3 = 7884;
    /**
     * LOGIN_PORT above reads this field under the same forward-reference rule as ADDRESS_CUSTOM.
     * Its value equals PORT_CHINA and PORT_OVERSEAS.
     */
    private static final int PORT_CUSTOM = 7886;
    private static final int PORT_OVERSEAS = 7886;

}
