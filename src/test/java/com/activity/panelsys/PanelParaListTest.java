/*
 * Covers the parameter-list screens of several device types (B2C, 66 host, Turkey and HB) and the
 * HB peripheral list. Each test opens a screen with PanelSys.intent, waits for its rows to load,
 * and reads titles and contents through the adapter. It then edits values, saves with the right
 * title button, and compares the stored value on the cloud test device exactly. No edit runs
 * through a real editor screen: edit taps a row, checks which activity it started, and hands back
 * a PARA string with receiveResult. Choice rows are answered the same way by hand.
 */
package com.activity.panelsys;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaDeviceInfoActivity;
import com.activity.defense.MaPeripheralDevActivity;
import com.activity.panel.MaSettingVolumeActivity;
import com.activity.panel.Setting66SystemActivity;
import com.activity.panel.SettingAlarmGprsActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingCenterNetActivity;
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SettingEmailActivity;
import com.activity.panel.SettingFaultDisplayActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.SettingWifiActivity;
import com.activity.panel.SimpleListActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parameter-list screens over Host/GetX and SetX, and the peripheral list. */
@RunWith(RobolectricTestRunner.class)
public class PanelParaListTest {

    /**
     * A null title is passed to screens that show a title of their own; for example,
     * SettingAlarmInfoActivity shows alarm_system.
     */
    private static <T extends Activity> T open(Class<T> cls, String strDevId, long s64Type, String strTitle) {
        return TestApp.open(cls, PanelSys.intent(cls, strDevId, s64Type, strTitle));
    }

    private static ListView list(Activity activity) {
        // Every parameter screen here keeps its rows in lv_setting_system; the peripheral list
        // uses lv_list instead and is looked up directly.
        return (ListView) activity.findViewById(R.id.lv_setting_system);
    }

    private static String rowTitle(ListView lv, int s32Position) {
        // Builds a fresh row view with no convertView, so the text comes from the adapter's data
        // rather than from whatever the list has on screen.
        return ((TextView) lv.getAdapter().getView(s32Position, null, lv).findViewById(R.id.tv_title)).getText().toString();
    }

    private static String rowContent(ListView lv, int s32Position) {
        return ((TextView) lv.getAdapter().getView(s32Position, null, lv).findViewById(R.id.tv_content)).getText().toString();
    }

