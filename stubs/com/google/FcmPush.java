/*
 * Stand-in for the app's Firebase Cloud Messaging wrapper (FirebaseMessaging getToken/deleteToken).
 * There are no Google servers here: the token is made on this install and kept in the app's
 * preferences (SP_PUSH_TOKEN), and a refreshed token is announced as FCM's token callback would.
 */
package com.google;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.util.SharedPreferencesUtil;

import java.util.UUID;

public class FcmPush {

	private static Context m_context;

	/**
	 * Gets this install's token: the stored one, or a new one when none is stored (first start or
	 * after unRegister). Like FCM's completion listener, the result arrives later on the main
	 * thread: the token is saved, then ACTION_TOKEN_REFRESH is sent to this package.
	 */
	public static void init(Context context) {
		m_context = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String strToken = SharedPreferencesUtil.getPushToken();
				if (TextUtils.isEmpty(strToken)) {
					strToken = UUID.randomUUID().toString().replace("-", "");
				}
				SharedPreferencesUtil.savePushToken(strToken);

				Intent intent = new Intent("ACTION_TOKEN_REFRESH");
				intent.setPackage(m_context.getPackageName());
				m_context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Deletes this install's token, as FCM's deleteToken does: the next init makes a new one.
	 */
	public static void unRegister() {
		SharedPreferencesUtil.savePushToken("");
	}
}
