/*
 * Turns alarm pushes into in-app broadcasts or system alerts, and starts and stops the background
 * push service using the stored login. sendPushData is the entry for each alarm. It checks the
 * alarm id against the database off the main thread, then broadcasts to the running app or calls
 * processAlarmNotify. That method parses either map data (action ACTION_ALARM_XML) or a JSON
 * string, posts a notification, plays a sound and may open a video screen. getAlarmInfo later
 * rebuilds a StructAlarmInfo from the same extras, and all methods share
 * MaApplication.getContext().
 */
package com.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.MaApplication;
import com.activity.defense.MaAlarmFishEyeActivity;
import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaSmartAccessAlarmVideoActivity;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.quatalin.AppDefined;
import com.quatalin.PushService;
import com.quatalin.R;
import com.service.NotificationBroadcastReceiver;
import com.tech.struct.StructAlarmInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static methods; every Android call goes through the application context, never an
 * activity's, except the dialog and settings helpers that take a context.
 */
public class PushUtil {

	public static void initPush(Context context) {
		FcmPush.init(context);
	}

	public static void setupPushService() {
		startMeiAnPush();
	}

	/**
	 * Stops the app's own push service and its polling before unregistering FCM, so both push
	 * paths end together.
	 */
	public static void destroyPushService() {
		stopMeianPush();
		FcmPush.unRegister();
	}

	/**
	 * Undoes startMeiAnPush: it cancels the polling registered there, then stops the service with
	 * an intent whose IT_PUSH_ENABLE is false, the opposite of the start intent.
	 */
	public static void stopMeianPush() {
		Context context = MaApplication.getContext();

		PollingUtil.stopPollingService(context, PushService.class, null);

		Intent itService = new Intent(context, PushService.class);
		itService.putExtra("IT_PUSH_ENABLE", false);
		context.stopService(itService);
	}

