package com.activity.wpro;

import com.quatalin.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MainLoggedIn;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the WPRO tests: a fresh app state, the WPRO login screen started by intent (no screen opens it)
 * with its server address pointed at the loopback cloud stand-in through its own edit-address dialog.
 */
public abstract class WpLoggedIn {

    @Before
    public void resetApp() throws Exception {
        TestApp.resetProcess();
        Cloud.get().reset();
    }

    /** The WPRO login screen, its server address set to 127.0.0.1 (custom id 1) by a long press on the logo. */
    protected static WpLoginActivity startWpLogin() {
        WpLoginActivity login = TestApp.track(Robolectric.buildActivity(WpLoginActivity.class).setup().get());
        login.findViewById(R.id.iv_logo).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_code)).setText("1");
        dialog.findViewById(R.id.btn_save).performClick();
        return login;
    }

    /** Types the account and password and taps Login. */
    protected static void tapLogin(WpLoginActivity login, String strAccount, String strPassword) {
        ((EditText) login.findViewById(R.id.et_name)).setText(strAccount);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(strPassword);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits for the screen the login opens: the main screen. */
    protected static void assertOpensMain(WpLoginActivity login) throws Exception {
        assertTrue("login did not finish: " + ShadowToast.getTextOfLatestToast(),
                MainLoggedIn.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** Logs in through the WPRO login screen, then starts the WPRO main screen by intent. */
    protected static WpMainActivity startWpMain(String strAccount, String strPassword) throws Exception {
        WpLoginActivity login = startWpLogin();
        tapLogin(login, strAccount, strPassword);
        assertOpensMain(login);
        WpMainActivity main = Robolectric.buildActivity(WpMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WpMainActivity.class)).setup().get();
        MainLoggedIn.settle();
        return main;
    }
}
