package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.MaApplication;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.SharedPreferencesUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Base of the main screen tests: a fresh app process state, the server address pointed at the loopback cloud
 * stand-in, and a login from the launcher screen (MaLoginActivity) that ends in MaMainActivity.
 */
public abstract class MainLoggedIn {
    protected ActivityController<MaMainActivity> m_controllerMain;
    protected MaMainActivity m_activityMain;

    @Before
    public void resetApp() throws Exception {
        resetProcess();
        Cloud.get().reset();
    }

    public static void resetProcess() throws Exception {
        TestApp.resetProcess();
    }

    public static void clearCachedLists() {
        TestApp.clearCachedLists();
    }

    /** Logs in from the launcher screen on 127.0.0.1 and starts the main screen it opens. */
    protected MaMainActivity logIn(String strAccount, String strPassword) throws Exception {
        SharedPreferencesUtil.saveLoginAddress("127.0.0.1");
        SharedPreferencesUtil.saveLoginCustomId(1);
        ActivityController<MaLoginActivity> controllerLogin = Robolectric.buildActivity(MaLoginActivity.class).setup();
        MaLoginActivity login = TestApp.track(controllerLogin.get());
        ((EditText) login.findViewById(R.id.et_name)).setText(strAccount);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(strPassword);
        login.findViewById(R.id.btn_login).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        assertTrue("login did not finish: " + ShadowToast.getTextOfLatestToast(),
                runUntil(() -> shadowLogin.peekNextStartedActivity() != null));
        Intent intent = shadowLogin.getNextStartedActivity();
        assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
        m_controllerMain = Robolectric.buildActivity(MaMainActivity.class, intent).setup();
        m_activityMain = m_controllerMain.get();
        // The login screen finished itself; it goes away after the main screen is up, as on a device.
        controllerLogin.pause().stop().destroy();
        settle();
        return m_activityMain;
    }

    /** Runs the main looper until bDone holds (or 30 s pass); the cloud answers on its own thread. */
    public static boolean runUntil(BooleanSupplier bDone) throws InterruptedException {
        long s64End = System.currentTimeMillis() + 30000;
        while (!bDone.getAsBoolean() && System.currentTimeMillis() < s64End) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return bDone.getAsBoolean();
    }

    /** Runs the main looper for half a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next activity the screen started (null if none). */
    public static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void click(android.app.Activity activity, int s32Id) {
        View view = activity.findViewById(s32Id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Position in the device list of the row of strDevId, -1 if not shown. */
    public static int devRow(ListView lv, String strDevId) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object objRow = lv.getAdapter().getItem(i);
            if (objRow instanceof HashMap && strDevId.equals(((HashMap<?, ?>) objRow).get("DevId"))) {
                return i;
            }
        }
        return -1;
    }
}