	/**
	 * Does nothing unless auto-login is on, because the service intent carries the stored account
	 * and password.
	 */
	public static void startMeiAnPush() {

		if (!SharedPreferencesUtil.isAutoLogin()) {
			return;
		}

		final Context context = MaApplication.getContext();

		// The running-service scan and the service start happen on an AsyncTask worker thread; the
		// returned string is never used.
		new AsyncTask<Integer, Void, String>() {

			@Override
			protected String doInBackground(Integer... params) {

				boolean isRunning = false;

				// A service counts as running only if both its class name and its package match
				// this app, so a same-named service from another package does not block the start.
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (manager != null) {
					for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
						if ("com.quatalin.PushService".equals(service.service.getClassName())) {
							if (context.getPackageName().equals(service.service.getPackageName())) {
								isRunning = true;
								break;
							}
						}
					}
				}

				if (!isRunning) {

					// The start intent carries the push server address and port, the saved account
					// and password, the device UUID, and the push number and token from AppUtil.
					Intent itService = new Intent(context, PushService.class);
					itService.putExtra("IT_PUSH_ADDRESS", SharedPreferencesUtil.getPushIp());
					itService.putExtra("IT_PUSH_PORT", SharedPreferencesUtil.getPushPort());
					itService.putExtra("IT_PUSH_ACCOUNT", SharedPreferencesUtil.getAccount());
					itService.putExtra("IT_PUSH_PSW", SharedPreferencesUtil.getPassword());
					itService.putExtra("IT_PUSH_IDENTITY_ID", DeviceUuidFactory.getDeviceUuid());
					itService.putExtra("IT_PUSH_ENABLE", true);
					itService.putExtra("IT_PUSH_PEM", AppUtil.getPushNum());
					itService.putExtra("IT_PUSH_TOKEN", AppUtil.getPushToken());

					// The service is started at once, then the same intent is handed to
					// PollingUtil with the value 60. Any exception is printed and swallowed, so a
					// failed start leaves no polling registered.
					try {
						context.startService(itService);
						PollingUtil.startPollingService(context, itService, 60);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				return "";
			}

			@Override
			protected void onPostExecute(final String cid) {
				super.onPostExecute(cid);
			}

		}.execute();
	}

	/**
	 * Handles an alarm when the app's main thread is not alive. Map alarms are used only when
	 * InfoType is 1. Any other action is read as JSON with keys s (event), id (device), vid
	 * (related camera) and c (related channel). That JSON carries no alias, so the alias comes
	 * from the database.
	 */
	private static void processAlarmNotify(String strAction, String strAlarmInfo, HashMap<String, String> hmData) {

		MaDataBase dataBase = new MaDataBase();
		String strDevId = "";
		String strDevAlias = "";
		String strAlarmCodeName = "";
		boolean isDoAction = false;
		String strSubDevAlias = "";
		int s32RelateCh = -1;
		int s32Ch = -1;
		String strEvent = "";
		String strRelateIpcId = "";

		if (strAction.equals("ACTION_ALARM_XML")) {

			int s32InfoType = XmlDevice.getS32Value(hmData.get("InfoType"));
			if (s32InfoType == 1) {
				isDoAction = true;
				strDevId = XmlDevice.getStrResult(hmData.get("DevId"));
				strDevAlias = XmlDevice.getStrResult(hmData.get("Alias"));
				strEvent = XmlDevice.getStrResult(hmData.get("AlarmEvent"));
				strRelateIpcId = XmlDevice.getStrResult(hmData.get("RelateIpc"));
				s32RelateCh = XmlDevice.getS32Value(hmData.get("RelateChannel"));
				s32Ch = XmlDevice.getS32Value(hmData.get("Channel"));
				strSubDevAlias = XmlDevice.getStrResult(hmData.get("ZoneName"));
				// ZoneName is preferred as the sub-device label; SubDevName is used only when
				// ZoneName is empty.
				if (TextUtils.isEmpty(strSubDevAlias)) {
					strSubDevAlias = XmlDevice.getStrResult(hmData.get("SubDevName"));
				}
				strAlarmCodeName = AlarmUtil.getAlarmString(strEvent);
			} else {
				LogUtil.d("s32InfoType=" + s32InfoType);
			}
		} else {

			// isDoAction is set only after every JSON field is read, so a missing key throws
			// before it and the alarm is dropped with only a stack trace.
			try {
				JSONObject joAlarm = new JSONObject(strAlarmInfo);
				if (!joAlarm.isNull("id")) {

					strEvent = joAlarm.getString("s");
					strDevId = joAlarm.getString("id");
					strRelateIpcId = joAlarm.getString("vid");
					s32RelateCh = joAlarm.getInt("c");

					strDevAlias = dataBase.getDevAlias(strDevId);
					strAlarmCodeName = AlarmUtil.getAlarmString(strEvent);

					isDoAction = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Alarms for devices not in the local database are ignored completely. The push switch
		// gates only the notification; sound and video still follow.
		if (isDoAction && dataBase.isExistDevId(strDevId)) {

			if (SharedPreferencesUtil.isPushSwitch()) {

				// An empty alarm name, e.g. from an event code AlarmUtil does not map, falls back
				// to the alarm_wrong string.
				if (TextUtils.isEmpty(strAlarmCodeName)) {
					strAlarmCodeName = MaApplication.getContext().getResources().getString(R.string.alarm_wrong);
				}
				// The title is the alarm name; the text line starts with the alias, or the device id
				// when the alias is empty.
				showPushNotification(strDevId, (TextUtils.isEmpty(strDevAlias) ? strDevId : strDevAlias), strAlarmCodeName, strSubDevAlias);
			}

			// Events 1401, 3441 and 3401 stop here: they get the notification but no sound and no
			// video screen.
			if (strEvent.equals("1401") || strEvent.equals("3441") || strEvent.equals("3401")) {
				return;
			}

			playSound();

			// The video screen opens for the alarm device's own channel when no related camera is
			// given, or for the related camera's channel otherwise. Either channel must not be -1
			// and must be below 33. Example: RelateIpc empty with Channel 5 opens video, while
			// RelateIpc set with RelateChannel 40 opens nothing. JSON alarms leave s32Ch at -1, so
			// only their vid path can open video.
			if (TextUtils.isEmpty(strRelateIpcId) && s32Ch != -1 && s32Ch < 33) {
				showAlarmVideoActivity(strDevId, strRelateIpcId, strAction, strAlarmInfo, hmData);
			} else if (!TextUtils.isEmpty(strRelateIpcId) && s32RelateCh != -1
					&& s32RelateCh < 33) {
				showAlarmVideoActivity(strDevId, strRelateIpcId, strAction, strAlarmInfo, hmData);
			}
		}
	}

	/**
	 * Picks the fisheye screen when the device whose stream is shown is a fisheye type: the
	 * related camera if one is given, else the alarm device. Otherwise it picks the normal video
	 * screen.
	 */
	public static void showAlarmVideoActivity(String strDevId, String strRelateIpcId, String strAction,
											  String strAlarmInfo, HashMap<String, String> hmData) {

		MaDataBase dataBase = new MaDataBase();
		long s64Type = dataBase.getDevType(strDevId);
		long s64RelateIpcType = dataBase.getDevType(strRelateIpcId);

		if (TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsFishEye(s64Type)) {
			showAlarmActivity(MaAlarmFishEyeActivity.class, strAction, strAlarmInfo, hmData);
		} else if (!TextUtils.isEmpty(strRelateIpcId) && DeviceUtil.checkIsFishEye(s64RelateIpcType)) {
			showAlarmActivity(MaAlarmFishEyeActivity.class, strAction, strAlarmInfo, hmData);
		} else {
			showAlarmActivity(MaAlarmVideoActivity.class, strAction, strAlarmInfo, hmData);
		}
	}

	/**
	 * Wakes the screen, then posts one notification under the fixed NOTIFICATION_PUSH_ID, so each
	 * new alarm replaces the previous one. The text is the alias, three spaces, then the
	 * sub-device label, which may be empty.
	 */
	public static void showPushNotification(final String strDevId, final String strDevAlias,
											final String strAlarmCodeName, final String strSubDevAlias) {

		lightUpScreen();

		StringBuilder sbText = new StringBuilder();
		sbText.append(strDevAlias);
		sbText.append("   ");
		sbText.append(strSubDevAlias);

		Intent nfIntent = new Intent(MaApplication.getContext(), NotificationBroadcastReceiver.class);
		nfIntent.putExtra("IT_DEV_ID",strDevId);
		// FLAG_ONE_SHOT lets this pending intent be sent only once; FLAG_UPDATE_CURRENT gives an
		// unsent one the newest alarm's device, as the notification it belongs to is replaced.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MaApplication.getContext(),0,nfIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Before Android O, a channel-less builder is used with default sound, vibration and
		// lights. It sets both ongoing and auto-cancel, so the notification goes away when tapped.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			NotificationCompat.Builder builder = new NotificationCompat.Builder(MaApplication.getContext())
					.setContentTitle(strAlarmCodeName)
					.setContentText(sbText.toString())
					.setLargeIcon(BitmapFactory.decodeResource(MaApplication.getContext().getResources(), R.drawable.ic_launcher))
					.setSmallIcon(R.drawable.all_note)
					.setTicker(strAlarmCodeName)
					.setOngoing(true)
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(pendingIntent);
			notificationManager.notify(AppDefined.NOTIFICATION_PUSH_ID, builder.build());
		}else{
			// From Android O on, the channel is created on every call under one fixed id, with the
			// current alarm name as the channel's name.
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(AppDefined.NOTIFICATION_PUSH_CHANNEL_ID, strAlarmCodeName, importance);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);// 设置是否应在锁定屏幕上显示此频道的通知
			mChannel.setBypassDnd(true);// 设置绕过免打扰模式
			mChannel.canBypassDnd();// 检测是否绕过免打扰模式
			mChannel.enableLights(true);// 设置通知指示灯
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			notificationManager.createNotificationChannel(mChannel);
			NotificationCompat.Builder bulilder = new NotificationCompat.Builder(MaApplication.getContext(), AppDefined.NOTIFICATION_PUSH_CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(strAlarmCodeName)
					.setContentText(sbText.toString())
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);
			notificationManager.notify(AppDefined.NOTIFICATION_PUSH_ID, bulilder.build());
		}
	}

	/**
	 * Acquiring the wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on at once. The lock is
	 * released right away, so the screen is not held on after that.
	 */
	private static void lightUpScreen() {
		PowerManager pm = (PowerManager) MaApplication.getContext().getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"bright");
		wakeLock.acquire();
		wakeLock.release();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context. The map extra is attached only for map alarms, and getAlarmInfo reads it back.
	 */
	private static void showAlarmActivity(Class<?> clsName, String strAction, String strAlarmInfo, HashMap<String, String> hmData) {
		Intent it = new Intent(MaApplication.getContext(), clsName);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("IT_ACTION", strAction);
		it.putExtra("IT_ALARM_INFO", strAlarmInfo);
		if (hmData != null) {
			it.putExtra("IT_HMDATA", hmData);
		}
		MaApplication.getContext().startActivity(it);
	}

	/**
	 * Opens the smart-access video screen with the device id and a data key; it shares no state
	 * with the alarm flow above.
	 */
	public static void showRequestOpenDoorActivity(String strDevId, String strKey) {
		Intent it = new Intent(MaApplication.getContext(), MaSmartAccessAlarmVideoActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("IT_DEV_ID", strDevId);
		it.putExtra("IT_DATA_KEY", strKey);
		MaApplication.getContext().startActivity(it);
	}

	/**
	 * Each call builds a new SoundPool on the system stream, allowing up to 5 streams, and loads
	 * the arm sound. A load status of 0 means success, and only then is the sample played once at
	 * full volume.
	 */
	private static void playSound() {
		SoundPool sp = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
		// Loading is asynchronous, so play once the sample is ready
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (status == 0) {
					soundPool.play(sampleId, 1, 1, 0, 0, 1);
				}
			}
		});
		sp.load(MaApplication.getContext(), R.raw.arm_sound, 7);
	}

