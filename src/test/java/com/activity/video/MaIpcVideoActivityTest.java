package com.activity.video;

import static com.activity.video.Video.click;
import static com.activity.video.Video.find;
import static com.activity.video.Video.label;
import static com.activity.video.Video.player;
import static com.activity.video.Video.playing;
import static com.activity.video.Video.text;
import static com.activity.video.Video.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.activity.defense.MaIpcVideoActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** IPC00001's row intent: the list opens this screen for non-H.265 cameras, which the stand-in lacks. */
@RunWith(RobolectricTestRunner.class)
public class MaIpcVideoActivityTest extends VideoScreenTest<MaIpcVideoActivity> {
    private VideoBaseView open() {
        Intent intent = Video.row(Video.IPC).setClass(RuntimeEnvironment.getApplication(), MaIpcVideoActivity.class);
        start(MaIpcVideoActivity.class, intent);
        playing(view());
        return view();
    }

    private VideoBaseView view() {
        return ((VideoBaseView[]) Video.field(m_activity, "m_videoView"))[0];
    }

    /** Channel 0 plays; after the first touch a swipe pans; the panel hides. */
    @Test
    public void watchIpc() throws Exception {
        VideoBaseView view = open();
        assertEquals("Door camera", label(R.id.tv_title));
        long t = SystemClock.uptimeMillis();
        m_activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(m_activity.m_bIsOpenPtz);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 50, 0));
        assertEquals(-1, (int) player(view, "m_s32Pan"));
        click(R.id.btn_vertical_screen_full);
        assertEquals(View.GONE, find(R.id.fl_ctrl).getVisibility());
    }

    /** After a pause the label reads "smooth" again and HD is one tap away. */
    @Test
    public void qualityAfterResume() throws Exception {
        open();
        click(R.id.tv_video_stream);
        assertEquals(text(R.string.video_standard), label(R.id.tv_video_stream));
        m_controller.pause().resume();
        TestApp.idle();
        assertEquals(text(R.string.video_smooth), label(R.id.tv_video_stream));
        playing(view());
        click(R.id.tv_video_stream);
        playing(view());
        assertEquals(1, (int) player(view(), "m_s32Stream"));
        Video.screenOnWhileStopped(m_controller);
    }

    /** Without right 74 (the stand-in's family account): the function tab has no privacy switch. */
    @Test
    public void noPrivacySwitchWithoutTheRight() {
        Intent intent = TestApp.tapDevice(TestApp.login("family", "family123"), Video.IPC)
                .setClass(RuntimeEnvironment.getApplication(), MaIpcVideoActivity.class);
        start(MaIpcVideoActivity.class, intent);
        Video.tab(1);
        assertEquals(View.GONE, find(R.id.ll_privacy).getVisibility());
    }

    /** Privacy mode (right 74 + the camera's flag, set in the function tab): no video on return, tap or play. */
    @Test
    public void privacyBlocksVideo() throws Exception {
        open();
        Video.tab(1);
        click(R.id.iv_privacy);
        toasted(R.string.all_ctrl_success);
        m_controller.pause().resume();
        TestApp.idle();
        toasted(R.string.setting_privacy_function_on);
        ShadowToast.reset();
        Video.tap(view());
        toasted(R.string.setting_privacy_function_on);
        click(R.id.btn_stop);
        assertFalse(TestApp.waitFor(view()::isPlay, 700)); // a stream connects in 200 ms
    }
}
