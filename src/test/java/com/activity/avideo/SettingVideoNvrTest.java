/*
 * Walks the NVR's video settings menu. Row 0 of the menu opens the channel list, row 1 the channel
 * mode and row 2 one-key setup. The channel list opens a form for each IP channel. The helpers
 * chain together: `openMenu` opens the menu, `openChannels` taps row 0 and waits for the four
 * channels, and `openChannel` taps a channel and opens its form. `openChannel` keeps the form's
 * intent in `s_itChannel`, so the list can later be handed that form's result. Forms are edited
 * through `clickRow`, `rows` and `save`. Results are checked both in the form's parameter list and
 * in the NVR's stored `ChInfo` rows.
 */
package com.activity.avideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.activity.defense.MaEditParaActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.SettingChModeActivity;
import com.activity.defense.SettingChOnvifSearchActivity;
import com.activity.defense.SettingVideoActivity;
import com.activity.defense.SettingVideoChannelActivity;
import com.activity.defense.SettingVideoChannelIpcActivity;
import com.activity.panel.SimpleListActivity;
import com.ndk.api.cloud.Cloud;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.define.TapDefined;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The NVR NVR00001 (4 channels) from its video settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingVideoNvrTest {

    /** The channel settings row (1) of the NVR's settings menu, opened from its video screen. */
    private static SettingVideoActivity openMenu(MaMainActivity main) {
        return TestApp.open(SettingVideoActivity.class, TestApp.settingsRow(TestApp.openSettings(main, AVideo.NVR, R.id.btn_right), 1));
    }

    /** Taps a row once the adapter has drawn it (AdapterXmlParam gives a row its type when it draws it). */
    private static void clickRow(Activity activity, int s32Position) {
        // The row view is drawn through the adapter before the click, because the adapter only
        // gives a row its type when it draws it. A click on an undrawn row would find no type.
        ListView lv = (ListView) activity.findViewById(R.id.lv_setting_system);
        View vRow = lv.getAdapter().getView(s32Position, null, lv);
        // The position is also passed as the item ID. The idle then runs whatever the click
        // posted.
        lv.performItemClick(vRow, s32Position, s32Position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowCount(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lv_setting_system)).getAdapter().getCount();
    }

    /** The channel list reached from the menu's row 0, loaded. */
    private static SettingVideoChannelActivity openChannels(MaMainActivity main) {
        SettingVideoActivity menu = openMenu(main);
        clickRow(menu, 0);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingVideoChannelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AVideo.NVR, intent.getStringExtra("IT_DEV_ID"));
        SettingVideoChannelActivity channels = TestApp.open(SettingVideoChannelActivity.class, intent);
        // The list fills asynchronously, so the test waits up to 5000 ms for all four channel
        // rows.
        assertTrue("channels not loaded", TestApp.waitFor(() -> rowCount(channels) == 4, 5000));
        return channels;
    }

    /**
     * This holds the intent of the last form `openChannel` started, so `editChannel` can later
     * pass a result for exactly that request to the list.
     */
    private static Intent s_itChannel;

    /** The edit form of the channel at a list row, as the list opens it (its intent kept in s_itChannel). */
    private static SettingVideoChannelIpcActivity openChannel(SettingVideoChannelActivity channels, int s32Row) {
        clickRow(channels, s32Row);
        s_itChannel = shadowOf(channels).getNextStartedActivity();
        assertEquals(SettingVideoChannelIpcActivity.class.getName(), s_itChannel.getComponent().getClassName());
        return TestApp.open(SettingVideoChannelIpcActivity.class, s_itChannel);
    }

    private static List<StructXmlParam> rows(SettingVideoChannelIpcActivity form) throws Exception {
        return AVideo.field(form, "m_listStructXmlParam");
    }

    private static void save(SettingVideoChannelIpcActivity form) {
        // Save is the button in row 7, the last of the form's eight rows.
        AVideo.rowView(form, 7).findViewById(R.id.layout_button).performClick();
    }

    /** One-key setup, after the channel list was opened and closed, gives the free channel 2 the first unused ONVIF camera. */
    @Test
    public void oneKeySetup() throws Exception {
        MaMainActivity main = AVideo.login();
        // The menu is built through a controller so its lifecycle can be stepped by hand below.
        ActivityController<SettingVideoActivity> controller = Robolectric.buildActivity(SettingVideoActivity.class,
                TestApp.settingsRow(TestApp.openSettings(main, AVideo.NVR, R.id.btn_right), 1)).setup();
        SettingVideoActivity menu = controller.get();
        assertEquals(3, rowCount(menu));
        clickRow(menu, 0);
        // Row 0's click started the channel list. The menu is stopped, the list is opened and
        // finished, and then the menu is restarted, as if the user came back from the list.
        controller.pause().stop();
        TestApp.open(SettingVideoChannelActivity.class, shadowOf(menu).getNextStartedActivity()).finish();
        controller.restart().resume();
        clickRow(menu, 2);
        // `showedToast` searches every toast shown, because the start toast is soon followed by
        // the result toast.
        assertTrue(ShadowToast.showedToast(AVideo.text(R.string.setting_start_key_settings)));
        assertTrue(TestApp.waitFor(() -> DeviceUtil.getCmdResultString("00").equals(AVideo.toast()), 5000));
        // Channel 2 is expected to become an IP channel, `Mode` `1`, with the address of an unused
        // camera.
        Map<String, String> hmCh = AVideo.row(AVideo.NVR, "ChInfo", "Ch", "2");
        assertEquals("1", AVideo.value(hmCh.get("Mode")));
        assertEquals("192.168.2.31", AVideo.value(hmCh.get("Ip")));
    }

    /** A closed menu takes no late one-key reply. */
    @Test
    public void closedMenuTakesNoReply() throws Exception {
        MaMainActivity main = AVideo.login();
        Robolectric.buildActivity(SettingVideoActivity.class,
                TestApp.settingsRow(TestApp.openSettings(main, AVideo.NVR, R.id.btn_right), 1)).setup().pause().stop().destroy();
        ShadowToast.reset();
        // Here a one-key request is sent straight through `NetManage`, with no screen involved, so
        // its reply can only reach a destroyed menu.
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara(AVideo.NVR, "Client", "IpcOneKeyConfig"), TapDefined.CMD_SMART_HOME);
        // `waitFor` must run out its 2000 ms without any toast appearing.
        assertFalse(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 2000));
    }

    /** The channel list shows the 4 channels; an IP channel opens its form, an analog one nothing. */
    @Test
    public void listChannels() throws Exception {
        SettingVideoChannelActivity channels = openChannels(AVideo.login());
        // Row 2 is an analog channel, so the click starts nothing.
        clickRow(channels, 2); // Mode 0
        assertNull(shadowOf(channels).getNextStartedActivity());
        clickRow(channels, 3);
        // Row 3 is started for a result. Its request code here is 3, the same number as the row
        // and as its `Ch` value.
        ShadowActivity.IntentForResult forResult = shadowOf(channels).getNextStartedActivityForResult();
        assertEquals(3, forResult.requestCode);
        HashMap<String, String> hmCh = (HashMap<String, String>) forResult.intent.getSerializableExtra("IT_HMDATA");
        assertEquals("3", AVideo.value(hmCh.get("Ch")));
        assertEquals("192.168.2.24", AVideo.value(hmCh.get("Ip")));
    }

    /** An edited field lands in its own row; ONVIF save (empty password) and Wi-Fi kit save reach the NVR. */
    @Test
    public void editChannel() throws Exception {
        SettingVideoChannelActivity channels = openChannels(AVideo.login());
        SettingVideoChannelIpcActivity form = openChannel(channels, 0);
        // The form has eight rows: row 1 is enable, 2 the IP, 3 the port, 4 the user and 7 the
        // Save button.
        assertEquals(8, rowCount(form));
        clickRow(form, 2); // the IP row is read-only
        assertNull(shadowOf(form).getNextStartedActivity());
        clickRow(form, 4); // User
        ShadowActivity.IntentForResult forResult = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MaEditParaActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The edit screen receives the current value in the same type-prefixed form it returns.
        assertEquals("STR,32|admin", forResult.intent.getStringExtra("PARA"));
        shadowOf(form).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,32|viewer"));
        // Only row 4 changes. Row 1 keeps its enabled value.
        assertEquals("STR,32|viewer", rows(form).get(4).getXmlVal());
        assertEquals("BOL|T", rows(form).get(1).getXmlVal());

        save(form);
        assertTrue(TestApp.waitFor(form::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, String> hmCh = AVideo.row(AVideo.NVR, "ChInfo", "Ch", "0");
        assertEquals("viewer", AVideo.value(hmCh.get("User")));
        // The password was empty and is saved as empty.
        assertEquals("", AVideo.value(hmCh.get("Pwd")));
        assertEquals("554", AVideo.value(hmCh.get("Port")));
        assertEquals("0", AVideo.value(hmCh.get("NetType")));

        // The list reloads on RESULT_OK.
        shadowOf(channels).receiveResult(s_itChannel, Activity.RESULT_OK, new Intent());
        List<StructXmlParam> listCh = AVideo.field(channels, "m_listStructXmlParam");
        assertTrue(TestApp.waitFor(() -> listCh.size() == 4 && "STR,32|viewer".equals(listCh.get(0).getMapLabel().get("User")), 5000));

        // Channel 3 is a Wi-Fi kit camera: WifiSuitEdit with En from the switch.
        SettingVideoChannelIpcActivity kit = openChannel(channels, 3);
        // The enable row reuses the `sbtn_zone_bypass` switch. One click turns `BOL|T` into
        // `BOL|F`.
        SlipButton sbEnable = (SlipButton) AVideo.rowView(kit, 1).findViewById(R.id.sbtn_zone_bypass);
        sbEnable.performClick();
        assertEquals("BOL|F", rows(kit).get(1).getXmlVal());
        save(kit);
        assertTrue(TestApp.waitFor(kit::isFinishing, 5000));
        // Saving the kit camera stores the switch's value as the channel's `En`.
        assertEquals("F", AVideo.value(AVideo.row(AVideo.NVR, "ChInfo", "Ch", "3").get("En")));
    }

    /** A found camera fills the IP row, enables the channel with port 554, and its Uuid is saved. */
    @Test
    public void findOnvifCamera() throws Exception {
        MaMainActivity main = AVideo.login();
        SettingVideoChannelIpcActivity form = openChannel(openChannels(main), 0);
        // The more button opens the ONVIF search with request code 2.
        form.findViewById(R.id.iv_more).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SettingChOnvifSearchActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(2, forResult.requestCode);

        SettingChOnvifSearchActivity search = TestApp.open(SettingChOnvifSearchActivity.class, forResult.intent);
        assertTrue(TestApp.waitFor(() -> rowCount(search) == 2, 5000));
        clickRow(search, 1);
        // Picking a row finishes the search screen at once, with the address in `PARA` as its
        // result.
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("IPA|192.168.2.32", result.getStringExtra("PARA"));

        // One returned address fills three rows: the IP in row 2, enabled in row 1 and port 554 in
        // row 3.
        shadowOf(form).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        assertEquals("IPA|192.168.2.32", rows(form).get(2).getXmlVal());
        assertEquals("BOL|T", rows(form).get(1).getXmlVal());
        assertEquals("S32|554", rows(form).get(3).getXmlVal());
        save(form);
        assertTrue(TestApp.waitFor(form::isFinishing, 5000));
        Map<String, String> hmCh = AVideo.row(AVideo.NVR, "ChInfo", "Ch", "0");
        assertEquals("192.168.2.32", AVideo.value(hmCh.get("Ip")));
        // The found camera's `Uuid` and `SvrUrl` are checked only by their ending and start, which
        // the search supplied and the save carried to the NVR.
        assertTrue(AVideo.value(hmCh.get("Uuid")).endsWith("001a2b3c4d32"));
        assertTrue(AVideo.value(hmCh.get("SvrUrl")).startsWith("http://192.168.2.32"));

        // A camera without ONVIF search: the device's error is shown and the list stays empty.
        ShadowToast.reset();
        // The search is opened directly for the camera IPC00001, which gives the `02` error reply
        // instead of a list.
        SettingChOnvifSearchActivity none = TestApp.open(SettingChOnvifSearchActivity.class,
                new Intent(main, SettingChOnvifSearchActivity.class).putExtra("IT_DEV_ID", AVideo.IPC));
        assertTrue(TestApp.waitFor(() -> DeviceUtil.getCmdResultString("02").equals(AVideo.toast()), 5000));
        assertEquals(0, rowCount(none));
    }

    /** The menu's row 1 opens the channel mode; a picked mode is saved on the NVR. */
    @Test
    public void channelMode() throws Exception {
        SettingVideoActivity menu = openMenu(AVideo.login());
        clickRow(menu, 1);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingChModeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AVideo.NVR, intent.getStringExtra("IT_DEV_ID"));
        SettingChModeActivity mode = TestApp.open(SettingChModeActivity.class, intent);
        // The mode screen loads one row, which opens a simple list of three modes.
        assertTrue(TestApp.waitFor(() -> rowCount(mode) == 1, 5000));
        clickRow(mode, 0);
        ShadowActivity.IntentForResult forResult = shadowOf(mode).getNextStartedActivityForResult();
        assertEquals(SimpleListActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(3, forResult.intent.getStringArrayExtra("STRING_LIST").length);
        shadowOf(mode).receiveResult(forResult.intent, Activity.RESULT_OK,
                new Intent().putExtra("PARA", "ENU,All IP,Hybrid,All analog|2"));
        mode.findViewById(R.id.btn_right).performClick();
        assertTrue(TestApp.waitFor(() -> AVideo.text(R.string.all_ctrl_success).equals(AVideo.toast()), 5000));
        assertEquals("2", AVideo.value(Cloud.get().device(AVideo.NVR).getParam("ChMode", "Mode")));
    }
}
