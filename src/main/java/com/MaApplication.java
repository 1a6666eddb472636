/*
 * Receives push and system broadcasts for the whole app and keeps process-wide state that
 * activities read through static getters and setters. In the main process, onCreate starts push,
 * initialises the WebRTC context and registers one receiver. That receiver hands alarm pushes to
 * processNotifyMainThread, which parses either an XML field map or a JSON string, updates stored
 * device state through DeviceUtil, and answers with toasts, notifications, sounds, an alarm screen
 * and update broadcasts. Device and area lists are cached in static fields and filled from
 * MaDataBase on first read. Requests go out through TaskDispatcher or NetManage, and m_handler
 * handles the replies that reqJurisdiction asks for.
 */
package com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.caltenex.ble.CRPBleClient;
import com.database.MaDataBase;
import com.huawei.android.hms.agent.HMSAgent;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetProcess;
import com.ndk.manage.TaskDispatcher;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.JurisdictionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.webrtc.ContextUtils;

/**
 * The static fields live as long as the process, so the selections, flags and cached lists are
 * shared by all code in it until a setter changes them.
 */
public class MaApplication extends MultiDexApplication {
    /**
     * Created on the first playSound call. playSound plays samples by fixed ids that it takes to
     * follow load order: 1 is R.raw.s, 3 is R.raw.a, 4 is offline, 5 is online, 7 is arm_sound and
     * 8 is R.raw.d.
     */
    private SoundPool m_soundPool;
    /**
     * Counts load-complete callbacks. playSound plays nothing until this reaches 9, one callback
     * per loaded sample.
     */
    private int m_s32LoadedSounds;
    /**
     * Only the latest request made while loading is kept; an earlier pending request is
     * overwritten.
     */
    private int m_s32PendingSound;
    /**
     * Built in the constructor but registered in onCreate only for the main process, so other
     * processes never get these broadcasts.
     */
    private BroadcastReceiver m_broadcastReceiverNotice;
    private long m_s64AlarmDialogShowTime;

    private static String m_strShareAccount;
    private static String m_strAlarmDevId;
    private static String m_strCtrlDevId;
    private static String m_strSelectHostDevId;
    private static String m_strSelectVideoDevId;
    private static int m_s32MainActivityListViewPosition;
    /**
     * Cleared on screen off and set through setIsAppForeground. While true, alarm pushes post no
     * system notification.
     */
    private static boolean m_bIsAppOnForeground;
    private static boolean m_bIsGoToAlarmDevActivity;
    private static boolean m_bIsUpdateDevListAddDev;
    private static boolean m_bIsUpdateShareAccount;
    private static long m_s64AddDevType;
    /**
     * Starts true. When false, the tail of processNotifyMainThread still posts notifications and
     * handles arm, disarm and stay codes, but skips alarm sounds, the alarm dialog and the video
     * screen.
     */
    private static boolean m_bIsShowAlarmDialog = true;
    private static boolean m_bIsShowUpdateDialog;
    /**
     * Reset to false on every screen-on and screen-off broadcast.
     */
    private static boolean m_bIsLoadWeather;
    /**
     * A null list means not loaded yet. The getters fill the main and sub lists from MaDataBase
     * once, and a setter may replace a list or pass null to force a reload on the next read.
     */
    private static List<HashMap<String, Object>> m_listMapMainDev;
    private static List<HashMap<String, Object>> m_listMapMainArea;
    private static List<HashMap<String, Object>> m_listMapSubDev;
    private static List<HashMap<String, Object>> m_listMapSubArea;
    private static List<HashMap<String, Object>> m_listMapHostDev;
    private static List<HashMap<String, Object>> m_listMapVideoDev;
    /**
     * Assigned in onCreate. getContext returns null and getAppPackageName throws if either is
     * called before that.
     */
    private static Context m_context;
    private static int m_s32AddDevFeaturesType;
    /**
     * Created lazily by whichever static getter or push handler needs it first; every use checks
     * for null beforehand.
     */
    private static MaDataBase m_dataBase;

    private static CRPBleClient m_bleClient;

