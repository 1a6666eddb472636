package com.activity.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaMainActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.view.TalkBack;
import com.view.VideoBaseView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared steps of the VIDEO tests: a screen from the app's start, taps on the last one opened, the stand-in's state. */
final class Video {
    static final String NVR = "NVR00001";
    static final String IPC = "IPC00001";
    private static final List<ActivityController<?>> s_listOpened = new ArrayList<>();
    private static Activity s_activity;

    private Video() {
    }

    /** Logs in as demo and taps the device's row in the device list; the intent it starts. */
    static Intent row(String strDevId) {
        return row(TestApp.login(), strDevId);
    }

    /** Taps the device's row in the device list of a main screen, after dropping what was started before. */
    static Intent row(MaMainActivity main, String strDevId) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the sound-wave screen an added camera opens, a screen's permission request
        }
        return TestApp.tapDevice(main, strDevId);
    }

    /** Starts the screen the taps below go to; closeAll() ends it, its video and talk. */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        s_listOpened.add(controller);
        s_activity = controller.get();
        TestApp.idle();
        return controller;
    }

    static void closeAll() {
        s_listOpened.forEach(ActivityController::close);
        s_listOpened.clear();
        s_activity = null;
    }

    /** Right 74 (privacy video) as the server would grant it. */
    static void grantMic() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    static <T> T field(Object object, String strName) {
        return ReflectionHelpers.getField(object, strName);
    }

    /** A field of the stand-in's player (VideoStandIn) or talk (TalkStandIn) behind a handle. */
    static <T> T standIn(String strKind, long s64Handle, String strField) throws Exception {
        Map<Long, ?> map = ReflectionHelpers.getStaticField(Class.forName("com.ndk.api." + strKind + "StandIn"),
                strKind.equals("Video") ? "s_mapPlayers" : "s_mapTalks");
        return field(map.get(s64Handle), strField);
    }

    static <T> T player(View view, String strField) throws Exception {
        return standIn("Video", (long) field(field(view, "m_videoSurface"), "m_s64VideoPlayer"), strField);
    }

    /** Stopped behind another screen, the phone's screen turns on: nothing is built until the screen is shown again. */
    static void screenOnWhileStopped(ActivityController<?> controller) {
        controller.pause().stop();
        controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.idle();
        assertFalse(Video.<Boolean>field(controller.get(), "m_bIsCreateVideo"));
    }

    static void playing(VideoBaseView view) {
        assertTrue("no picture", TestApp.waitFor(view::isPlay, 5000));
    }

    /** A finger's tap on a view. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        TestApp.idle();
    }

    static View find(int s32Id) {
        return s_activity.findViewById(s32Id);
    }

    static void click(int s32Id) {
        find(s32Id).performClick();
        TestApp.idle();
    }

    static void tab(int s32Index) {
        ((ViewGroup) find(R.id.rg_fragmentCtrl)).getChildAt(s32Index).performClick();
        TestApp.idle();
    }

    /** Talk tab, mic allowed: talk starts; holding the talk area sends (silent + dialog). */
    static long talk() throws Exception {
        click(R.id.iv_talk);
        assertTrue(find(R.id.fl_talkback).isShown());
        long s64Talk = field(field(s_activity, "m_talkBack"), "m_s64Handle");
        assertTrue((boolean) standIn("Talk", s64Talk, "m_bOn"));
        find(R.id.layout_talkback).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue((boolean) standIn("Talk", s64Talk, "m_bSilent") && ShadowDialog.getLatestDialog().isShowing());
        find(R.id.layout_talkback).dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse((boolean) standIn("Talk", s64Talk, "m_bSilent") || ShadowDialog.getLatestDialog().isShowing());
        return s64Talk;
    }

    static void closeTalk() {
        TalkBack talkBack = field(s_activity, "m_talkBack");
        click(R.id.iv_close);
        assertFalse(find(R.id.fl_talkback).isShown() || talkBack.isPlay());
    }

    static boolean toast(int s32ResId) {
        return ShadowToast.showedToast(text(s32ResId));
    }

    static void toasted(int s32ResId) {
        assertTrue(text(s32ResId), TestApp.waitFor(() -> toast(s32ResId), 5000));
    }

    static String text(int s32ResId) {
        return RuntimeEnvironment.getApplication().getString(s32ResId);
    }

    static String label(int s32Id) {
        return ((TextView) find(s32Id)).getText().toString();
    }

    static int bg(int s32Id) {
        return shadowOf(find(s32Id).getBackground()).getCreatedFromResId();
    }

    static int image(int s32Id) {
        return shadowOf(((ImageView) find(s32Id)).getDrawable()).getCreatedFromResId();
    }
}
