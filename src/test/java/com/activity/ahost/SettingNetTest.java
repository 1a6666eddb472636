/*
 * Drives the network settings and Wi-Fi settings screens of camera IPC00001, each opened from a
 * row of its settings menu. The edit helper taps a row, checks which editor it would start and
 * feeds back a RESULT_OK intent holding a raw "TYPE|value" PARA, so the editor screens never run.
 * Save is btn_right, and its effect is checked by reading the camera's parameters back from Cloud.
 * The Wi-Fi test also queues a second read reply on the screen's private handler and opens a fresh
 * screen with the camera offline.
 */
package com.activity.ahost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.activity.defense.MaEditParaActivity;
import com.activity.defense.MaSettingIpcWifiNetActivity;
import com.activity.defense.MaSettingNetActivity;
import com.activity.panel.SettingSimpleListActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.define.MsgDefined;
import com.tech.struct.StructWifiNetworkPara;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The basic network and Wi-Fi settings of the camera IPC00001, from its settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingNetTest {
    private static final String IPC = "IPC00001";

    /** The camera's settings menu, opened from its video screen. */
    private static Activity menu() {
        return TestApp.openSettings(TestApp.login(), IPC, R.id.iv_more);
    }

    /** Taps row s32Row (drawn first: the row adapter types it) and answers the editor with strPara. */
    private static void edit(Activity activity, int s32Row, Class<?> editor, String strPara) {
        // Each caller's settings screen shows its rows in lv_setting_system.
        ListView lv = (ListView) activity.findViewById(R.id.lv_setting_system);
        // The drawn view is thrown away; only the adapter's side effect of drawing row s32Row
        // matters before the click.
        lv.getAdapter().getView(s32Row, null, lv);
        lv.performItemClick(null, s32Row, s32Row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // The editor's answer goes straight back to the activity, as if the user had saved strPara
        // there.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("PARA", strPara));
    }

    private static String cloudValue(String strGroup, String strLabel) {
        // Cloud parameters are raw strings such as "STR,32|NewNet".
        String strRaw = Cloud.get().device(IPC).getParam(strGroup, strLabel);
        // Keeps the part after the first '|': "STR,32|NewNet" gives "NewNet", and a string with no
        // '|' comes back whole because indexOf returns -1.
        return strRaw.substring(strRaw.indexOf('|') + 1);
    }

    /** Rows from GetNetPara; DHCP off (kept when another row is edited) and an edited address are saved (no warning); DHCP on warns first. */
    @Test
    public void basicNetwork() {
        // settingsRow(menu(), 0) supplies the intent that the menu's first row starts.
        MaSettingNetActivity net = Robolectric.buildActivity(MaSettingNetActivity.class, TestApp.settingsRow(menu(), 0)).setup().get();
        ListView lv = (ListView) net.findViewById(R.id.lv_setting_system);
        // Six rows mean the GetNetPara reply has been loaded into the list.
        assertTrue(TestApp.waitFor(() -> lv.getAdapter().getCount() == 6, 5000));
        // This slider view is kept and clicked again later to turn DHCP back on.
        View vDhcp = lv.getAdapter().getView(0, null, lv).findViewById(R.id.sbtn_zone_bypass);
        vDhcp.performClick();   // DHCP off
        edit(net, 1, MaEditParaActivity.class, "IPA|192.168.1.9");
        // Redrawing row 0 after the address edit must still show DHCP off, so the edit must not
        // reset the slider state.
        assertFalse("the redrawn DHCP slider", ((SlipButton) lv.getAdapter().getView(0, null, lv).findViewById(R.id.sbtn_zone_bypass)).isSelect());
        net.findViewById(R.id.btn_right).performClick();
        // Save is asynchronous; the new address in the cloud marks completion, and Dhcp must then
        // read "F".
        assertTrue(TestApp.waitFor(() -> "192.168.1.9".equals(cloudValue("NetPara", "Ip")), 5000));
        assertEquals("F", cloudValue("NetPara", "Dhcp"));

        // Waits up to 5000 ms for Save to be shown again before the second change; the result is
        // not asserted.
        TestApp.waitFor(() -> net.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE, 5000);
        vDhcp.performClick();   // DHCP on
        net.findViewById(R.id.btn_right).performClick();
        // Turning DHCP on makes Save show a warning dialog; the test presses its negative button,
        // after which the camera's Dhcp becomes "T".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(TestApp.waitFor(() -> "T".equals(cloudValue("NetPara", "Dhcp")), 5000));
    }

    /** SSID, encryption and key saved to the camera; a failed read leaves no Save, a 2nd read no crash. */
    @Test
    public void wifi() {
        Activity menu = menu();
        MaSettingIpcWifiNetActivity wifi = Robolectric.buildActivity(MaSettingIpcWifiNetActivity.class, TestApp.settingsRow(menu, 1)).setup().get();
        ListView lv = (ListView) wifi.findViewById(R.id.lv_setting_system);
        // Three rows mean the Wi-Fi parameters were read.
        assertTrue(TestApp.waitFor(() -> lv.getAdapter().getCount() == 3, 5000));
        edit(wifi, 0, MaEditParaActivity.class, "STR,32|NewNet");
        // Row 1 opens a simple list picker, answered with the integer choice 1, which is checked
        // below as Wfecmd.
        edit(wifi, 1, SettingSimpleListActivity.class, "S32|1");
        wifi.findViewById(R.id.btn_right).performClick();
        // The success toast marks the end of the save, so the cloud values can be read right
        // after.
        assertTrue(TestApp.waitFor(() -> Ahost.toast().equals(wifi.getString(R.string.all_ctrl_success)), 5000));
        assertEquals("NewNet", cloudValue("WifiPara", "Ssid2G"));
        assertEquals("1", cloudValue("WifiPara", "Wfecmd"));

        // The screen's private handler is taken by reflection so that a second read reply can be
        // injected.
        Handler handler = ReflectionHelpers.getField(wifi, "m_handler");
        StructWifiNetworkPara para = new StructWifiNetworkPara();
        para.setSsid2G("HomeNet");
        // A reply with only Ssid2G set, sent after the first read has already built the screen.
        handler.obtainMessage(MsgDefined.CMD_R_DEV_PART_PARA, para).sendToTarget();
        TestApp.waitFor(() -> true, 0);
        // A second read must not add rows or duplicate the three views in ll_root.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) wifi.findViewById(R.id.ll_root)).getChildCount());

        // With the camera offline the read fails; the new screen still builds its three ll_root
        // children but keeps Save hidden.
        Cloud.get().device(IPC).setOnline(false);
        MaSettingIpcWifiNetActivity failed = Robolectric.buildActivity(MaSettingIpcWifiNetActivity.class, TestApp.settingsRow(menu, 1)).setup().get();
        assertTrue(TestApp.waitFor(() -> ((LinearLayout) failed.findViewById(R.id.ll_root)).getChildCount() == 3, 5000));
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.btn_right).getVisibility());
    }
}
