/*
 * Walks from the Turkey panel's home screen through two settings menus to the zone list and a
 * single zone's editor. openZones turns the gesture lock off before opening home, then follows
 * three taps and opens each resulting intent in turn. editAZone changes zone 1's type through the
 * picker and toggles the bell switch. A save with the panel offline must fail; a second save
 * online must succeed. The result intent and a freshly opened zone list then show that the edit
 * was kept. The last step opens the editor with no extras and expects it to close itself.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GSM75 panel's zones, reached from its home screen, and one zone edited. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

    /** Home settings button (gesture lock off) -> panel settings -> system -> zones; returns the zone list. */
    private static SettingZoneAreaActivity openZones() {
        TestApp.login();
        // The settings tap must start MaB2cIndexSettingActivity as the next activity, and this
        // path is set up for that with the gesture lock off.
        SharedPreferencesUtil.saveGestureLockEn(false);
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        home.findViewById(R.id.iv_more).performClick();
        MaB2cIndexSettingActivity setting = TestApp.open(MaB2cIndexSettingActivity.class, shadowOf(home).getNextStartedActivity());
        // Row 7 of the settings list leads to the system menu, and its intent must still carry the
        // Turkey type taken from home.
        Intent system = Panel.clickRowStarts(setting, (ListView) setting.findViewById(R.id.lv_list), 7, MaB2cSystemSettingActivity.class);
        assertEquals(Panel.TRK_TYPE, system.getLongExtra("IT_DEV_TYPE", 0));
        MaB2cSystemSettingActivity menu = TestApp.open(MaB2cSystemSettingActivity.class, system);
        // Row 4 of the system menu leads to the zone list.
        Intent zones = Panel.clickRowStarts(menu, (ListView) menu.findViewById(R.id.lv_list), 4, SettingZoneAreaActivity.class);
        return TestApp.open(SettingZoneAreaActivity.class, zones);
    }

    /** The zone list opens a zone's editor with its data and the type names. */
    @Test
    public void zoneListOpensAZone() {
        SettingZoneAreaActivity zones = openZones();
        ListView lv = (ListView) zones.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lv, 2));
        Intent intent = Panel.clickRowStarts(zones, lv, 0, SettingSingleZoneAreaActivity.class);
        assertEquals(0, intent.getIntExtra("POSITION", -1));
        // The editor receives the row position along with seven zone type names and three alarm
        // type names.
        assertEquals(7, intent.getStringArrayExtra("ZONE_TYPES").length);
        assertEquals(3, intent.getStringArrayExtra("ALARM_TYPES").length);
    }

    /** Zone 1 retyped and its siren turned off; the save refused once (panel offline), then kept. */
    @SuppressWarnings("unchecked")
    @Test
    public void editAZone() {
        SettingZoneAreaActivity zones = openZones();
        ListView lv = (ListView) zones.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lv, 2));
        Intent intent = Panel.clickRowStarts(zones, lv, 0, SettingSingleZoneAreaActivity.class);
        SettingSingleZoneAreaActivity zone = TestApp.open(SettingSingleZoneAreaActivity.class, intent);
        ListView lvZone = (ListView) zone.findViewById(R.id.lv_setting_system);
        // Name, Type, Voice, Bell and the camera row of zone 1
        assertTrue(Panel.waitRows(lvZone, 5));
        // Row 4 shows the camera channel bound to zone 1, and row 1 shows the zone's current type
        // name.
        assertEquals("FSH00001-CH1", Panel.rowText(lvZone, 4, R.id.tv_content));
        assertEquals("Door contact", Panel.rowText(lvZone, 1, R.id.tv_content));

        Intent pick = Panel.clickRowStarts(zone, lvZone, 1, SimpleListActivity.class);
        assertEquals(1, pick.getIntExtra("POSITION", -1));
        SimpleListActivity list = TestApp.open(SimpleListActivity.class, pick);
        // Entry 3 of the type list is picked and its result is handed back by hand; row 1 must
        // then read Smoke, which is saved below as TYP,TYPE|3.
        Panel.clickRow((ListView) list.findViewById(R.id.lv_list), 3);
        shadowOf(zone).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Smoke", Panel.rowText(lvZone, 1, R.id.tv_content));
        // Row 3 is Bell, and toggling its switch turns the siren off, which is saved as BOL|F.
        Panel.row(lvZone, 3).findViewById(R.id.sbtn_zone_bypass).performClick();

        Cloud.get().device("TRK00001").setOnline(false);
        zone.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_fail));
        // A refused save keeps the editor open, so the same edits can be saved again once the
        // panel is back online.
        assertFalse(zone.isFinishing());

        Cloud.get().device("TRK00001").setOnline(true);
        zone.findViewById(R.id.btn_right).performClick();
        // A successful save finishes the editor by itself; waitFor polls for up to 10 s for that
        // to happen.
        assertTrue(TestApp.waitFor(zone::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(zone).getResultCode());
        // The result map carries Type and Bell in the same typed string form the device stores,
        // and it has no Pos key.
        HashMap<String, String> hmZone = (HashMap<String, String>) shadowOf(zone).getResultIntent().getSerializableExtra("IT_HMDATA");
        assertEquals("TYP,TYPE|3", hmZone.get("Type"));
        assertEquals("BOL|F", hmZone.get("Bell"));
        assertNull(hmZone.get("Pos"));

        // The stand-in kept the zone: a new zone list hands it to the editor.
        SettingZoneAreaActivity again = TestApp.open(SettingZoneAreaActivity.class, zones.getIntent());
        ListView lvAgain = (ListView) again.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lvAgain, 2));
        HashMap<String, String> hmKept = (HashMap<String, String>) Panel.clickRowStarts(again, lvAgain, 0,
                SettingSingleZoneAreaActivity.class).getSerializableExtra("IT_HMDATA");
        assertEquals("BOL|F", hmKept.get("Bell"));
        assertEquals("TYP,TYPE|3", hmKept.get("Type"));

        // An editor started with no extras has no zone to edit and finishes at once.
        SettingSingleZoneAreaActivity empty = TestApp.open(SettingSingleZoneAreaActivity.class,
                new Intent(zones, SettingSingleZoneAreaActivity.class));
        assertTrue(empty.isFinishing());
    }
}
