/*
 * Sends the app's door-access requests to the server. Each public request method stores the
 * caller's Handler, then either sends the request at once or, when no access token is stored,
 * records it as pending. Every request runs as an AsyncTask that does blocking HTTP work in
 * doInBackground and passes the response body, or null for any non-200 outcome, to
 * sendJsonMessage. A 401 status or an "invalid_token" error body also records the request as
 * pending. Before an authorization code is requested, a receiver for ACTION_ACCESS_TOKEN_UPDATE is
 * registered, and a token update makes it replay the pending request with its saved arguments.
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
import com.tech.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// 门禁工具类
public class AccessUtil extends BaseAuthorizationUtil {
	/**
	 * Lazily created shared instance returned by getSingleton.
	 */
	private static AccessUtil m_accessUtil = null;

	public AccessUtil() {
	}

	/**
	 * Double-checked locking: the first null check skips the lock once the instance exists, and
	 * the second, under the class lock, stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static AccessUtil getSingleton() {
		if (m_accessUtil == null) {
			synchronized (AccessUtil.class) {
				if (m_accessUtil == null) {
					m_accessUtil = new AccessUtil();
				}
			}
		}

		return m_accessUtil;
	}

	// 获取app授权信息
	public void reqGetAppGrantInfo(Handler handlerActivity) {
		// Each public request method overwrites the inherited handler, so it belongs to the most
		// recent caller. With no stored token the request is recorded with data type 0 and no
		// arguments instead of being sent; otherwise it goes out at once.
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
		} else {
			reqGetAppGrantInfo();
		}
	}

	public void reqAppOpenDoor(Handler handlerActivity, String doorId) {
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			// Data type 4 marks an app-initiated open. The receiver switches on this value to pick
			// reqAppOpenDoor, and reqOpenDoor also sends it as the request's "type" field.
			saveTempData(REQ_OPEN_DOOR, 4, new Object[] { doorId });
		} else {
			reqAppOpenDoor(doorId);
		}
	}

	public void reqDialOpenDoor(Handler handlerActivity, String doorId) {
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			// Shares REQ_OPEN_DOOR with the app path and is told apart only by data type 3, which
			// selects reqDialOpenDoor on replay.
			saveTempData(REQ_OPEN_DOOR, 3, new Object[] { doorId });
		} else {
			reqDialOpenDoor(doorId);
		}
	}

	public void reqMakeTemporaryPassword(Handler handlerActivity, String doorId) {
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			// The door id is saved as element 0 of the argument array, which is where the receiver
			// reads it back.
			saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0, new Object[] { doorId });
		} else {
			reqMakeTemporaryPassword(doorId);
		}
	}

	// 刷新临时密码列表
	public void reqGetTemporaryPasswordList(Handler handlerActivity, String doorId,
			int page) {
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			// page is autoboxed to an Integer here, and the receiver's (int) cast on element 1
			// unboxes it, so the array order must stay doorId, page.
			saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0, new Object[] { doorId,
					page });
		} else {
			reqGetTemporaryPasswordList(doorId, page);
		}
	}

	public void reqGetAppTrafficRecordList(Handler handlerActivity,
			String doorId, int type, int page) {
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			// The argument order doorId, type, page must match the receiver's indexes 0, 1 and 2.
			saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0,
					new Object[] { doorId, type, page });
		} else {
			reqGetAppTrafficRecordList(doorId, type, page);
		}
	}

	/**
	 * Request-type codes saved with a pending request and matched in the receiver's switch. The
	 * receiver resets the type to 0 after reading it, so none of these codes may be 0.
	 */
	private final int REQ_GET_APP_GRANT_INFO = 1;
	private final int REQ_OPEN_DOOR = 2;
	private final int REQ_MAKE_TEMPORARY_PASSWORD = 4;
	private final int REQ_GET_TEMPORARY_PASSWORD_LIST = 5;
	private final int REQ_GET_APP_TRAFFIC_RECORD_LIST = 6;
	private final int REQ_GET_USER_ROOM_INFO_LIST = 7;
	private final int REQ_DONOT_DISTURB = 8;

	/**
	 * Set the first time an authorization code is requested, so the token-update receiver is
	 * registered at most once on this instance.
	 */
	private boolean m_bIsRegisterBroadcastReceiver;

	@Override
	protected void reqAuthorizationCode() {
		// The receiver is registered before the base request runs, so it is already in place for
		// any token-update broadcast that follows.
		if (!m_bIsRegisterBroadcastReceiver) {
			registerBroadcastReceiver();
		}

		super.reqAuthorizationCode();
	}

	/**
	 * Sets the flag first, then registers the shared receiver on the application context, which is
	 * not tied to the lifetime of any one Activity.
	 */
	private void registerBroadcastReceiver() {
		m_bIsRegisterBroadcastReceiver = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ACCESS_TOKEN_UPDATE");

		// The flag constants exist only from API 33. RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent from inside this app, so other apps cannot trigger a replay; older
		// releases get the same from a signature permission that only this app holds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			MaApplication.getContext().registerReceiver(m_broadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			MaApplication.getContext().registerReceiver(m_broadcastReceiver, filter,
					"com.quatalin.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	// Replays the pending request once the access token has been refreshed
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A replay needs the token-update action with IT_ACCESS_TOKEN_UPDATE set to true. A
			// missing extra defaults to false, so nothing is sent.
			if ("ACTION_ACCESS_TOKEN_UPDATE".equals(intent.getAction())) {
				if (intent.getBooleanExtra("IT_ACCESS_TOKEN_UPDATE", false)) {
					// The pending type is read and cleared before dispatch. Type 0 matches no
					// case, so a second broadcast finds nothing to resend.
					int s32ReqType = getReqType();
					setReqType(0); // replayed once; a later token update must not send it again
					switch (s32ReqType) {
					// Replays call the private senders directly, skipping the empty-token check
					// and reusing whatever handler was last stored.
					case REQ_GET_APP_GRANT_INFO:
						reqGetAppGrantInfo();
						break;
					case REQ_OPEN_DOOR:
						// Open-door requests carry a second selector: data type 3 replays a dial
						// open and 4 an app open. Any other value sends nothing.
						switch (getReqDataType()) {
						case 3:
							reqDialOpenDoor((String) getReqData()[0]);
							break;
						case 4:
							reqAppOpenDoor((String) getReqData()[0]);
							break;
						}

						break;
					case REQ_MAKE_TEMPORARY_PASSWORD:
						reqMakeTemporaryPassword((String) getReqData()[0]);
						break;
					case REQ_GET_TEMPORARY_PASSWORD_LIST:
						// Element 1 was saved as an autoboxed Integer, so the cast unboxes it. The
						// order doorId, page comes from the calls that saved it.
						reqGetTemporaryPasswordList((String) getReqData()[0],
								(int) getReqData()[1]);
						break;
					case REQ_GET_APP_TRAFFIC_RECORD_LIST:
						// The elements are doorId, type filter and page, matching the array built
						// where the request was saved.
						reqGetAppTrafficRecordList((String) getReqData()[0],
								(int) getReqData()[1], (int) getReqData()[2]);
						break;
					case REQ_GET_USER_ROOM_INFO_LIST:
						// The single element here is the unit id, not a door id.
						reqGetUserRoomInfoList((String) getReqData()[0]);
						break;
					case REQ_DONOT_DISTURB:
						// The room id and the enable flag are both strings, saved in that order.
						reqDonotDisturb((String) getReqData()[0],
								(String) getReqData()[1]);
						break;
					}
				}
			}
		}
	};

	// 获取app授权信息
	private void reqGetAppGrantInfo() {
		// Sends a GET for the user's grant information and hands the body of a 200 response to
		// sendJsonMessage. Any other status, or an exception, ends with null being passed instead.
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					// Each request uses a fresh client, with 5000 ms limits for both connecting
					// and waiting on socket reads.
					HttpClient client = new DefaultHttpClient();
					client.getParams()
							.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
									5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							5000);

					HttpGet getAppGrantInfo = new HttpGet(createGetAppGrantInfoUri());
					HttpResponse httpResponse = client.execute(getAppGrantInfo);
					int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
					// Every request here handles status codes the same way. 200 returns the UTF-8
					// body. 401 records the request as pending so the token-update receiver can
					// resend it. Any other status has its body parsed as JSON, and the request is
					// recorded the same way if the "error" field reads "invalid_token".
					if (s32StatusCode == 200) {
						return EntityUtils.toString(httpResponse.getEntity(),
								"utf-8");
					} else if (s32StatusCode == 401) {
						saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
					} else {
						String strJson = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						JSONObject jsonObject = new JSONObject(strJson);
						// getString throws when "error" is absent, and a body that is not JSON
						// throws in the constructor. Both land in the catch below, and the method
						// returns null.
						String strError = jsonObject.getString("error");
						if ("invalid_token".equals(strError)) {
							saveTempData(REQ_GET_APP_GRANT_INFO, 0, null);
						}
					}
				} catch (Exception e) {
					// Failures are only printed, and the return below then delivers null to
					// onPostExecute.
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread with the body or null.
				sendJsonMessage(result);
			}

		}.execute();
	}

	/**
	 * filter is sent as the filter[type] query value. On a 401 or invalid_token it is saved with
	 * doorId and page for replay.
	 */
	private void reqGetAppTrafficRecordList(final String doorId, final int filter,
			final int page) {
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams()
							.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
									5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							5000);

					// For example, doorId "d1", filter 2 and page 3 build a URI ending in
					// &id=d1&name= followed by the account, then &filter[type]=2&page=3&limit=10.
					HttpGet getAppTrafficRecordList = new HttpGet(
							createGetAppTrafficRecordList(doorId, filter, page));
					HttpResponse httpResponse = client.execute(getAppTrafficRecordList);
					int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
					if (s32StatusCode == 200) {
						return EntityUtils.toString(httpResponse.getEntity(),
								"utf-8");
					} else if (s32StatusCode == 401) {
						saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0,
								new Object[] { doorId, filter, page });
					} else {
						String strJson = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						JSONObject jsonObject = new JSONObject(strJson);
						String strError = jsonObject.getString("error");
						if ("invalid_token".equals(strError)) {
							saveTempData(REQ_GET_APP_TRAFFIC_RECORD_LIST, 0,
									new Object[] { doorId, filter, page });
						}
					}
				} catch (Exception e) {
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
	 * Fetches one page of a door's temporary passwords, ten per page, as set by
	 * createGetTemporaryPasswordList.
	 */
	private void reqGetTemporaryPasswordList(final String doorId, final int page) {
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams()
							.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
									5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							5000);

					HttpGet getTemporaryPasswordList = new HttpGet(
							createGetTemporaryPasswordList(doorId, page));
					HttpResponse httpResponse = client.execute(getTemporaryPasswordList);
					int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
					if (s32StatusCode == 200) {
						return EntityUtils.toString(httpResponse.getEntity(),
								"utf-8");
					} else if (s32StatusCode == 401) {
						// Saved with data type 0 and the same doorId, page order that the receiver
						// reads back.
						saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0,
								new Object[] { doorId, page });
					} else {
						String strJson = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						JSONObject jsonObject = new JSONObject(strJson);
						String strError = jsonObject.getString("error");
						if ("invalid_token".equals(strError)) {
							saveTempData(REQ_GET_TEMPORARY_PASSWORD_LIST, 0,
									new Object[] { doorId, page });
						}
					}
				} catch (Exception e) {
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
	 * Shared sender for both open-door paths: type 4 comes from reqAppOpenDoor and 3 from
	 * reqDialOpenDoor. On a 401 or invalid_token the same value is saved as the data type, so the
	 * replay goes back through the same wrapper.
	 */
	private void reqOpenDoor(final String doorId, final int type) {
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams()
							.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
									5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							5000);
					// POSTs to the base access address itself. The operation is named inside the
					// JSON body, not in a query string.
					HttpPost appOpenDoor = new HttpPost(getReqAccess());
					appOpenDoor.addHeader("Content-Type", "application/json");
					// The body has this shape:
					// {"version":"1.0","session":{"user":{"userId":account,"accessToken":token}},"request":{"type":"AppOpenDoor","data":{"doorId":id,"type":3
					// or 4}}}.
					JSONObject jsonObjectPost = new JSONObject();
					jsonObjectPost.put("version", "1.0");
					{
						JSONObject jsonObjectSession = new JSONObject();
						JSONObject jsonObjectUser = new JSONObject();
						jsonObjectUser.put("userId", SharedPreferencesUtil.getAccount());
						jsonObjectUser.put("accessToken",
								SharedPreferencesUtil.getAccessToken());
						jsonObjectSession.put("user", jsonObjectUser);

						jsonObjectPost.put("session", jsonObjectSession);
					}

					{
						JSONObject jsonObjectRequest = new JSONObject();
						jsonObjectRequest.put("type", "AppOpenDoor");
						JSONObject jsonObjectData = new JSONObject();
						jsonObjectData.put("doorId", doorId);
						jsonObjectData.put("type", type);
						jsonObjectRequest.put("data", jsonObjectData);

						jsonObjectPost.put("request", jsonObjectRequest);
					}
					// Logs only the request object, so the session part holding the access token
					// is left out of the log.
					LogUtil.d("Post:" + jsonObjectPost.optJSONObject("request"));
					appOpenDoor.setEntity(new StringEntity(jsonObjectPost.toString()));
					HttpResponse httpResponse = client.execute(appOpenDoor);
					int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
					LogUtil.d("s32Code=" + s32StatusCode);
					if (s32StatusCode == 200) {
						return EntityUtils.toString(httpResponse.getEntity(),
								"utf-8");
					} else if (s32StatusCode == 401) {
						// The 401 body is read for logging, which consumes the entity. Nothing
						// else here reads it afterwards.
						LogUtil.d("Body:"
								+ EntityUtils.toString(httpResponse.getEntity(),
										"utf-8"));
						saveTempData(REQ_OPEN_DOOR, type,
								new Object[] { doorId });
					} else {
						String strJson = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						JSONObject jsonObject = new JSONObject(strJson);
						String strError = jsonObject.getString("error");
						if ("invalid_token".equals(strError)) {
							saveTempData(REQ_OPEN_DOOR, type,
									new Object[] { doorId });
						}
					}
				} catch (Exception e) {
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

	private void reqAppOpenDoor(final String doorId) {
		reqOpenDoor(doorId, 4);
	}

	private void reqDialOpenDoor(final String doorId) {
		reqOpenDoor(doorId, 3);
	}

	/**
	 * Uses the same envelope as reqOpenDoor, with request type "MakeTemporaryPassword" and only
	 * the door id in the data.
	 */
	private void reqMakeTemporaryPassword(final String doorId) {
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams()
							.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
									5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							5000);
					HttpPost makeTemporaryPassword = new HttpPost(getReqAccess());
					makeTemporaryPassword
							.addHeader("Content-Type", "application/json");
					JSONObject jsonObjectPost = new JSONObject();
					jsonObjectPost.put("version", "1.0");
					{
						JSONObject jsonObjectSession = new JSONObject();
						JSONObject jsonObjectUser = new JSONObject();
						jsonObjectUser.put("userId", SharedPreferencesUtil.getAccount());
						jsonObjectUser.put("accessToken",
								SharedPreferencesUtil.getAccessToken());
						jsonObjectSession.put("user", jsonObjectUser);
						jsonObjectPost.put("session", jsonObjectSession);
					}
					{
						JSONObject jsonObjectRequest = new JSONObject();
						jsonObjectRequest.put("type", "MakeTemporaryPassword");
						JSONObject jsonObjectData = new JSONObject();
						jsonObjectData.put("doorId", doorId);
						jsonObjectRequest.put("data", jsonObjectData);
						jsonObjectPost.put("request", jsonObjectRequest);
					}
					LogUtil.d("Post:" + jsonObjectPost.optJSONObject("request"));
					makeTemporaryPassword.setEntity(new StringEntity(jsonObjectPost
							.toString()));
					HttpResponse httpResponse = client.execute(makeTemporaryPassword);
					int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
					LogUtil.d("s32Code=" + s32StatusCode);
					if (s32StatusCode == 200) {
						return EntityUtils.toString(httpResponse.getEntity(),
								"utf-8");
					} else if (s32StatusCode == 401) {
						LogUtil.d("Body:"
								+ EntityUtils.toString(httpResponse.getEntity(),
										"utf-8"));
						// Saved with data type 0, which the receiver does not check for this
						// request type.
						saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0,
								new Object[] { doorId });
					} else {
						String strJson = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						JSONObject jsonObject = new JSONObject(strJson);
						String strError = jsonObject.getString("error");
						if ("invalid_token".equals(strError)) {
							saveTempData(REQ_MAKE_TEMPORARY_PASSWORD, 0,
									new Object[] { doorId });
						}
					}
				} catch (Exception e) {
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
	 * Same gate as the other public methods, keyed by REQ_GET_USER_ROOM_INFO_LIST with the unit id
	 * as the only argument.
	 */
	public void reqGetUserRoomInfoList(Handler handlerActivity, String unitId) {
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[] { unitId });
		} else {
			reqGetUserRoomInfoList(unitId);
		}
	}

	/**
	 * GETs the room list filtered by unit id. Unlike the other GET requests, the query carries no
	 * account or page.
	 */
	private void reqGetUserRoomInfoList(final String unitId) {
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams()
							.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
									5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							5000);

					HttpGet getUserRoomInfoList = new HttpGet(
							createGetUserRoomInfoList(unitId));
					HttpResponse httpResponse = client.execute(getUserRoomInfoList);
					int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
					if (s32StatusCode == 200) {
						return EntityUtils.toString(httpResponse.getEntity(),
								"utf-8");
					} else if (s32StatusCode == 401) {
						saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[] { unitId });
					} else {
						String strJson = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						JSONObject jsonObject = new JSONObject(strJson);
						String strError = jsonObject.getString("error");
						if ("invalid_token".equals(strError)) {
							saveTempData(REQ_GET_USER_ROOM_INFO_LIST, 0, new Object[] { unitId });
						}
					}
				} catch (Exception e) {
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

	public void reqDonotDisturb(Handler handlerActivity, String roomId, String enable) {
		m_handler = handlerActivity;
		if (TextUtils.isEmpty(SharedPreferencesUtil.getAccessToken())) {
			saveTempData(REQ_DONOT_DISTURB, 0, new Object[] { roomId, enable });
		} else {
			reqDonotDisturb(roomId, enable);
		}
	}

	/**
	 * Posts a "DonotDisturbReq" with the room id and the enable value sent as given, both as
	 * strings.
	 */
	private void reqDonotDisturb(final String roomId, final String enable) {
		new AsyncTask<String, Object, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams()
							.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
									5000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							5000);
					HttpPost donotDisturb = new HttpPost(getReqAccess());
					donotDisturb.addHeader("Content-Type", "application/json");
					JSONObject jsonObjectPost = new JSONObject();
					jsonObjectPost.put("version", "1.0");
					{
						JSONObject jsonObjectSession = new JSONObject();
						JSONObject jsonObjectUser = new JSONObject();
						jsonObjectUser.put("userId", SharedPreferencesUtil.getAccount());
						jsonObjectUser.put("accessToken",
								SharedPreferencesUtil.getAccessToken());
						jsonObjectSession.put("user", jsonObjectUser);

						jsonObjectPost.put("session", jsonObjectSession);
					}

					{
						JSONObject jsonObjectRequest = new JSONObject();
						jsonObjectRequest.put("type", "DonotDisturbReq");
						JSONObject jsonObjectData = new JSONObject();
						jsonObjectData.put("roomId", roomId);
						jsonObjectData.put("enable", enable);
						jsonObjectRequest.put("data", jsonObjectData);

						jsonObjectPost.put("request", jsonObjectRequest);
					}
					LogUtil.d("Post:" + jsonObjectPost.optJSONObject("request"));
					donotDisturb.setEntity(new StringEntity(jsonObjectPost.toString()));
					HttpResponse httpResponse = client.execute(donotDisturb);
					int s32StatusCode = httpResponse.getStatusLine().getStatusCode();
					LogUtil.d("s32Code=" + s32StatusCode);
					if (s32StatusCode == 200) {
						return EntityUtils.toString(httpResponse.getEntity(),
								"utf-8");
					} else if (s32StatusCode == 401) {
						LogUtil.d("Body:"
								+ EntityUtils.toString(httpResponse.getEntity(),
										"utf-8"));
						saveTempData(REQ_DONOT_DISTURB, 0,
								new Object[] { roomId, enable });
					} else {
						String strJson = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						JSONObject jsonObject = new JSONObject(strJson);
						String strError = jsonObject.getString("error");
						if ("invalid_token".equals(strError)) {
							saveTempData(REQ_DONOT_DISTURB, 0,
									new Object[] { roomId, enable });
						}
					}
				} catch (Exception e) {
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
	 * Builds the GET address by appending the operation name, token and account id as query
	 * parameters to the base access address.
	 */
	private String createGetAppGrantInfoUri() {
		return getReqAccess() + "?opt=GetAppGrantInfo&access_token="
				+ SharedPreferencesUtil.getAccessToken() + "&id="
				+ SharedPreferencesUtil.getAccount();
	}

	/**
	 * With page 2 this yields ...&page=2&limit=10, so each page holds at most ten entries. Here id
	 * is the door id and the account goes in name.
	 */
	private String createGetTemporaryPasswordList(String doorId, int page) {
		return getReqAccess() + "?opt=GetTemporaryPasswordListCmdReq&access_token="
				+ SharedPreferencesUtil.getAccessToken() + "&id=" + doorId + "&name="
				+ SharedPreferencesUtil.getAccount() + "&page=" + page + "&limit=10";
	}

	/**
	 * Like the password-list address, but adds filter[type] between name and page.
	 */
	private String createGetAppTrafficRecordList(String doorId, int type, int page) {
		return getReqAccess() + "?opt=GetAppTrafficRecordListCmdReq&access_token="
				+ SharedPreferencesUtil.getAccessToken() + "&id=" + doorId + "&name="
				+ SharedPreferencesUtil.getAccount() + "&filter[type]=" + type
				+ "&page=" + page + "&limit=10";
	}

	/**
	 * Only the token and filter[unitId] follow opt; no account or paging parameters are added.
	 */
	private String createGetUserRoomInfoList(String unitId) {
		return getReqAccess() + "?opt=GetUserRoomInfoListCmdReq&access_token="
				+ SharedPreferencesUtil.getAccessToken() + "&filter[unitId]=" + unitId;
	}
}
