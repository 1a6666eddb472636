package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaAlarmSettingActivity;
import com.activity.panel.b2c.MaB2cIndexActivity;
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

/** PANEL-11, 14, 15, 16, 17: the rows of the B2C panel B2C00001 and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class B2cRowsTest {

    private static Intent openRow(int s32Row, Class<?> cls) {
        TestApp.login();
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), s32Row, cls);
        assertEquals("B2C00001", intent.getStringExtra("IT_DEV_ID"));
        return intent;
    }

    /** Opens the text editor of a row, types strText and hands its result back to the list. */
    private static void edit(Activity list, ListView lv, int s32Row, String strText) {
        Intent intent = Panel.clickRowStarts(list, lv, s32Row, SettingEditParaActivity.class);
        SettingEditParaActivity editor = TestApp.open(SettingEditParaActivity.class, intent);
        ((EditText) editor.findViewById(R.id.et_para)).setText(strText);
        editor.findViewById(R.id.btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** PANEL-11: remotes (IT_DATA_KEY 0); the empty third name is filled in; the Wi-Fi panel's screen picks a frequency. */
    @Test
    public void nameARemote() {
        Intent intent = openRow(0, SettingWirelessDeviceActivity.class);
        assertEquals(0, intent.getIntExtra("IT_DATA_KEY", -1));
        SettingWirelessDeviceActivity remotes = TestApp.open(SettingWirelessDeviceActivity.class, intent);
        ListView lv = (ListView) remotes.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 3));
        assertEquals("", Panel.rowText(lv, 2, R.id.tv_content));
        edit(remotes, lv, 2, "Key fob 3");
        remotes.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("STR,16|Key fob 3", Cloud.get().device("B2C00001").getParam("Remote", "Remote3"));

        SettingFskWirelessConfigActivity config = TestApp.open(SettingFskWirelessConfigActivity.class, intent);
        ListView lvConfig = (ListView) config.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lvConfig, 2));
        assertEquals("433MHz", Panel.rowText(lvConfig, 1, R.id.tv_content));
        Intent pick = Panel.clickRowStarts(config, lvConfig, 1, SimpleListActivity.class);
        assertEquals("868MHz", pick.getStringArrayExtra("STRING_LIST")[1]);
    }

    /** PANEL-14: siren enrolment runs the radiation until Host/ConfigWlWaring answers; refused when offline. */
    @Test
    public void enrolASiren() {
        MaAlarmSettingActivity siren = TestApp.open(MaAlarmSettingActivity.class, openRow(2, MaAlarmSettingActivity.class));
        TextView tvStart = (TextView) siren.findViewById(R.id.tv_start);
        siren.findViewById(R.id.layout_config).performClick();
        assertEquals(Panel.text(R.string.all_stop), tvStart.getText().toString());
        assertTrue(Panel.waitToast(R.string.setting_add_alarm));
        assertEquals(Panel.text(R.string.all_start), tvStart.getText().toString());

        Cloud.get().device("B2C00001").setOnline(false);
        ShadowToast.reset();
        siren.findViewById(R.id.layout_config).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_fail));
        assertEquals(Panel.text(R.string.all_start), tvStart.getText().toString());
    }

    /** PANEL-15: the empty third alarm number is set. */
    @Test
    public void setAnAlarmNumber() {
        SettingPhoneActivity phone = TestApp.open(SettingPhoneActivity.class, openRow(3, SettingPhoneActivity.class));
        ListView lv = (ListView) phone.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 3));
        edit(phone, lv, 2, "5550103");
        phone.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("STR,20|5550103", Cloud.get().device("B2C00001").getParam("Phone", "Phone3"));
    }

    /** PANEL-16: timed arming turned on, arm time changed. */
    @Test
    public void scheduleArming() {
        SettingTimeDefenseActivity timer = TestApp.open(SettingTimeDefenseActivity.class, openRow(4, SettingTimeDefenseActivity.class));
        ListView lv = (ListView) timer.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 3));
        Panel.row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        edit(timer, lv, 1, "21.30");
        timer.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("BOL|T", Cloud.get().device("B2C00001").getParam("TimeDefense", "En"));
        assertEquals("HMA|21.30", Cloud.get().device("B2C00001").getParam("TimeDefense", "ArmTime"));
    }

    /** PANEL-17: the panel's IP changed; the Wi-Fi panel's network screen of an offline panel fails to load. */
    @Test
    public void changeThePanelNetwork() {
        Intent intent = openRow(5, SettingNetWorkActivity.class);
        SettingNetWorkActivity net = TestApp.open(SettingNetWorkActivity.class, intent);
        ListView lv = (ListView) net.findViewById(R.id.lv_setting_system);
        assertTrue(Panel.waitRows(lv, 6));
        assertEquals("192.168.1.50", Panel.rowText(lv, 1, R.id.tv_content));
        edit(net, lv, 1, "192.168.1.51");
        net.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
        assertEquals("IPA|192.168.1.51", Cloud.get().device("B2C00001").getParam("NetPara", "Ip"));

        Cloud.get().device("B2C00001").setOnline(false);
        ShadowToast.reset();
        SettingNetConfigActivity config = TestApp.open(SettingNetConfigActivity.class, intent);
        assertTrue(Panel.waitToast(R.string.cmd_result_06));
        assertEquals(0, Panel.rows((ListView) config.findViewById(R.id.lv_setting_system)));
    }
}
