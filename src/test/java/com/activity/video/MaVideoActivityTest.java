/*
 * Exercises the multi-channel NVR video screen. start launches it and returns the per-channel view
 * array, which is read by field name; open also waits until channel 0 plays. Tests click controls,
 * then check view state, drawables, toasts, files written under the picture and local-video paths,
 * the device's state in Cloud, and the wake lock. Some tests call views() again after a resume and
 * do not reuse an array captured earlier.
 */
package com.activity.video;

import static com.activity.video.Video.bg;
import static com.activity.video.Video.click;
import static com.activity.video.Video.find;
import static com.activity.video.Video.image;
import static com.activity.video.Video.label;
import static com.activity.video.Video.player;
import static com.activity.video.Video.playing;
import static com.activity.video.Video.tab;
import static com.activity.video.Video.text;
import static com.activity.video.Video.toast;
import static com.activity.video.Video.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.activity.defense.MaSettingDvrActivity;
import com.activity.defense.MaVideoActivity;
import com.database.MaDataBase;
import com.ndk.api.cloud.Cloud;
import com.quarevex.MaRealMultiFragment;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.FileUtil;
import com.view.VideoBaseView;
import com.view.VideoViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/** The stand-in's 4-channel NVR, opened from its device-list row. */
@RunWith(RobolectricTestRunner.class)
public class MaVideoActivityTest extends VideoScreenTest<MaVideoActivity> {
    /**
     * Fixes the activity class for the base start and does not wait for playback. snapshot relies
     * on this to tap before the stream connects.
     */
    private VideoBaseView[] start(Intent intent) {
        start(MaVideoActivity.class, intent);
        return views();
    }

    /**
     * Waits until channel 0 plays, then reads the array again before returning it.
     */
    private VideoBaseView[] open() {
        playing(start(Video.row(Video.NVR))[0]);
        return views();
    }

    /**
     * Reads the private m_arrayVideoView by reflection, so renaming the field breaks every test
     * here.
     */
    private VideoBaseView[] views() {
        return Video.field(m_activity, "m_arrayVideoView");
    }

    /**
     * pauseAndScreenOff expects the lock to be released after pause and stop, and held again after
     * resume.
     */
    private boolean wakeLock() {
        return ((PowerManager.WakeLock) Video.field(m_activity, "m_wakeLock")).isHeld();
    }

    /**
     * File.listFiles returns null when the directory does not exist, so the length checks below
     * need these paths to exist.
     */
    private static File[] files(String strDir) {
        return new File(strDir).listFiles();
    }