	/**
	 * Reads back the extras written by showAlarmActivity or by the broadcast in sendPushData,
	 * using the same two formats as processAlarmNotify.
	 */
	public static StructAlarmInfo getAlarmInfo(Intent it) {

		String strAction = it.getStringExtra("IT_ACTION");
		String strAlarmDevId = "";
		String strAlarmIpcId = "";
		int s32AlarmCh = -1;
		int s32AlarmRelateCh = -1;

		StructAlarmInfo sInfo = new StructAlarmInfo();

		if (strAction.equals("ACTION_ALARM_XML")) {
			HashMap<String, String> hmData = (HashMap<String, String>) it.getSerializableExtra("IT_HMDATA");

			strAlarmDevId = XmlDevice.getStrResult(hmData.get("DevId"));
			sInfo.setAlarmDevId(strAlarmDevId);
			sInfo.setAlarmDevAlias(XmlDevice.getStrResult(hmData.get("Alias")));
			String strSubDevAlias = XmlDevice.getStrResult(hmData.get("ZoneName"));
			if (TextUtils.isEmpty(strSubDevAlias)) {
				strSubDevAlias = XmlDevice.getStrResult(hmData.get("SubDevName"));
			}
			sInfo.setAlarmSubDevAlias(strSubDevAlias);
			sInfo.setAlarmCodeName(AlarmUtil.getAlarmString(XmlDevice.getStrResult(hmData.get("AlarmEvent"))));
			String strTime = XmlDevice.getStrResult(hmData.get("AlarmTime"));
			// Alarm times are converted from UTC to local time only when the stored server version
			// is above 1002; otherwise the text is kept as sent.
			if (SharedPreferencesUtil.getServerVersion() > 1002) {
				strTime = DateUtil.utc2Local(strTime);
			}
			sInfo.setAlarmTime(strTime);
			strAlarmIpcId = XmlDevice.getStrResult(hmData.get("RelateIpc"));
			s32AlarmRelateCh = XmlDevice.getS32Value(hmData.get("RelateChannel"));
			s32AlarmCh = XmlDevice.getS32Value(hmData.get("Channel"));
		} else {

			try {
				String strAlarmInfo = it.getStringExtra("IT_ALARM_INFO");
				JSONObject joAlarm = new JSONObject(strAlarmInfo);
				// JSON alarms carry no time, so it is set empty. The sub-device label comes from
				// the optional key n, and the alias falls back to the device id when the database
				// has none.
				if (!joAlarm.isNull("id")) {

					String strEvent = joAlarm.getString("s");
					strAlarmDevId = joAlarm.getString("id");
					strAlarmIpcId = joAlarm.getString("vid");
					s32AlarmRelateCh = joAlarm.getInt("c");
					String strSubDevAlias = "";
					if (!joAlarm.isNull("n")) {
						strSubDevAlias = joAlarm.getString("n");
					}

					String strDevAlias = new MaDataBase().getDevAlias(strAlarmDevId);
					strDevAlias = (TextUtils.isEmpty(strDevAlias) ? strAlarmDevId : strDevAlias);

					String strAlarmCodeName = AlarmUtil.getAlarmString(strEvent);
					sInfo.setAlarmDevId(strAlarmDevId);
					sInfo.setAlarmDevAlias(strDevAlias);
					sInfo.setAlarmCodeName(strAlarmCodeName);
					sInfo.setAlarmTime("");
					sInfo.setAlarmSubDevAlias(strSubDevAlias);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With no related camera, the alarm device itself is the video source with its own
		// channel; for JSON alarms that channel stays -1. Otherwise the related camera and its
		// channel are used.
		if (TextUtils.isEmpty(strAlarmIpcId)) {
			sInfo.setRelateIpcId(strAlarmDevId);
			sInfo.setRelateCh(s32AlarmCh);
		} else {
			sInfo.setRelateIpcId(strAlarmIpcId);
			sInfo.setRelateCh(s32AlarmRelateCh);
		}

		return sInfo;
	}

	/**
	 * Alarms with an empty id are dropped. isInsertAlarmId runs on a worker thread, and delivery
	 * happens only when it returns true. The decision runs in onPostExecute on the main thread.
	 */
	public static void sendPushData(final String alarmId, final String action, final String data,
									final HashMap<String, String> hmData) {
		LogUtil.d(data);
		if (TextUtils.isEmpty(alarmId)) {
			return;
		}

		new AsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {
				return new MaDataBase().isInsertAlarmId(alarmId);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (result) {

					// With the app alive, the alarm goes out as a broadcast whose action is the
					// push action itself, so receivers must register for that action string.
					// Otherwise it is shown directly by processAlarmNotify.
					if (AppUtil.isAppMainThreadAlive()) {
						Intent it = new Intent(action);
						it.putExtra("IT_ALARM_INFO", data);
						if (hmData != null) {
							it.putExtra("IT_HMDATA", hmData);
						}
						LogUtil.e("xyz push sendBroadcast");
						MaApplication.getContext().sendBroadcast(it);
					} else {
						processAlarmNotify(action, data, hmData);
					}
				}

			}

		}.execute();
	}

	/**
	 * Overload for JSON alarms, which carry no map data.
	 */
	public static void sendPushData(String alarmId, String action, String data) {
		sendPushData(alarmId, action, data, null);
	}

	/**
	 * On Android N and later the support library answers. From KitKat up to N, the hidden
	 * checkOpNoThrow is called through reflection with the OP_POST_NOTIFICATION code. Any
	 * reflection failure, and any version below KitKat, leaves the result true.
	 */
	public static boolean isNotificationEnable() {

		Context context = MaApplication.getContext();
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				result = NotificationManagerCompat.from(context).areNotificationsEnabled();
			} else {
				AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;
				try {
					Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());

					Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
							String.class);

					Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

					// OP_POST_NOTIFICATION is static, so the argument passed to get is ignored.
					int value = (Integer) opPostNotificationValue.get(Integer.class);
					result = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Android O and later open the app's notification settings page. Older versions open the app
	 * details page through a package: URI, built either by string or by Uri.fromParts.
	 */
	public static void goToSetNotification(Context context){
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		}
		// startActivity failures, e.g. no activity handling the intent, are printed and ignored.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a context that can host a dialog. Cancel only closes the dialog; confirm opens the
	 * notification settings first, then closes it.
	 */
	public static void showNotificationDialog(final Context context) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(R.string.all_tips);
		alertBuilder.setMessage(R.string.setting_push);

		alertBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToSetNotification(context);
				dialog.cancel();
			}
		});

		alertBuilder.create().show();
	}

}
