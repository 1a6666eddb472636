/*
 * Tests MaIndexTurkeyActivity for panel TRK00001, which opens armed with 6 module rows. One test
 * runs a control sequence (disarm, clear alarm, a refused arm, clear alarm again) and checks the
 * status text, the toasts and Cloud's alarm state. Another checks that ACTION_UPDATE_ALARM_STATUS
 * only redraws when its IT_DEV_ID names this panel. The last follows the settings path: iv_more
 * starts SettingGestureLockActivity for result, and only a RESULT_OK reply starts
 * MaB2cIndexSettingActivity with the panel's id and type. That test also checks that a screen
 * opened without IT_HMDATA finishes.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in's Turkey panel TRK00001 (GSM75, armed). */
@RunWith(RobolectricTestRunner.class)
public class MaIndexTurkeyActivityTest {

    /**
     * Same format as the home screen's status line: the video_index_status prefix joined directly
     * to the state's string.
     */
    private static String status(int s32ResId) {
        return Panel.text(R.string.video_index_status) + Panel.text(s32ResId);
    }

    /** Disarm, clear alarm (the state stays), a refused arm (panel offline), then clear alarm again. */
    @Test
    public void armAndDisarmTheTurkeyPanel() {
        TestApp.login();
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        TextView tvStatus = (TextView) home.findViewById(R.id.tv_status);
        assertEquals(status(R.string.all_system_arm), tvStatus.getText().toString());
        // The Turkey screen has 6 module rows, against the B2C screen's 8.
        assertEquals(6, ((ListView) home.findViewById(R.id.lv_module)).getAdapter().getCount());

        home.findViewById(R.id.ll_cancelDefense).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals(status(R.string.all_system_disarm), tvStatus.getText().toString());
        // After disarming, Cloud's record of TRK00001 reads 1.
        assertEquals(1, Cloud.get().device("TRK00001").getAlarmState());

        ShadowToast.reset();
        home.findViewById(R.id.ll_clearAlarm).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        // A clear-alarm leaves the disarmed state as it was.
        assertEquals(status(R.string.all_system_disarm), tvStatus.getText().toString());

        Cloud.get().device("TRK00001").setOnline(false);
        ShadowToast.reset();
        home.findViewById(R.id.ll_leaveDefense).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_fail));
        assertEquals(status(R.string.all_system_disarm), tvStatus.getText().toString());
        // The refused arm changes neither the text nor Cloud's state, which still reads 1.
        assertEquals(1, Cloud.get().device("TRK00001").getAlarmState());

        // A clear-alarm after the refused arm redraws the confirmed state, not the refused one.
        Cloud.get().device("TRK00001").setOnline(true);
        // The toast is reset so waitToast cannot match the earlier failure or success toast.
        ShadowToast.reset();
        home.findViewById(R.id.ll_clearAlarm).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals(status(R.string.all_system_disarm), tvStatus.getText().toString());
    }

    /** ACTION_UPDATE_ALARM_STATUS for this panel redraws it; one for another device does not. */
    @Test
    public void alarmStatusBroadcastRedrawsTheState() {
        TestApp.login();
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        TextView tvStatus = (TextView) home.findViewById(R.id.tv_status);
        // The broadcast names B2C00001, so this screen must ignore it.
        home.sendBroadcast(new Intent("ACTION_UPDATE_ALARM_STATUS").putExtra("IT_DEV_ID", "B2C00001").putExtra("AlarmStatus", 1));
        // The condition is never true, so this call only lets 200 ms pass. That gives a wrongly
        // handled broadcast time to redraw before the check below.
        TestApp.waitFor(() -> false, 200);
        assertEquals(status(R.string.all_system_arm), tvStatus.getText().toString());
        // AlarmStatus 2 for this panel draws the stay text.
        home.sendBroadcast(new Intent("ACTION_UPDATE_ALARM_STATUS").putExtra("IT_DEV_ID", "TRK00001").putExtra("AlarmStatus", 2));
        assertTrue(TestApp.waitFor(() -> status(R.string.all_system_stay).equals(tvStatus.getText().toString()), 5000));
    }

    /** Settings open only after the gesture lock returns RESULT_OK; a missing IT_HMDATA closes the screen. */
    @Test
    public void settingsOpenBehindTheGestureLock() {
        TestApp.login();
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        home.findViewById(R.id.iv_more).performClick();
        ShadowActivity.IntentForResult lock = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingGestureLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        assertEquals("TYPE_INPUT", lock.intent.getStringExtra("IT_INPUT_TYPE"));
        // The lock is started for result with request code 100 and IT_INPUT_TYPE "TYPE_INPUT".
        assertEquals(100, lock.requestCode);
        // This takes the same start off the plain started-activity queue. The null check below
        // then sees only what the cancelled result starts.
        shadowOf(home).getNextStartedActivity();

        shadowOf(home).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        // With RESULT_CANCELED, no settings screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        SettingGestureLockActivity gesture = TestApp.open(SettingGestureLockActivity.class, lock.intent);
        ((EditText) gesture.findViewById(R.id.et_gesture_pwd)).setText("1475369");
        gesture.findViewById(R.id.btn_sure).performClick();
        // The lock screen accepts the typed gesture password and finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(gesture).getResultCode());
        // The result is handed back to the home screen by hand, as if the lock screen had returned
        // it.
        shadowOf(home).receiveResult(lock.intent, Activity.RESULT_OK, null);
        Intent setting = shadowOf(home).getNextStartedActivity();
        assertEquals(MaB2cIndexSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("TRK00001", setting.getStringExtra("IT_DEV_ID"));
        assertEquals(Panel.TRK_TYPE, setting.getLongExtra("IT_DEV_TYPE", 0));

        MaB2cIndexSettingActivity menu = TestApp.open(MaB2cIndexSettingActivity.class, setting);
        ListView lv = (ListView) menu.findViewById(R.id.lv_list);
        // The settings menu has 8 rows.
        assertEquals(8, Panel.rows(lv));
        Intent phone = Panel.clickRowStarts(menu, lv, 3, SettingPhoneActivity.class);
        assertEquals("TRK00001", phone.getStringExtra("IT_DEV_ID"));
        // Row 3 opens SettingPhoneActivity with IT_DATA_KEY 3, the same number as the row clicked.
        assertEquals(3, phone.getIntExtra("IT_DATA_KEY", -1));

        MaIndexTurkeyActivity empty = TestApp.open(MaIndexTurkeyActivity.class,
                new Intent(home, MaIndexTurkeyActivity.class));
        assertTrue(empty.isFinishing());
    }
}
