/*
 * Drives MaB2cIndexActivity for panel B2C00001 under Robolectric. Each test calls TestApp.login
 * and then opens the screen with the intent from Panel.homeIntent, which copies B2C00001's row
 * from MaApplication's control-device list into IT_HMDATA and throws AssertionError if the row is
 * absent. The tests press the arm, stay and clear-alarm controls, then check three things
 * together: the status text built by status, the toast Panel.waitToast polls for, and the alarm
 * state Cloud holds for the device. The remaining tests cover an offline row, a missing IT_HMDATA
 * extra, the ACTION_UPDATE_ALARM_STATUS broadcast, a GetAlarmStatus request and the row that opens
 * the system menu.
 */
package com.activity.panel;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndexActivity;
import com.activity.panel.b2c.MaB2cSensorExActivity;
import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.ndk.api.cloud.Cloud;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.define.TapDefined;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in's B2C panel B2C00001 (disarmed). */
@RunWith(RobolectricTestRunner.class)
public class MaB2cIndexActivityTest {

    /**
     * The status line is the video_index_status string joined directly to the state's string, with
     * no separator, so the assertions compare the TextView's whole text against this.
     */
    private static String status(int s32ResId) {
        return Panel.text(R.string.video_index_status) + Panel.text(s32ResId);
    }

    /**
     * Back from a row's screen, arm, a refused stay (panel offline), then a clear alarm shows the
     * confirmed state only.
     */
    @Test
    public void armAndClearTheB2cPanel() {
        TestApp.login();
        // setup() runs create, start and resume. The controller is kept so the screen can be
        // paused and resumed later, as if the user came back from a row's screen.
        ActivityController<MaB2cIndexActivity> controller = Robolectric.buildActivity(MaB2cIndexActivity.class,
                Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001")).setup();
        MaB2cIndexActivity home = controller.get();
        TextView tvStatus = (TextView) home.findViewById(R.id.tv_status);
        assertEquals(status(R.string.all_system_disarm), tvStatus.getText().toString());
        ListView lvModule = (ListView) home.findViewById(R.id.lv_module);
        // The module list has 8 rows. Row 1 opens the sensor list and row 7, the last, opens the
        // system menu.
        assertEquals(8, lvModule.getAdapter().getCount());
        // The click passes a null view with position 1 and id 1.
        lvModule.performItemClick(null, 1, 1);
        TestApp.open(MaB2cSensorExActivity.class, shadowOf(home).getNextStartedActivity());
        // The sensor screen is opened and the home screen is paused and resumed, so the button
        // presses below run on a screen that has been left and re-entered.
        controller.pause().resume();

        home.findViewById(R.id.ll_leaveDefense).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals(status(R.string.all_system_arm), tvStatus.getText().toString());
        // After arming, Cloud's record of the device reads 3. A broadcast with AlarmStatus 3 also
        // draws the armed text.
        assertEquals(3, Cloud.get().device("B2C00001").getAlarmState());

        Cloud.get().device("B2C00001").setOnline(false);
        // Clearing the toast shadow is needed because waitToast matches the latest toast's text;
        // otherwise the earlier success toast could not be told apart from a new one.
        ShadowToast.reset();
        home.findViewById(R.id.ll_stayDefense).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_fail));
        Cloud.get().device("B2C00001").setOnline(true);
        ShadowToast.reset();
        home.findViewById(R.id.ll_clearAlarm).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        // The clear-alarm succeeds, but the status stays armed: the refused stay did not change
        // the shown state.
        assertEquals(status(R.string.all_system_arm), tvStatus.getText().toString());
    }

    /** An offline panel shows offline; a screen opened without IT_HMDATA closes and is destroyed cleanly. */
    @SuppressWarnings("unchecked")
    @Test
    public void offlinePanelAndMissingData() {
        TestApp.login();
        // The device list's row of a panel that is offline carries DevState 0.
        Intent intent = Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001");
        HashMap<String, Object> hmDev = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
        // DevState is stored as the string "0", not as a number.
        hmDev.put("DevState", "0");
        // The edited map is put back on the intent, so the screen sees DevState "0" whether
        // getSerializableExtra returned the stored map or a copy.
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, intent.putExtra("IT_HMDATA", hmDev));
        assertEquals(status(R.string.all_dev_offline), ((TextView) home.findViewById(R.id.tv_status)).getText().toString());

        // This intent carries no extras at all.
        ActivityController<MaB2cIndexActivity> empty = Robolectric.buildActivity(MaB2cIndexActivity.class,
                new Intent(home, MaB2cIndexActivity.class)).setup();
        assertTrue(empty.get().isFinishing());
        // Destroying a screen that finished during create must complete without throwing.
        empty.destroy();
    }

    /** The broadcast redraws the state, and a GetAlarmStatus reply is read in the device's coding. */
    @Test
    public void stateFromBroadcastAndGetAlarmStatus() {
        TestApp.login();
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001"));
        TextView tvStatus = (TextView) home.findViewById(R.id.tv_status);
        // The broadcast names this panel and AlarmStatus 3. waitFor polls for up to 5000 ms until
        // the text reads armed.
        home.sendBroadcast(new Intent("ACTION_UPDATE_ALARM_STATUS").putExtra("IT_DEV_ID", "B2C00001").putExtra("AlarmStatus", 3));
        assertTrue(TestApp.waitFor(() -> status(R.string.all_system_arm).equals(tvStatus.getText().toString()), 5000));

        // The stand-in panel is disarmed: DevStatus 2 in its own coding.
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("B2C00001", "Host", "GetAlarmStatus"), TapDefined.CMD_SMART_HOME);
        // The reply to GetAlarmStatus must bring the text back to disarmed, overriding the armed
        // state the broadcast just drew. The wait is up to 10 s.
        assertTrue(TestApp.waitFor(() -> status(R.string.all_system_disarm).equals(tvStatus.getText().toString()), 10000));
    }

    /** The last row opens the system menu with the panel's IT_DEV_TYPE. */
    @Test
    public void lastRowOpensTheSystemMenu() {
        TestApp.login();
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001"));
        // Position 7 is the last of the 8 module rows. clickRowStarts asserts that the click
        // started MaB2cSystemSettingActivity.
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), 7, MaB2cSystemSettingActivity.class);
        assertEquals("B2C00001", intent.getStringExtra("IT_DEV_ID"));
        // The default of 0 makes a missing IT_DEV_TYPE extra fail the comparison.
        assertEquals(Panel.B2C_TYPE, intent.getLongExtra("IT_DEV_TYPE", 0));
        MaB2cSystemSettingActivity menu = TestApp.open(MaB2cSystemSettingActivity.class, intent);
        // Panel.rows unwraps a HeaderViewListAdapter, so a footer is not counted among the 7 menu
        // rows.
        assertEquals(7, Panel.rows((ListView) menu.findViewById(R.id.lv_list)));
    }
}
