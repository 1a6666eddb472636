package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.defense.SettingTalkbackActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PANEL-5, 6, 8, 9, 10: the rows of the Turkey panel TRK00001 (GSM75, FSK) and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class TurkeyRowsTest {

    private static Intent openRow(int s32Row, Class<?> cls) {
        TestApp.login();
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), s32Row, cls);
        assertEquals("TRK00001", intent.getStringExtra("IT_DEV_ID"));
        assertEquals(Panel.TRK_TYPE, intent.getLongExtra("IT_DEV_TYPE", 0));
        assertEquals(s32Row, intent.getIntExtra("POSITION", -1));
        return intent;
    }

    /** PANEL-5: under its own title, bypass zone 1 (Host/SetBypass); with the panel offline the change is refused. */
    @Test
    public void bypassAZone() {
        SettingBypassActivity bypass = TestApp.open(SettingBypassActivity.class, openRow(0, SettingBypassActivity.class));
        ListView lv = (ListView) bypass.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 2));
        assertEquals(Panel.text(R.string.panel_bypass), ((TextView) bypass.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Zone 1", Panel.rowText(lv, 0, R.id.tv_item_title));
        Panel.row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        bypass.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("BOL|T", Cloud.get().device("TRK00001").getParam("Bypass", "Zone1"));

        Cloud.get().device("TRK00001").setOnline(false);
        ShadowToast.reset();
        Panel.row(lv, 1).findViewById(R.id.sbtn_zone_bypass).performClick();
        bypass.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_fail));
        assertEquals("BOL|T", Cloud.get().device("TRK00001").getParam("Bypass", "Zone2"));
    }

    /** PANEL-6: an FSK panel's switch row opens the HiFi switch screen; switch 1 goes on. */
    @Test
    public void switchASmartSwitch() {
        MaHiFiSwitchSettingActivity switches = TestApp.open(MaHiFiSwitchSettingActivity.class,
                openRow(1, MaHiFiSwitchSettingActivity.class));
        ListView lv = (ListView) switches.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 2));
        Panel.row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        switches.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("BOL|T", Cloud.get().device("TRK00001").getParam("SmartSwitch", "Switch1"));
    }

    /** PANEL-8: zone 1 shows its camera; zone 2 is bound to the IPC through MaBindDevActivity. */
    @SuppressWarnings("unchecked")
    @Test
    public void linkACameraToAZone() {
        Intent intent = openRow(3, MaRelateVideoActivity.class);
        MaRelateVideoActivity relate = TestApp.open(MaRelateVideoActivity.class, intent);
        ListView lv = (ListView) relate.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lv, 2));
        assertTrue(TestApp.waitFor(() -> "FSH00001-CH1".equals(Panel.rowText(lv, 0, R.id.tv_content)), 10000));
        assertEquals(Panel.text(R.string.setting_unbounded), Panel.rowText(lv, 1, R.id.tv_content));

        Intent bind = Panel.clickRowStarts(relate, lv, 1, MaBindDevActivity.class);
        assertEquals(2, bind.getIntExtra("BIND_DEV_ZONE", -1));
        MaBindDevActivity bindDev = TestApp.open(MaBindDevActivity.class, bind);
        ListView lvBind = (ListView) bindDev.findViewById(R.id.lv_bind_dev);
        int s32Ipc = -1;
        for (int i = 0; i < lvBind.getCount(); i++) {
            if ("IPC00001".equals(((HashMap<String, Object>) lvBind.getAdapter().getItem(i)).get("DevId"))) {
                s32Ipc = i;
            }
        }
        lvBind.performItemClick(Panel.row(lvBind, s32Ipc), s32Ipc, s32Ipc);
        bindDev.findViewById(R.id.btn_right).performClick();
        assertTrue(TestApp.waitFor(bindDev::isFinishing, 10000));
        shadowOf(relate).receiveResult(bind, shadowOf(bindDev).getResultCode(), shadowOf(bindDev).getResultIntent());
        assertEquals("IPC00001-CH1", Panel.rowText(lv, 1, R.id.tv_content));

        // The stand-in keeps the link: a new screen reads it back.
        MaRelateVideoActivity again = TestApp.open(MaRelateVideoActivity.class, intent);
        ListView lvAgain = (ListView) again.findViewById(R.id.lv_list);
        assertTrue(TestApp.waitFor(() -> Panel.rows(lvAgain) == 2
                && "IPC00001-CH1".equals(Panel.rowText(lvAgain, 1, R.id.tv_content)), 10000));
    }

    /** PANEL-9: under its own title, partition 1 is armed through the name picker (SimpleListActivity) and Host/SetPartitionStatus. */
    @Test
    public void armAPartition() {
        SettingPartitionStatusActivity partitions = TestApp.open(SettingPartitionStatusActivity.class,
                openRow(4, SettingPartitionStatusActivity.class));
        ListView lv = (ListView) partitions.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 2));
        assertEquals(Panel.text(R.string.panel_partition), ((TextView) partitions.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Disarmed", Panel.rowText(lv, 0, R.id.tv_content));
        Intent pick = Panel.clickRowStarts(partitions, lv, 0, SimpleListActivity.class);
        assertEquals(3, pick.getStringArrayExtra("STRING_LIST").length);

        SimpleListActivity list = TestApp.open(SimpleListActivity.class, pick);
        Panel.clickRow((ListView) list.findViewById(R.id.lv_list), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("TYP,STATUS|0", shadowOf(list).getResultIntent().getStringExtra("PARA"));
        shadowOf(partitions).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Armed", Panel.rowText(lv, 0, R.id.tv_content));
        partitions.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("TYP,STATUS|0", Cloud.get().device("TRK00001").getParam("PartitionStatus", "Area1"));
    }

    /** PANEL-10: the GSM75 talkback row starts and stops a talk to the panel. */
    @Test
    public void talkToThePanel() {
        SettingTalkbackActivity talk = TestApp.open(SettingTalkbackActivity.class, openRow(5, SettingTalkbackActivity.class));
        TextView tvStatus = (TextView) talk.findViewById(R.id.tv_status);
        talk.findViewById(R.id.btn_talk).performClick();
        assertEquals(Panel.text(R.string.panel_talk_on), tvStatus.getText().toString());
        talk.findViewById(R.id.btn_talk).performClick();
        assertEquals(Panel.text(R.string.panel_talk_off), tvStatus.getText().toString());
    }
}
