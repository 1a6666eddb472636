/*
 * Runs one native push connection inside an Android service and turns what it receives into app
 * broadcasts or PushUtil calls. onStart gathers the account, password, push address and port,
 * identity ID, Pem and token from intent extras, or from saved settings when the intent is null or
 * has no address. startServerConnect then opens a PushCore handle, hands it a Login request and
 * starts it. The handle in m_s64AlivePush is the shared state: nonzero means a connection is open,
 * so later starts do not reconnect. TPCallBack routes each buffer as XML or JSON, and onDestroy
 * cancels notifications and closes the handle.
 */
package com.quatalin;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.database.MaDataBase;
import com.ndk.api.PushCore;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class PushService extends Service {
    /**
     * Holds the handle from PushCore.TPOpenHandle, with 0 meaning no connection.
     * startServerConnect sets it, stopServerConnect resets it to 0, and onStart checks it so a
     * second handle is never opened over a live one.
     */
    private long m_s64AlivePush = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service is only driven through start requests.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The system passes a null intent when it recreates a sticky service after killing it, so
        // this path rebuilds the login from what was saved earlier.
        if (intent == null) {
            if (m_s64AlivePush == 0) {
                String strAccount = SharedPreferencesUtil.getAccount();
                String strPsw = SharedPreferencesUtil.getPassword();
                String strIp = SharedPreferencesUtil.getPushIp();
                int s32Port = SharedPreferencesUtil.getPushPort();
                String strIdentityId = DeviceUuidFactory.getDeviceUuid();
                int s32Pem = AppUtil.getPushNum();
                String strToken = AppUtil.getPushToken();

                // With no saved address nothing connects and the handle stays 0, so a later start
                // can still try again.
                if (!TextUtils.isEmpty(strIp)) {
                    startServerConnect(strIp, s32Port, strAccount, strPsw, strIdentityId, s32Pem, strToken);
                } else {
                    LogUtil.d("ServerIp is null");
                }

            } else {
                LogUtil.i("PushService running");
            }
        } else {
            if (m_s64AlivePush == 0) {
                String strAccount = intent.getStringExtra("IT_PUSH_ACCOUNT");
                String strPsw = intent.getStringExtra("IT_PUSH_PSW");
                String strIp = intent.getStringExtra("IT_PUSH_ADDRESS");
                // A missing port extra becomes 0, and a missing enable flag becomes false, which
                // ends the process below.
                int s32Port = intent.getIntExtra("IT_PUSH_PORT", 0);
                boolean bEnable = intent.getBooleanExtra("IT_PUSH_ENABLE", false);
                String strIdentityId = intent.getStringExtra("IT_PUSH_IDENTITY_ID");
                int s32Pem = intent.getIntExtra("IT_PUSH_PEM", 0);
                String strToken = intent.getStringExtra("IT_PUSH_TOKEN");

                if (!bEnable) {
                    // System.exit ends the whole process rather than just this service, so
                    // stopServerConnect and onDestroy are not reached.
                    System.exit(0);
                    return;
                }

                if (!TextUtils.isEmpty(strIp)) {
                    // The intent's values are saved so a later null-intent restart can reconnect
                    // with them. The identity ID and Pem are not saved; that path recomputes them
                    // from DeviceUuidFactory and AppUtil.
                    SharedPreferencesUtil.saveAccount(strAccount);
                    SharedPreferencesUtil.savePassword(strPsw);
                    SharedPreferencesUtil.savePushIp(strIp);
                    SharedPreferencesUtil.savePushPort(s32Port);
                    SharedPreferencesUtil.savePushToken(strToken);
                } else {
                    // With no address in the intent, all seven values are replaced, including any
                    // account or token the intent did carry.
                    strAccount = SharedPreferencesUtil.getAccount();
                    strPsw = SharedPreferencesUtil.getPassword();
                    strIp = SharedPreferencesUtil.getPushIp();
                    s32Port = SharedPreferencesUtil.getPushPort();
                    strIdentityId = DeviceUuidFactory.getDeviceUuid();
                    s32Pem = AppUtil.getPushNum();
                    strToken = AppUtil.getPushToken();
                }

                // The fallback can still give an empty address, so this check is repeated.
                if (!TextUtils.isEmpty(strIp)) {
                    startServerConnect(strIp, s32Port, strAccount, strPsw, strIdentityId, s32Pem, strToken);
                } else {
                    LogUtil.d("ServerIp is null");
                }
            } else {
                // While a connection is open, a new intent is checked only for disabling; any new
                // account or server in it is ignored until the handle is closed.
                boolean bEnable = intent.getBooleanExtra("IT_PUSH_ENABLE", false);
                if (!bEnable) {
                    System.exit(0);
                }
            }
        }
    }

    /**
     * The order matters: open the handle, register this object for callbacks, set the server
     * address, set the Login payload, and only then start the run.
     */
    private void startServerConnect(String strIp, int s32Port, String strAccount, String strPsw, String strIdentityId, int s32Pem, String strToken) {
        StructNetInfo structNetInfo = new StructNetInfo();
        structNetInfo.setDomain(strIp);
        structNetInfo.setPort(s32Port);
        // The handle is stored before setup finishes, so if TPSetNetInfo fails with an IOException
        // it is only logged and the connection still starts without address info.
        m_s64AlivePush = PushCore.TPOpenHandle();
        PushCore.TPSetCallBack(m_s64AlivePush, this);
        try {
            ByteArrayOutputStream baos = structNetInfo.getByteArrayOutputStream();
            PushCore.TPSetNetInfo(m_s64AlivePush, baos.toByteArray(), baos.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each value goes through the XmlDevice setter for its type, and the password goes through
        // setPwdValue instead of setStrValue.
        HashMap<String, String> hmData = new HashMap<String, String>();
        hmData.put("Account", XmlDevice.setStrValue(strAccount));
        hmData.put("Psw", XmlDevice.setPwdValue(strPsw));
        hmData.put("RegType", XmlDevice.setStrValue("android"));
        hmData.put("IdentityId", XmlDevice.setStrValue(strIdentityId));
        hmData.put("Pem", XmlDevice.setS32Value(s32Pem));
        hmData.put("Uuid", XmlDevice.setStrValue(strToken));
        hmData.put("PushEn", XmlDevice.setBolValue(true));

        // Builds the Pat/Login request from hmData, with R.array.Login passed as the resource list
        // for its parameters.
        byte[] bySendData = XmlDevice.setSimplePara("Pat", "Login", hmData, R.array.Login);
        PushCore.TPSetTapInfo(m_s64AlivePush, bySendData, bySendData.length);

        PushCore.TPStartRun(m_s64AlivePush);
    }

    private void stopServerConnect() {
        // Does nothing when no handle is open, so it can be called safely without a connection.
        // Resetting the handle to 0 lets onStart connect again.
        if (m_s64AlivePush != 0) {
            PushCore.TPStopRun(m_s64AlivePush);
            PushCore.TPCloseHandle(m_s64AlivePush);
            m_s64AlivePush = 0;
        }
    }

    // 回调接口
    public void TPCallBack(byte[] dataBuffer) {
        LogUtil.e("美安推送");

        // The bytes are decoded with the platform default charset, and this text is what gets
        // logged and broadcast.
        String logData = new String(dataBuffer);
        String alarmActiveName = "";
        int alarmStatus = 0;
        String id ="";

        // The format is chosen by the first and last byte: '<…>' is parsed as XML, '{…}' as JSON,
        // and anything else is only logged.
        if (dataBuffer[0] == '<' && dataBuffer[dataBuffer.length - 1] == '>') {
            Document document = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(dataBuffer));
            if (document == null) {
                return;
            }
            String[] strPartCmd = XmlDevice.getXmlLabel(document);

            // At least three labels are required, and the last one names the command, for example
            // InfoPush or Login.
            if (strPartCmd == null || strPartCmd.length < 3) {
                return;
            }
            String strCmdType = strPartCmd[strPartCmd.length - 1];
            if ("InfoPush".equals(strCmdType)) {
                HashMap<String, String> hmData = XmlDevice.parseThird(document);
                int s32InfoType = XmlDevice.getS32Value(hmData.get("InfoType"));
                // An InfoType other than 1 is broadcast directly with the parsed map. Type 1 goes
                // through PushUtil together with the alarm ID read from the document.
                if (s32InfoType != 1) {
                    LogUtil.e(logData);
                    Intent intent = new Intent("ACTION_ALARM_XML");
                    // setPackage keeps the broadcast inside this app's own receivers.
                    intent.setPackage(getPackageName());
                    intent.putExtra("IT_ALARM_INFO", logData);
                    intent.putExtra("IT_HMDATA", hmData);
                    sendBroadcast(intent);
                    return;
                } else {
                    String strAlarmId = XmlDevice.getInfoPushAlarmId(document);
                    PushUtil.sendPushData(strAlarmId, "ACTION_ALARM_XML", logData, hmData);
                    return;
                }
            } else if ("Login".equals(strCmdType)) {
                boolean bSuc = XmlDevice.parseReqIsSuccess(document, strPartCmd);
                // A failed Login reply makes PushUtil stop this push channel.
                if (!bSuc) {

                    PushUtil.stopMeianPush();
                }
                return;
            } else {
                LogUtil.e(strCmdType);
                LogUtil.e(logData);
                return;
            }
        } else if (dataBuffer[0] == '{' && dataBuffer[dataBuffer.length - 1] == '}') {
            // The keys are checked in this order: "aid" marks an alarm push, "Status" a sub-device
            // message, and "Action" a status change. If none of them is present, alarmActiveName
            // stays "" and nothing is sent.
            boolean bAlarmPush = false;
            String strAlarmId = "";
            try {
                JSONObject jsonObject = new JSONObject(logData);
                if (!jsonObject.isNull("aid")) {
                    strAlarmId = jsonObject.getString("aid");
                    bAlarmPush = true;
                    alarmActiveName = "info";
                } else if (!jsonObject.isNull("Status")) {
                    bAlarmPush = false;
                    alarmActiveName = "sub";
                } else if (!jsonObject.isNull("Action")) {
                    bAlarmPush = false;
                    // A missing "Id", "Cmd" or "L" throws, and the catch below then drops the
                    // whole message.
                    String strId = jsonObject.getString("Id");
                    JSONObject jsonAction = jsonObject.getJSONObject("Action");
                    int nCmd = jsonAction.getInt("Cmd");
                    if (nCmd == 1) {
                        JSONArray jsonArray = jsonAction.getJSONArray("L");
                        // Only the first entry of "L" is read. For example,
                        // {"Id":"d1","Action":{"Cmd":1,"L":[{"S":2}]}} gives id "d1" and
                        // alarmStatus 2.
                        JSONObject act = (JSONObject) jsonArray.get(0);
                        alarmStatus = act.getInt("S");
                        alarmActiveName = "normal";
                        id = strId;
                    } else {
                        alarmActiveName = "none";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (bAlarmPush) {
                PushUtil.sendPushData(strAlarmId, "ACTION_ALARM_JSON", logData);
            } else {
                if ("sub".equals(alarmActiveName)) {
                    Intent intent = new Intent("ACTION_SUB_DEV_ALARM_JSON");
                    intent.setPackage(getPackageName());
                    intent.putExtra("IT_ALARM_INFO", logData);
                    sendBroadcast(intent);
                } else if ("normal".equals(alarmActiveName)) {
                    // A broadcast is sent only for a known device whose stored alarm status
                    // differs and while AppUtil.isAppMainThreadAlive() is true. With a stored 0
                    // and an incoming 2 it is sent; with a stored 2 nothing happens.
                    MaDataBase db = new MaDataBase();
                    if (db.isExistDevId(id)) {
                        int devStatus = db.getDevAlarmStatus(id);
                        if(devStatus!=alarmStatus) {
                            if(AppUtil.isAppMainThreadAlive()) {
                                Intent intent = new Intent("ACTION_ALARM_JSON");
                                intent.setPackage(getPackageName());
                                intent.putExtra("IT_ALARM_INFO", logData);
                                sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        } else {
            LogUtil.e("未处理数据");
            LogUtil.e(logData);
        }
    }

    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notifications 1 and 2 are cancelled before the connection is closed.
        nm.cancel(1);    // 一级前台服务
        nm.cancel(2);    // 普通通知
        stopServerConnect();
        super.onDestroy();
    }
}
