/*
 * Obtains an access token in two steps: a POST of the stored account and password whose redirect
 * carries an authorization code, then a POST that exchanges that code for a token kept in shared
 * preferences. Each step runs in its own AsyncTask, and the second starts from the first one's
 * onPostExecute on the main thread, so they always run in order. The outcome is broadcast as
 * ACTION_ACCESS_TOKEN_UPDATE for subclasses that hold a request to replay. saveTempData records
 * that held request before starting, a failed step resets its type to 0, and sendJsonMessage hands
 * results to the subclass's Handler.
 */
package com.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.MaApplication;
import com.tech.define.MsgDefined;
import com.tech.util.LogUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAuthorizationUtil {
    /**
     * Held request type, where 0 means nothing waits for a token. Set by saveTempData and reset to
     * 0 when either step fails.
     */
    private int m_s32ReqType = 0;
    private int m_s32ReqDataType = 0;
    /**
     * Kept with the held request for a subclass to read back on replay; stored exactly as passed.
     */
    private Object[] m_aryReqData = null;
    /**
     * Set by subclasses; while it is null, sendJsonMessage drops every result.
     */
    protected Handler m_handler;

    /**
     * The redirect target in this query is sent again in the token request's URL and body.
     */
    private String getReqAuthorizationCode(){
        return "http://" + SharedPreferencesUtil.getTrdPartySvrIp()
                + ":" + SharedPreferencesUtil.getTrdPartySvrPort()
                + "/oauth2/3rdPartyAuth.php?response_type=code&client_id=app&state=xyz&redirect_uri=https://www.getpostman.com/oauth2/callback";
    }

    private String getReqAccessToken(){
        return "http://" + SharedPreferencesUtil.getTrdPartySvrIp()
                + ":" + SharedPreferencesUtil.getTrdPartySvrPort()
                + "/oauth2/token.php?redirect_uri=https://www.getpostman.com/oauth2/callback";
    }

    protected String getReqAccess(){
        return "http://" + SharedPreferencesUtil.getTrdPartySvrIp()
                + ":" + SharedPreferencesUtil.getTrdPartySvrPort()
                + "/3rdParty/Resource.php";
    }

    /**
     * Overridable so a subclass can set up before the exchange starts; whatever the task returns,
     * a code or null, goes to reqAccessToken.
     */
    protected void reqAuthorizationCode(){
        AsyncTask<String, Object, String> asyncTask = new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    // Connect and read both time out after 5000 ms; a timeout lands in the catch
                    // and the step yields null.
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpPost post = new HttpPost(getReqAuthorizationCode());
                    post.addHeader("Content-Type","application/json");
                    HttpParams params = client.getParams();
                    // Redirects are not followed, so the 302 itself comes back and its Location
                    // header can be read.
                    params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
                    post.setParams(params);

                    // Body sent:
                    // {"version":"1.0","session":{"user":{"userId":account,"userPwd":password}},"request":{"type":"LoginRequest"}}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("version", "1.0");
                    JSONObject sessionObject = new JSONObject();
                    JSONObject userObject = new JSONObject();
                    userObject.put("userId", SharedPreferencesUtil.getAccount());
                    userObject.put("userPwd", SharedPreferencesUtil.getPassword());
                    sessionObject.put("user", userObject);
                    jsonObject.put("session", sessionObject);
                    JSONObject requestObject = new JSONObject();
                    requestObject.put("type", "LoginRequest");
                    jsonObject.put("request", requestObject);

                    post.setEntity(new StringEntity(jsonObject.toString()));

                    HttpResponse response = client.execute(post);
                    final int s32Code = response.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code:" + s32Code);
                    if(s32Code == HttpStatus.SC_MOVED_TEMPORARILY){
                        // The authorization code is passed in the redirect location
                        Header header = response.getFirstHeader("Location");
                        if(null != header){
                            String strHeader = header.getValue();
                            // The code is the text between code= and &state, so
                            // ?code=ab12&state=xyz gives ab12; a Location without &state makes
                            // substring throw, and the catch yields null.
                            int pos0 = strHeader.indexOf("code=") + 5;
                            int pos1 = strHeader.indexOf("&state");
                            return strHeader.substring(pos0, pos1);
                        }
                    }else{
                        // Any other status, or a 302 without a Location header, yields null, which
                        // reqAccessToken treats as refusal.
                        LogUtil.d("ResponseCode:" + s32Code);
                        LogUtil.d("Body:" + EntityUtils.toString(response.getEntity(), "utf-8"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String code) {
                reqAccessToken(code);
            }
        };
        asyncTask.execute();
    }

    private void reqAccessToken(final String code){
        LogUtil.d("Code:" + code);
        // Runs on the main thread as the first task's onPostExecute, so the check happens before
        // any further network work.
        if(TextUtils.isEmpty(code)){
            setReqType(0); // code refused: the held request ends; a later refresh must not send it
            return;
        }

        AsyncTask<String, Object, String> asyncTask = new AsyncTask<String, Object, String>() {

            @Override
            protected String doInBackground(String... strings) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
                    HttpPost post = new HttpPost(getReqAccessToken());
                    String str = "app:app";
                    byte[] data = str.getBytes();
                    // Client credentials go Base64-encoded in a Basic header; NO_WRAP keeps the
                    // encoded value free of line breaks.
                    post.addHeader("Authorization", "Basic " + Base64.encodeToString(data, Base64.NO_WRAP));
                    post.addHeader("Content-Type","application/json");

                    JSONObject jsonObject = new JSONObject();
                    // Uses the authorization_code grant with the same redirect target as the code
                    // request.
                    jsonObject.put("code", code);
                    jsonObject.put("redirect_uri", "https://www.getpostman.com/oauth2/callback");
                    jsonObject.put("grant_type", "authorization_code");
                    LogUtil.d("Post:" + jsonObject.toString());
                    post.setEntity(new StringEntity(jsonObject.toString()));

                    HttpResponse response = client.execute(post);
                    final int s32Code = response.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code:" + s32Code);
                    // Only a 200 body is passed on; any other status or exception yields null,
                    // which parseData treats as failure.
                    if(s32Code == HttpStatus.SC_OK){
                        HttpEntity entity = response.getEntity();
                        return EntityUtils.toString(entity, "utf-8");
                    }else{
                        LogUtil.d("ResponseCode:" + s32Code);
                        LogUtil.d("Body:" + EntityUtils.toString(response.getEntity(), "utf-8"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String code) {
                parseData(code);
            }
        };
        asyncTask.execute();
    }

    /**
     * Succeeds only when the body is JSON with a non-empty access_token; a missing key or bad JSON
     * throws JSONException and leaves the empty default. Success overwrites the stored token, and
     * failure leaves the old one in place.
     */
    private void parseData(String strRecv){
        boolean bUpdate = false;
        if(!TextUtils.isEmpty(strRecv)){
            String strAccToken = "";
            try {
                JSONObject jsonObject = new JSONObject(strRecv);
                strAccToken = jsonObject.getString("access_token");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            if(!TextUtils.isEmpty(strAccToken)){
                SharedPreferencesUtil.saveAccessToken(strAccToken);
                bUpdate = true;
            }
        }
        if(!bUpdate) setReqType(0); // token refused: the held request ends likewise
        // Sent on failure as well, so listeners learn the outcome either way.
        sendAccessTokenUpdateBroadcast(bUpdate);
    }

    private void sendAccessTokenUpdateBroadcast(boolean bUpdate){
        Intent intent = new Intent("ACTION_ACCESS_TOKEN_UPDATE");
        intent.putExtra("IT_ACCESS_TOKEN_UPDATE", bUpdate);
        MaApplication.getContext().sendBroadcast(intent);
    }

    /**
     * A second call before the first exchange ends overwrites the held request and starts another
     * exchange.
     */
    protected void saveTempData(int s32Type, int s32DataType, Object[] recvedData){
        setReqType(s32Type);
        setReqDataType(s32DataType);
        setReqData(recvedData);
        reqAuthorizationCode();
    }

    protected void sendJsonMessage(String strJson){
        // Only non-empty strings are sent, with what set to CMD_JSON and the string as obj.
        if(!TextUtils.isEmpty(strJson)
                && null != m_handler){
            Message msg = new Message();
            msg.obj = strJson;
            msg.what = MsgDefined.CMD_JSON;
            m_handler.sendMessage(msg);
        }
    }

    protected void setReqType(int m_s32ReqType) {
        this.m_s32ReqType = m_s32ReqType;
    }

    protected int getReqType() {
        return m_s32ReqType;
    }

    protected void setReqDataType(int m_s32ReqDataType) {
        this.m_s32ReqDataType = m_s32ReqDataType;
    }

    protected int getReqDataType() {
        return m_s32ReqDataType;
    }

    protected void setReqData(Object[] m_aryReqData) {
        this.m_aryReqData = m_aryReqData;
    }

    protected Object[] getReqData() {
        return m_aryReqData;
    }
}
