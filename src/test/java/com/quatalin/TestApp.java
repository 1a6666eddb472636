package com.quatalin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.MaApplication;
import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.ndk.manage.TaskDispatcher;
import com.util.AccessUtil;
import com.util.AppServerManager;
import com.util.SharedPreferencesUtil;
import com.util.AppUpdateUtil;
import com.util.ContractUtil;
import com.ndk.api.cloud.Cloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app from its start as a user would, for the tests: login screen, server address, login. */
public final class TestApp {

    private static final List<Activity> s_listLogins = new ArrayList<>();

    private TestApp() {
    }

    /** Remembers a login screen (MaLoginActivity or WpLoginActivity) so that the next test starts without its timer. */
    public static <T extends Activity> T track(T login) {
        s_listLogins.add(login);
        return login;
    }

    /**
     * Runs the main looper until the condition holds (cloud replies come from a worker thread); the looper's
     * clock moves on with the real one, so delayed messages (time-outs) come due.
     */
    public static boolean waitFor(BooleanSupplier condition, long s64TimeoutMs) {
        long s64Last = System.currentTimeMillis();
        long s64End = s64Last + s64TimeoutMs;
        while (true) {
            long s64Now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, s64Now - s64Last)));
            s64Last = s64Now;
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

    /** Runs the main looper one message at a time until the condition holds (what comes after stays queued). */
    public static boolean stepUntil(BooleanSupplier condition, long s64TimeoutMs) throws InterruptedException {
        long s64End = System.currentTimeMillis() + s64TimeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > s64End) {
                return false;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return true;
    }

    /** The app's singletons and cached lists as a new process has them (the cloud keeps its state). */
    public static void resetProcess() throws Exception {
        // A login screen of an earlier test that was never destroyed would fire its 30 s timer into this one.
        for (Activity login : s_listLogins) {
            Method method = login.getClass().getDeclaredMethod("stopTimeTask");
            method.setAccessible(true);
            method.invoke(login);
        }
        s_listLogins.clear();
        for (Class<?> cls : new Class<?>[]{NetManage.class, TaskDispatcher.class, AppServerManager.class,
                AccessUtil.class, ContractUtil.class, AppUpdateUtil.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field fieldDb = MaDataBase.class.getDeclaredField("s_dbHelper");
        fieldDb.setAccessible(true);
        if (fieldDb.get(null) != null) {
            ((android.database.sqlite.SQLiteOpenHelper) fieldDb.get(null)).close();
        }
        fieldDb.set(null, null);
        setStatic(MaApplication.class, "m_dataBase", null);
        clearCachedLists();
        MaApplication.setIsUpdateAreaDevList(false);
        MaApplication.setIsGoToAlarmDevActivity(false);
        MaApplication.setIsUpdateShareAccount(false);
        MaApplication.setShareAccount(null);
    }

    /** MaApplication's lists as after a process start: read again from MaDataBase on first use. */
    public static void clearCachedLists() {
        MaApplication.setMainAreaList(null);
        MaApplication.setMainDevList(null);
        MaApplication.setSubAreaList(null);
        MaApplication.setSubDevList(null);
    }

    private static void setStatic(Class<?> cls, String strName, Object value) throws Exception {
        Field field = cls.getDeclaredField(strName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Opens the launcher screen as a new process would, with the cloud stand-in in its starting state. */
    public static MaLoginActivity startLogin() {
        try {
            resetProcess();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Cloud.get().reset();
        return track(Robolectric.buildActivity(MaLoginActivity.class).setup().get());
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
        // The account's rights, asked for at the end of the login, arrive before the user opens a screen.
        waitFor(() -> !SharedPreferencesUtil.getJurisdictionData().isEmpty(), 5000);
        return Robolectric.buildActivity(MaMainActivity.class, intent).setup().get();
    }

    /** Logs in as the stand-in's account with every kind of device. */
    public static MaMainActivity login() {
        return login("demo", "demo123");
    }

    /** Taps the device's row in the main screen's device list; the intent that tap starts. */
    public static Intent tapDevice(MaMainActivity main, String strDevId) {
        ListView lv = (ListView) main.findViewById(R.id.lv_area_dev);
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof HashMap && strDevId.equals(((HashMap<?, ?>) lv.getItemAtPosition(i)).get("DevId"))) {
                lv.performItemClick(null, i, i);
            }
        }
        Intent intent = nextStarted(main, 2000);
        assertNotNull(strDevId + " row opened nothing", intent);
        return intent;
    }

    /**
     * Opens the device's screen from the device list and taps its settings button; the settings menu that
     * opens (the device screen is stopped behind it).
     */
    public static Activity openSettings(MaMainActivity main, String strDevId, int s32ButtonId) {
        // Granted before, as the video screens ask for them: they start no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<? extends Activity> controller = build(tapDevice(main, strDevId));
        controller.get().findViewById(s32ButtonId).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop();
        return build(intent).get();
    }

    /** The intent that row s32Row of a settings menu starts. */
    public static Intent settingsRow(Activity menu, int s32Row) {
        ((ListView) menu.findViewById(R.id.lv_setting)).performItemClick(null, s32Row, s32Row);
        return shadowOf(menu).getNextStartedActivity();
    }

    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen the way its opener does and waits for its first cloud reply to be handled. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
