/*
 * Runs the Android host's LAN camera search screen, built from Ahost.dev() after Ahost.open(), and
 * reads the found cameras from its lv_setting_system adapter. One test taps Add on a found row and
 * checks that the screen finishes with the camera's address and stream path as result extras. The
 * other presses Back once results have appeared and checks that the row count then stays put.
 */
package com.activity.ahost;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.defense.MaAndroidHostSearchVideoActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's LAN camera search; Add returns Ip and Path, Back stops the search. */
@RunWith(RobolectricTestRunner.class)
public class SearchVideoTest {

    /**
     * Re-reads the adapter on every call, so polling lambdas see the rows as they grow during the
     * search.
     */
    private static ListAdapter rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lv_setting_system)).getAdapter();
    }

    @Test
    public void addFoundCamera() {
        Ahost.open();
        ActivityController<MaAndroidHostSearchVideoActivity> controller = Robolectric.buildActivity(MaAndroidHostSearchVideoActivity.class, Ahost.dev()).setup();
        MaAndroidHostSearchVideoActivity search = controller.get();
        // The search is asynchronous; this polls for up to 5000 ms until exactly two cameras are
        // listed.
        assertTrue(TestApp.waitFor(() -> rows(search).getCount() == 2, 5000));
        // Draws row 1 with no recycled view and taps that fresh view's Add button, which finishes
        // the screen at once.
        rows(search).getView(1, null, null).findViewById(R.id.btn_add).performClick();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("192.168.10.32", result.getStringExtra("IT_RESULT_DATA_KEY"));
        // IT_RESULT_DATA_KEY carries the Ip and IT_RESULT_DATA_KEY_2 the full stream Path of the
        // same camera.
        assertEquals("rtsp://192.168.10.32:554/live/ch0", result.getStringExtra("IT_RESULT_DATA_KEY_2"));
        // The finished screen is destroyed, so its dialog is gone when the stop's reply comes.
        controller.destroy();
    }

    @Test
    public void backStopsSearch() {
        Ahost.open();
        MaAndroidHostSearchVideoActivity search = Robolectric.buildActivity(MaAndroidHostSearchVideoActivity.class, Ahost.dev()).setup().get();
        // At least one found camera is needed before Back, so the count compared below is not
        // trivially zero.
        assertTrue(TestApp.waitFor(() -> rows(search).getCount() >= 1, 5000));
        int s32Found = rows(search).getCount();
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The condition is never true, so this just lets 1200 ms pass; its false result is ignored
        // on purpose.
        TestApp.waitFor(() -> false, 1200);
        // An unchanged count shows no further replies were added to the list after Back.
        assertEquals(s32Found, rows(search).getCount());
    }
}
