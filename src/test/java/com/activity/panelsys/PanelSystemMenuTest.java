/*
 * Drives the panel system menus in Robolectric. After TestApp.login(), each test opens a menu
 * activity with an intent from PanelSys.intent, counts the rows of its ListView, clicks rows with
 * PanelSys.clickRow, and reads back what the menu started through
 * shadowOf(menu).getNextStartedActivity(). That call takes intents off a queue, so each check sees
 * only the start caused by the click just before it, and clicks and checks must stay paired in
 * this order. The B2C menu is checked for the extras it forwards, and the 66 host menu also for a
 * row that starts nothing.
 */
package com.activity.panelsys;

import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaDeviceInfoActivity;
import com.activity.panel.MaSettingVolumeActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.b2c.Ma66HostSystemSettingActivity;
import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel system menu by panel type and the 66 host menu. */
@RunWith(RobolectricTestRunner.class)
public class PanelSystemMenuTest {

    @Test
    public void b2cPanelMenuOpensItsScreens() {
        TestApp.login();
        MaB2cSystemSettingActivity menu = TestApp.open(MaB2cSystemSettingActivity.class,
                PanelSys.intent(MaB2cSystemSettingActivity.class, "B2C00001", PanelSys.B2C_TYPE, null));
        ListView lv = (ListView) menu.findViewById(R.id.lv_list);
        // A B2C-typed panel gets seven rows, so row indexes 1 and 6 below both exist; changing the
        // menu's length moves these checks.
        assertEquals(7, lv.getAdapter().getCount());
        PanelSys.clickRow(lv, 1);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingRfidActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("B2C00001", intent.getStringExtra("IT_DEV_ID"));
        assertEquals(PanelSys.B2C_TYPE, intent.getLongExtra("IT_DEV_TYPE", 0));
        // The menu was opened with no title, so IT_TITLE here must be the row's own title text,
        // not one passed through.
        assertEquals(PanelSys.text(R.string.setting_rfid), intent.getStringExtra("IT_TITLE"));
        PanelSys.clickRow(lv, 6);
        assertEquals(SettingCenterActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostMenuOpensScreensAndKeepsCommandRows() {
        TestApp.login();
        Ma66HostSystemSettingActivity menu = TestApp.open(Ma66HostSystemSettingActivity.class,
                PanelSys.intent(Ma66HostSystemSettingActivity.class, "H6600001", PanelSys.H66_TYPE, null));
        ListView lv = (ListView) menu.findViewById(R.id.lv_setting);
        // Nine rows for the 66 host: rows 0, 2 and 5 open screens, and row 6 is a command row.
        assertEquals(9, lv.getAdapter().getCount());
        PanelSys.clickRow(lv, 0);
        assertEquals(SettingTimeServerActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        PanelSys.clickRow(lv, 2);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MaSettingVolumeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("H6600001", intent.getStringExtra("IT_DEV_ID"));
        PanelSys.clickRow(lv, 5);
        assertEquals(MaDeviceInfoActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // A command row opens no screen.
        PanelSys.clickRow(lv, 6);
        // Null holds only because every earlier start was already taken off the queue by the calls
        // above.
        assertTrue(shadowOf(menu).getNextStartedActivity() == null);
    }
}