    /** Taps the row, checks the editor it opens and hands back the value the editor returns. */
    private static void edit(Activity activity, int s32Row, Class<?> editor, String strPara) {
        PanelSys.clickRow(list(activity), s32Row);
        // getNextStartedActivity returns the intent the tap produced, and the class check fails if
        // a different editor was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // Returns RESULT_OK with a PARA extra, the same shape an editor returns, so the screen
        // treats the value as edited.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("PARA", strPara));
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.btn_right).performClick();
    }

    @Test
    public void timeServerEditsTextChoiceAndSwitch() {
        TestApp.login();
        SettingTimeServerActivity screen = open(SettingTimeServerActivity.class, "B2C00001", PanelSys.B2C_TYPE, "Time");
        ListView lv = list(screen);
        assertTrue(PanelSys.waitRows(lv, 4));
        // Row 1 holds the time zone, row 2 the NTP switch and row 3 the server name.
        assertEquals("Time server", rowTitle(lv, 3));
        assertEquals("pool.ntp.org", rowContent(lv, 3));
        assertEquals("GMT+0", rowContent(lv, 1));

        PanelSys.clickRow(lv, 1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleListActivity.class.getName(), pick.getComponent().getClassName());
        // The picker gets four zone names, and the returned PARA selects index 3 of GMT-5, GMT+0,
        // GMT+1, GMT+8, which the row then shows as GMT+8.
        assertEquals(4, pick.getStringArrayExtra("STRING_LIST").length);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("PARA", "ENU,GMT-5,GMT+0,GMT+1,GMT+8|3"));
        edit(screen, 3, SettingEditParaActivity.class, "STR,64|time.example.org");
        // Toggling row 2's switch turns Ntp off, which is saved as BOL|F.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.sbtn_zone_bypass).performClick();
        // Checked after the later edits, so the time zone choice survives the other changes.
        assertEquals("GMT+8", rowContent(lv, 1));

        // One save writes all three edits, and each is then read back from the Time group.
        save(screen);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_success)));
        assertEquals("STR,64|time.example.org", Cloud.get().device("B2C00001").getParam("Time", "NtpSvr"));
        assertEquals("ENU,GMT-5,GMT+0,GMT+1,GMT+8|3", Cloud.get().device("B2C00001").getParam("Time", "TimeZone"));
        assertEquals("BOL|F", Cloud.get().device("B2C00001").getParam("Time", "Ntp"));
    }

    @Test
    public void alarmInfoOfAnOfflinePanelIsRefused() {
        TestApp.login();
        // Offline before the screen opens, so the first load fails with result 06, the list stays
        // empty, and the title still reads alarm_system.
        Cloud.get().device("B2C00001").setOnline(false);
        SettingAlarmInfoActivity screen = open(SettingAlarmInfoActivity.class, "B2C00001", PanelSys.B2C_TYPE, null);
        assertTrue(PanelSys.waitToast(DeviceUtil.getCmdResultString("06")));
        assertEquals(0, list(screen).getAdapter().getCount());
        assertEquals(PanelSys.text(R.string.alarm_system), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void alarmInfoShowsDelays() {
        TestApp.login();
        SettingAlarmInfoActivity screen = open(SettingAlarmInfoActivity.class, "H6600001", PanelSys.H66_TYPE, null);
        assertTrue(PanelSys.waitRows(list(screen), 3));
        // Row 0 reads 30 from the 66 host's data.
        assertEquals("30", rowContent(list(screen), 0));
    }

    @Test
    public void systemOptionsOfPanelAnd66Host() {
        TestApp.login();
        SettingSystemActivity panel = open(SettingSystemActivity.class, "B2C00001", PanelSys.B2C_TYPE, "System");
        assertTrue(PanelSys.waitRows(list(panel), 3));
        assertEquals("English", rowContent(list(panel), 0));
        // The 66 host uses a separate system screen, and its row 2 is saved to System/AdminPsw.
        Setting66SystemActivity host = open(Setting66SystemActivity.class, "H6600001", PanelSys.H66_TYPE, null);
        assertTrue(PanelSys.waitRows(list(host), 3));
        edit(host, 2, SettingEditParaActivity.class, "PWD,8|4321");
        save(host);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_success)));
        assertEquals("PWD,8|4321", Cloud.get().device("H6600001").getParam("System", "AdminPsw"));
    }

    @Test
    public void faultDisplaySaveFailsWhenThePanelGoesOffline() {
        TestApp.login();
        SettingFaultDisplayActivity screen = open(SettingFaultDisplayActivity.class, "TRK00001", PanelSys.TRK_TYPE, "Fault");
        ListView lv = list(screen);
        assertTrue(PanelSys.waitRows(lv, 3));
        // The LineCut switch is toggled once. The offline save fails and the device keeps BOL|F.
        // The same screen then saves again online without another toggle and writes BOL|T, so a
        // failed save keeps the change on screen.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.sbtn_zone_bypass).performClick();
        Cloud.get().device("TRK00001").setOnline(false);
        save(screen);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_fail)));
        assertEquals("BOL|F", Cloud.get().device("TRK00001").getParam("FaultDisplay", "LineCut"));
        Cloud.get().device("TRK00001").setOnline(true);
        save(screen);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_success)));
        assertEquals("BOL|T", Cloud.get().device("TRK00001").getParam("FaultDisplay", "LineCut"));
    }

    @Test
    public void alarmCentreByPhoneAndByNetwork() {
        TestApp.login();
        SettingCenterActivity phone = open(SettingCenterActivity.class, "B2C00001", PanelSys.B2C_TYPE, "Centre");
        assertTrue(PanelSys.waitRows(list(phone), 3));
        assertEquals("4001234567", rowContent(list(phone), 0));
        // The network centre screen runs on the HB device, and its row 1 is saved to
        // CenterNet/CenterPort.
        SettingCenterNetActivity net = open(SettingCenterNetActivity.class, "HB000001", PanelSys.HB_TYPE, null);
        assertTrue(PanelSys.waitRows(list(net), 3));
        edit(net, 1, SettingEditParaActivity.class, "S32,0,65535|7100");
        save(net);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_success)));
        assertEquals("S32,0,65535|7100", Cloud.get().device("HB000001").getParam("CenterNet", "CenterPort"));
    }

    @Test
    public void gprsAlarm() {
        TestApp.login();
        SettingAlarmGprsActivity screen = open(SettingAlarmGprsActivity.class, "TRK00001", PanelSys.TRK_TYPE, "GPRS");
        assertTrue(PanelSys.waitRows(list(screen), 2));
        assertEquals("internet", rowContent(list(screen), 1));
    }

    @Test
    public void rfidCardAdded() {
        TestApp.login();
        SettingRfidActivity screen = open(SettingRfidActivity.class, "B2C00001", PanelSys.B2C_TYPE, "RFID");
        assertTrue(PanelSys.waitRows(list(screen), 3));
        // Row 1 of the RFID list is saved to Rfid/Card2.
        edit(screen, 1, SettingEditParaActivity.class, "STR,16|11223344");
        save(screen);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_success)));
        assertEquals("STR,16|11223344", Cloud.get().device("B2C00001").getParam("Rfid", "Card2"));
    }

    @Test
    public void emailAlarm() {
        TestApp.login();
        SettingEmailActivity screen = open(SettingEmailActivity.class, "B2C00001", PanelSys.B2C_TYPE, "E-mail");
        assertTrue(PanelSys.waitRows(list(screen), 4));
        assertEquals("smtp.example.com", rowContent(list(screen), 1));
    }

    @Test
    public void volumeAndReadOnlyVersionInfo() {
        TestApp.login();
        MaSettingVolumeActivity volume = open(MaSettingVolumeActivity.class, "H6600001", PanelSys.H66_TYPE, null);
        assertTrue(PanelSys.waitRows(list(volume), 1));
        // The stored volume shows as 8, and the edit writes 12.
        assertEquals("8", rowContent(list(volume), 0));
        edit(volume, 0, SettingEditParaActivity.class, "S32,0,15|12");
        save(volume);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_success)));
        assertEquals("S32,0,15|12", Cloud.get().device("H6600001").getParam("Volume", "Volume"));

        MaDeviceInfoActivity info = open(MaDeviceInfoActivity.class, "H6600001", PanelSys.H66_TYPE, null);
        assertTrue(PanelSys.waitRows(list(info), 2));
        assertEquals("V1.4.0", rowContent(list(info), 0));
        // The info screen hides its save button, and a row tap starts nothing, so its rows cannot
        // be edited.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.btn_right).getVisibility());
        PanelSys.clickRow(list(info), 0);
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void hbWifiAndPeripherals() {
        TestApp.login();
        SettingWifiActivity wifi = open(SettingWifiActivity.class, "HB000001", PanelSys.HB_TYPE, null);
        assertTrue(PanelSys.waitRows(list(wifi), 3));
        assertEquals("HomeNet", rowContent(list(wifi), 0));

        MaPeripheralDevActivity dev = open(MaPeripheralDevActivity.class, "HB000001", PanelSys.HB_TYPE, null);
        ListView lv = (ListView) dev.findViewById(R.id.lv_list);
        assertTrue(PanelSys.waitRows(lv, 3));
        // Peripheral rows show the device name in tv_title and its type in tv_content.
        assertEquals("Hall PIR", rowTitle(lv, 1));
        assertEquals("Motion sensor", rowContent(lv, 1));
    }
}
