package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.MaApplication;

/**
 * Tap on the alarm notification (PushUtil.showPushNotification, extra IT_DEV_ID). The alarm device
 * is noted for the main screen, which opens it on resume, and the app is brought to the front.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String strDevId = intent.getStringExtra("IT_DEV_ID");
		MaApplication.setAlarmDevId(strDevId);
		MaApplication.setIsGoToAlarmDevActivity(true);

		// The launcher intent brings a running task to the front, or starts the app.
		Intent itLaunch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (itLaunch != null) {
			itLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(itLaunch);
		}
	}
}
