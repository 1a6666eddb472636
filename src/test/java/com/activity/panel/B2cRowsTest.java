/*
 * Walks the rows of panel B2C00001's home and of WIF00001's home, opening each row's settings
 * screen, editing values and checking what Cloud.get() stored for that device. Panel helpers click
 * a row and return the intent it started, and TestApp.open builds the screen from it. changeRow
 * ties the steps together: it waits for the parameter rows, reads the old text, edits it in
 * SettingEditParaActivity, hands the result back with receiveResult, then taps Save and waits for
 * the success toast. Stored values are compared as the typed strings the device keeps, such as
 * "BOL|T" or "STR,20|5550103".
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MainLoggedIn;
import com.activity.panel.b2c.MaAlarmSettingActivity;
import com.activity.panel.b2c.MaB2cIndexActivity;
import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.activity.sound.Sound;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of the B2C panel B2C00001 and of the Wi-Fi panel WIF00001, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class B2cRowsTest {

    /**
     * Logs in first, so openRow must be the first step of a test that uses B2C00001.
     */
    private static Intent openRow(int s32Row, Class<?> cls) {
        TestApp.login();
        return b2cRow(s32Row, cls);
    }

    /** Row s32Row of B2C00001's home, the account logged in. */
    private static Intent b2cRow(int s32Row, Class<?> cls) {
        // Every intent a B2C00001 row starts must carry B2C00001 as IT_DEV_ID, which is checked
        // here for each row.
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), s32Row, cls);
        assertEquals("B2C00001", intent.getStringExtra("IT_DEV_ID"));
        return intent;
    }

    /** The Wi-Fi panel's home from the app's start: WIF00001 added through MaCapture, then its device-list row. */
    private static MaB2cIndexActivity wifiHome() {
        // WIF00001 is added from the main screen. Its row shows up only after the list refreshes,
        // so devRow is polled for up to 10 s and must become greater than 0.
        ActivityController<MaMainActivity> main = Sound.login();
        Sound.addDevice(main, "WIF00001");
        ListView lv = (ListView) main.get().findViewById(R.id.lv_area_dev);
        assertTrue(TestApp.waitFor(() -> MainLoggedIn.devRow(lv, "WIF00001") > 0, 10000));
        return openFrom(main.get(), R.id.lv_area_dev, MainLoggedIn.devRow(lv, "WIF00001"), MaB2cIndexActivity.class);
    }

    private static <T extends Activity> T openFrom(Activity menu, int s32ListId, int s32Row, Class<T> cls) {
        // clickRowStarts checks that the started intent targets cls, and TestApp.open builds that
        // screen from it.
        return TestApp.open(cls, Panel.clickRowStarts(menu, (ListView) menu.findViewById(s32ListId), s32Row, cls));
    }

    /** The screen's parameter rows, once s32Rows have come. */
    private static ListView rows(Activity screen, int s32Rows) {
        ListView lv = (ListView) screen.findViewById(R.id.lv_setting_system);
        // Rows come from the device's reply, so waitRows waits until s32Rows are listed; the
        // assertion fails if they never all arrive.
        assertTrue(Panel.waitRows(lv, s32Rows));
        return lv;
    }

    /** Taps Save; the stand-in takes it. */
    private static void save(Activity screen) {
        // The toast is cleared first, so the wait can match only this save's all_ctrl_success and
        // not an earlier one.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_success));
    }

    /** Opens the text editor of a row, types strText and hands its result back to the list. */
    private static void edit(Activity list, ListView lv, int s32Row, String strText) {
        Intent intent = Panel.clickRowStarts(list, lv, s32Row, SettingEditParaActivity.class);
        SettingEditParaActivity editor = TestApp.open(SettingEditParaActivity.class, intent);
        ((EditText) editor.findViewById(R.id.et_para)).setText(strText);
        // The editor's Save must set RESULT_OK. Its result intent is then delivered to the list
        // with receiveResult, under the intent that opened the editor.
        editor.findViewById(R.id.btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** Once s32Rows rows have come, types strText into row s32Row and saves it; returns what the row showed before. */
    private static String changeRow(Activity screen, int s32Rows, int s32Row, String strText) {
        ListView lv = rows(screen, s32Rows);
        // The old text is read before editing; for example, the empty third remote name returns
        // "".
        String strShown = Panel.rowText(lv, s32Row, R.id.tv_content);
        edit(screen, lv, s32Row, strText);
        save(screen);
        return strShown;
    }

    /** The Wi-Fi panel's row shows its frequency choices and turns the config off; B2C remotes (IT_DATA_KEY 0) get a third name. */
    @Test
    public void nameARemote() {
        // WIF00001's row 0 opens the wireless config with 2 rows. Row 1 shows 433MHz and its
        // picker offers 868MHz second. The switch in row 0 turns the config off, stored as BOL|F.
        SettingFskWirelessConfigActivity config = openFrom(wifiHome(), R.id.lv_module, 0, SettingFskWirelessConfigActivity.class);
        ListView lvConfig = rows(config, 2);
        assertEquals("433MHz", Panel.rowText(lvConfig, 1, R.id.tv_content));
        Intent pick = Panel.clickRowStarts(config, lvConfig, 1, SimpleListActivity.class);
        assertEquals("868MHz", pick.getStringArrayExtra("STRING_LIST")[1]);
        Panel.row(lvConfig, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        save(config);
        assertEquals("BOL|F", Cloud.get().device("WIF00001").getParam("WirelessConfig", "En"));

        // On B2C00001, row 0 opens the remote list with IT_DATA_KEY 0 and three rows. Naming the
        // empty row 2 stores Remote3 as "STR,16|Key fob 3".
        Intent intent = b2cRow(0, SettingWirelessDeviceActivity.class);
        assertEquals(0, intent.getIntExtra("IT_DATA_KEY", -1));
        SettingWirelessDeviceActivity remotes = TestApp.open(SettingWirelessDeviceActivity.class, intent);
        assertEquals("", changeRow(remotes, 3, 2, "Key fob 3"));
        assertEquals("STR,16|Key fob 3", Cloud.get().device("B2C00001").getParam("Remote", "Remote3"));
    }

    /** Siren enrolment runs the radiation until Host/ConfigWlWaring answers; refused when offline. */
    @Test
    public void enrolASiren() {
        MaAlarmSettingActivity siren = TestApp.open(MaAlarmSettingActivity.class, openRow(2, MaAlarmSettingActivity.class));
        TextView tvStart = (TextView) siren.findViewById(R.id.tv_start);
        // Clicking layout_config starts enrolment and sets tv_start to all_stop until the
        // setting_add_alarm toast arrives; it then reads all_start again. When offline, the click
        // toasts all_ctrl_fail and the label stays all_start.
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

    /** The empty third alarm number is set. */
    @Test
    public void setAnAlarmNumber() {
        SettingPhoneActivity phone = TestApp.open(SettingPhoneActivity.class, openRow(3, SettingPhoneActivity.class));
        // Phone row 2 starts empty; the stored value keeps the STR,20 prefix ahead of the typed
        // number.
        assertEquals("", changeRow(phone, 3, 2, "5550103"));
        assertEquals("STR,20|5550103", Cloud.get().device("B2C00001").getParam("Phone", "Phone3"));
    }

    /** Timed arming turned on, arm time changed. */
    @Test
    public void scheduleArming() {
        SettingTimeDefenseActivity timer = TestApp.open(SettingTimeDefenseActivity.class, openRow(4, SettingTimeDefenseActivity.class));
        ListView lv = rows(timer, 3);
        // The row-0 switch and the new arm time 21.30 go out in one Save, stored as BOL|T and
        // HMA|21.30.
        Panel.row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        edit(timer, lv, 1, "21.30");
        save(timer);
        assertEquals("BOL|T", Cloud.get().device("B2C00001").getParam("TimeDefense", "En"));
        assertEquals("HMA|21.30", Cloud.get().device("B2C00001").getParam("TimeDefense", "ArmTime"));
    }

    /** The panel's IP changed; the Wi-Fi panel's network screen of an offline panel fails to load. */
    @Test
    public void changeThePanelNetwork() {
        Intent intent = openRow(5, SettingNetWorkActivity.class);
        SettingNetWorkActivity net = TestApp.open(SettingNetWorkActivity.class, intent);
        // The network screen has 6 rows, and row 1 shows the IP 192.168.1.50. The same intent then
        // opens SettingNetConfigActivity with B2C00001 offline, which must toast cmd_result_06 and
        // list no rows.
        assertEquals("192.168.1.50", changeRow(net, 6, 1, "192.168.1.51"));
        assertEquals("IPA|192.168.1.51", Cloud.get().device("B2C00001").getParam("NetPara", "Ip"));

        Cloud.get().device("B2C00001").setOnline(false);
        ShadowToast.reset();
        SettingNetConfigActivity config = TestApp.open(SettingNetConfigActivity.class, intent);
        assertTrue(Panel.waitToast(R.string.cmd_result_06));
        assertEquals(0, Panel.rows((ListView) config.findViewById(R.id.lv_setting_system)));
    }

    /** On the Wi-Fi panel, each row screen shows WIF00001's values and saves a change. */
    @Test
    public void wifiPanelRows() {
        MaB2cIndexActivity home = wifiHome();
        // On WIF00001's home the rows differ from B2C00001's: phone is row 1, timer 2, network
        // config 3, log 4 and the system menu 5.
        SettingPhoneActivity phone = openFrom(home, R.id.lv_module, 1, SettingPhoneActivity.class);
        assertEquals("5550201", changeRow(phone, 2, 0, "5550202"));
        assertEquals("STR,20|5550202", Cloud.get().device("WIF00001").getParam("Phone", "Phone1"));

        SettingTimeDefenseActivity timer = openFrom(home, R.id.lv_module, 2, SettingTimeDefenseActivity.class);
        ListView lv = rows(timer, 3);
        // The timer already shows 23.00 in row 1; only the switch is changed before saving.
        assertEquals("23.00", Panel.rowText(lv, 1, R.id.tv_content));
        Panel.row(lv, 0).findViewById(R.id.sbtn_zone_bypass).performClick();
        save(timer);
        assertEquals("BOL|T", Cloud.get().device("WIF00001").getParam("TimeDefense", "En"));

        SettingNetConfigActivity net = openFrom(home, R.id.lv_module, 3, SettingNetConfigActivity.class);
        assertEquals("192.168.1.60", changeRow(net, 6, 1, "192.168.1.61"));
        assertEquals("IPA|192.168.1.61", Cloud.get().device("WIF00001").getParam("NetPara", "Ip"));

        SettingPanelLogActivity log = openFrom(home, R.id.lv_module, 4, SettingPanelLogActivity.class);
        ListView lvLog = (ListView) log.findViewById(R.id.lv_list);
        // The log list must get at least one row, and row 0's event text must equal AlarmUtil's
        // string for "1401".
        assertTrue(Panel.waitRows(lvLog, 1));
        assertEquals(AlarmUtil.getAlarmString("1401"), Panel.rowText(lvLog, 0, R.id.tv_log_event));

        MaB2cSystemSettingActivity menu = openFrom(home, R.id.lv_module, 5, MaB2cSystemSettingActivity.class);
        // Row 6 of the system menu opens the centre screen; the first of its three rows is
        // CenterTel1.
        SettingCenterActivity centre = openFrom(menu, R.id.lv_list, 6, SettingCenterActivity.class);
        assertEquals("4007654321", changeRow(centre, 3, 0, "4007654322"));
        assertEquals("STR,32|4007654322", Cloud.get().device("WIF00001").getParam("Center", "CenterTel1"));
    }
}
