/*
 * Asks an update server whether a newer Android build exists and hands the JSON reply to a
 * caller's Handler. When no access token is stored, or the server rejects the token, the check is
 * held as REQ_UPDATE_APP and the inherited code-and-token exchange starts. The receiver is
 * registered on the first such exchange and replays the held check once the exchange broadcasts a
 * successful token update. One lazily created shared instance keeps the Handler and the held
 * request state across these asynchronous steps.
 */
package com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.MaApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppUpdateUtil  extends BaseAuthorizationUtil{
    /**
     * Held request type for the update check; the base class uses 0 to mean no held request.
     */
    private final int REQ_UPDATE_APP = 1;
    private static AppUpdateUtil m_appUpdateUtil;
    /**
     * Set on first registration and never cleared, so the receiver is registered at most once per
     * instance.
     */
    private boolean m_bIsRegisterBroadcastReceiver;

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A false extra means the exchange failed, and the held check then stays unsent.
            if("ACTION_ACCESS_TOKEN_UPDATE".equals(intent.getAction())){
                boolean bUpdate = intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false);
                if(bUpdate &&
                        getReqType() == REQ_UPDATE_APP){
                    setReqType(0); // replayed once; a later token update must not send it again
                    reqUpdateAppReq();
                }
            }
        }
    };

    public AppUpdateUtil(){

    }

    public static AppUpdateUtil getSingleton(){
        if(null == m_appUpdateUtil){
            synchronized (AppUpdateUtil.class){
                // Rechecked under the class lock so that two threads which both saw null still
                // create only one instance.
                if(null == m_appUpdateUtil){
                    m_appUpdateUtil = new AppUpdateUtil();
                }
            }
        }
        return m_appUpdateUtil;
    }

    @Override
    protected void reqAuthorizationCode(){
        if(!m_bIsRegisterBroadcastReceiver){
            registerBroadcastReceiver();
        }
        super.reqAuthorizationCode();
    }

    private void registerBroadcastReceiver(){
        m_bIsRegisterBroadcastReceiver = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        // A signature permission that only this app holds: other apps cannot replay the request
        MaApplication.getContext().registerReceiver(m_broadcastReceiver, filter,
                "com.quatalin.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }

    public void reqUpdateAppReq(Handler handlerActivity){
        // The Handler is stored before either branch, so a reply sent after a deferred
        // authorization still reaches it.
        m_handler = handlerActivity;
        if(TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())){
            saveTempData(REQ_UPDATE_APP, 0, null);
            return;
        }
        reqUpdateAppReq();
    }

    private void reqUpdateAppReq() {
        // doInBackground returns the body on 200, "{}" after any exception, and null otherwise;
        // sendJsonMessage drops null, so only the first two reach the Handler.
        AsyncTask<String, Object, String> asyncTask = new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(createAppUpdateUri());
                    HttpResponse response = client.execute(get);
                    int s32RespStatus = response.getStatusLine().getStatusCode();
                    HttpEntity entity;
                    if(s32RespStatus == HttpStatus.SC_OK){
                        entity = response.getEntity();
                        return EntityUtils.toString(entity, "utf-8");
                    }
                    // A 401, or another status whose JSON body has error equal to invalid_token,
                    // holds the check and restarts authorization; a body with no JSON or no error
                    // key throws and yields "{}".
                    if(s32RespStatus == HttpStatus.SC_UNAUTHORIZED){
                        saveTempData(REQ_UPDATE_APP, 0, null);
                    }else{
                        entity = response.getEntity();
                        JSONObject jsonObject = new JSONObject(EntityUtils.toString(entity, "utf-8"));
                        String errCode = jsonObject.getString("error");
                        if ("invalid_token".equals(errCode)) {
                            saveTempData(REQ_UPDATE_APP, 0, null);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "{}";
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        };
        asyncTask.execute();
    }

    private String createAppUpdateUri(){
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(SharedPreferencesUtil.getUpdateSvrIp());
        builder.append(":");
        builder.append(SharedPreferencesUtil.getUpdateSvrPort());
        builder.append("/");
        builder.append("httpUpdate/app/updater.php");
        builder.append("?opt=UpdateAppReq&customId=c");
        builder.append(SharedPreferencesUtil.getLoginCustomId());
        builder.append("&");
        builder.append("type=Android&currVersion=");
        builder.append(AppUtil.getVersionCode());

        return builder.toString();
    }

    public String createAppDownloadUri(String filePath){
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(SharedPreferencesUtil.getUpdateSvrIp());
        builder.append(":");
        builder.append(SharedPreferencesUtil.getUpdateSvrPort());
        builder.append(filePath);

        return builder.toString();
    }
}
