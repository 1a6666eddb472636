/*
 * Sends contract-image and device-policy requests to the server address from the base class, each
 * on its own AsyncTask, and passes the response text to sendJsonMessage on the main thread. Each
 * of the five Handler-taking entries stores the caller's Handler on the shared singleton. It then
 * sends at once, or, when no access token is stored, parks the request type and arguments with
 * saveTempData. A 401 status, or an error body naming invalid_token, parks the request the same
 * way. When a token-update broadcast arrives, m_broadcastReceiver reads the parked type and
 * arguments back and calls the matching private sender; it is registered the first time
 * reqAuthorizationCode runs.
 */
package com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.MaApplication;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.tech.util.LogUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Takes the handler field, the parked-request store and the server address from
 * BaseAuthorizationUtil. A new request needs a constant below, a case in the receiver's switch,
 * and the same argument order in both saveTempData and that case.
 */
public class ContractUtil extends BaseAuthorizationUtil {
    /**
     * Codes start at 1 because the receiver resets the parked type to 0, which matches no case and
     * so replays nothing.
     */
    private final int REQ_GET_USER_CONTRACT_IMG_BIN = 1; // 请求获取合同图片
    private final int REQ_UPDATE_USER_CONTRACT = 2; // 请求上传合同图片
    private final int REQ_DELETE_USER_CONTRACT = 3; // 请求删除合同图片
    private final int REQ_GET_DEV_POLICY_INFO = 4; // 请求获取设备策略信息
    private final int REQ_SET_DEV_POLICY_INFO = 5; // 请求设置设备策略信息

    /**
     * Guards registration so that repeated reqAuthorizationCode calls register m_broadcastReceiver
     * only once on this singleton.
     */
    private  boolean m_bIsRegisterBroadcastReceiver;

    private static ContractUtil m_contractUtil;

    /**
     * Builds the instance lazily under the class lock; the inner null check stops two threads that
     * both passed the outer check from each creating one.
     */
    public static ContractUtil getSingleton() {
        if (m_contractUtil == null) {
            synchronized (ContractUtil.class) {
                if (m_contractUtil == null) {
                    m_contractUtil = new ContractUtil();
                }
            }
        }
        return m_contractUtil;
    }

    @Override
    protected void reqAuthorizationCode() {
        if (!m_bIsRegisterBroadcastReceiver) {
            registerBroadcastReceiver();
        }
        super.reqAuthorizationCode();
    }