    /** A view per channel (P2P mode 45: VideoViewEx); channel 0 plays in the single view. */
    @Test
    public void watchDvr() {
        Intent intent = Video.row(Video.NVR);
        assertEquals(MaVideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoBaseView[] views = start(intent);
        assertEquals("Shop NVR", label(R.id.tv_title));
        // Four views, one per channel, and the fourth must be a VideoViewEx.
        assertTrue(views.length == 4 && views[3] instanceof VideoViewEx);
        playing(views[0]);
        // In single view only channel 0 plays; channel 1 stays stopped.
        assertFalse(views[1].isPlay());
    }

    /** Snapshot, record, sound do nothing before the stream connects; then a JPEG and a scaled copy. */
    @Test
    public void snapshot() throws Exception {
        VideoBaseView view = start(Video.row(Video.NVR))[0];
        // Resets the toasts so that the count below covers only the three taps.
        ShadowToast.reset();
        assertFalse("connected before the taps", view.isPlay());
        click(R.id.btn_screenshot);
        click(R.id.btn_record);
        click(R.id.btn_audio);
        // A sum of zero means none of the three taps showed a toast, saved a picture or started a
        // recording.
        assertEquals(0, ShadowToast.shownToastCount() + files(FileUtil.getPicPath()).length + files(FileUtil.getLocalVideoPath()).length);
        assertFalse(view.isAudio());
        playing(view);
        click(R.id.btn_screenshot);
        toasted(R.string.video_shot_screen_success);
        File[] pics = files(FileUtil.getPicPath());
        byte[] byJpeg = Files.readAllBytes(pics[0].toPath());
        // Exactly one picture, and it must begin with the JPEG start-of-image bytes 0xFF 0xD8.
        assertTrue(pics.length == 1 && byJpeg[0] == (byte) 0xFF && byJpeg[1] == (byte) 0xD8);
        // The scaled copy under the zoom-picture path has the same file name as the snapshot.
        assertEquals(pics[0].getName(), files(FileUtil.getZoomPicture())[0].getName());
    }

    /** Stop, play, the icon follows; the bar hides 5 s after the last tap. */
    @Test
    public void playStop() {
        VideoBaseView view = open()[0];
        click(R.id.btn_stop);
        assertFalse(view.isPlay());
        assertEquals(R.drawable.video_ctrl_start, bg(R.id.btn_stop));
        click(R.id.btn_stop);
        playing(view);
        assertEquals(R.drawable.video_ctrl_stop, bg(R.id.btn_stop));
        View bar = find(R.id.layout_videoCtrl);
        // The bar is shown right after the tap, and the 8000 ms wait is long enough for it to
        // hide.
        assertTrue(bar.isShown() && TestApp.waitFor(() -> !bar.isShown(), 8000));
    }

    /** Sound on tells the talk tab; the icon stays right on a bar refresh. */
    @Test
    public void sound() {
        Video.grantMic();
        VideoBaseView view = open()[0];
        // Tab 2 is the talk tab, where iv_audio mirrors the sound state set by btn_audio.
        tab(2);
        click(R.id.btn_audio);
        assertTrue(TestApp.waitFor(view::isAudio, 2000));
        assertEquals(R.drawable.video_ctrl_open_audio, image(R.id.iv_audio));
        // A tap on the video refreshes the bar, and btn_audio must still show the open-audio
        // background.
        Video.tap(view);
        assertEquals(R.drawable.video_ctrl_open_audio, bg(R.id.btn_audio));
        // Turning sound off from the tab's iv_audio must also update btn_audio.
        click(R.id.iv_audio);
        assertFalse(view.isAudio());
        assertEquals(R.drawable.video_ctrl_close_audio, bg(R.id.btn_audio));
    }

    /** Record into Local/ and stop, with toasts. */
    @Test
    public void record() throws Exception {
        VideoBaseView view = open()[0];
        click(R.id.btn_record);
        assertTrue(view.isRecord() && toast(R.string.video_start_replay_local));
        Thread.sleep(700); // frames come in real time
        click(R.id.btn_record);
        assertTrue(!view.isRecord() && toast(R.string.video_take_video_finish));
        File[] recs = files(FileUtil.getLocalVideoPath());
        // Exactly one file, larger than 40 bytes.
        assertTrue("no frames recorded", recs.length == 1 && recs[0].length() > 40);
    }

    /** HD (main stream, label "standard"), then smooth again. */
    @Test
    public void quality() throws Exception {
        VideoBaseView view = open()[0];
        // The first tap selects the main stream (stream 1, label standard); the second goes back
        // to smooth (stream 0).
        click(R.id.tv_video_stream);
        assertEquals(text(R.string.video_standard), label(R.id.tv_video_stream));
        playing(view);
        assertEquals(1, (int) player(view, "m_s32Stream"));
        click(R.id.tv_video_stream);
        assertEquals(text(R.string.video_smooth), label(R.id.tv_video_stream));
        playing(view);
        assertEquals(0, (int) player(view, "m_s32Stream"));
    }

    /** PTZ on shows the arrows; an arrow tilts the camera. */
    @Test
    public void ptz() throws Exception {
        VideoBaseView view = open()[0];
        // btn_ptz toggles layout_ptz each time it is clicked, and the up arrow gives a tilt of 1.
        click(R.id.btn_ptz);
        assertTrue(find(R.id.layout_ptz).isShown());
        click(R.id.btn_ptz_up);
        assertEquals(1, (int) player(view, "m_s32Tilt"));
        click(R.id.btn_ptz);
        assertFalse(find(R.id.layout_ptz).isShown());
    }

    /** Landscape hides the bars, Back returns; btn_vertical_screen_full hides the panel. */
    @Test
    public void fullScreen() {
        open();
        click(R.id.btn_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, m_activity.getRequestedOrientation());
        // Robolectric does not rotate on a requested orientation, so the landscape qualifier is
        // set and the configuration change is delivered by hand before the bars are checked.
        RuntimeEnvironment.setQualifiers("+land");
        m_controller.configurationChange();
        assertFalse(find(R.id.fl_ctrl).isShown() || find(R.id.title_bar).isShown());
        // In landscape, Back asks for portrait and does not close the screen.
        m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, m_activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        m_controller.configurationChange();
        assertTrue(find(R.id.fl_ctrl).isShown());
        // Each click of btn_vertical_screen_full toggles fl_ctrl.
        click(R.id.btn_vertical_screen_full);
        assertFalse(find(R.id.fl_ctrl).isShown());
        click(R.id.btn_vertical_screen_full);
        assertTrue(find(R.id.fl_ctrl).isShown());
    }

    /** Talk tab, push-to-talk, duplex, close. */
    @Test
    public void talk() throws Exception {
        open();
        Video.grantMic();
        tab(2);
        // Video.talk returns a talk handle, used below to read the session's full-duplex flag
        // after iv_duplex.
        long s64Talk = Video.talk();
        click(R.id.iv_duplex);
        assertTrue((boolean) Video.standIn("Talk", s64Talk, "m_bFullDuplex"));
        Video.closeTalk();
    }

    /** Talk without mic permission: a dialog, then tab 0 again. */
    @Test
    public void talkWithoutMic() {
        open();
        // No Video.grantMic here, so opening tab 2 shows the permission dialog; its positive
        // button, then idle, returns to tab 0, where btn_arm is shown.
        tab(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(((RadioButton) ((ViewGroup) find(R.id.rg_fragmentCtrl)).getChildAt(0)).isChecked());
        assertTrue(find(R.id.btn_arm).isShown());
    }

    /** A channel picked plays; a double tap toggles all channels / single view. */
    @Test
    public void channels() throws Exception {
        VideoBaseView[] views = open();
        tab(3);
        ((ViewGroup) find(R.id.gl_ch)).getChildAt(2).performClick();
        TestApp.idle();
        playing(views[2]);
        assertFalse(views[0].isPlay());
        Video.tap(views[2]);
        // Two taps in a row switch to MaRealMultiFragment, where all four channel views are shown.
        Video.tap(views[2]);
        assertTrue(m_activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentVideo) instanceof MaRealMultiFragment);
        assertTrue(views[0].isShown() && views[3].isShown());
        playing(views[2]);
        // Keeps the next pair of taps apart from the previous pair.
        Thread.sleep(600);
        Video.tap(views[2]);
        Video.tap(views[2]);
        assertTrue(views[2].isShown() && !views[1].isShown());
    }

    /** Arm from tab 0; status and area broadcasts update it. */
    @Test
    public void arm() {
        open();
        assertEquals(text(R.string.all_system_disarm), label(R.id.tv_alarm_state));
        click(R.id.btn_arm);
        toasted(R.string.all_ctrl_success);
        // After btn_arm the device's state in Cloud is 3, and the label reads arm.
        assertEquals(3, Cloud.get().device(Video.NVR).getAlarmState());
        assertEquals(text(R.string.all_system_arm), label(R.id.tv_alarm_state));
        // An AlarmStatus of 2 in the status broadcast shows the stay label.
        m_activity.sendBroadcast(new Intent("ACTION_UPDATE_ALARM_STATUS").putExtra("IT_DEV_ID", Video.NVR).putExtra("AlarmStatus", 2));
        TestApp.idle();
        assertEquals(text(R.string.all_system_stay), label(R.id.tv_alarm_state));
        m_activity.sendBroadcast(new Intent("ACTION_UPDATE_AREA").putExtra("IT_DEV_ID", Video.NVR));
        // After ACTION_UPDATE_AREA the label goes back to arm, matching the device's state, so the
        // test polls for up to 5 s.
        assertTrue(TestApp.waitFor(() -> text(R.string.all_system_arm).equals(label(R.id.tv_alarm_state)), 5000));
    }

    /** With the account's right 74 the function tab turns privacy on; a channel picked then only toasts. */
    @Test
    public void privacySwitch() {
        // Channel 1's view, which is not playing in single view.
        VideoBaseView view = open()[1];
        tab(1);
        assertTrue(find(R.id.iv_privacy).isShown());
        click(R.id.iv_privacy);
        toasted(R.string.all_ctrl_success);
        // Privacy is set both on the device parameter and in the local database flag.
        assertEquals("S32|1", Cloud.get().device(Video.NVR).getParam(null, "Privacy"));
        assertTrue(new MaDataBase().isDevPrivacy(Video.NVR));
        tab(3);
        ((ViewGroup) find(R.id.gl_ch)).getChildAt(1).performClick();
        TestApp.idle();
        // Once privacy is on, picking channel 1 only shows a toast and the view stays stopped.
        assertTrue(toast(R.string.setting_privacy_function_on) && !view.isPlay());
    }

    /** Settings get the device's extras; a shared device has no settings button. */
    @Test
    public void settings() {
        Intent intent = Video.row(Video.NVR);
        start(intent);
        click(R.id.btn_right);
        Intent it = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(MaSettingDvrActivity.class.getName(), it.getComponent().getClassName());
        // The settings intent carries the device id, its 4 channels, its type, source 0 and its
        // DID.
        assertEquals("NVR00001 4 2231369728 0 NVR00001", it.getStringExtra("IT_DEV_ID") + " " + it.getIntExtra("IT_DEV_CH", 0) + " "
                + it.getLongExtra("IT_DEV_TYPE", 0) + " " + it.getIntExtra("IT_DEV_SOURCE", -1) + " " + it.getStringExtra("IT_DEV_DID"));
        // A copy of IT_HMDATA with FromAccount set marks the device as shared; the settings button
        // then becomes INVISIBLE, not GONE.
        HashMap<String, Object> hmShared = new HashMap<>((HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA"));
        hmShared.put("FromAccount", "family");
        start(new Intent(intent).putExtra("IT_HMDATA", hmShared));
        assertEquals(View.INVISIBLE, find(R.id.btn_right).getVisibility());
    }

    /** Pause and screen-off end video and talk; resume and screen-on rebuild them, screen-on only while shown. */
    @Test
    public void pauseAndScreenOff() {
        VideoBaseView view = open()[0];
        // Keeps the talk object so that its identity can be compared after the resume.
        Object talkBack = Video.field(m_activity, "m_talkBack");
        m_controller.pause().stop();
        assertFalse(view.isPlay() || wakeLock());
        m_controller.restart().resume();
        TestApp.idle();
        // Resume builds a new talk object instead of reusing the old one.
        assertTrue(talkBack != Video.field(m_activity, "m_talkBack"));
        assertTrue(wakeLock());
        // Reads the views again after the resume before waiting for channel 0 to play.
        playing(view = views()[0]);
        m_activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle();
        // Screen off stops playback; screen on plays channel 0 again.
        assertFalse(view.isPlay());
        m_activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.idle();
        playing(views()[0]);
        Video.screenOnWhileStopped(m_controller);
    }
}
