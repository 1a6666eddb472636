/*
 * Exercises the command rows of the 66 host menu for H6600001 through their confirmation dialogs
 * and reply toasts. Each command tap shows an alert whose message is checked, PanelSys.confirm
 * accepts it, and the outcome is read from a toast and from the cloud test device. Two tests drive
 * the menu's lifecycle with an ActivityController. One stops the menu while a volume screen saves
 * a value, then restarts it before the factory reset. The other destroys the menu and checks that
 * a later reply raises no dialog.
 */
package com.activity.panelsys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.activity.panel.MaSettingVolumeActivity;
import com.activity.panel.b2c.Ma66HostSystemSettingActivity;
import com.ndk.api.cloud.Cloud;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.define.TapDefined;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reboot, factory reset and firmware update from the 66 host menu. */
@RunWith(RobolectricTestRunner.class)
public class HostCommandTest {

    /**
     * Opens the menu without a title extra and returns its list; callers log in first.
     */
    private static ListView open66Menu() {
        Ma66HostSystemSettingActivity menu = TestApp.open(Ma66HostSystemSettingActivity.class,
                PanelSys.intent(Ma66HostSystemSettingActivity.class, "H6600001", PanelSys.H66_TYPE, null));
        return (ListView) menu.findViewById(R.id.lv_setting);
    }

    @Test
    public void rebootIsConfirmedAndRefusedWhileOffline() {
        TestApp.login();
        ListView lv = open66Menu();
        // Offline before the tap, so the confirmed reboot gets result 06 back.
        Cloud.get().device("H6600001").setOnline(false);
        PanelSys.clickRow(lv, 6);
        assertEquals(PanelSys.text(R.string.setting_reboot_check), PanelSys.message(ShadowAlertDialog.getLatestAlertDialog()));
        PanelSys.confirm();
        assertTrue(PanelSys.waitToast(DeviceUtil.getCmdResultString("06")));

        Cloud.get().device("H6600001").setOnline(true);
        PanelSys.clickRow(lv, 6);
        PanelSys.confirm();
        assertTrue(PanelSys.waitToast(DeviceUtil.getCmdResultString("00")));
        // Right after the success toast the device reads offline; the wait then expects it back
        // online within 10 s.
        assertFalse(Cloud.get().device("H6600001").isOnline());
        assertTrue(TestApp.waitFor(() -> Cloud.get().device("H6600001").isOnline(), 10000));
    }

    /** The menu's row screen is opened and closed first: back on the menu, the command's reply comes to it. */
    @Test
    public void factoryResetPutsTheSettingsBack() {
        TestApp.login();
        ActivityController<Ma66HostSystemSettingActivity> menu = Robolectric.buildActivity(Ma66HostSystemSettingActivity.class,
                PanelSys.intent(Ma66HostSystemSettingActivity.class, "H6600001", PanelSys.H66_TYPE, null)).setup();
        // Stopped rather than destroyed, so the menu still exists while another screen is in
        // front, as it would after opening one of its rows.
        menu.pause().stop();
        MaSettingVolumeActivity volume = TestApp.open(MaSettingVolumeActivity.class,
                PanelSys.intent(MaSettingVolumeActivity.class, "H6600001", PanelSys.H66_TYPE, null));
        ListView lvVolume = (ListView) volume.findViewById(R.id.lv_setting_system);
        assertTrue(PanelSys.waitRows(lvVolume, 1));
        PanelSys.clickRow(lvVolume, 0);
        // The value editor's result is delivered by hand as S32,0,15|3, and saving it gives the
        // reset a changed volume to put back.
        shadowOf(volume).receiveResult(shadowOf(volume).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().putExtra("PARA", "S32,0,15|3"));
        volume.findViewById(R.id.btn_right).performClick();
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_ctrl_success)));
        assertEquals("S32,0,15|3", Cloud.get().device("H6600001").getParam("Volume", "Volume"));
        volume.finish();

        // Brought back to the front with restart, start and resume; the reset reply must reach
        // this restarted menu.
        menu.restart().start().resume();
        ListView lv = (ListView) menu.get().findViewById(R.id.lv_setting);
        ShadowToast.reset();
        PanelSys.clickRow(lv, 7);
        assertEquals(PanelSys.text(R.string.setting_factory_reset), PanelSys.message(ShadowAlertDialog.getLatestAlertDialog()));
        PanelSys.confirm();
        assertTrue(PanelSys.waitToast(DeviceUtil.getCmdResultString("00")));
        // After the reset the volume reads S32,0,15|8 again, replacing the 3 saved above.
        assertEquals("S32,0,15|8", Cloud.get().device("H6600001").getParam("Volume", "Volume"));
    }

    /** A reply that comes after the menu is closed is shown on no screen. */
    @Test
    public void closedMenuTakesNoReply() {
        TestApp.login();
        Robolectric.buildActivity(Ma66HostSystemSettingActivity.class,
                PanelSys.intent(Ma66HostSystemSettingActivity.class, "H6600001", PanelSys.H66_TYPE, null)).setup().pause().stop().destroy();
        // Remembers the latest dialog so the check below can tell a new dialog from any earlier
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Sends a CheckUpdate request for the device straight through NetManage, with no menu open
        // to receive the reply.
        NetManage.getSingleton().reqTap(XmlDevice.setSimpleParaOrderly("H6600001", "Client", "CheckUpdate", new String[]{"Update"}), TapDefined.CMD_SMART_HOME);
        // waitFor returning false after 2 s means no new alert was shown for that reply.
        assertFalse(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 2000));
    }

    @Test
    public void updateIsOfferedAndStarted() {
        TestApp.login();
        ListView lv = open66Menu();
        // Row 8 checks for an update: the first dialog offers the newer version, and confirming it
        // brings up the update prompt.
        PanelSys.clickRow(lv, 8);
        AlertDialog offer = PanelSys.waitDialog(null);
        assertEquals(PanelSys.text(R.string.setting_dev_detected_latest_version), PanelSys.message(offer));
        PanelSys.confirm();
        // waitDialog is given the offer dialog, so the dialog checked here is the one shown after
        // it.
        AlertDialog prompt = PanelSys.waitDialog(offer);
        assertEquals(PanelSys.text(R.string.setting_prompt_dev_update), PanelSys.message(prompt));
        // Confirming the offer leaves the device's Update/Version at V1.5.0.
        assertEquals("STR,32|V1.5.0", Cloud.get().device("H6600001").getParam("Update", "Version"));
    }
}
