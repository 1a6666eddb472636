/*
 * Tests e-mail registration and password reset on three screens, with each new account or password
 * then proven by a login on the WPRO screen. Every case opens a screen through start, fills the
 * address and password with submit, and waits for the resulting toast with toastShown. It then
 * checks the "address/password/1" entry kept in the saved account set. The static helpers share
 * the toast state, which submit clears before each click so that only that click's answer is seen.
 */
package com.activity.wpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.activity.defense.MaForgetEmailActivity;
import com.activity.defense.MaRegisterEmailActivity;
import com.activity.defense.MainLoggedIn;
import com.quatalin.R;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Register and reset by e-mail through Pat/GetSecurityCode; the new account
 * or password then logs in on the WPRO login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WpRegisterEmailActivityTest extends WpLoggedIn {

    /**
     * setup() takes the activity through create, start and resume, so the login address and custom
     * id have to be saved before it runs.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        SharedPreferencesUtil.saveLoginAddress("127.0.0.1");
        SharedPreferencesUtil.saveLoginCustomId(1);
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static void submit(Activity activity, int s32ButtonId, String strEmail, String strPassword) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(strEmail);
        ((EditText) activity.findViewById(R.id.et_password)).setText(strPassword);
        // Without this reset an older toast with the same text could satisfy the next check.
        ShadowToast.reset();
        activity.findViewById(s32ButtonId).performClick();
    }

    private static boolean toastShown(Activity activity, int s32ResId) throws Exception {
        String strText = activity.getString(s32ResId);
        // Polls until the newest toast has this text and returns runUntil's verdict, which every
        // caller asserts to be true.
        return MainLoggedIn.runUntil(() -> strText.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertLogsIn(String strAccount, String strPassword) throws Exception {
        // Inherited helper; the prefilled account name shows the login screen picked up the
        // address that was just registered or reset.
        WpLoginActivity login = startWpLogin();
        assertEquals(strAccount, ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        tapLogin(login, strAccount, strPassword);
        assertOpensMain(login);
    }

    /** Field checks, then a new account (00) that logs in; the same address again gives 34 or 32. */
    @Test
    public void registerByEmail() throws Exception {
        WpRegisterEmailActivity register = start(WpRegisterEmailActivity.class);
        // Both input errors are read right after the click without waiting, so these checks must
        // run before any request is sent.
        submit(register, R.id.btn_register, "", "pw");
        assertEquals(register.getString(R.string.register_null_hint), ShadowToast.getTextOfLatestToast());
        submit(register, R.id.btn_register, "ann.example.com", "pw");
        assertEquals(register.getString(R.string.register_email_format_error), ShadowToast.getTextOfLatestToast());

        submit(register, R.id.btn_register, "ann@example.com", "ann123");
        assertTrue(toastShown(register, R.string.register_succeed));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.register_email_verification), shadowOf(dialog).getMessage().toString());
        // The account is stored as soon as registration succeeds, before the dialog is confirmed.
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().contains("ann@example.com/ann123/1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click handler finishes the screen through the main looper, so it is idled
        // before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());

        // Known address, other password: 32; same password: 34, the account is kept and the screen closes.
        register = start(WpRegisterEmailActivity.class);
        submit(register, R.id.btn_register, "ann@example.com", "other1");
        assertTrue(toastShown(register, R.string.register_email_verification_finish));
        // The refused attempt leaves the screen open, so the second submit can reuse it.
        assertFalse(register.isFinishing());
        submit(register, R.id.btn_register, "ann@example.com", "ann123");
        // Unlike the first attempt, this one shows no dialog; the screen closes by itself once the
        // reply arrives, so it is polled.
        assertTrue(MainLoggedIn.runUntil(register::isFinishing));

        // The account kept from the first registration still logs in with its original password.
        assertLogsIn("ann@example.com", "ann123");
    }

    /** The login screen's register screen registers the same way. */
    @Test
    public void maRegisterEmail() throws Exception {
        MaRegisterEmailActivity register = start(MaRegisterEmailActivity.class);
        // This screen uses btn_sure rather than btn_register but takes the same two fields.
        submit(register, R.id.btn_sure, "bob@example.com", "bob123");
        assertTrue(toastShown(register, R.string.register_succeed));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());
        assertLogsIn("bob@example.com", "bob123");
    }

    /** A reset sets the new password, which then logs in; an unknown address is refused. */
    @Test
    public void forgetByEmail() throws Exception {
        MaForgetEmailActivity forget = start(MaForgetEmailActivity.class);
        submit(forget, R.id.btn_sure, "nobody@example.com", "x1");
        // The address has not been registered yet at this point, so the reset is refused.
        assertTrue(toastShown(forget, R.string.cmd_result_05));

        MaRegisterEmailActivity register = start(MaRegisterEmailActivity.class);
        // The account is registered first so that the reset has something to change.
        submit(register, R.id.btn_sure, "cid@example.com", "old123");
        assertTrue(toastShown(register, R.string.register_succeed));

        forget = start(MaForgetEmailActivity.class);
        submit(forget, R.id.btn_sure, "cid@example.com", "new456");
        assertTrue(toastShown(forget, R.string.forget_succeed));
        // The entry now holds the new password in place of the old one.
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().contains("cid@example.com/new456/1"));
        assertLogsIn("cid@example.com", "new456");
    }
}
