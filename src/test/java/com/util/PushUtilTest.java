package com.util;

import static com.quatalin.PushServiceTest.app;
import static com.quatalin.PushServiceTest.assertScreen;
import static com.quatalin.PushServiceTest.connect;
import static com.quatalin.PushServiceTest.nextScreen;
import static com.quatalin.PushServiceTest.pushStart;
import static com.quatalin.PushServiceTest.startService;
import static com.quatalin.PushServiceTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.MaApplication;
import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MainLoggedIn;
import com.ndk.api.cloud.Cloud;
import com.quatalin.PushService;
import com.quatalin.PushServiceTest;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.service.NotificationBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;

/** The push start at login, alarm delivery and the alarm notification. */
@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {

    @Before
    public void resetApp() throws Exception {
        TestApp.resetProcess();
    }

    @After
    public void stopServices() {
        PushServiceTest.stopAll();
        MaApplication.setIsGoToAlarmDevActivity(false);
    }

    /** Logs in and connects, then the UI process ends: pushes reach only the push process. */
    private static void connectInBackground() {
        connect();
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
    }

    /** The alarm notification (id 65296), waiting for it. */
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.waitFor(() -> shadowOf(nm).getNotification(65296) != null, 5000);
        return shadowOf(nm).getNotification(65296);
    }

    private static String alarmText() {
        return AlarmUtil.getAlarmString("1131");
    }

    /** The login starts PushService with its settings and a 60 s restart alarm. */
    @Test
    public void loginStartsPushService() {
        TestApp.login();
        Intent intent = pushStart();
        assertEquals(PushService.class.getName(), intent.getComponent().getClassName());
        assertEquals("127.0.0.1", intent.getStringExtra("IT_PUSH_ADDRESS"));
        assertEquals(5879, intent.getIntExtra("IT_PUSH_PORT", 0));
        assertEquals("demo", intent.getStringExtra("IT_PUSH_ACCOUNT"));
        assertEquals("demo123", intent.getStringExtra("IT_PUSH_PSW"));
        assertEquals(DeviceUuidFactory.getDeviceUuid(), intent.getStringExtra("IT_PUSH_IDENTITY_ID"));
        assertTrue(intent.getBooleanExtra("IT_PUSH_ENABLE", false));
        assertEquals(33, intent.getIntExtra("IT_PUSH_PEM", 0));
        assertEquals(SharedPreferencesUtil.getPushToken(), intent.getStringExtra("IT_PUSH_TOKEN"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        assertTrue(TestApp.waitFor(() -> !alarms.getScheduledAlarms().isEmpty(), 5000));
        assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().filterEquals(intent));
    }

    /** A polling start with an action is cancelled by the stop for the same class and action. */
    @Test
    public void pollingWithActionStops() {
        PollingUtil.startPollingService(app(), 60, PushService.class, "ACTION_POLL");
        PollingUtil.stopPollingService(app(), PushService.class, "ACTION_POLL");
        assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    /** An alarm id that comes twice (two push links) is handled once. */
    @Test
    public void repeatedAlarmOnce() {
        TestApp.login();
        Intent intent = pushStart();
        startService(intent);
        startService(intent);
        Cloud.get().device("B2C00001").raiseAlarm("1131", 2);
        Cloud.get().device("B2C00001").keypad(0);
        assertTrue(toast("Home panel   " + app().getString(R.string.all_system_arm)));
        assertScreen(MaDeviceAlarmDialogActivity.class, shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** With no UI process the push process posts the notification and opens the alarm video. */
    @Test
    public void backgroundAlarmNotifies() {
        connectInBackground();
        Cloud.get().device("B2C00001").raiseAlarm("1131", 3);
        Notification n = notification();
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals("FF10", n.getChannelId());
        assertEquals(alarmText(), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Home panel   Hall PIR", n.extras.getString(Notification.EXTRA_TEXT));
        assertScreen(MaAlarmVideoActivity.class, nextScreen());
    }

    /** With an empty alias the title stays the alarm text; the device id leads the text. */
    @Test
    public void emptyAliasKeepsAlarmTitle() {
        connectInBackground();
        Cloud.get().device("B2C00001").setAlias("");
        Cloud.get().device("B2C00001").raiseAlarm("1131", 2);
        Notification n = notification();
        assertEquals(alarmText(), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B2C00001   Back door", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A tap on the notification opens the app, which is told to open the alarm device (the latest one's). */
    @Test
    public void notificationTapOpensApp() {
        connectInBackground();
        Cloud.get().device("TRK00001").raiseAlarm("1131", 2);
        assertEquals("Office panel   Store room", notification().extras.getString(Notification.EXTRA_TEXT));
        Cloud.get().device("B2C00001").raiseAlarm("1131", 2);
        assertTrue(TestApp.waitFor(() -> "Home panel   Back door".equals(notification().extras.getString(Notification.EXTRA_TEXT)), 5000));
        // The system hands the tap's broadcast to the manifest receiver (Robolectric does not route it).
        Intent itTap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.class.getName(), itTap.getComponent().getClassName());
        new NotificationBroadcastReceiver().onReceive(app(), itTap);
        Intent intent = nextScreen();
        assertScreen(MaLoginActivity.class, intent);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("B2C00001", MaApplication.getAlarmDevId());
        assertTrue(MaApplication.isGoToAlarmDevActivity());
    }
}