    /**
     * The receiver is made here rather than in onCreate, but it only runs after
     * registerBroadcastReceiver adds it.
     */
    public MaApplication() {
        m_broadcastReceiverNotice = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent mIntent) {

                String action = mIntent.getAction();
                // Alarm pushes are dropped unless auto login is saved, so a push that arrives
                // after logout changes nothing.
                if ("ACTION_ALARM_XML".equals(action) || "ACTION_ALARM_JSON".equals(action)) {
                    LogUtil.e("hcg push BroadcastReceiver");
                    if (!SharedPreferencesUtil.isAutoLogin()) {
                        return;
                    }
                    processNotifyMainThread(mIntent, action);
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // The screen turning on only resets the weather flag; foreground state is left
                    // for setIsAppForeground to restore.
                    m_bIsLoadWeather = false;
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // NetProcess.destroy runs once per switch to background: a second screen-off
                    // before the flag is set again does nothing.
                    m_bIsLoadWeather = false;
                    if (m_bIsAppOnForeground) {
                        m_bIsAppOnForeground = false;
                        NetProcess.destroy();
                    }
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Connectivity changes are ignored while logged out, with no connectivity
                    // service, or with no active network.
                    if (!SharedPreferencesUtil.isAutoLogin()) {
                        return;
                    }
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (manager == null) {
                        return;
                    }
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    if (networkInfo == null) {
                        return;
                    }
                    int type = networkInfo.getType();
                    // Only mobile and Wi-Fi networks re-register server info for the saved login
                    // custom id; other network types are ignored.
                    if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                        AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());
                    }
                } else if ("ACTION_TOKEN_REFRESH".equals(action)) {
                    if (!SharedPreferencesUtil.isAutoLogin()) {
                        return;
                    }
                    // A refreshed push token is sent to the server again through the same
                    // PushEnable request, which carries AppUtil.getPushToken.
                    reqPushEnable();
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the next line, because getAppPackageName reads m_context and would
        // throw if it were still null.
        m_context = getApplicationContext();
        LogUtil.setCustomTagPrefix(getAppPackageName());
        // Secondary processes of the app skip push setup, WebRTC and the receiver, so all push
        // handling happens in the main process.
        if (AppUtil.isMainProcess()) {

            PushUtil.initPush(m_context);

            // Gives the WebRTC library the application context it needs before any of its calls.
            ContextUtils.initialize(m_context);
            registerBroadcastReceiver();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so on a device this
        // cleanup normally does not run.
        if (AppUtil.isEmuiSystem() && AppUtil.isMainProcess())
            HMSAgent.destroy();

    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ALARM_XML");
        filter.addAction("ACTION_ALARM_JSON");
        filter.addAction("ACTION_TOKEN_REFRESH");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From Android 13, RECEIVER_NOT_EXPORTED lets the custom ACTION_ALARM and
        // ACTION_TOKEN_REFRESH actions arrive only from this app, while system broadcasts such as
        // screen on and off and connectivity changes are still delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiverNotice, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverNotice, filter);
        }
    }

    // 推送使能请求
    public static void reqPushEnable() {
        // Each value is wrapped by XmlDevice setters before the task is built. The task is queued
        // on TaskDispatcher instead of being sent at once, and its reply is matched by
        // TapDefined.CMD_PUSH_ENABLE.
        HashMap<String, String> hmLabelMap = new HashMap<>();
        hmLabelMap.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
        hmLabelMap.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        hmLabelMap.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));
        hmLabelMap.put("RegType", XmlDevice.setStrValue("android"));
        hmLabelMap.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        StructTask mTask = new StructTask();
        mTask.setCmd(2);
        mTask.setSecondLabel("Pat");
        mTask.setThirdLabel("PushEnable");
        mTask.setMapLabel(hmLabelMap);
        mTask.setResId(R.array.P2p);
        mTask.setTapDef(TapDefined.CMD_PUSH_ENABLE);
        TaskDispatcher.getInstance().addTask(mTask);
    }

    // 权限请求: the account's rights, one '0'/'1' each, saved from the reply for JurisdictionUtil
    public static void reqJurisdiction() {
        // The reply goes to m_handler, whose "GetJurisdiction" branch stores the rights string
        // only when parseReqIsSuccess reports success.
        HashMap<String, String> hmLabelMap = new HashMap<>();
        hmLabelMap.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "GetJurisdiction", hmLabelMap),
                TapDefined.CMD_GET_JURISDICTION, "GetJurisdiction", m_handler);
    }

    /**
     * XML pushes carry a parsed field map in IT_HMDATA plus the raw XML in IT_ALARM_INFO; JSON
     * pushes carry only the JSON string in IT_ALARM_INFO. Info types that are not alarms are fully
     * handled, and the method returns, inside the XML switch or the JSON Action branch. Only
     * device alarms set bIsShowAlarmNotice and are finished by the shared tail at the end.
     */
    private void processNotifyMainThread(Intent mIntent, String strAction) {
        String strDevId = "";
        String strAlias = "";
        String strSubDevName = "";
        String strAlarmEvent = "";
        String strAlarmString = "";
        String strRealTimeCtrlDevId = "";
        int s32AreaId = 0;
        int s32AlarmState = 0;
        // Stays -1 unless an XML device alarm sets it. JSON alarms therefore reach the alarm video
        // screen only through their related video device and channel.
        int s32Channel = -1;
        int s32RelateChannel = -1;
        int s32NetType = 0;
        boolean bIsShowAlarmNotice = false;
        HashMap<String, String> hmDatas = null;
        long s64DevType = 0;
        // Used for three things: the full JSON text, a second parse of the XML in the
        // status-change case, and forwarding to the alarm video screen.
        String strItString = mIntent.getStringExtra("IT_ALARM_INFO");

        if ("ACTION_ALARM_XML".equals(strAction))
        {
            // A missing map stops processing before anything else is read.
            hmDatas = (HashMap<String, String>) mIntent.getSerializableExtra("IT_HMDATA");
            if (hmDatas == null) {
                return;
            }
            if (m_dataBase == null) {
                m_dataBase = new MaDataBase();
            }

            // InfoType picks the case below. For device login the same variable is then
            // overwritten with the pushed AlarmState.
            s32AlarmState = XmlDevice.getS32Value(hmDatas.get("InfoType"));
            switch (s32AlarmState) {
                case TapDefined.PUSH_INFO_TYPE_DEV_ALARM: {
                    bIsShowAlarmNotice = true;
                    strDevId = XmlDevice.getStrResult(hmDatas.get("DevId"));
                    strAlias = XmlDevice.getStrResult(hmDatas.get("Alias"));
                    strAlarmEvent = XmlDevice.getStrResult(hmDatas.get("AlarmEvent"));
                    strRealTimeCtrlDevId = XmlDevice.getStrResult(hmDatas.get("RelateIpc"));
                    s32RelateChannel = XmlDevice.getS32Value(hmDatas.get("RelateChannel"));
                    s32Channel = XmlDevice.getS32Value(hmDatas.get("Channel"));
                    strSubDevName = XmlDevice.getStrResult(hmDatas.get("ZoneName"));
                    // ZoneName is preferred for the sub-device label, with SubDevName as the
                    // fallback when ZoneName is empty.
                    if (TextUtils.isEmpty(strSubDevName)) {
                        strSubDevName = XmlDevice.getStrResult(hmDatas.get("SubDevName"));
                    }
                    s32AreaId = XmlDevice.getS32Value(hmDatas.get("Area"));
                    // The event code stays in strAlarmEvent for the arm, disarm and stay checks
                    // and sound choice in the tail; the display text is derived from it here.
                    strAlarmString = AlarmUtil.getAlarmString(strAlarmEvent);
                }
                // Device alarms are the only XML case that breaks out of the switch to reach the
                // shared tail; every other case returns.
                break;
                case TapDefined.PUSH_INFO_TYPE_DEV_LOGIN: {
                    strDevId = XmlDevice.getStrResult(hmDatas.get("DevId"));
                    // Devices in the user's own list get their state updated, a toast and a
                    // broadcast. Shared devices only flag the shared list for refresh. Devices in
                    // neither list are ignored.
                    if (m_dataBase.isExistDevId(strDevId)) {
                        s32AlarmState = XmlDevice.getS32Value(hmDatas.get("AlarmState"));
                        s64DevType = XmlDevice.getS64Value(hmDatas.get("DevType"));
                        int s32State = XmlDevice.getS32Value(hmDatas.get("State"));
                        strAlias = XmlDevice.getStrResult(hmDatas.get("Alias"));
                        // When the alias is empty, the device id is shown in its place.
                        strAlias = TextUtils.isEmpty(strAlias) ? strDevId : strAlias;
                        // A State of 0 shows the offline text; any other value shows the online
                        // text.
                        ToastUtil.showTips(strAlias + "  " + ((s32State == 0) ?
                                getString(R.string.all_dev_offline) : getString(R.string.all_dev_online)));
                        DeviceUtil.updateState(strDevId, s32AlarmState, s32State, s64DevType);
                        sendBroadcast(strDevId, s32AlarmState, s64DevType);
                    } else if (m_dataBase.isExistShareDevId(strDevId)) {
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        sendShareNotificationBroadcast(TapDefined.PUSH_INFO_SHARE_ACTION_STATE_CHANGES);
                    }
                    return;
                }
                case TapDefined.PUSH_INFO_TYPE_DEV_STATUS_CHANGE: {
                    strDevId = XmlDevice.getStrResult(hmDatas.get("DevId"));
                    if (m_dataBase.isExistDevId(strDevId)) {
                        // The field map does not hold the per-area list, so the raw XML is parsed
                        // again to reach its "Ln" entries.
                        Document doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(strItString.getBytes()));
                        String[] strXmlLabels = XmlDevice.getXmlLabel(doc);
                        List<HashMap<String, String>> listMaps;
                        try {
                            // Any parse or cast failure abandons the push with only a stack trace.
                            listMaps = (List) XmlDevice.parseLnList(doc, strXmlLabels).get("Ln");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        int s32Status = 0;
                        // The device status is the highest AreaStatus across areas. For example,
                        // areas with 1, 3 and 2 give 3. The alias is read only when some area is
                        // above 0.
                        for (HashMap<String, String> mapLn : listMaps) {
                            int s32Temp = XmlDevice.getS32Value(mapLn.get("AreaStatus"));
                            // 取各分区中最高的布防状态
                            if (s32Temp > s32Status) {
                                s32Status = s32Temp;
                                strAlias = XmlDevice.getStrResult(hmDatas.get("Alias"));
                            }
                        }
                        // An empty list, or areas that are all 0, leave the status at 0 and
                        // nothing happens.
                        if (s32Status == 0)
                            return;

                        // Only a status that differs from the stored one gives a toast, sound,
                        // stored update and broadcast. A status outside the three switch cases
                        // still plays and is stored, but shows no toast.
                        if (s32Status != m_dataBase.getDevAlarmStatus(strDevId)) {
                            strAlias = TextUtils.isEmpty(strAlias) ? strDevId : strAlias;
                            StringBuilder builder = new StringBuilder();
                            builder.append(strAlias).append("  ");
                            switch (s32Status) {
                                case TapDefined.STATUS_DISARM:
                                    ToastUtil.showTips(builder.append(getString(R.string.all_system_disarm)).toString());
                                    break;
                                case TapDefined.STATUS_STAY:
                                    ToastUtil.showTips(builder.append(getString(R.string.all_system_stay)).toString());
                                    break;
                                case TapDefined.STATUS_ARM:
                                    ToastUtil.showTips(builder.append(getString(R.string.all_system_arm)).toString());
                                    break;
                            }
                            playSound(s32Status);
                            DeviceUtil.updateAlarmState(strDevId, s32Status);
                            sendBroadcast(strDevId, s32Status, 0);
                        }
                    } else if (m_dataBase.isExistShareDevId(strDevId)) {
                        SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                        sendShareNotificationBroadcast(TapDefined.PUSH_INFO_SHARE_ACTION_STATE_CHANGES);
                    }
                    return;
                }
                case TapDefined.PUSH_INFO_TYPE_REQ_LOCATION: {
                    sendLocation();
                    return;
                }
                case TapDefined.PUSH_INFO_TYPE_ACCESS_CONTROL:
                    strDevId = XmlDevice.getStrResult(hmDatas.get("DevId"));
                    // The door request shows the last 8 characters of the second dash-separated
                    // part of DevId. For example, "A-1234567890" shows "34567890". An id without a
                    // dash shows nothing and plays no sound.
                    String[] strDevIdParts = strDevId.split("-");
                    if (strDevIdParts != null && strDevIdParts.length > 1) {
                        String strTemp = strDevIdParts[1];
                        int s32Length = strTemp.length();
                        PushUtil.showRequestOpenDoorActivity(strTemp.substring(s32Length - 8, s32Length), strDevId);
                        playSound(TapDefined.STATUS_ALARM);
                    }
                    return;
                case TapDefined.PUSH_INFO_TYPE_PRIVACY_SYNCHRONIZATION: {
                    // Privacy changes apply only when the saved rights include
                    // JURISDICTION_PrivateVideo, and only to the user's own devices.
                    if (JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo)) {
                        strDevId = XmlDevice.getStrResult(hmDatas.get("DevId"));
                        if (m_dataBase.isExistDevId(strDevId)) {
                            DeviceUtil.updatePrivacy(strDevId, XmlDevice.getS32Value(hmDatas.get("Privacy")));
                            // Passes -1 as the status, like the device-type case, with only the
                            // device id meant to prompt a refresh.
                            sendBroadcast(strDevId, -1, 0);
                        }
                    }
                }
                return;
                case TapDefined.PUSH_INFO_TYPE_DEV_TYPE: {
                    strDevId = XmlDevice.getStrResult(hmDatas.get("DevId"));
                    if (m_dataBase.isExistDevId(strDevId)) {
                        s64DevType = XmlDevice.getS64Value(hmDatas.get("DevType"));
                        s32NetType = XmlDevice.getS32Value(hmDatas.get("NetType"));
                        DeviceUtil.updateState(strDevId, s64DevType, s32NetType);
                        sendBroadcast(strDevId, -1, s64DevType);
                    }
                    return;
                }
                case TapDefined.PUSH_INFO_TYPE_SHARE_NOTIFICATION: {
                    // A share notice whose IdentityId equals this device's uuid is ignored. When
                    // the local uuid is empty, no notice is ignored.
                    String strIdentityId = XmlDevice.getStrValue(hmDatas.get("IdentityId"));
                    String strSelfDeviceUUID = DeviceUuidFactory.getDeviceUuid();
                    if (!TextUtils.isEmpty(strSelfDeviceUUID)) {
                        if (strSelfDeviceUUID.equals(strIdentityId)) {
                            // 来自自己的消息
                            return;
                        }
                    }
                    // Both the user's own and others' share flags are set, and the ShareAction
                    // value goes on to listeners.
                    SharedPreferencesUtil.saveUpdateShareNotification(true);
                    SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                    sendShareNotificationBroadcast(XmlDevice.getS32Value(hmDatas.get("ShareAction")));
                }
                return;
                case TapDefined.PUSH_INFO_TYPE_ADD_BIND_DEV:
                    // The flag stays set until some caller clears it through
                    // setIsUpdateAreaDevList(false).
                    setIsUpdateAreaDevList(true);
                    sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
                    return;
                default:
                    return;
            }
        } else if ("ACTION_ALARM_JSON".equals(strAction)) {

            try {
                // A present "id" marks an alarm. Otherwise a present "Action" marks a state
                // change. Any missing key read with getString or getInt, such as "vid" or "c",
                // throws and the whole push is dropped by the catch below.
                JSONObject object = new JSONObject(strItString);
                if (!object.isNull("id"))
                {
                    bIsShowAlarmNotice = true;
                    if (m_dataBase == null) {
                        m_dataBase = new MaDataBase();
                    }
                    strAlarmEvent = object.getString("s");
                    strDevId = object.getString("id");
                    strRealTimeCtrlDevId = object.getString("vid");
                    s32RelateChannel = object.getInt("c");

                    if (!object.isNull("n")) {
                        strSubDevName = object.getString("n");
                    }

                    // JSON alarms carry no alias, so it comes from the stored device, and the tail
                    // falls back to the id if that is empty.
                    strAlias = m_dataBase.getDevAlias(strDevId);
                    strAlarmString = AlarmUtil.getAlarmString(strAlarmEvent);
                    // JSON alarms always report area 1, so an arm, disarm or stay code that does
                    // not change the device status shows area 1.
                    s32AreaId = 1;

                } else if (!object.isNull("Action")) {
                    // The state-change form uses the capitalised "Id" key, unlike "id" in the
                    // alarm form.
                    strDevId = object.getString("Id");
                    JSONObject action = object.getJSONObject("Action");
                    if (action.getInt("Cmd") == 0x01) {
                        JSONArray ar = action.getJSONArray("L");
                        // Only the first entry of "L" is read, and only when Cmd is 0x01.
                        JSONObject object2 = (JSONObject) ar.get(0);
                        s32AlarmState = object2.getInt("S");
                        DeviceUtil.updateAlarmState(strDevId, s32AlarmState);
                        sendBroadcast(strDevId, s32AlarmState, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }

        // The JSON Action path reaches here without having created the database.
        if (m_dataBase == null)
            m_dataBase = new MaDataBase();
        // The tail acts only on alarm pushes for a device in the user's own or shared list; state
        // changes reach here with the notice flag false and stop.
        if (bIsShowAlarmNotice && (m_dataBase.isExistDevId(strDevId) || m_dataBase.isExistShareDevId(strDevId))) {
            strAlias = TextUtils.isEmpty(strAlias) ? strDevId : strAlias;
            // The system notification depends on the push switch and on the app being in the
            // background, not on m_bIsShowAlarmDialog.
            if (SharedPreferencesUtil.isPushSwitch() && !m_bIsAppOnForeground)
                PushUtil.showPushNotification(strDevId, strAlias, strAlarmString, strSubDevName);

            // These three codes are handled as arm-state changes rather than alarms: they never
            // sound the alarm or open the dialog or video screen.
            if (strAlarmEvent.equals("1401")) {   //  撤防
                operatingAlarmStatusPush(strDevId, s32AreaId, strAlias, TapDefined.STATUS_DISARM, getString(R.string.all_system_disarm));
            } else if (strAlarmEvent.equals("3401")) { // 设防
                operatingAlarmStatusPush(strDevId, s32AreaId, strAlias, TapDefined.STATUS_ARM, getString(R.string.all_system_arm));
            } else if (strAlarmEvent.equals("3441")) { // 留守
                operatingAlarmStatusPush(strDevId, s32AreaId, strAlias, TapDefined.STATUS_STAY, getString(R.string.all_system_stay));
            } else if (m_bIsShowAlarmDialog && SharedPreferencesUtil.isPushSwitch()) {

                // Codes 1601 and 1602 pass 11, the listed 11xx codes pass STATUS_ALARM, and others
                // pass 0. Values that match none of playSound's six constants play nothing.
                if (strAlarmEvent.equals("1601")
                        || strAlarmEvent.equals("1602")) {
                    playSound(11);
                } else if (strAlarmEvent.equals("1100")
                        || strAlarmEvent.equals("1101")
                        || strAlarmEvent.equals("1110")
                        || strAlarmEvent.equals("1113")
                        || strAlarmEvent.equals("1120")
                        || strAlarmEvent.equals("1121")
                        || strAlarmEvent.equals("1131")
                        || strAlarmEvent.equals("1132")
                        || strAlarmEvent.equals("1133")
                        || strAlarmEvent.equals("1134")
                        || strAlarmEvent.equals("1137")
                        || strAlarmEvent.equals("1151")
                        || strAlarmEvent.equals("1154")) {
                    playSound(TapDefined.STATUS_ALARM);
                } else {
                    playSound(0);
                }

                // 有可用视频通道时打开告警视频界面，否则弹出告警对话框
                s64DevType = m_dataBase.getDevType(strDevId);
                // Video is chosen in two cases. In the first there is no related device, the
                // alarmed device is not a panel, and Channel is not -1 and below 33. In the second
                // the related device is in the user's own list, is not a panel, and RelateChannel
                // is not -1 and below 33. For example, an XML alarm from a non-panel device with
                // Channel 2 and no RelateIpc opens video; a panel opens the dialog.
                if ((TextUtils.isEmpty(strRealTimeCtrlDevId) && DeviceUtil.checkIsPanel(s64DevType) == false && s32Channel != -1 && s32Channel < 33) ||
                        (!TextUtils.isEmpty(strRealTimeCtrlDevId) && m_dataBase.isExistDevId(strRealTimeCtrlDevId)
                                && DeviceUtil.checkIsPanel(m_dataBase.getDevType(strRealTimeCtrlDevId)) == false
                                && s32RelateChannel != -1 && s32RelateChannel < 33)) {
                    // The video screen gets the raw push and the field map, which is null for JSON
                    // pushes.
                    PushUtil.showAlarmVideoActivity(strDevId, strRealTimeCtrlDevId, strAction, strItString, hmDatas);
                } else {
                    showAlarmDialog(strDevId, strAlias, strAlarmString, strSubDevName);
                }
            }
            // An alarm from a shared device also flags the shared list for refresh, whatever else
            // was shown.
            if (m_dataBase.isExistShareDevId(strDevId)) {
                SharedPreferencesUtil.saveUpdateOthersShareNotification(true);
                sendShareNotificationBroadcast(TapDefined.PUSH_INFO_SHARE_ACTION_STATE_CHANGES);
            }
        }
    }

    private String getAreaAlarmString(int areaId, String alias, String alarmString) {
        // For example, alias "Home", area 2 and text "Armed" give "Home", a newline, then the
        // setting_area string followed by "2:  Armed".
        return alias
                + "\n"
                + getString(R.string.setting_area)
                + areaId
                + ":  "
                + alarmString;
    }

    private void updateArea(String devId, int areaId, String alias, String alarmString) {
        // The area-level toast is used when the device-level status did not change.
        ToastUtil.showTips(getAreaAlarmString(areaId, alias, alarmString));
        // 处理设备界面更新
        Intent intent = new Intent("ACTION_UPDATE_AREA");
        intent.putExtra("IT_DEV_ID", devId);
        sendBroadcast(intent);
    }

    private void operatingAlarmStatusPush(String devId, int areaId, String alias, int state, String string) {
        if (m_dataBase == null)
            m_dataBase = new MaDataBase();
        // When the stored status differs, the device-level path runs: toast, sound, stored update
        // and broadcast. Otherwise the event is shown as an area change. For example, with ARM
        // stored, 1401 takes the first path, while a repeated 3401 only shows the area toast.
        if (m_dataBase.getDevAlarmStatus(devId) != state) {
            ToastUtil.showTips(alias + "   " + string);
            playSound(state);
            DeviceUtil.updateAlarmState(devId, state);
            sendBroadcast(devId, state, 0);
        } else {
            updateArea(devId, areaId, alias, string);
        }
    }

    private void sendLocation() {
        // Answers the server's location request with empty longitude and latitude, height 0 and
        // For 1, identified by account, device uuid and user db id.
        HashMap<String, String> hmLabelMap = new HashMap<>();
        hmLabelMap.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmLabelMap.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        hmLabelMap.put("UserDbId", XmlDevice.setS32Value(SharedPreferencesUtil.getUserDbId()));
        hmLabelMap.put("Longitude", XmlDevice.setStrValue(""));
        hmLabelMap.put("Latitude", XmlDevice.setStrValue(""));
        hmLabelMap.put("Height", XmlDevice.setS32Value(0));
        hmLabelMap.put("For", XmlDevice.setS32Value(1));
        hmLabelMap.put("UserData", XmlDevice.setStrValue(""));
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "Pos", hmLabelMap), TapDefined.CMD_UPLOAD_LOCATION);
    }

    private void showAlarmDialog(String strDevId, String strAlias, String strAlarmCodeName, String strSubDevName) {
        Intent intent = new Intent(MaApplication.this, MaDeviceAlarmDialogActivity.class);
        // The activity is started from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IT_DEV_ID", strDevId);
        intent.putExtra("ALARM_DEV_ALIAS", strAlias);
        intent.putExtra("ALARM_CODE_NAME", strAlarmCodeName);
        intent.putExtra("ALARM_SUB_DEV_NAME", strSubDevName);
        startActivity(intent);
    }

    /**
     * Message MsgDefined.CMD_XML carries a StructDocument, and its last label decides the handling. "Pos"
     * matches the label sendLocation sends, "GetJurisdiction" that of reqJurisdiction. Returning false lets the Handler's own handleMessage
     * run as well.
     */
    private static Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only MsgDefined.CMD_XML is handled; all other messages fall through unchanged.
            switch (msg.what) {
                case MsgDefined.CMD_XML: { // 业务逻辑处理
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document doc = structDocument.getDocument();
                    String[] strings = structDocument.getArrayLabels();
                    // The last label is the name of the request the reply answers.
                    String strLabel = strings[strings.length - 1];
                    if ("Pos".equals(strLabel)) {
                        XmlDevice.parseReqIsSuccess(doc, strings);
                    } else if ("GetJurisdiction".equals(strLabel) && XmlDevice.parseReqIsSuccess(doc, strings)) {
                        // The rights string sits under the third-level "Jurisdiction" label of the
                        // reply.
                        SharedPreferencesUtil.saveJurisdictionData(XmlDevice.getStrValue(XmlDevice.<String>parseThird(doc).get("Jurisdiction")));
                    }
                }
                break;
            }
            return false;
        }
    });

    /**
     * Picks the list by user type: area and steward users get the sub-device list, everyone else
     * the main list. The main list is loaded for every user type, even when the sub list is
     * returned.
     */
    public static List<HashMap<String, Object>> getCtrlDevList() {
        if (m_dataBase == null) {
            m_dataBase = new MaDataBase();
        }
        int s32UserType = SharedPreferencesUtil.getUserType();
        // Loaded once, so later database changes are not seen until setMainDevList replaces the
        // list or sets it to null.
        if (m_listMapMainDev == null) {
            m_listMapMainDev = new ArrayList<>();
            m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
        }
        if (s32UserType == TapDefined.USER_AREA || s32UserType == TapDefined.USER_STEWARD) {
            if (m_listMapSubDev == null) {
                m_listMapSubDev = new ArrayList<>();
                m_listMapSubDev.addAll(m_dataBase.fetchSubDeviceAllData());
            }
        }
        // The returned list is the cached object itself, so changes made by a caller are visible
        // to all other readers.
        return (s32UserType == TapDefined.USER_AREA || s32UserType == TapDefined.USER_STEWARD) ? m_listMapSubDev : m_listMapMainDev;
    }

    /**
     * Follows the same user-type rule as getCtrlDevList, but for areas: area and steward users get
     * sub areas, others the main areas.
     */
    public static List<HashMap<String, Object>> getCtrlAreaList() {
        if (m_dataBase == null) {
            m_dataBase = new MaDataBase();
        }
        int s32UserType = SharedPreferencesUtil.getUserType();
        if (m_listMapMainArea == null) {
            m_listMapMainArea = new ArrayList<>();
            m_listMapMainArea.addAll(m_dataBase.fetchAreaAllData());
        }
        if (s32UserType == TapDefined.USER_AREA || s32UserType == TapDefined.USER_STEWARD) {
            if (m_listMapSubArea == null) {
                m_listMapSubArea = new ArrayList<>();
                m_listMapSubArea.addAll(m_dataBase.fetchSubAreaAllData());
            }
        }
        return (s32UserType == TapDefined.USER_AREA || s32UserType == TapDefined.USER_STEWARD) ? m_listMapSubArea : m_listMapMainArea;
    }

    private void sendBroadcast(String strDevId, int state, long s64DevType) {
        // Overloads Context.sendBroadcast. Callers pass 0 as the type or -1 as the status when the
        // push does not carry that field.
        Intent intent = new Intent("ACTION_UPDATE_ALARM_STATUS");
        intent.putExtra("IT_DEV_ID", strDevId);
        intent.putExtra("IT_DEV_TYPE", s64DevType);
        intent.putExtra("AlarmStatus", state);
        sendBroadcast(intent);
    }

    private void sendShareNotificationBroadcast(int s32ShareAction) {
        // Receivers read the share action from IT_SHARE_NOTIFICATION_TYPE. Pushes about shared
        // devices send TapDefined.PUSH_INFO_SHARE_ACTION_STATE_CHANGES here, and share notices
        // send their own ShareAction value.
        Intent intent = new Intent("ACTION_SHARE_NOTIFICATION");
        intent.putExtra("IT_SHARE_NOTIFICATION_TYPE", s32ShareAction);
        sendBroadcast(intent);
    }

    /**
     * The pool is created on first use with up to 5 streams on the system stream. Loading starts
     * then; the samples load in the background, so a sound asked for before all nine are ready
     * (the last one asked) plays once they are.
     */
    private void playSound(int alarmType) {
        // Loading starts only on the first call, so the first sound always has to wait for the
        // load callbacks.
        if (m_soundPool == null) {
            m_soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
            m_soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // The ninth completed load replays the pending request; that call sees the
                    // count at 9 and plays at once.
                    if (++m_s32LoadedSounds == 9) {
                        playSound(m_s32PendingSound);
                    }
                }
            });
            // The last argument of load is its priority, which the code sets from 1 to 9 in load
            // order.
            m_soundPool.load(this, R.raw.s, 1);
            m_soundPool.load(this, R.raw.disarm, 2);
            m_soundPool.load(this, R.raw.a, 3);
            m_soundPool.load(this, R.raw.offline, 4);
            m_soundPool.load(this, R.raw.online, 5);
            m_soundPool.load(this, R.raw.alarm, 6);
            m_soundPool.load(this, R.raw.arm_sound, 7);
            m_soundPool.load(this, R.raw.d, 8);
            m_soundPool.load(this, R.raw.record_voice, 9);
        }
        // Every request made before all nine samples are loaded only records its type, so at most
        // one sound plays when loading ends.
        if (m_s32LoadedSounds < 9) {
            m_s32PendingSound = alarmType;
            return;
        }
        // Maps a status to a sample id. STAY plays 1 (R.raw.s), DISARM 8 (R.raw.d), ARM 3
        // (R.raw.a), OFFLINE 4, ONLINE 5 and ALARM 7 (arm_sound). Any other value plays nothing.
        if (alarmType == TapDefined.STATUS_STAY) {
            // Both volumes are 1, priority 0, no loop and a playback rate of 1, so the sample
            // plays once at normal speed.
            m_soundPool.play(1, 1, 1, 0, 0, 1);
        } else if (alarmType == TapDefined.STATUS_DISARM) {
            m_soundPool.play(8, 1, 1, 0, 0, 1);
        } else if (alarmType == TapDefined.STATUS_ARM) {
            m_soundPool.play(3, 1, 1, 0, 0, 1);
        } else if (alarmType == TapDefined.STATUS_OFFLINE) {
            m_soundPool.play(4, 1, 1, 0, 0, 1);
        } else if (alarmType == TapDefined.STATUS_ONLINE) {
            m_soundPool.play(5, 1, 1, 0, 0, 1);
        } else if (alarmType == TapDefined.STATUS_ALARM) {
            m_soundPool.play(7, 1, 1, 0, 0, 1);
        }
    }

    public static boolean isAppForeground() {
        return m_bIsAppOnForeground;
    }

    /**
     * This flag decides whether alarm pushes post a system notification, and screen-off clears it.
     */
    public static void setIsAppForeground(boolean isAppForeground) {
        m_bIsAppOnForeground = isAppForeground;
    }

    public static int getMainListViewPosition() {
        return m_s32MainActivityListViewPosition;
    }

    public static void setMainListViewPosition(int s32MainListViewPosition) {
        m_s32MainActivityListViewPosition = s32MainListViewPosition;
    }

    public static String getAlarmDevId() {
        return m_strAlarmDevId;
    }

    public static void setAlarmDevId(String strAlarmDevId) {
        m_strAlarmDevId = strAlarmDevId;
    }

    public static String getShareAccount() {
        return m_strShareAccount;
    }

    public static void setShareAccount(String mstrShareAccount) {
        m_strShareAccount = mstrShareAccount;
    }

    public static boolean isGoToAlarmDevActivity() {
        return m_bIsGoToAlarmDevActivity;
    }

    public static void setIsGoToAlarmDevActivity(boolean isGoToAlarmDevActivity) {
        m_bIsGoToAlarmDevActivity = isGoToAlarmDevActivity;
    }

    public static boolean isUpdateAreaDevList() {
        return m_bIsUpdateDevListAddDev;
    }

    /**
     * The device-binding push sets this to true; it stays true until a caller sets it back to
     * false.
     */
    public static void setIsUpdateAreaDevList(boolean isUpdateDevListAddDev) {
        m_bIsUpdateDevListAddDev = isUpdateDevListAddDev;
    }

    public static boolean isUpdateShareAccount() {
        return m_bIsUpdateShareAccount;
    }

    public static void setIsUpdateShareAccount(boolean isUpdateShareAccount) {
        m_bIsUpdateShareAccount = isUpdateShareAccount;
    }

    public static long getAddDevType() {
        return m_s64AddDevType;
    }

    public static void setAddDevType(long s64AddDevType) {
        m_s64AddDevType = s64AddDevType;
    }

    public static int getAddDevFeaturesType() {
        return m_s32AddDevFeaturesType;
    }

    public static void setAddDevFeaturesType(int s32AddDevFeaturesType) {
        m_s32AddDevFeaturesType = s32AddDevFeaturesType;
    }

    private long getAlarmDialogShowTime() {
        return m_s64AlarmDialogShowTime;
    }

    private void saveAlarmDialogShowTime(long s64AlarmDialogShowTime) {
        m_s64AlarmDialogShowTime = s64AlarmDialogShowTime;
    }

    /**
     * Setting false silences alarm sounds and stops the alarm dialog and video screen, while
     * notifications and arm-state toasts go on.
     */
    public static void setIsShowAlarmDialog(boolean isShowAlarmDialog) {
        m_bIsShowAlarmDialog = isShowAlarmDialog;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return m_context;
    }

    /**
     * Passing null makes the next getMainAreaList or getCtrlAreaList call reload from the
     * database.
     */
    public static void setMainAreaList(List<HashMap<String, Object>> list) {
        m_listMapMainArea = list;
    }

    public static List<HashMap<String, Object>> getMainAreaList() {
        if (m_listMapMainArea == null) {
            m_listMapMainArea = new ArrayList<>();
            if (m_dataBase == null) {
                m_dataBase = new MaDataBase();
            }
            m_listMapMainArea.addAll(m_dataBase.fetchAreaAllData());
        }
        return m_listMapMainArea;
    }

    public static void setMainDevList(List<HashMap<String, Object>> list) {
        m_listMapMainDev = list;
    }

    public static List<HashMap<String, Object>> getMainDevList() {
        if (m_listMapMainDev == null) {
            m_listMapMainDev = new ArrayList<>();
            if (m_dataBase == null) {
                m_dataBase = new MaDataBase();
            }
            m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
        }
        return m_listMapMainDev;
    }

    public static void setSubAreaList(List<HashMap<String, Object>> list) {
        m_listMapSubArea = list;
    }

    public static List<HashMap<String, Object>> getSubAreaList() {
        if (m_listMapSubArea == null) {
            m_listMapSubArea = new ArrayList<>();
            if (m_dataBase == null) {
                m_dataBase = new MaDataBase();
            }
            m_listMapSubArea.addAll(m_dataBase.fetchSubAreaAllData());
        }
        return m_listMapSubArea;
    }

    public static void setHostDevList(List<HashMap<String, Object>> list) {
        m_listMapHostDev = list;
    }

    /**
     * Unlike the main and sub lists, this one is never loaded from the database: it stays empty
     * until setHostDevList is called.
     */
    public static List<HashMap<String, Object>> getHostDevList() {
        if (m_listMapHostDev == null) {
            m_listMapHostDev = new ArrayList<>();
        }
        return m_listMapHostDev;
    }

    public static void setVideoDevList(List<HashMap<String, Object>> list) {
        m_listMapVideoDev = list;
    }

    /**
     * Starts empty and is filled only by setVideoDevList.
     */
    public static List<HashMap<String, Object>> getVideoDevList() {
        if (m_listMapVideoDev == null) {
            m_listMapVideoDev = new ArrayList<>();
        }
        return m_listMapVideoDev;
    }

    public static void setSubDevList(List<HashMap<String, Object>> list) {
        m_listMapSubDev = list;
    }

    /**
     * Unlike the other getters, this does not load anything. It returns null until getCtrlDevList
     * runs for an area or steward user, or until setSubDevList is called.
     */
    public static List<HashMap<String, Object>> getSubDevList() {
        return m_listMapSubDev;
    }

    public static void setIsShowUpdateDialog(boolean isShowUpdateDialog) {
        m_bIsShowUpdateDialog = isShowUpdateDialog;
    }

    public static boolean isShowUpdateDialog() {
        return m_bIsShowUpdateDialog;
    }

    /**
     * Needs m_context, so onCreate sets it before LogUtil calls this.
     */
    public static String getAppPackageName() {
        return m_context.getPackageName();
    }

    /**
     * Screen on and off broadcasts reset this flag to false, whatever was set here.
     */
    public static void setIsLoadWeather(boolean bLoadWeather) {
        m_bIsLoadWeather = bLoadWeather;
    }

    public static boolean isLoadWeather() {
        return m_bIsLoadWeather;
    }

    public static CRPBleClient getBleClient() {
        return m_bleClient;
    }

    public static String getCtrlDevId() {
        return m_strCtrlDevId;
    }

    public static void setCtrlDevId(String strCtrlDevId) {
        MaApplication.m_strCtrlDevId = strCtrlDevId;
    }

    public static String getSelectHostDevId() {
        return m_strSelectHostDevId;
    }

    public static void setSelectHostDevId(String strCtrlDevId) {
        MaApplication.m_strSelectHostDevId = strCtrlDevId;
    }

    public static String getSelectVideoDevId() {
        return m_strSelectVideoDevId;
    }

    public static void setSelectVideoDevId(String selectVideoDevId) {
        MaApplication.m_strSelectVideoDevId = selectVideoDevId;
    }
}
