/*
 * Shared helpers for the media tests. login resets process state and logs in. shotAndRecord opens
 * IPC00001 from the main device list, waits for its video view to play, then clicks the snapshot
 * and record buttons and checks each toast. openFromSettings switches to the settings tab, taps a
 * row and builds the activity from the intent it started. openRefused reuses that path with
 * SDK_INT forced to Q and answers the permission request with denials. icon, toast and text read a
 * view's drawable resource, the latest toast and a string resource for assertions.
 */
package com.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.defense.MaIpcVideoEasyActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MainLoggedIn;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.view.VideoBaseView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;

/** Shared steps of the MEDIA tests: login, a snapshot and a recording on the IPC screen, the settings rows. */
final class Media {
    private Media() {
    }

    static MaMainActivity login() throws Exception {
        TestApp.resetProcess();
        return TestApp.login();
    }

    /** Opens IPC00001 from the device list and, while it plays, takes s32Shots snapshots and s32Recs recordings. */
    static void shotAndRecord(MaMainActivity main, int s32Shots, int s32Recs) throws Exception {
        ListView lvDev = (ListView) main.findViewById(R.id.lv_area_dev);
        ListAdapter adapter = lvDev.getAdapter();
        // Every row whose DevId is IPC00001 is clicked with a null view, using the position as the
        // id too.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object objRow = adapter.getItem(i);
            if (objRow instanceof HashMap && "IPC00001".equals(((HashMap<?, ?>) objRow).get("DevId"))) {
                lvDev.performItemClick(null, i, i);
            }
        }
        // Waits up to 2000 ms for the intent main started, then builds the IPC screen from it
        // here.
        Intent intent = TestApp.nextStarted(main, 2000);
        ActivityController<MaIpcVideoEasyActivity> controller = Robolectric.buildActivity(MaIpcVideoEasyActivity.class, intent).setup();
        MaIpcVideoEasyActivity ipc = controller.get();
        // m_videoView is private, so reflection reads its first view; the loops below poll that
        // view's play and record state.
        Field field = MaIpcVideoEasyActivity.class.getDeclaredField("m_videoView");
        field.setAccessible(true);
        VideoBaseView view = ((VideoBaseView[]) field.get(ipc))[0];
        // If the view is not playing after 2 s, ibtn_stop is clicked once, and playback must then
        // begin within 5 s.
        if (!TestApp.waitFor(view::isPlay, 2000)) {
            ipc.findViewById(R.id.ibtn_stop).performClick();
        }
        assertTrue("the camera did not play", TestApp.waitFor(view::isPlay, 5000));
        for (int i = 0; i < s32Shots; i++) {
            ipc.findViewById(R.id.ibtn_shotscreen).performClick();
            assertEquals(text(R.string.video_shot_screen_success), toast());
            Thread.sleep(5);
        }
        for (int i = 0; i < s32Recs; i++) {
            // Each recording first needs the view playing. Record is clicked twice around 1.5 s of
            // real time: the first click must set isRecord and the second must toast
            // video_take_video_finish.
            assertTrue("the camera stopped", TestApp.waitFor(view::isPlay, 5000));
            ipc.findViewById(R.id.ibtn_record).performClick();
            assertTrue("no recording started", view.isRecord());
            Thread.sleep(1500); // real time: Robolectric's SystemClock.sleep does not wait
            ipc.findViewById(R.id.ibtn_record).performClick();
            assertEquals(text(R.string.video_take_video_finish), toast());
        }
        // The IPC screen is taken through its full lifecycle before the caller opens another
        // screen from main.
        controller.pause().stop().destroy();
    }

    /** Taps a row of the settings tab (as the user does) and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> openFromSettings(MaMainActivity main, int s32RowId, Class<T> cls) {
        // rb_setting switches main to its settings tab so the row s32RowId can be clicked. The
        // intent it starts must target cls.
        main.findViewById(R.id.rb_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(s32RowId).performClick();
        Intent intent = TestApp.nextStarted(main, 2000);
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Opens the screen as on Android 10, where storage access is asked for, and refuses it. */
    static <T extends Activity> T openRefused(MaMainActivity main, int s32RowId, Class<T> cls) {
        int s32Sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Q only while the screen opens. The finally block restores the saved
        // level even if an assertion fails, so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            T activity = openFromSettings(main, s32RowId, cls).get();
            // The screen's last permission request is answered with its own request code and
            // permission names, plus two PERMISSION_DENIED results.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            return activity;
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", s32Sdk);
        }
    }

    /** The drawable resource an ImageView shows. */
    static int icon(View view, int s32Id) {
        // getCreatedFromResId gives the resource the drawable came from, so tests can compare
        // icons by R.drawable id.
        return shadowOf(((ImageView) view.findViewById(s32Id)).getDrawable()).getCreatedFromResId();
    }

    static String toast() {
        // Returns "" when no toast has been shown, so assertions compare strings instead of
        // failing on null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    static String text(int s32ResId) {
        return RuntimeEnvironment.getApplication().getString(s32ResId);
    }
}
