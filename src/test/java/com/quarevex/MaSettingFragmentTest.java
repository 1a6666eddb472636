/*
 * Tests each job on the settings tab. Each test logs in as demo, switches to the tab, and then
 * drives the follow-up screens. Those screens are built from the intents the app started, fetched
 * with nextStarted, so their extras reach them. Replies from the server arrive asynchronously and
 * are awaited with runUntil, but checks made on the device alone are read at once. Results are
 * confirmed in the saved preferences, on the cloud devices, or by logging in again.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.defense.MaAboutActivity;
import com.activity.defense.MaAccountInfoActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaChangePasswordActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MainLoggedIn;
import com.activity.panel.MaGestureLockManageActivity;
import com.activity.panel.MaWifiSmartConfigActivity;
import com.activity.panel.SettingGestureLockActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's jobs, each from a login on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaSettingFragmentTest extends MainLoggedIn {

    /**
     * Every test begins here, so each one starts from a fresh login with demo123.
     */
    private MaMainActivity settingTab() throws Exception {
        MaMainActivity main = logIn("demo", "demo123");
        click(main, R.id.rb_setting);
        return main;
    }

    /** The push switch flips, is saved, and the re-sent login's answer is shown. */
    @Test
    public void pushSwitch() throws Exception {
        MaMainActivity main = settingTab();
        // Push starts on after login, so the first click turns it off.
        assertTrue(SharedPreferencesUtil.isPushSwitch());
        // Clears older toasts so that only the answer to this click can match.
        ShadowToast.reset();
        click(main, R.id.rl_push_switch);
        assertFalse(SharedPreferencesUtil.isPushSwitch());
        ImageView iv = (ImageView) main.findViewById(R.id.iv_push_switch);
        // The icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.switch_off, shadowOf(iv.getDrawable()).getCreatedFromResId());
        String strOk = main.getString(R.string.cmd_result_00);
        assertTrue(runUntil(() -> strOk.equals(ShadowToast.getTextOfLatestToast())));
        // A second click restores both the saved flag and the icon.
        click(main, R.id.rl_push_switch);
        assertTrue(SharedPreferencesUtil.isPushSwitch());
        assertEquals(R.drawable.switch_on, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    /** Exit asks, turns push off on the server, then closes the app and its auto-login. */
    @Test
    public void exitApp() throws Exception {
        MaMainActivity main = settingTab();
        // Auto-login is on before exit, so its being off afterwards shows that exit cleared it.
        assertTrue(SharedPreferencesUtil.isAutoLogin());
        click(main, R.id.btn_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.all_decided_to_quit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply comes long before the 20 s timeout.
        assertTrue(runUntil(main::isFinishing));
        assertFalse(SharedPreferencesUtil.isAutoLogin());
    }

    /** The password changes on the server and in the saved login; the new one logs in. */
    @Test
    public void changePassword() throws Exception {
        MaMainActivity main = settingTab();
        click(main, R.id.rl_change_pwd);
        // The change-password screen is built from the intent the tab started, so any extras it
        // carries reach the screen.
        Intent intent = nextStarted(main);
        assertEquals(MaChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        MaChangePasswordActivity screen = Robolectric.buildActivity(MaChangePasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("wrong");
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText("demo456");
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText("demo456");
        click(screen, R.id.btn_save);
        String strWrong = screen.getString(R.string.cmd_result_07);
        // A wrong old password is refused by the server with cmd_result_07, and the screen stays
        // open.
        assertTrue(runUntil(() -> strWrong.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("demo123");
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText("demo45");
        click(screen, R.id.btn_save);
        // The mismatch is read at once without waiting, so this check must run before any request
        // is sent.
        assertEquals(screen.getString(R.string.change_pwd_not_same), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText("demo456");
        click(screen, R.id.btn_save);
        // Only now does the screen close, after the server's reply.
        assertTrue(runUntil(screen::isFinishing));
        assertEquals("demo456", SharedPreferencesUtil.getPassword());
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().contains("demo/demo456/1"));
        // The saved entry is replaced, not added beside the old one.
        assertFalse(SharedPreferencesUtil.getAccountSetInfo().contains("demo/demo123/1"));
        // Logging in again with demo456 proves the server holds the new password.
        logIn("demo", "demo456");
    }

    /** Switching the lock off and changing its code both need the current code first. */
    @Test
    public void gestureLock() throws Exception {
        MaMainActivity main = settingTab();
        click(main, R.id.rl_change_gesture_lock_pwd);
        Intent intent = nextStarted(main);
        assertEquals(MaGestureLockManageActivity.class.getName(), intent.getComponent().getClassName());
        MaGestureLockManageActivity manage = Robolectric.buildActivity(MaGestureLockManageActivity.class, intent).setup().get();
        SlipButton sb = (SlipButton) manage.findViewById(R.id.sb_gesture_lock);
        // The gesture lock is on after login.
        assertTrue(sb.isSelect());

        sb.performClick();
        // The click alone does not flip the switch; it stays on until the current code is
        // confirmed.
        assertTrue(sb.isSelect());
        Intent intentCheck = nextStarted(manage);
        // TYPE_INPUT asks for the existing code rather than setting a new one.
        assertEquals("TYPE_INPUT", intentCheck.getStringExtra("IT_INPUT_TYPE"));
        SettingGestureLockActivity check = Robolectric.buildActivity(SettingGestureLockActivity.class, intentCheck).setup().get();
        ((EditText) check.findViewById(R.id.et_gesture_pwd)).setText("1234");
        click(check, R.id.btn_sure);
        assertFalse(check.isFinishing());
        // A wrong code leaves the check screen open and shows gesture_lock_wrong.
        assertEquals(check.getString(R.string.gesture_lock_wrong), ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.et_gesture_pwd)).setText("1475369");
        click(check, R.id.btn_sure);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // Robolectric does not pass the result back to manage by itself, so it is handed over
        // here, and only then is the lock turned off.
        shadowOf(manage).receiveResult(intentCheck, Activity.RESULT_OK, null);
        assertFalse(SharedPreferencesUtil.isGestureLockEn());
        assertFalse(sb.isSelect());

        manage.findViewById(R.id.rl_change_gesture).performClick();
        Intent intentOld = nextStarted(manage);
        // Changing the code first asks for the current one; its OK result is handed over by hand,
        // which opens the TYPE_SETTING screen.
        shadowOf(manage).receiveResult(intentOld, Activity.RESULT_OK, null);
        Intent intentNew = nextStarted(manage);
        assertEquals("TYPE_SETTING", intentNew.getStringExtra("IT_INPUT_TYPE"));
        SettingGestureLockActivity set = Robolectric.buildActivity(SettingGestureLockActivity.class, intentNew).setup().get();
        EditText et = (EditText) set.findViewById(R.id.et_gesture_pwd);
        et.setText("2580");
        // The new code must be entered twice with the same value: 2580 then 2581 do not match, so
        // the screen stays open. The next 2580 then starts a new pair, and 2580 again finishes it
        // and saves the code.
        click(set, R.id.btn_sure);
        et.setText("2581");
        click(set, R.id.btn_sure);
        assertFalse(set.isFinishing());
        et.setText("2580");
        click(set, R.id.btn_sure);
        et.setText("2580");
        click(set, R.id.btn_sure);
        assertTrue(set.isFinishing());
        assertEquals("2580", SharedPreferencesUtil.getGestureLockPwd());
    }

    /** Account information and about. */
    @Test
    public void accountInfoAndAbout() throws Exception {
        MaMainActivity main = settingTab();
        // About is hidden on the tab, so its screen is built directly below.
        assertEquals(View.GONE, main.findViewById(R.id.rl_about).getVisibility());
        click(main, R.id.rl_account_info);
        Intent intent = nextStarted(main);
        MaAccountInfoActivity info = Robolectric.buildActivity(MaAccountInfoActivity.class, intent).setup().get();
        // The account, alias and user id shown come from the demo login.
        assertEquals("demo", ((TextView) info.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("Demo", ((TextView) info.findViewById(R.id.tv_user_alias)).getText().toString());
        assertEquals("1001", ((TextView) info.findViewById(R.id.tv_user_id)).getText().toString());
        MaAboutActivity about = Robolectric.buildActivity(MaAboutActivity.class).setup().get();
        assertEquals("V1.6.5", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    /** The Wi-Fi dialog leads to the setup screens; the chosen panel stores the network. */
    @Test
    public void wifiSetup() throws Exception {
        MaMainActivity main = settingTab();
        click(main, R.id.rl_wifi);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The Wi-Fi dialog offers the setup modes and hides tv_no_configure.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_no_configure).getVisibility());
        dialog.findViewById(R.id.tv_ap).performClick();
        // The mode list opens after a pass of the main looper, so it is idled before an item is
        // chosen.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the AP list leads to the color host setup screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(MaApConfigColorHostActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        click(main, R.id.rl_wifi);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_smart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the smart-config list leads to MaWifiSmartConfigActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = nextStarted(main);
        assertEquals(MaWifiSmartConfigActivity.class.getName(), intent.getComponent().getClassName());

        MaWifiSmartConfigActivity wifi = Robolectric.buildActivity(MaWifiSmartConfigActivity.class, intent).setup().get();
        Spinner sp = (Spinner) wifi.findViewById(R.id.sp_dev);
        // The scan keeps the last position whose label has HB000001 and checks that no entry
        // mentions IPC00001.
        int s32Hb = -1;
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            if (sp.getAdapter().getItem(i).toString().contains("HB000001")) {
                s32Hb = i;
            }
            assertFalse(sp.getAdapter().getItem(i).toString().contains("IPC00001"));
        }
        sp.setSelection(s32Hb);
        ((EditText) wifi.findViewById(R.id.et_ssid)).setText("NewNet");
        ((EditText) wifi.findViewById(R.id.et_wifi_pwd)).setText("newnet-key");
        // Saving sends the network to the chosen panel and waits for wifi_config_success.
        click(wifi, R.id.btn_sure);
        String strOk = wifi.getString(R.string.wifi_config_success);
        assertTrue(runUntil(() -> strOk.equals(ShadowToast.getTextOfLatestToast())));
        // Only the part after the last "|" is checked: the SSID and key the panel now stores.
        assertTrue(Cloud.get().device("HB000001").getParam("WifiPara", "Ssid2G").endsWith("|NewNet"));
        assertTrue(Cloud.get().device("HB000001").getParam("WifiPara", "Key2G").endsWith("|newnet-key"));
    }
}
