/*
 * Checks the Turkey panel's home rows one by one. Every test goes through openRow, which logs in,
 * opens the home screen for TRK00001, taps a row, and verifies the extras of the intent before the
 * target screen is opened with it. The bypass, switch and partition tests toggle or pick a value,
 * press the right title button to save, and then read the result straight from the cloud test
 * device. The talkback test only checks that the status text flips with each tap.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.defense.SettingTalkbackActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the Turkey panel TRK00001 (GSM75, FSK) and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class TurkeyRowsTest {

    /**
     * Shared entry for all four tests, so a change to the extras the home screen puts on its
     * intents fails every test here. The caller opens the returned intent with its own activity
     * class.
     */
    private static Intent openRow(int s32Row, Class<?> cls) {
        TestApp.login();
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), s32Row, cls);
        assertEquals("TRK00001", intent.getStringExtra("IT_DEV_ID"));
        assertEquals(Panel.TRK_TYPE, intent.getLongExtra("IT_DEV_TYPE", 0));
        // The default of -1 makes a missing POSITION extra fail, since row indexes start at 0.
        assertEquals(s32Row, intent.getIntExtra("POSITION", -1));
        return intent;
    }

    /** Under its own title, bypass zone 1 (Host/SetBypass); with the panel offline the change is refused. */
    @Test
    public void bypassAZone() {
        SettingBypassActivity bypass = TestApp.open(SettingBypassActivity.class, openRow(0, SettingBypassActivity.class));
        ListView lv = (ListView) bypass.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 2));
        assertEquals(Panel.text(R.string.panel_bypass), ((TextView) bypass.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Zone 1", Panel.rowText(lv, 0, R.id.tv_item_title));
        // Toggling zone 1's switch and saving writes BOL|T to Bypass/Zone1, so the zone was not
        // bypassed before the toggle.
        Panel.row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        bypass.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("BOL|T", Cloud.get().device("TRK00001").getParam("Bypass", "Zone1"));

        // From here the panel is offline: zone 2 is toggled and saved, the failure toast must
        // appear, and Zone2 must still hold its earlier BOL|T, so the refused write left the
        // device as it was.
        Cloud.get().device("TRK00001").setOnline(false);
        // Clears the toasts recorded so far, so the success toast of the first save cannot satisfy
        // the next wait.
        ShadowToast.reset();
        Panel.row(lv, 1).findViewById(R.id.sbtn_zone_bypass).performClick();
        bypass.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_fail));
        assertEquals("BOL|T", Cloud.get().device("TRK00001").getParam("Bypass", "Zone2"));
    }

    /** An FSK panel's switch row opens the HiFi switch screen; switch 1 goes on. */
    @Test
    public void switchASmartSwitch() {
        MaHiFiSwitchSettingActivity switches = TestApp.open(MaHiFiSwitchSettingActivity.class,
                openRow(1, MaHiFiSwitchSettingActivity.class));
        ListView lv = (ListView) switches.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 2));
        // The switch screen uses the same toggle id, sbtn_zone_bypass, as the bypass rows, and
        // saving switch 1 writes BOL|T to SmartSwitch/Switch1.
        Panel.row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        switches.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("BOL|T", Cloud.get().device("TRK00001").getParam("SmartSwitch", "Switch1"));
    }

    /** Under its own title, partition 1 is armed through the name picker (SimpleListActivity) and Host/SetPartitionStatus. */
    @Test
    public void armAPartition() {
        SettingPartitionStatusActivity partitions = TestApp.open(SettingPartitionStatusActivity.class,
                openRow(4, SettingPartitionStatusActivity.class));
        ListView lv = (ListView) partitions.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 2));
        assertEquals(Panel.text(R.string.panel_partition), ((TextView) partitions.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Disarmed", Panel.rowText(lv, 0, R.id.tv_content));
        // Tapping the partition row opens the name picker with three choices.
        Intent pick = Panel.clickRowStarts(partitions, lv, 0, SimpleListActivity.class);
        assertEquals(3, pick.getStringArrayExtra("STRING_LIST").length);

        SimpleListActivity list = TestApp.open(SimpleListActivity.class, pick);
        // Picking entry 0 makes the picker return RESULT_OK with PARA TYP,STATUS|0. That result is
        // fed back into the partition screen by hand, because Robolectric does not deliver results
        // between activities on its own.
        Panel.clickRow((ListView) list.findViewById(R.id.lv_list), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("TYP,STATUS|0", shadowOf(list).getResultIntent().getStringExtra("PARA"));
        shadowOf(partitions).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The row turns from Disarmed to Armed, and the same raw PARA string is what the save
        // later writes to PartitionStatus/Area1.
        assertEquals("Armed", Panel.rowText(lv, 0, R.id.tv_content));
        partitions.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("TYP,STATUS|0", Cloud.get().device("TRK00001").getParam("PartitionStatus", "Area1"));
    }

    /** The GSM75 talkback row starts and stops a talk to the panel. */
    @Test
    public void talkToThePanel() {
        SettingTalkbackActivity talk = TestApp.open(SettingTalkbackActivity.class, openRow(5, SettingTalkbackActivity.class));
        TextView tvStatus = (TextView) talk.findViewById(R.id.tv_status);
        // Each tap flips the talk state, and the status text is read right after each click
        // without waiting.
        talk.findViewById(R.id.btn_talk).performClick();
        assertEquals(Panel.text(R.string.panel_talk_on), tvStatus.getText().toString());
        talk.findViewById(R.id.btn_talk).performClick();
        assertEquals(Panel.text(R.string.panel_talk_off), tvStatus.getText().toString());
    }
}
