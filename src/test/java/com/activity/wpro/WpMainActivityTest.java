/*
 * Runs full WPRO logins through startWpMain and then drives WpMainActivity. Each button's captured
 * intent is used to build the screen it starts, and that screen is then checked. clickAndNext
 * pairs a click with reading the next started intent. toastShown polls for a resource string as
 * the latest toast. touch and swipeOpen feed raw motion events to the sliding menu. Counts read
 * back from MaApplication and SharedPreferencesUtil check the server's replies for each account,
 * for example eight devices for demo and one for family.
 */
package com.activity.wpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaIpcVideoEasyActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.defense.MainLoggedIn;
import com.activity.sms.MaIndexActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** The WPRO main screen, started by intent after a WPRO login, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WpMainActivityTest extends WpLoggedIn {

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen can be read
     * only once and a later call returns the next one or null.
     */
    private static Intent clickAndNext(WpMainActivity main, int s32Id) {
        MainLoggedIn.click(main, s32Id);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Polls until the latest toast text equals the resolved string. An older toast with the same
     * text still counts if it is the latest, which is why some tests call ShadowToast.reset first.
     */
    private static boolean toastShown(int s32ResId) throws Exception {
        String strText = RuntimeEnvironment.getApplication().getString(s32ResId);
        return MainLoggedIn.runUntil(() -> strText.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The panel button opens the first panel's home, which shows that panel. */
    @Test
    public void panelHome() throws Exception {
        WpMainActivity main = startWpMain("demo", "demo123");
        // For demo the panel button targets B2C00001 and also stores it as the selected host.
        Intent intent = clickAndNext(main, R.id.iv_host);
        assertEquals(WpB2cIndexNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("B2C00001", intent.getStringExtra("IT_DEV_ID"));
        assertEquals("B2C00001", MaApplication.getSelectHostDevId());
        // The panel screen is built from the captured intent, so it opens on that device and must
        // not finish during setup.
        WpB2cIndexNewActivity panel = Robolectric.buildActivity(WpB2cIndexNewActivity.class, intent).setup().get();
        assertFalse(panel.isFinishing());
        assertEquals("Home panel", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((ListView) panel.findViewById(R.id.lv_module)).getAdapter().getCount() > 0);
    }

    /** The camera button opens the selected camera's live video with its list entry. */
    @Test
    public void cameraVideo() throws Exception {
        WpMainActivity main = startWpMain("demo", "demo123");
        // The camera is selected before the click, and the intent's IT_DEV_ID is expected to carry
        // this selection.
        MaApplication.setSelectVideoDevId("IPC00001");
        Intent intent = clickAndNext(main, R.id.iv_dvr);
        assertEquals(WpVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("IPC00001", intent.getStringExtra("IT_DEV_ID"));
        // WpVideoActivity only forwards: it finishes during setup and starts the video screen,
        // passing the device's entry as a HashMap under IT_HMDATA.
        WpVideoActivity video = Robolectric.buildActivity(WpVideoActivity.class, intent).setup().get();
        assertTrue(video.isFinishing());
        Intent intentVideo = shadowOf(video).getNextStartedActivity();
        assertEquals(MaIpcVideoEasyActivity.class.getName(), intentVideo.getComponent().getClassName());
        assertEquals("IPC00001", ((HashMap<?, ?>) intentVideo.getSerializableExtra("IT_HMDATA")).get("DevId"));

        // A recorder goes to the recorder video screen.
        intent.putExtra("IT_DEV_ID", "NVR00001");
        // Reusing the intent with NVR00001 checks the other branch: a recorder starts
        // MaVideoActivity instead of MaIpcVideoEasyActivity.
        video = Robolectric.buildActivity(WpVideoActivity.class, intent).setup().get();
        assertEquals(MaVideoActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no device the buttons open the add screen; after an add the list refresh shows it. */
    @Test
    public void addDevice() throws Exception {
        // newbie has no devices, so both the camera and the panel buttons start WpAddDevActivity.
        WpMainActivity main = startWpMain("newbie", "newbie123");
        assertEquals(WpAddDevActivity.class.getName(), clickAndNext(main, R.id.iv_dvr).getComponent().getClassName());
        Intent intent = clickAndNext(main, R.id.iv_host);
        assertEquals(WpAddDevActivity.class.getName(), intent.getComponent().getClassName());
        WpAddDevActivity add = Robolectric.buildActivity(WpAddDevActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_code)).setText("WIF00001");
        // Adding WIF00001 shows the success toast, finishes the add screen and sets the flag that
        // asks for a list refresh.
        add.findViewById(R.id.btn_sure).performClick();
        assertTrue(toastShown(R.string.capture_add_success));
        assertTrue(add.isFinishing());
        assertTrue(MaApplication.isUpdateAreaDevList());

        // The add screen took the reply handler; the refresh still reaches the main screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
        assertTrue(toastShown(R.string.setting_device_list_update_success));
        // After the refresh, the new device is the one the panel button opens, as its IT_DEV_ID
        // shows.
        intent = clickAndNext(main, R.id.iv_host);
        assertEquals(WpB2cIndexNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("WIF00001", intent.getStringExtra("IT_DEV_ID"));
    }

    /** Alarm info lists the account's alarm records. */
    @Test
    public void alarmInfo() throws Exception {
        WpMainActivity main = startWpMain("demo", "demo123");
        Intent intent = clickAndNext(main, R.id.tv_alarm_info);
        assertEquals(WpAlarmInfoActivity.class.getName(), intent.getComponent().getClassName());
        WpAlarmInfoActivity alarm = Robolectric.buildActivity(WpAlarmInfoActivity.class, intent).setup().get();
        assertEquals(alarm.getString(R.string.title_alarm_info), ((TextView) alarm.findViewById(R.id.tv_title)).getText());
        ListView lv = (ListView) alarm.findViewById(R.id.lv_alarm_info);
        // The record list fills asynchronously, so the test polls until at least one row is
        // present.
        assertTrue(MainLoggedIn.runUntil(() -> lv.getAdapter().getCount() > 0));
    }

    /** The SMS screen hands the message to the messaging app. */
    @Test
    public void sms() throws Exception {
        WpMainActivity main = startWpMain("demo", "demo123");
        Intent intent = clickAndNext(main, R.id.iv_sms);
        assertEquals(MaIndexActivity.class.getName(), intent.getComponent().getClassName());
        MaIndexActivity sms = Robolectric.buildActivity(MaIndexActivity.class, intent).setup().get();
        // A send with empty fields is refused with the register_null_hint toast.
        sms.findViewById(R.id.btn_send).performClick();
        assertEquals(sms.getString(R.string.register_null_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.et_phone)).setText("5550100");
        ((EditText) sms.findViewById(R.id.et_content)).setText("ARM");
        // With both fields set, the screen starts ACTION_SENDTO with an smsto: URI built from the
        // phone and the text in the sms_body extra.
        sms.findViewById(R.id.btn_send).performClick();
        Intent intentSms = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intentSms.getAction());
        assertEquals("smsto:5550100", intentSms.getDataString());
        assertEquals("ARM", intentSms.getStringExtra("sms_body"));
    }

    /**
     * Builds one event at x fX and a fixed y of 200, with down and event time both 0, and
     * dispatches it straight to the view. The event is then recycled, since obtained events come
     * from a shared pool.
     */
    private static void touch(View view, int s32Action, float fX) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, s32Action, fX, 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A swipe to the right from the content's left edge. */
    private static void swipeOpen(View vSliding) {
        // The down at x 5 lands on the left edge, moves follow every 20 px below 80% of the width,
        // and the up comes at 80%. For example, a 480 px view gets moves at 20 to 380 and the up
        // at 384.
        touch(vSliding, android.view.MotionEvent.ACTION_DOWN, 5);
        for (float fX = 20; fX < vSliding.getWidth() * 0.8f; fX += 20) {
            touch(vSliding, android.view.MotionEvent.ACTION_MOVE, fX);
        }
        touch(vSliding, android.view.MotionEvent.ACTION_UP, vSliding.getWidth() * 0.8f);
        // Advances the main looper one second so the menu's slide can finish before its visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The menu swiped in; its push switch and exit get the server's replies. */
    @Test
    public void settingsMenu() throws Exception {
        WpMainActivity main = startWpMain("demo", "demo123");
        View vMenu = main.findViewById(R.id.id_left_menu_frame);
        // The menu starts hidden; after the swipe both the menu frame and its exit button are on
        // screen.
        assertFalse(vMenu.isShown());
        swipeOpen(main.getSlidingMenu());
        assertTrue(vMenu.isShown());
        assertTrue(main.findViewById(R.id.btn_exit).isShown());

        // Push is on after login. The reset clears earlier toasts so that toastShown cannot match
        // an old one. One click turns push off and waits for the cmd_result_00 toast.
        assertTrue(SharedPreferencesUtil.isPushSwitch());
        ShadowToast.reset();
        MainLoggedIn.click(main, R.id.rl_push_switch);
        assertFalse(SharedPreferencesUtil.isPushSwitch());
        assertTrue(toastShown(R.string.cmd_result_00));

        MainLoggedIn.click(main, R.id.btn_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming in the alert dialog starts the exit, and idling the looper runs the work that
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The PushEnable reply closes the app long before the 20 s timeout.
        assertTrue(MainLoggedIn.runUntil(main::isFinishing));
    }

    /** The settings button opens the menu; a tap on the uncovered content closes it. */
    @Test
    public void menuSlides() throws Exception {
        WpMainActivity main = startWpMain("demo", "demo123");
        View vMenu = main.findViewById(R.id.id_left_menu_frame);
        View vSliding = main.getSlidingMenu();
        MainLoggedIn.click(main, R.id.iv_settings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(vMenu.isShown());
        // A point 5 px from the right edge falls on the content the open menu leaves uncovered,
        // and a down and up there act as a tap.
        float fRight = vSliding.getWidth() - 5;
        touch(vSliding, android.view.MotionEvent.ACTION_DOWN, fRight);
        touch(vSliding, android.view.MotionEvent.ACTION_UP, fRight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(vMenu.isShown());
    }

    /** A list refresh pages through every device and splits panels from cameras. */
    @Test
    public void refresh() throws Exception {
        WpMainActivity main = startWpMain("demo", "demo123");
        ShadowToast.reset();
        // The broadcast makes the screen reload its list. demo's 8 devices split into 3 panels and
        // 5 cameras, so the host and video lists add up to the main list.
        main.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
        assertTrue(toastShown(R.string.setting_device_list_update_success));
        assertEquals(8, MaApplication.getMainDevList().size());
        assertEquals(3, MaApplication.getHostDevList().size());
        assertEquals(5, MaApplication.getVideoDevList().size());
    }

    /** A list reply that comes after the main screen is gone reaches it no more. */
    @Test
    public void destroyedMainTakesNoReply() throws Exception {
        WpLoginActivity login = startWpLogin();
        tapLogin(login, "demo", "demo123");
        assertOpensMain(login);
        // The main screen is built and fully destroyed before the request below, so its reply has
        // no live screen to reach.
        Robolectric.buildActivity(WpMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), WpMainActivity.class))
                .setup().pause().stop().destroy();
        // The flag is set to true, and the wait below expects it to stay true, meaning nothing
        // handles the area list reply and clears it.
        MaApplication.setIsUpdateAreaDevList(true);
        HashMap<String, String> hmReq = new HashMap<String, String>();
        hmReq.put("Account", XmlDevice.setStrValue("demo"));
        hmReq.put("ReqMark", XmlDevice.setS32Value(2));
        // Sends a GetAreaList request for demo with ReqMark 2 directly through NetManage, without
        // any screen.
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "GetAreaList", hmReq, R.array.GetAreaList), 7);
        // waitFor returns false when the flag is still set after 2000 ms, which is the expected
        // outcome.
        assertFalse(TestApp.waitFor(() -> !MaApplication.isUpdateAreaDevList(), 2000));
    }

    /** User type 2: the refresh fills the sub list and leaves the main list alone. */
    @Test
    public void refreshSubList() throws Exception {
        // family is a type-2 user: the refresh fills two sub devices, while the main list stays at
        // one device split into one panel and one camera.
        WpMainActivity main = startWpMain("family", "family123");
        ShadowToast.reset();
        main.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_DEV_LIST"));
        assertTrue(toastShown(R.string.setting_device_list_update_success));
        assertEquals(2, MaApplication.getSubDevList().size());
        assertEquals(1, MaApplication.getMainDevList().size());
        assertEquals(1, MaApplication.getHostDevList().size());
        assertEquals(1, MaApplication.getVideoDevList().size());
    }
}
