package com;

import static com.quatalin.PushServiceTest.app;
import static com.quatalin.PushServiceTest.assertScreen;
import static com.quatalin.PushServiceTest.connect;
import static com.quatalin.PushServiceTest.nextScreen;
import static com.quatalin.PushServiceTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;

import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaSmartAccessAlarmVideoActivity;
import com.database.MaDataBase;
import com.ndk.api.cloud.Cloud;
import com.ndk.api.cloud.CloudDevice;
import com.ndk.api.cloud.HttpStandIn;
import com.ndk.manage.NetManageAll;
import com.quatalin.PushServiceTest;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.webrtc.ContextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The app's start and the pushes MaApplication acts on, from a login on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaApplicationTest {

    @Before
    public void resetApp() throws Exception {
        TestApp.resetProcess();
    }

    @After
    public void stopServices() {
        PushServiceTest.stopAll();
    }

    private static CloudDevice panel() {
        return Cloud.get().device("B2C00001");
    }

    /** The last broadcast with this action, waiting for it (null if none). */
    private static Intent broadcast(String strAction) {
        Intent[] aIntent = new Intent[1];
        TestApp.waitFor(() -> {
            shadowOf(app()).getBroadcastIntents().stream().filter(it -> strAction.equals(it.getAction()))
                    .reduce((a, b) -> b).ifPresent(it -> aIntent[0] = it);
            return aIntent[0] != null;
        }, 5000);
        return aIntent[0];
    }

    private static HashMap<String, Object> dev(String strDevId) {
        return new MaDataBase().fetchDeviceAllData().stream().filter(hm -> strDevId.equals(hm.get("DevId"))).findFirst().get();
    }

    /** Whether the sound played, before (bLoaded false) or after the pool's loader reports its nine samples ready. */
    private static boolean played(int s32RawId, boolean bLoaded) throws Exception {
        Field field = MaApplication.class.getDeclaredField("m_soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(app());
        for (int s32Raw : bLoaded ? new int[]{R.raw.s, R.raw.disarm, R.raw.a, R.raw.offline, R.raw.online, R.raw.alarm,
                R.raw.arm_sound, R.raw.d, R.raw.record_voice} : new int[0]) {
            shadowOf(pool).notifyResourceLoaded(s32Raw, true);
        }
        return shadowOf(pool).wasResourcePlayed(s32RawId);
    }

    /** The push token is fetched and announced; one receiver takes the six actions. */
    @Test
    public void startRegistersReceiver() {
        TestApp.idle();
        assertFalse(SharedPreferencesUtil.getPushToken().isEmpty());
        assertNotNull(broadcast("ACTION_TOKEN_REFRESH"));
        assertEquals(app(), ContextUtils.getApplicationContext());
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().map(ShadowApplication.Wrapper::getIntentFilter)
                .anyMatch(f -> f.countActions() == 6 && f.hasAction("ACTION_ALARM_XML") && f.hasAction("ACTION_ALARM_JSON")
                        && f.hasAction("ACTION_TOKEN_REFRESH") && f.hasAction(Intent.ACTION_SCREEN_OFF)
                        && f.hasAction(Intent.ACTION_SCREEN_ON) && f.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    /** Screen off in the foreground drops the P2P links. */
    @Test
    public void screenOffDropsLinks() {
        TestApp.login();
        assertTrue(MaApplication.isAppForeground() && NetManageAll.getSingleton().getManageAll() != 0);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle();
        assertFalse(MaApplication.isAppForeground());
        assertEquals(0, NetManageAll.getSingleton().getManageAll());
    }

    /** A network change fetches the server info again and announces it. */
    @Test
    public void networkChangeRefreshesServerInfo() {
        TestApp.login();
        SharedPreferencesUtil.savePushIp("");
        shadowOf(app()).clearBroadcastIntents();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(100, broadcast("ACTION_UPDATE_SERVER_INFO").getIntExtra("IT_ACCESS_TOKEN_UPDATE", 0));
        assertEquals("127.0.0.1", SharedPreferencesUtil.getPushIp());
    }

    /** A token refresh sends the push switch to the server (Pat/PushEnable). */
    @Test
    public void tokenRefreshSendsPushEnable() {
        TestApp.login();
        SharedPreferencesUtil.savePushSwitch(false);
        app().sendBroadcast(new Intent("ACTION_TOKEN_REFRESH").setPackage(app().getPackageName()));
        assertTrue(TestApp.waitFor(() -> Boolean.FALSE.equals(Cloud.get().pushEn("demo", DeviceUuidFactory.getDeviceUuid())), 5000));
    }

    /** Arming at the keypad: toast, arm voice (the first, once its samples have loaded), stored state, status broadcast. */
    @Test
    public void armedAtKeypad() throws Exception {
        connect();
        panel().keypad(0);
        assertTrue(toast("Home panel   " + app().getString(R.string.all_system_arm)));
        assertFalse(played(R.raw.a, false));
        assertTrue(played(R.raw.a, true));
        assertEquals(3, new MaDataBase().getDevAlarmStatus("B2C00001"));
        assertEquals(3, broadcast("ACTION_UPDATE_ALARM_STATUS").getIntExtra("AlarmStatus", 0));
    }

    /** InfoType 3: the highest area state is shown and stored. */
    @Test
    public void areaStates() {
        connect();
        panel().setAreaState(1, 1);
        panel().setAreaState(2, 2);
        assertTrue(toast("Home panel  " + app().getString(R.string.all_system_stay)));
        assertEquals(2, new MaDataBase().getDevAlarmStatus("B2C00001"));
    }

    /** An alarm on a zone with a camera: alarm tone and the alarm video screen. */
    @Test
    public void alarmWithCamera() throws Exception {
        connect();
        panel().raiseAlarm("1131", 3);
        assertScreen(MaAlarmVideoActivity.class, nextScreen());
        assertTrue(played(R.raw.arm_sound, true));
    }

    /** Push switch off: an alarm in the background brings neither notification nor alarm dialog. */
    @Test
    public void pushSwitchOff() {
        connect();
        SharedPreferencesUtil.savePushSwitch(false);
        MaApplication.setIsAppForeground(false);
        panel().raiseAlarm("1131", 2);
        panel().keypad(0);
        assertTrue(toast("Home panel   " + app().getString(R.string.all_system_arm)));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** Offline (InfoType 2) and a new network type (InfoType 9) are shown and stored. */
    @Test
    public void offlineAndNetType() {
        connect();
        panel().setOnline(false);
        assertTrue(toast("Home panel  " + app().getString(R.string.all_dev_offline)));
        assertEquals("0", dev("B2C00001").get("DevState"));
        panel().setNetType(1);
        assertTrue(TestApp.waitFor(() -> "1".equals(dev("B2C00001").get("SourceType")), 5000));
        assertEquals(-1, broadcast("ACTION_UPDATE_ALARM_STATUS").getIntExtra("AlarmStatus", 0));
    }

    /** A location request is answered with Pat/Pos. */
    @Test
    public void locationRequest() {
        connect();
        Cloud.get().askPosition("demo");
        assertTrue(TestApp.waitFor(() -> Cloud.get().accountField("demo", "Longitude") != null, 5000));
    }

    /** A door call opens the door screen with the door's last 8 characters; Open asks the stand-in. */
    private static void openDoorOfCall(String strDevId) {
        connect();
        Cloud.get().doorCall("demo", strDevId);
        Intent intent = nextScreen();
        assertScreen(MaSmartAccessAlarmVideoActivity.class, intent);
        assertEquals(strDevId.substring(4), intent.getStringExtra("IT_DEV_ID"));
        assertEquals(strDevId, intent.getStringExtra("IT_DATA_KEY"));
        Robolectric.buildActivity(MaSmartAccessAlarmVideoActivity.class, intent).setup().get()
                .findViewById(R.id.btn_open_door).performClick();
    }

    @Test
    public void doorCallOpensTheDoor() {
        int s32Opened = HttpStandIn.served("AppOpenDoor");
        openDoorOfCall("U01-D0000001");
        assertTrue(toast(app().getString(R.string.push_open_door_success)));
        assertEquals(s32Opened + 1, HttpStandIn.served("AppOpenDoor"));
    }

    /** The stand-in refuses a door the account has no right to (result 1): the failure text. */
    @Test
    public void doorCallRefused() {
        openDoorOfCall("U01-D0000003");
        assertTrue(toast(app().getString(R.string.all_ctrl_fail)));
    }

    /** With right 74 (fetched at login), a camera's privacy switch is stored and announced. */
    @Test
    public void privacySync() {
        connect();
        Cloud.get().device("IPC00001").setPrivacy(1);
        assertTrue(TestApp.waitFor(() -> new MaDataBase().isDevPrivacy("IPC00001"), 5000));
        assertEquals("IPC00001", broadcast("ACTION_UPDATE_ALARM_STATUS").getStringExtra("IT_DEV_ID"));
    }

    /** A device shared from another phone: share notice, then the list is fetched again. */
    @Test
    public void shareNoticeAndListRefresh() {
        connect();
        Cloud.get().share("WIF00001", "family", "demo", "other-phone");
        assertEquals(1, broadcast("ACTION_SHARE_NOTIFICATION").getIntExtra("IT_SHARE_NOTIFICATION_TYPE", 0));
        assertTrue(SharedPreferencesUtil.isUpdateShareNotification() && SharedPreferencesUtil.isUpdateOthersShareNotification());
        assertTrue(TestApp.waitFor(() -> new MaDataBase().isExistShareDevId("WIF00001"), 5000));
    }
}
