/*
 * Drives the single-camera easy video screen. Each test builds a device-row intent and passes it
 * to open, which starts the screen and waits until its video view plays. The tests then check
 * which buttons the device enables, the stream-quality label across a pause, and that a PTZ arrow
 * and the history button reach the player and the replay screen. Player state is read by private
 * field name through Video.player, so renaming those fields breaks these tests.
 */
package com.activity.video;

import static com.activity.video.Video.click;
import static com.activity.video.Video.find;
import static com.activity.video.Video.image;
import static com.activity.video.Video.label;
import static com.activity.video.Video.player;
import static com.activity.video.Video.playing;
import static com.activity.video.Video.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activity.defense.MaIpcVideoEasyActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaReplayActivity;
import com.activity.defense.MaSettingIpcActivity;
import com.activity.sound.Sound;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The stand-in's IPC00001, opened from its row. */
@RunWith(RobolectricTestRunner.class)
public class MaIpcVideoEasyActivityTest extends VideoScreenTest<MaIpcVideoEasyActivity> {
    /**
     * Checks the intent's component first, so a row that resolves to a different video screen
     * fails here and not as a confusing view lookup later. It returns the activity's own video
     * view once Video.playing has accepted it.
     */
    private VideoBaseView open(Intent intent) {
        assertEquals(MaIpcVideoEasyActivity.class.getName(), intent.getComponent().getClassName());
        start(MaIpcVideoEasyActivity.class, intent);
        playing(m_activity.getVideoView());
        return m_activity.getVideoView();
    }

    /**
     * The arrow is looked up inside layout_fragmentCtrl, so it is the control fragment's button
     * and not another view that shares the id.
     */
    private static View ptzLeft() {
        return find(R.id.layout_fragmentCtrl).findViewById(R.id.btn_ptz_left);
    }

    /** IPC00001's type bits enable PTZ, talk and replay; SND00001 has none, its buttons show disabled; iv_more opens settings. */
    @Test
    public void watchEasy() {
        // SND00001 (DevType 0x91000001) added through MaCapture as a user does, beside IPC00001
        ActivityController<MaMainActivity> controllerMain = Sound.login();
        // The device is added through the logged-in main screen, so its row exists when Video.row
        // asks for it below.
        Sound.addDevice(controllerMain, "SND00001");
        // IPC00001 is opened first for the enabled case; the second open in this test restarts the
        // screen for SND00001.
        open(Video.row(controllerMain.get(), Video.IPC));
        assertTrue(find(R.id.ibtn_ptz).isEnabled() && find(R.id.ibtn_speak).isEnabled() && find(R.id.ibtn_history).isEnabled());
        click(R.id.iv_more);
        // iv_more does not change this screen; the settings screen is found as the next activity
        // the shadow recorded as started.
        assertEquals(MaSettingIpcActivity.class.getName(), shadowOf(m_activity).getNextStartedActivity().getComponent().getClassName());

        open(Video.row(controllerMain.get(), "SND00001"));
        // For SND00001 the buttons stay on screen but show their disabled drawables, so the checks
        // read image resources and not visibility.
        assertEquals(R.drawable.single_video_ptz_disable_ex, image(R.id.ibtn_ptz));
        assertEquals(R.drawable.single_video_action_speak_disable, image(R.id.ibtn_speak));
        assertEquals(R.drawable.single_video_action_history_disable, image(R.id.ibtn_history));
        // Because of the ||, the test fails if either the speak button or the left PTZ arrow is
        // enabled.
        assertFalse(find(R.id.ibtn_speak).isEnabled() || ptzLeft().isEnabled());
    }

    /** After a pause the label reads "smooth" again and HD is one tap away. */
    @Test
    public void qualityAfterResume() throws Exception {
        open(Video.row(Video.IPC));
        click(R.id.btn_video_stream);
        assertEquals(text(R.string.video_standard), label(R.id.btn_video_stream));
        // The label going back to smooth after pause and resume is what is under test; idle runs
        // the posted work before the label is read.
        m_controller.pause().resume();
        TestApp.idle();
        assertEquals(text(R.string.video_smooth), label(R.id.btn_video_stream));
        // Waits for playback again before the tap, so the tap acts on a connected stream. A stream
        // value of 1 afterwards shows that a single tap from smooth reaches HD.
        playing(m_activity.getVideoView());
        click(R.id.btn_video_stream);
        playing(m_activity.getVideoView());
        assertEquals(1, (int) player(m_activity.getVideoView(), "m_s32Stream"));
        Video.screenOnWhileStopped(m_controller);
    }

    /** An arrow pans; history replays an hour, pauses, stops. */
    @Test
    public void panAndReplay() throws Exception {
        VideoBaseView view = open(Video.row(Video.IPC));
        ptzLeft().performClick();
        // The left arrow gives a pan of -1 on the player.
        assertEquals(-1, (int) player(view, "m_s32Pan"));
        click(R.id.ibtn_history);
        Intent itReplay = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(MaReplayActivity.class.getName(), itReplay.getComponent().getClassName());
        // The replay screen receives the camera's id in IT_DEV_ID.
        assertEquals(Video.IPC, itReplay.getStringExtra("IT_DEV_ID"));
        Video.open(MaReplayActivity.class, itReplay);
        ((ListView) find(R.id.lv_replay_time)).performItemClick(null, 1, 1);
        // The replay player is the first child of layout_video; view is reassigned so that pause
        // and stop are checked on it and not on the live view.
        playing(view = (VideoBaseView) ((ViewGroup) find(R.id.layout_video)).getChildAt(0));
        click(R.id.btn_pause);
        assertTrue((boolean) player(view, "m_bPaused"));
        click(R.id.btn_stop);
        assertFalse(view.isPlay());
    }
}
