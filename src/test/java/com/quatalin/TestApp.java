package com.quatalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.ndk.api.cloud.Cloud;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app from its start as a user would, for the tests: login screen, server address, login. */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Runs the main looper until the condition holds (cloud replies come from a worker thread); the looper's
     * clock moves on with the real one, so delayed messages (time-outs) come due.
     */
    public static boolean waitFor(BooleanSupplier condition, long s64TimeoutMs) {
        long s64End = System.currentTimeMillis() + s64TimeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > s64End) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Opens the launcher screen with the cloud stand-in in its starting state. */
    public static MaLoginActivity startLogin() {
        Cloud.get().reset();
        return Robolectric.buildActivity(MaLoginActivity.class).setup().get();
    }

    /** Points the server address at this machine through the login screen's edit-address dialog. */
    public static void pointAtLoopback(MaLoginActivity login) {
        login.findViewById(R.id.iv_logo).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_code)).setText("1");
        dialog.findViewById(R.id.btn_save).performClick();
    }

    /** Types the account and password and taps Login. */
    public static void tapLogin(MaLoginActivity login, String strAccount, String strPassword) {
        ((EditText) login.findViewById(R.id.et_name)).setText(strAccount);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(strPassword);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent nextStarted(Activity activity, long s64TimeoutMs) {
        final Intent[] aIntent = new Intent[1];
        waitFor(() -> (aIntent[0] = shadowOf(activity).getNextStartedActivity()) != null, s64TimeoutMs);
        return aIntent[0];
    }

    /** Runs what is due on the main looper (e.g. a dialog button's click). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from the app's start and returns the main screen it opens. */
    public static MaMainActivity login(String strAccount, String strPassword) {
        MaLoginActivity login = startLogin();
        pointAtLoopback(login);
        tapLogin(login, strAccount, strPassword);
        Intent intent = nextStarted(login, 40000);
        assertNotNull("login did not open the main screen", intent);
        assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MaMainActivity.class, intent).setup().get();
    }

    /** Logs in as the stand-in's account with every kind of device. */
    public static MaMainActivity login() {
        return login("demo", "demo123");
    }

    /** Starts a screen the way its opener does and waits for its first cloud reply to be handled. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
