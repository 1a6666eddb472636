/*
 * Drives the Hb settings menu of device HB000001. Each test logs in, opens the menu from a
 * PanelSys intent and taps rows of lv_setting by position. It then checks the screen started, the
 * toast shown, or the device state that Cloud.get() keeps. Row positions follow the menu's order,
 * so reordering its rows breaks the indexes used here. Replies are awaited with PanelSys.waitToast
 * or TestApp.waitFor rather than read right after the click.
 */
package com.activity.hebi;

import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaPeripheralDevActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingWifiActivity;
import com.activity.panelsys.PanelSys;
import com.ndk.api.cloud.Cloud;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.define.TapDefined;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Hb menu, shut down, and a firmware update on a host that is already up to date. */
@RunWith(RobolectricTestRunner.class)
public class HbSettingActivityTest {

    /**
     * Builds the menu intent for HB000001 with the Hb type and no extra data, so every test's menu
     * works on that one device.
     */
    private static HbSettingActivity openMenu() {
        return TestApp.open(HbSettingActivity.class, PanelSys.intent(HbSettingActivity.class, "HB000001", PanelSys.HB_TYPE, null));
    }

    @Test
    public void menuOpensItsScreens() {
        TestApp.login();
        HbSettingActivity menu = openMenu();
        ListView lv = (ListView) menu.findViewById(R.id.lv_setting);
        // The menu must list 11 rows. Rows 0, 1 and 6 must open the peripheral-device, Wi-Fi and
        // panel-log screens, and the peripheral screen must get the device id and type as extras.
        assertEquals(11, lv.getAdapter().getCount());
        PanelSys.clickRow(lv, 0);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MaPeripheralDevActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HB000001", intent.getStringExtra("IT_DEV_ID"));
        assertEquals(PanelSys.HB_TYPE, intent.getLongExtra("IT_DEV_TYPE", 0));
        PanelSys.clickRow(lv, 1);
        assertEquals(SettingWifiActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        PanelSys.clickRow(lv, 6);
        assertEquals(SettingPanelLogActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shutDownIsConfirmed() {
        TestApp.login();
        ListView lv = (ListView) openMenu().findViewById(R.id.lv_setting);
        // Row 7 asks for confirmation first. Confirming must toast the result text for code "00"
        // and leave HB000001 offline in Cloud.get().
        PanelSys.clickRow(lv, 7);
        assertEquals(PanelSys.text(R.string.setting_shut_down), PanelSys.message(ShadowAlertDialog.getLatestAlertDialog()));
        PanelSys.confirm();
        assertTrue(PanelSys.waitToast(DeviceUtil.getCmdResultString("00")));
        assertFalse(Cloud.get().device("HB000001").isOnline());
    }

    /** A reply that comes after the menu is closed is shown on no screen. */
    @Test
    public void closedMenuTakesNoReply() {
        TestApp.login();
        // The menu is built and destroyed before any request, so the update-check reply sent
        // afterwards through NetManage has no live screen to toast on.
        Robolectric.buildActivity(HbSettingActivity.class, PanelSys.intent(HbSettingActivity.class, "HB000001", PanelSys.HB_TYPE, null))
                .setup().pause().stop().destroy();
        ShadowToast.reset();
        NetManage.getSingleton().reqTap(XmlDevice.setSimpleParaOrderly("HB000001", "Client", "CheckUpdate", new String[]{"Update"}), TapDefined.CMD_SMART_HOME);
        // waitFor returns false when no toast appears within 2000 ms, which is the outcome this
        // test expects.
        assertFalse(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 2000));
    }

    @Test
    public void updateCheckSaysLatestOrFails() {
        TestApp.login();
        ListView lv = (ListView) openMenu().findViewById(R.id.lv_setting);
        // Row 10 runs the update check. While the device is online the answer is already-latest;
        // after setOnline(false) the same tap must report all_ctrl_fail.
        PanelSys.clickRow(lv, 10);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.setting_dev_already_latest_version)));
        Cloud.get().device("HB000001").setOnline(false);
        PanelSys.clickRow(lv, 10);
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_fail)));
    }
}