    private void registerBroadcastReceiver() {
        m_bIsRegisterBroadcastReceiver = true;
        IntentFilter pIntentFilter = new IntentFilter();
        // Only this action reaches m_broadcastReceiver, and its onReceive checks the action again
        // together with the boolean extra.
        pIntentFilter.addAction("ACTION_ACCESS_TOKEN_UPDATE");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out. Older
        // releases do the same with a signature permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, pIntentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            MaApplication.getContext().registerReceiver(m_broadcastReceiver, pIntentFilter,
                    "com.quatalin.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }



    /**
     * Returns at once; the body, or null, reaches the caller later through sendJsonMessage. With
     * no stored token nothing is sent and the device id is parked until a token update replays it.
     */
    public void reqGetUserContractImgBinReq(Handler handler, String strDevId) {
        // Overwrites the singleton's handler, so when calls overlap, the most recent caller's
        // handler is the one stored.
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{strDevId});
        } else {
            reqGetUserContractImgBinReq(strDevId);
        }
    }

    /**
     * The array order here (id, page, path) must match the receiver's casts by position as String,
     * int and String; page is stored boxed as an Integer.
     */
    public void reqUpdateUserContractReq(Handler handler, String strDevId, int page, String strPath) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{strDevId, page, strPath});
        } else {
            reqUpdateUserContractReq(strDevId, page, strPath);
        }
    }

    /**
     * Parks id then page, matching the String and int casts in the receiver's delete case.
     */
    public void reqDeleteUserContractReq(Handler handler, String strDevId, int page) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{strDevId, page});
        } else {
            reqDeleteUserContractReq(strDevId, page);
        }
    }

    /**
     * Parks only the device id, which the receiver casts back as a String.
     */
    public void reqGetDevPolicyInfo(Handler handler, String strDeviceID) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{strDeviceID});
        } else {
            reqGetDevPolicyInfo(strDeviceID);
        }
    }

    /**
     * objData becomes the whole request.data member of the posted JSON; nothing here checks its
     * contents.
     */
    public void reqSetDevPolicyInfo(Handler handler, JSONObject objData) {
        m_handler = handler;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
            saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
        } else {
            reqSetDevPolicyInfo(objData);
        }
    }

    /**
     * Fetches contract images with a GET whose URL carries every parameter, including the token,
     * so no body is sent.
     */
    private void reqGetUserContractImgBinReq(final String strDevId) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // Each call builds a fresh client with 5000 ms connect and read timeouts; a
                    // timeout throws into the catch and yields null.
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5000);

                    HttpGet getRequest = new HttpGet(createGetUserContractImgBinReq(strDevId));
                    HttpResponse httpResponse = httpClient.execute(getRequest);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    // Only a 200 returns a body. Every other path falls through to return null, so
                    // parked requests and errors both reach the caller as null.
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401){
                        saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{strDevId});
                    } else {
                        // Other statuses are read as a JSON body with an error key; a non-JSON
                        // body or a missing key throws JSONException, which is caught below, and
                        // then nothing is parked.
                        String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject objData = new JSONObject(strResponse);
                        String strError = objData.getString("error");
                        // Only invalid_token parks the request for replay; any other error string
                        // ends with a null result.
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_USER_CONTRACT_IMG_BIN, 0, new Object[]{strDevId});
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after doInBackground; result is null on every path but a
                // 200.
                sendJsonMessage(result);
            }
        }.execute();
    }

    private void reqUpdateUserContractReq(final String strDevId, final int page, final String strPath) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5000);

                    // The stored name comes from the URL, so id abc and page 2 give
                    // name=abc-2.jpg.
                    HttpPost postRequest = new HttpPost(createUpdateUserContractReq(strDevId, page));
                    // The file uploaded is the path returned by BitmapUtil.compressImage, not
                    // strPath itself.
                    FileBody fileBody = new FileBody(new File(BitmapUtil.compressImage(strPath)));
                    MultipartEntity multipartEntity = new MultipartEntity();
                    // The image is sent as a single multipart part named attach[].
                    multipartEntity.addPart("attach[]", fileBody);
                    postRequest.setEntity(multipartEntity);
                    HttpResponse httpResponse = httpClient.execute(postRequest);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401) {
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        // Parks the original strPath, so a replay calls compressImage again
                        // instead of reusing the earlier output.
                        saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{strDevId, page, strPath});
                    } else {
                        String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject objData = new JSONObject(strResponse);
                        String strError = objData.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_UPDATE_USER_CONTRACT, 0, new Object[]{strDevId, page, strPath});
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.execute();
    }

    private void reqDeleteUserContractReq(final String strDevId, final int page) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5000);

                    // The JSON requests post to the bare getReqAccess() address and name the
                    // operation in request.type, not in an opt query parameter.
                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    // Builds
                    // {"version":"1.0","session":{"user":{"userId","accessToken"}},"request":{"type":"DeleteUserContractReq","data":{"userId","page"}}};
                    // for id abc and page 2, data is {"userId":"abc","page":2}.
                    JSONObject objReq = new JSONObject();
                    objReq.put("version", "1.0");

                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    // Unlike the policy requests, the session userId here is strDevId, not
                    // SharedPreferencesUtil.getAccount().
                    objUser.put("userId", strDevId);
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    objReq.put("session", objSession);

                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "DeleteUserContractReq");
                    JSONObject objData = new JSONObject();
                    objData.put("userId", strDevId);
                    objData.put("page", page);
                    objRequest.put("data", objData);
                    objReq.put("request", objRequest);

                    // 只记录请求部分，不记录含令牌的会话
                    LogUtil.d("Post:" + objRequest.toString());
                    // The one-argument StringEntity uses HttpClient's default charset, ISO-8859-1,
                    // while reqSetDevPolicyInfo passes UTF-8.
                    StringEntity stringEntity = new StringEntity(objReq.toString());
                    httpPost.setEntity(stringEntity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401){
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        // Parks id then page again, so the replay sends the same delete request.
                        saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{strDevId, page});
                    } else {
                        String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        // Named apart from objData, which already holds the request data in this
                        // method.
                        JSONObject objJsonData = new JSONObject(strResponse);
                        String strError = objJsonData.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_DELETE_USER_CONTRACT, 0, new Object[]{strDevId, page});
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.execute();
    }

    /**
     * Uses the same envelope as the delete request, with the stored account as session userId and
     * only devId in data.
     */
    private void reqGetDevPolicyInfo(final String strDeviceID) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5000);

                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    JSONObject objReq = new JSONObject();
                    objReq.put("version", "1.0");

                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", SharedPreferencesUtil.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    objReq.put("session", objSession);

                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "GetDevPolicyInfo");
                    JSONObject objData = new JSONObject();
                    // The device id is the only field in data; an empty or null id is sent as it
                    // is.
                    objData.put("devId", strDeviceID);
                    objRequest.put("data", objData);
                    objReq.put("request", objRequest);

                    // 只记录请求部分，不记录含令牌的会话
                    LogUtil.d("Post:" + objRequest.toString());
                    StringEntity stringEntity = new StringEntity(objReq.toString());
                    httpPost.setEntity(stringEntity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401){
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{strDeviceID});
                    } else {
                        String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject objJsonData = new JSONObject(strResponse);
                        String strError = objJsonData.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_GET_DEV_POLICY_INFO, 0, new Object[]{strDeviceID});
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.execute();
    }

    private void reqSetDevPolicyInfo(final JSONObject objData) {
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT, 5000);

                    HttpPost httpPost = new HttpPost(getReqAccess());
                    httpPost.addHeader("Content-Type", "application/json");
                    // The charset is stated in a separate header, not as a parameter of
                    // Content-Type.
                    httpPost.addHeader("charset", "UTF-8");
                    JSONObject objReq = new JSONObject();
                    objReq.put("version", "1.0");

                    JSONObject objSession = new JSONObject();
                    JSONObject objUser = new JSONObject();
                    objUser.put("userId", SharedPreferencesUtil.getAccount());
                    objUser.put("accessToken", SharedPreferencesUtil.getAccessToken());
                    objSession.put("user", objUser);
                    objReq.put("session", objSession);

                    JSONObject objRequest = new JSONObject();
                    objRequest.put("type", "SetDevPolicyInfo");
                    // The caller's object is placed as-is under request.data, so the caller builds
                    // the whole payload.
                    objRequest.put("data", objData);
                    objReq.put("request", objRequest);

                    // 只记录请求部分，不记录含令牌的会话
                    LogUtil.d("Post:" + objRequest.toString());
                    // Passing UTF-8 encodes any non-ASCII text in objData as UTF-8, in line with
                    // the charset header added above.
                    StringEntity stringEntity = new StringEntity(objReq.toString(), "UTF-8");
                    httpPost.setEntity(stringEntity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int s32Code = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.d("s32Code=" + s32Code);
                    if (s32Code == 200) {
                        return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    } else if (s32Code == 401){
                        LogUtil.d("Body:" + EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        // Parks the same objData reference, which the receiver casts back as a
                        // JSONObject.
                        saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
                    } else {
                        String strResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        JSONObject objJsonData = new JSONObject(strResponse);
                        String strError = objJsonData.getString("error");
                        if ("invalid_token".equals(strError)) {
                            saveTempData(REQ_SET_DEV_POLICY_INFO, 0, new Object[]{objData});
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                sendJsonMessage(result);
            }
        }.execute();
    }

    /**
     * For id abc the URL is the base address followed by
     * ?opt=GetUserContractImgBinReq&userId=abc&page=-1&access_token= and the stored token; the
     * values are concatenated without URL encoding.
     */
    private String createGetUserContractImgBinReq(String strDevId) {
        return getReqAccess() + "?opt=" + "GetUserContractImgBinReq" + "&userId=" + strDevId +
                "&page=-1&access_token=" + SharedPreferencesUtil.getAccessToken();
    }

    /**
     * For id abc and page 2 this appends ?opt=UpdateUserContractReq, then access_token, then
     * &name=abc-2.jpg.
     */
    private String createUpdateUserContractReq(String strDevId, int page) {
        return getReqAccess() + "?opt=" + "UpdateUserContractReq" + "&access_token=" + SharedPreferencesUtil.getAccessToken() +
        "&name=" + strDevId + "-" + page + ".jpg";
    }

    /**
     * Replays the request parked by saveTempData once a token update is broadcast with
     * IT_ACCESS_TOKEN_UPDATE set to true; a false or missing extra replays nothing (a refused
     * token has already ended the parked request). A request type matching no case is ignored.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ACCESS_TOKEN_UPDATE".equals(intent.getAction()) &&
                intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false)) {
                // Only one request type is read back, so if several requests were parked before
                // the token arrived, only the last one is replayed.
                int s32ReqType = getReqType();
                setReqType(0); // replayed once; a later token update must not send it again
                switch (s32ReqType) {
                    case REQ_GET_USER_CONTRACT_IMG_BIN:
                        // Replays call the private senders directly, so the empty-token check is
                        // skipped and m_handler stays as the last public call set it.
                        reqGetUserContractImgBinReq((String) getReqData()[0]);
                        break;
                    case REQ_UPDATE_USER_CONTRACT:
                        // The (int) cast unboxes the Integer that autoboxing made of page when the
                        // request was parked.
                        reqUpdateUserContractReq((String) getReqData()[0], (int) getReqData()[1],
                                (String) getReqData()[2]);
                        break;
                    case REQ_DELETE_USER_CONTRACT:
                        reqDeleteUserContractReq((String) getReqData()[0], (int) getReqData()[1]);
                        break;
                    case REQ_GET_DEV_POLICY_INFO:
                        reqGetDevPolicyInfo((String) getReqData()[0]);
                        break;
                    case REQ_SET_DEV_POLICY_INFO:
                        // The parked object is sent again unchanged, so the replay carries
                        // whatever that JSONObject now holds.
                        reqSetDevPolicyInfo((JSONObject) getReqData()[0]);
                        break;
                }
            }
        }
    };
}
