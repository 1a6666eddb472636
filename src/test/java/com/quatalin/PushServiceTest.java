package com.quatalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.activity.defense.MainLoggedIn;
import com.ndk.api.cloud.Cloud;
import com.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The push service as the login starts it, on the cloud stand-in; helpers for the other push tests. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private static final List<ServiceController<PushService>> s_listServices = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        TestApp.resetProcess();
    }

    /** Each push process ends (onDestroy closes its link), so no link outlives its test. */
    @After
    public void stopServices() {
        stopAll();
    }

    public static void stopAll() {
        s_listServices.forEach(ServiceController::destroy);
        s_listServices.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The PushService start PushUtil.setupPushService made at login. */
    public static Intent pushStart() {
        Intent[] aIntent = new Intent[1];
        TestApp.waitFor(() -> (aIntent[0] = shadowOf(app()).getNextStartedService()) != null, 5000);
        assertNotNull("no PushService start", aIntent[0]);
        return aIntent[0];
    }

    /** Starts PushService in a new push process, as the system does with the start intent. */
    public static ServiceController<PushService> startService(Intent intent) {
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class, intent).create();
        s_listServices.add(controller);
        return intent == null ? controller : controller.startCommand(0, 1);
    }

    /** Logs in as demo from the launcher and starts the push service the login asked for. */
    public static PushService connect() {
        TestApp.login();
        return startService(pushStart()).get();
    }

    public static boolean toast(String strText) {
        return TestApp.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The next screen the app started, waiting for it (null if none). */
    public static Intent nextScreen() {
        Intent[] aIntent = new Intent[1];
        TestApp.waitFor(() -> (aIntent[0] = shadowOf(app()).getNextStartedActivity()) != null, 5000);
        return aIntent[0];
    }

    public static void assertScreen(Class<?> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** The alarm dialog of B2C00001 zone 2 (no camera), shown by MaApplication. */
    private static void assertBackDoorDialog() {
        Intent intent = nextScreen();
        assertScreen(MaDeviceAlarmDialogActivity.class, intent);
        assertEquals("Home panel", intent.getStringExtra("ALARM_DEV_ALIAS"));
    }

    /** The service saves the login's push settings and logs in; a panel alarm reaches the app. */
    @Test
    public void connectsAndDeliversAlarm() {
        connect();
        assertEquals("127.0.0.1", SharedPreferencesUtil.getPushIp());
        Cloud.get().device("B2C00001").raiseAlarm("1131", 2);
        assertBackDoorDialog();
    }

    /** A system restart (null intent) connects with the saved settings. */
    @Test
    public void restartWithNullIntent() {
        TestApp.login();
        startService(null).get().onStartCommand(null, 0, 1);
        Cloud.get().device("B2C00001").raiseAlarm("1131", 2);
        assertBackDoorDialog();
    }

    /** No push address opens no link, so the next (polling) start with one connects. */
    @Test
    public void emptyAddressDoesNotConnect() {
        TestApp.login();
        Intent intent = pushStart();
        SharedPreferencesUtil.savePushIp("");
        ServiceController<PushService> controller = startService(new Intent(intent).putExtra("IT_PUSH_ADDRESS", ""));
        controller.withIntent(intent).startCommand(0, 2);
        Cloud.get().device("B2C00001").raiseAlarm("1131", 2);
        assertBackDoorDialog();
    }

    /** A JSON alarm frame (aid) goes to MaApplication, which names the device from its list. */
    @Test
    public void jsonAlarmFrame() {
        connect().TPCallBack("{\"aid\":\"A1\",\"id\":\"B2C00001\",\"s\":\"1131\",\"vid\":\"\",\"c\":-1}".getBytes());
        assertBackDoorDialog();
    }

    /** A refused push login stops the service and its 60 s restart. */
    @Test
    public void refusedLoginStopsPush() {
        TestApp.login();
        startService(pushStart().putExtra("IT_PUSH_PSW", "wrong"));
        assertTrue(TestApp.waitFor(() -> shadowOf(app()).getNextStoppedService() != null, 5000));
        assertTrue(shadowOf((AlarmManager) app().getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
