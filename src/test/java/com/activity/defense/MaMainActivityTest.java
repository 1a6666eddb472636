/*
 * Tests the main screen's jobs after a login, using logIn from MainLoggedIn, which leaves the
 * activity in m_activityMain and its controller in m_controllerMain. Server-side state is changed
 * through Cloud.get() (devices going offline, alarms raised), and the screen is driven by tab
 * clicks, the ACTION_UPDATE_MAIN_DEV_LIST broadcast, and pause().resume() cycles that make the
 * screen act on flags set in MaApplication. Outcomes are read from list adapters, toasts,
 * MaDataBase, MaApplication flags and started intents. Asynchronous work is awaited with runUntil,
 * and settle lets pending work run before a later check.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.database.MaDataBase;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.util.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** The MAIN jobs of the main screen, each from a login on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaMainActivityTest extends MainLoggedIn {

    /**
     * The device tab's list: area header rows interleaved with device rows.
     */
    private ListView devList() {
        return (ListView) m_activityMain.findViewById(R.id.lv_area_dev);
    }

    /**
     * The title bar text, which follows the selected tab.
     */
    private TextView title() {
        return (TextView) m_activityMain.findViewById(R.id.tv_title);
    }

    /** The device tab first with the account as title; alarm and setting tabs switch fragment and title bar. */
    @Test
    public void tabsSwitch() throws Exception {
        logIn("demo", "demo123");
        assertEquals("demo", title().getText().toString());
        // On the device tab the add button is invisible, and the health and adver tabs are gone.
        assertEquals(View.INVISIBLE, m_activityMain.findViewById(R.id.iv_more).getVisibility());
        assertEquals(View.GONE, m_activityMain.findViewById(R.id.rb_health).getVisibility());
        assertEquals(View.GONE, m_activityMain.findViewById(R.id.rb_adver).getVisibility());

        click(m_activityMain, R.id.rb_alarm_info);
        assertEquals(m_activityMain.getString(R.string.title_alarm_info), title().getText().toString());
        // The alarm tab shows iv_more and the alarm list, and hides the device list.
        assertEquals(View.VISIBLE, m_activityMain.findViewById(R.id.iv_more).getVisibility());
        assertTrue(m_activityMain.findViewById(R.id.lv_alarm_info).isShown());
        assertFalse(m_activityMain.findViewById(R.id.lv_area_dev).isShown());

        click(m_activityMain, R.id.rb_setting);
        // The setting tab hides the whole title bar; the version text is app_description followed
        // by V1.6.5.
        assertEquals(View.GONE, m_activityMain.findViewById(R.id.fl_title_bar).getVisibility());
        TextView tvVersion = (TextView) m_activityMain.findViewById(R.id.tv_version);
        assertEquals(m_activityMain.getString(R.string.app_description) + "V1.6.5", tvVersion.getText().toString());
        assertTrue(tvVersion.isShown());
    }

    /** The rows are the account's devices under their areas; a list-update push fetches them again into MaDataBase. */
    @Test
    public void deviceListAndRefresh() throws Exception {
        logIn("demo", "demo123");
        ListView lv = devList();
        // Header rows are plain strings, so row 0 is the first area's name; every device row lies
        // after it.
        assertEquals("Home", lv.getAdapter().getItem(0));
        for (String strDevId : new String[]{"B2C00001", "TRK00001", "H6600001", "HB000001", "NVR00001", "IPC00001",
                "FSH00001", "AHS00001"}) {
            assertTrue(strDevId, devRow(lv, strDevId) > 0);
        }
        // TRK00001 and NVR00001 are in area 2 (Shop): after its header.
        int s32Shop = -1;
        // The scan keeps the last row equal to "Shop"; the Shop devices must come after that
        // header and the Home devices before it.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if ("Shop".equals(lv.getAdapter().getItem(i))) {
                s32Shop = i;
            }
        }
        assertTrue(devRow(lv, "TRK00001") > s32Shop && devRow(lv, "B2C00001") < s32Shop);

        // The cloud's device goes offline; the list-update push (InfoType 10) fetches the lists again.
        Cloud.get().device("NVR00001").setOnline(false);
        // The update flag is set before the broadcast, and the refresh clears it once the success
        // toast is shown.
        MaApplication.setIsUpdateAreaDevList(true);
        m_activityMain.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
        String strDone = m_activityMain.getString(R.string.setting_device_list_update_success);
        assertTrue(runUntil(() -> strDone.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(MaApplication.isUpdateAreaDevList());
        // DevState "0" in MaDataBase and an offline label on the row show that the refetch was
        // stored and rendered.
        assertEquals("0", findDev(new MaDataBase().fetchDeviceAllData(), "NVR00001").get("DevState"));
        View row = lv.getAdapter().getView(devRow(lv, "NVR00001"), null, lv);
        assertTrue(((TextView) row.findViewById(R.id.tv_dev_state)).getText().toString()
                .startsWith(m_activityMain.getString(R.string.area_dev_offline)));

        // A new process: the lists come again from MaDataBase.
        clearCachedLists();
        MaMainActivity again = Robolectric.buildActivity(MaMainActivity.class).setup().get();
        ListView lvAgain = (ListView) again.findViewById(R.id.lv_area_dev);
        assertTrue(devRow(lvAgain, "AHS00001") > 0);
        assertEquals(lv.getAdapter().getCount(), lvAgain.getAdapter().getCount());
    }

    /** A refresh asked for while the alarm tab shows runs when the device tab comes back. */
    @Test
    public void refreshAskedOnAnotherTabRunsOnReturn() throws Exception {
        logIn("demo", "demo123");
        click(m_activityMain, R.id.rb_alarm_info);
        Cloud.get().device("NVR00001").setOnline(false);
        MaApplication.setIsUpdateAreaDevList(true);
        m_activityMain.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
        // The refresh is asked for while the alarm tab shows; settle lets any pending work run
        // first, and only the return to the device tab produces the success toast.
        settle();
        click(m_activityMain, R.id.rb_area_dev);
        String strDone = m_activityMain.getString(R.string.setting_device_list_update_success);
        assertTrue(runUntil(() -> strDone.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", findDev(new MaDataBase().fetchDeviceAllData(), "NVR00001").get("DevState"));
    }

    /** Sub-list user (type 2): the refresh fetches main and sub lists; the rows are the sub list. */
    @Test
    public void subListUserRefresh() throws Exception {
        logIn("family", "family123");
        ListView lv = devList();
        assertTrue(devRow(lv, "IPC00001") > 0);
        MaApplication.setIsUpdateAreaDevList(true);
        m_activityMain.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
        String strDone = m_activityMain.getString(R.string.setting_device_list_update_success);
        assertTrue(runUntil(() -> strDone.equals(ShadowToast.getTextOfLatestToast())));
        // After the refresh, MaDataBase holds 1 main device plus 2 sub devices in 1 sub area, and
        // the rows show the sub devices.
        assertEquals(1, new MaDataBase().fetchDeviceAllData().size());
        assertEquals(2, new MaDataBase().fetchSubDeviceAllData().size());
        assertEquals(1, new MaDataBase().fetchSubAreaAllData().size());
        assertTrue(devRow(lv, "IPC00001") > 0);
        assertTrue(devRow(lv, "B2C00001") > 0);
    }

    /** A row opens the device's own screen with the extras it reads. */
    @Test
    public void rowOpensDeviceScreen() throws Exception {
        logIn("demo", "demo123");
        // Columns: device id, expected activity class, and extras kind, where H means an IT_HMDATA
        // map and D means IT_DEV_ID with a nonzero IT_DEV_TYPE.
        String[][] arrayExpect = {
                {"B2C00001", "com.activity.panel.b2c.MaB2cIndexActivity", "H"},
                {"TRK00001", "com.activity.panel.MaIndexTurkeyActivity", "H"},
                {"H6600001", "com.activity.panel.b2c.Ma66HostSystemSettingActivity", "D"},
                {"HB000001", "com.activity.hebi.HbSettingActivity", "D"},
                {"NVR00001", "com.activity.defense.MaVideoActivity", "H"},
                {"IPC00001", "com.activity.defense.MaIpcVideoEasyActivity", "H"},
                {"FSH00001", "com.activity.defense.MaFishEyeExActivity", "H"},
                {"AHS00001", "com.activity.defense.MaAndroidHostMainActivity", "H"},
        };
        ListView lv = devList();
        for (String[] arrayOne : arrayExpect) {
            int s32Pos = devRow(lv, arrayOne[0]);
            lv.performItemClick(lv.getAdapter().getView(s32Pos, null, lv), s32Pos, s32Pos);
            Intent intent = nextStarted(m_activityMain);
            // The device id is the assertion message, so a failure names the row.
            assertEquals(arrayOne[0], arrayOne[1], intent.getComponent().getClassName());
            if ("H".equals(arrayOne[2])) {
                HashMap<?, ?> hmData = (HashMap<?, ?>) intent.getSerializableExtra("IT_HMDATA");
                assertEquals(arrayOne[0], hmData.get("DevId"));
                assertNotNull(hmData.get("DevType"));
                assertNotNull(hmData.get("DevAlias"));
            } else {
                assertEquals(arrayOne[0], intent.getStringExtra("IT_DEV_ID"));
                assertTrue(intent.getLongExtra("IT_DEV_TYPE", 0) != 0);
            }
            // Each row click also makes that device the control device.
            assertEquals(arrayOne[0], MaApplication.getCtrlDevId());
        }
    }

    /** After a notification tap, resuming clears the alarm channel and opens the alarm device. */
    @Test
    public void notificationOpensAlarmDevice() throws Exception {
        logIn("demo", "demo123");
        NotificationManager manager = (NotificationManager) m_activityMain.getSystemService(Context.NOTIFICATION_SERVICE);
        // The FF10 channel is created here so its removal on resume can be seen.
        manager.createNotificationChannel(new NotificationChannel("FF10", "alarm", NotificationManager.IMPORTANCE_HIGH));
        MaApplication.setAlarmDevId("NVR00001");
        MaApplication.setIsGoToAlarmDevActivity(true);
        // The resume path reads the alarm flags, opens the alarm device's screen, clears the flag
        // and deletes the channel.
        m_controllerMain.pause().resume();
        Intent intent = nextStarted(m_activityMain);
        assertEquals("com.activity.defense.MaVideoActivity", intent.getComponent().getClassName());
        assertEquals("NVR00001", ((HashMap<?, ?>) intent.getSerializableExtra("IT_HMDATA")).get("DevId"));
        assertFalse(MaApplication.isGoToAlarmDevActivity());
        assertNull(manager.getNotificationChannel("FF10"));
    }

    /** A type 9 account without devices is prompted; a Wi-Fi panel added by id shows up with its dialog. */
    @Test
    public void promptAndAddDeviceById() throws Exception {
        logIn("newbie", "newbie123");
        // The newbie account has no devices, so the prompt screen is started; building it records
        // that the prompt was shown.
        Intent intentPrompt = nextStarted(m_activityMain);
        assertEquals(MaPromptAddDevActivity.class.getName(), intentPrompt.getComponent().getClassName());
        MaPromptAddDevActivity prompt = Robolectric.buildActivity(MaPromptAddDevActivity.class, intentPrompt).setup().get();
        assertTrue(com.util.SharedPreferencesUtil.isShowedPromptAddDev());
        prompt.finish();

        ImageView ivMore = (ImageView) m_activityMain.findViewById(R.id.iv_more);
        assertEquals(View.VISIBLE, ivMore.getVisibility());
        // On the device tab the add drawable marks iv_more as the add button; it opens capture
        // with ACTIVITY_CLASS 1.
        assertEquals(R.drawable.all_add_white, shadowOf(ivMore.getDrawable()).getCreatedFromResId());
        ivMore.performClick();
        Intent intentCapture = nextStarted(m_activityMain);
        assertEquals(MaCaptureActivity.class.getName(), intentCapture.getComponent().getClassName());
        assertEquals(1, intentCapture.getIntExtra("ACTIVITY_CLASS", 0));

        MaCaptureActivity capture = Robolectric.buildActivity(MaCaptureActivity.class, intentCapture).setup().get();
        ((EditText) capture.findViewById(R.id.et_code)).setText("WIF00001");
        click(capture, R.id.btn_sure);
        // After the cloud accepts the id, capture finishes, flags a list update and records the
        // added device's type.
        assertTrue(runUntil(capture::isFinishing));
        assertTrue(MaApplication.isUpdateAreaDevList());
        assertEquals(1644167424L, MaApplication.getAddDevType());

        // The resume acts on the update flag, the new row appears, and the latest alert dialog
        // offers tv_smart and tv_ap; tv_ap opens MaApConfigActivity.
        m_controllerMain.pause().resume();
        assertTrue(runUntil(() -> devRow(devList(), "WIF00001") > 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog.findViewById(R.id.tv_smart));
        dialog.findViewById(R.id.tv_ap).performClick();
        assertEquals(MaApConfigActivity.class.getName(), nextStarted(m_activityMain).getComponent().getClassName());
    }

    /** The same id twice is refused with the cloud's "already added" text and the screen stays. */
    @Test
    public void addDeviceTwiceRefused() throws Exception {
        logIn("demo", "demo123");
        // Built directly with ACTIVITY_CLASS 1, as the main screen's add button sends it.
        Intent intent = new Intent(m_activityMain, MaCaptureActivity.class).putExtra("ACTIVITY_CLASS", 1);
        MaCaptureActivity capture = Robolectric.buildActivity(MaCaptureActivity.class, intent).setup().get();
        ((EditText) capture.findViewById(R.id.et_code)).setText("IPC00001");
        click(capture, R.id.btn_sure);
        String strAdded = capture.getString(R.string.cmd_result_12);
        assertTrue(runUntil(() -> strAdded.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(capture.isFinishing());
        assertFalse(MaApplication.isUpdateAreaDevList());
    }

    /** MaCaptureActivity for MaAddPeripheralDevEnterActivity (ACTIVITY_CLASS 2): the code comes back as WlId. */
    @Test
    public void captureReturnsCode() throws Exception {
        // ACTIVITY_CLASS 2 needs no login: the code is returned as the result as soon as Sure is
        // clicked, so nothing is awaited.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("ACTIVITY_CLASS", 2);
        MaCaptureActivity capture = Robolectric.buildActivity(MaCaptureActivity.class, intent).setup().get();
        ((EditText) capture.findViewById(R.id.et_code)).setText("20000011");
        click(capture, R.id.btn_sure);
        assertTrue(capture.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("20000011", shadowOf(capture).getResultIntent().getStringExtra("WlId"));
    }

    /** With notifications off, the main screen asks to turn them on. */
    @Test
    public void notificationsOffPrompt() throws Exception {
        NotificationManager manager = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before the login, so the main screen's prompt is shown as
        // it opens.
        shadowOf(manager).setNotificationsEnabled(false);
        logIn("demo", "demo123");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m_activityMain.getString(R.string.setting_push), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts some intent; only that one was started is checked.
        assertNotNull(nextStarted(m_activityMain));
    }

    /** A pending share account shows its dialog on resume; OK fetches the list. */
    @Test
    public void sharedDevicesDialog() throws Exception {
        logIn("demo", "demo123");
        MaApplication.setShareAccount("family");
        MaApplication.setIsUpdateShareAccount(true);
        // The resume consumes the share flag and shows a dialog naming the share account; OK
        // triggers the list fetch and its success toast.
        m_controllerMain.pause().resume();
        assertFalse(MaApplication.isUpdateShareAccount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("family"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String strDone = m_activityMain.getString(R.string.setting_device_list_update_success);
        assertTrue(runUntil(() -> strDone.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The alarm tab lists the cloud's alarm records newest first; a day filters them; a row opens the record. */
    @Test
    public void alarmRecordsByDay() throws Exception {
        logIn("demo", "demo123");
        Cloud.get().device("B2C00001").raiseAlarm("1134", 5);
        click(m_activityMain, R.id.rb_alarm_info);
        ListView lv = (ListView) m_activityMain.findViewById(R.id.lv_alarm_info);
        // With the new alarm the list reaches three records; row 0 is the new one, showing its
        // alarm text and Garage door in the device text.
        assertTrue(runUntil(() -> lv.getAdapter().getCount() == 3));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(AlarmUtil.getAlarmString("1134"), ((TextView) row.findViewById(R.id.tv_alarm_event)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_alarm_dev)).getText().toString().contains("Garage door"));

        click(m_activityMain, R.id.iv_more);
        // iv_more opens a date picker; updateDate months are zero-based, and the chosen day holds
        // only the NVR00001 record with code 1601.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2026, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        HashMap<?, ?> hmAlarm = (HashMap<?, ?>) lv.getAdapter().getItem(0);
        assertEquals("NVR00001", hmAlarm.get("DevId"));
        assertEquals("1601", hmAlarm.get("AlarmCodeId"));

        // A record row opens MaSingleAlarmInfoActivity with the record's map.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = nextStarted(m_activityMain);
        assertEquals("com.activity.defense.MaSingleAlarmInfoActivity", intent.getComponent().getClassName());
        assertEquals("NVR00001", ((HashMap<?, ?>) intent.getSerializableExtra("IT_HMDATA")).get("DevId"));

        // A day with no records empties the list and shows tv_empty; the neutral button then
        // clears the filter and all three records return.
        dialog.updateDate(2020, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(m_activityMain.findViewById(R.id.tv_empty).isShown());
        click(m_activityMain, R.id.iv_more);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lv.getAdapter().getCount());
    }

    /** More records than one page (10) are fetched page by page. */
    @Test
    public void alarmRecordsPaged() throws Exception {
        logIn("demo", "demo123");
        for (int i = 1; i <= 12; i++) {
            // The level alternates 2 and 1; the 12 new records plus the two already there make 14,
            // more than one page of 10.
            Cloud.get().device("TRK00001").raiseAlarm("1131", i % 2 + 1);
        }
        click(m_activityMain, R.id.rb_alarm_info);
        ListView lv = (ListView) m_activityMain.findViewById(R.id.lv_alarm_info);
        assertTrue(runUntil(() -> lv.getAdapter().getCount() == 14));
        // The count is checked again after settling, so later page fetches must not add rows.
        settle();
        assertEquals(14, lv.getAdapter().getCount());
    }

    /** Positioning opens its screen; Back sends the task back without finishing. */
    @Test
    public void positioningAndBack() throws Exception {
        logIn("demo", "demo123");
        click(m_activityMain, R.id.bt_video_positioning_mode);
        assertEquals(MaRecorderGoogleActivity.class.getName(), nextStarted(m_activityMain).getComponent().getClassName());
        // Back is handled (returns true) and sends the task back without finishing the activity.
        assertTrue(m_activityMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(m_activityMain.isFinishing());
    }

    /** Hidden health tab: checked anyway, it asks for the saved wristband, and there is none. */
    @Test
    public void hiddenHealthTab() throws Exception {
        logIn("demo", "demo123");
        ((android.widget.RadioButton) m_activityMain.findViewById(R.id.rb_health)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(m_activityMain.getString(R.string.live_health), title().getText().toString());
        assertEquals(m_activityMain.getString(R.string.health_wristband_none),
                ((TextView) m_activityMain.findViewById(R.id.tv_wristband_state)).getText().toString());
    }

    /** User type 5: one-key alarm frame shown and the radiation running. */
    @Test
    public void userTypeFiveOneKeyAlarm() throws Exception {
        // No login: the user type and account are saved and the activity is built from them alone.
        com.util.SharedPreferencesUtil.saveUserType(5);
        com.util.SharedPreferencesUtil.saveAccount("demo");
        MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_one_key_alarm).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_more).getVisibility());
    }

    /**
     * Linear search by DevId that returns null when absent, so a missing device fails the caller's
     * get with a NullPointerException.
     */
    private static HashMap<String, Object> findDev(List<HashMap<String, Object>> list, String strDevId) {
        for (HashMap<String, Object> hm : list) {
            if (strDevId.equals(hm.get("DevId"))) {
                return hm;
            }
        }
        return null;
    }
}
