/*
 * Drives the fish-eye camera screen through Robolectric, always reached the way a user would: by
 * tapping the device on the main screen. `openFish` logs in, taps the device and builds the screen
 * through the full setup. It then idles the main looper and keeps the tap's intent in `m_intent`,
 * which later steps reuse to open variants of the same screen, such as with privacy on or as a
 * shared camera. Each test switches tabs with `tab` and reaches the video view through `fishView`.
 * It then checks playback, the arm state, talkback, snapshot and record files, view modes and the
 * settings button. The snapshot and record checks find their output with `newest`, which picks the
 * latest file in a folder.
 */
package com.activity.avideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.defense.MaFishEyeExActivity;
import com.activity.defense.MaSettingIpcActivity;
import com.database.MaDataBase;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.FileUtil;
import com.view.FishViewEx;
import com.view.FishViewVf;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

/** The fish-eye camera FSH00001 opened from the main screen's device list. */
@RunWith(RobolectricTestRunner.class)
public class MaFishEyeExActivityTest {

    /**
     * This is set only by `openFish`, so any test that reads it must call `openFish` first.
     */
    private Intent m_intent;

    /**
     * `setup()` takes the screen through create, start and resume. The idle afterwards runs work
     * posted during startup before any assertion.
     */
    private ActivityController<MaFishEyeExActivity> openFish() throws Exception {
        m_intent = TestApp.tapDevice(AVideo.login(), AVideo.FISH);
        assertEquals(MaFishEyeExActivity.class.getName(), m_intent.getComponent().getClassName());
        ActivityController<MaFishEyeExActivity> controller = Robolectric.buildActivity(MaFishEyeExActivity.class, m_intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The cast holds only while the child of `layout_video` is a `FishViewEx`. Any other view
     * there makes it throw.
     */
    private static FishViewEx fishView(MaFishEyeExActivity fish) {
        return (FishViewEx) AVideo.child(fish, R.id.layout_video);
    }

    /**
     * The tab indexes the tests use are 1 for talk, 2 for record and 3 for view mode. The idle
     * lets the tab switch's posted work finish.
     */
    private static void tab(MaFishEyeExActivity fish, int s32Index) {
        ((RadioButton) ((RadioGroup) fish.findViewById(R.id.rg_fragmentCtrl)).getChildAt(s32Index)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns `null` both when the folder does not exist, because `listFiles` gives `null`, and
     * when it holds no file with that ending.
     */
    private static File newest(String strDir, String strExt) {
        File[] files = new File(strDir).listFiles((d, n) -> n.endsWith(strExt));
        if (files == null || files.length == 0) {
            return null;
        }
        // This is an ascending sort by modification time, so the last entry is the newest. For
        // times 100, 300 and 200 the order becomes 100, 200, 300, and the file at 300 is returned.
        // For equal times the sort is stable, so the later one in listing order wins.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return files[files.length - 1];
    }

    /** Title, FishViewVf (mode 45) in the square layout playing the main stream; expand; privacy; no data. */
    @Test
    public void watchFishEye() throws Exception {
        ActivityController<MaFishEyeExActivity> controller = openFish();
        MaFishEyeExActivity fish = controller.get();
        assertEquals("Hall fish-eye", ((TextView) fish.findViewById(R.id.tv_title)).getText().toString());
        FishViewEx view = fishView(fish);
        assertTrue(view instanceof FishViewVf);
        assertTrue("the fish-eye stream did not start", TestApp.waitFor(view::isPlay, 5000));
        // A stream mode of 1 is what the test expects once playback has started.
        assertEquals(1, view.getVideoStreamMode());

        // The expand button hides the tabs and gives them back.
        fish.findViewById(R.id.btn_vertical_screen_full).performClick();
        // The bottom tabs become `GONE`, not `INVISIBLE`, so they give up their space to the
        // video.
        assertEquals(View.GONE, fish.findViewById(R.id.fl_bottom).getVisibility());
        fish.findViewById(R.id.btn_vertical_screen_full).performClick();
        assertEquals(View.VISIBLE, fish.findViewById(R.id.fl_bottom).getVisibility());

        // Stopped behind another screen, the phone's screen turns on: nothing is built.
        controller.pause().stop();
        fish.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // `m_bIsCreateVideo` staying false shows the broadcast built no video while stopped.
        assertFalse(AVideo.<Boolean>field(fish, "m_bIsCreateVideo"));

        // Privacy on (the account's right 74 and the device's flag): the view is added but nothing plays.
        new MaDataBase().updateDevPrivacy(AVideo.FISH, "S32|1");
        MaFishEyeExActivity privacy = TestApp.open(MaFishEyeExActivity.class, m_intent);
        assertEquals(AVideo.text(R.string.setting_privacy_function_on), AVideo.toast());
        // The real-time sleep and the idle give a delayed start 600 ms to happen. Playback must
        // still be off after that.
        SystemClock.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fishView(privacy).isPlay());

        // No device data: the screen closes at once.
        assertTrue(Robolectric.buildActivity(MaFishEyeExActivity.class, new Intent()).create().get().isFinishing());
    }

    /** The arm tab arms the camera's host; a state broadcast for it (only it) updates the tab. */
    @Test
    public void armFromFishEye() throws Exception {
        MaFishEyeExActivity fish = openFish().get();
        TextView tvState = (TextView) fish.findViewById(R.id.tv_alarm_state);
        // The tab starts disarmed, which is the device's state before the click.
        assertEquals(AVideo.text(R.string.all_system_disarm), tvState.getText().toString());
        fish.findViewById(R.id.btn_arm).performClick();
        assertTrue(TestApp.waitFor(() -> AVideo.text(R.string.all_system_arm).equals(tvState.getText().toString()), 5000));
        // Arming is checked both in the tab text and in the cloud device's stored alarm state, 3.
        assertEquals(3, Cloud.get().device(AVideo.FISH).getAlarmState());

        // This broadcast names the NVR, a different device, so the tab must keep showing armed.
        fish.sendBroadcast(new Intent("ACTION_UPDATE_ALARM_STATUS").putExtra("IT_DEV_ID", AVideo.NVR).putExtra("AlarmStatus", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AVideo.text(R.string.all_system_arm), tvState.getText().toString());
        // A status of 1 for this camera's own ID switches the tab back to disarmed.
        fish.sendBroadcast(new Intent("ACTION_UPDATE_ALARM_STATUS").putExtra("IT_DEV_ID", AVideo.FISH).putExtra("AlarmStatus", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AVideo.text(R.string.all_system_disarm), tvState.getText().toString());
    }

    /** Talk tab opens the talk panel and starts the talkback; hold to talk (a cancelled hold ends it); full duplex ignores the hold. */
    @Test
    public void talkFromFishEye() throws Exception {
        MaFishEyeExActivity fish = openFish().get();
        tab(fish, 1);
        fish.findViewById(R.id.iv_talk).performClick();
        assertEquals(View.VISIBLE, fish.findViewById(R.id.fl_talkback).getVisibility());
        TalkBack talkBack = AVideo.field(fish, "m_talkBack");
        // The talkback object is read from the screen's field and given up to 3000 ms to start
        // playing after the panel opens.
        assertTrue(TestApp.waitFor(talkBack::isPlay, 3000));

        View vTalk = fish.findViewById(R.id.layout_talkback);
        // All events share one down time, `s64Now`. Their event times step forward 100, 120, 140
        // and 200 ms so each reads as a later touch.
        long s64Now = SystemClock.uptimeMillis();
        vTalk.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Pressing the talk area shows a `TalkBackDialog`.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TalkBackDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        vTalk.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lifting hides that same dialog, which is still the latest one shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A hold that the system cancels ends as a lift does.
        vTalk.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 120, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A cancel hides the dialog just as the lift at +100 did.
        vTalk.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 140, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With duplex selected, a press must not show the dialog again, so the latest dialog stays
        // the hidden one.
        SlipButton slipDuplex = (SlipButton) fish.findViewById(R.id.iv_duplex);
        slipDuplex.performClick();
        assertTrue(slipDuplex.isSelect());
        vTalk.dispatchTouchEvent(MotionEvent.obtain(s64Now, s64Now + 200, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        fish.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, fish.findViewById(R.id.fl_talkback).getVisibility());
        // Closing the panel also stops the talkback, which the test allows up to 3000 ms to do.
        assertTrue(TestApp.waitFor(() -> !talkBack.isPlay(), 3000));
    }

    /** Snapshot and recording from the record tab write files; record does nothing while stopped. */
    @Test
    public void snapshotAndRecord() throws Exception {
        MaFishEyeExActivity fish = openFish().get();
        tab(fish, 2);
        FishViewEx view = fishView(fish);
        assertTrue(TestApp.waitFor(view::isPlay, 5000));

        // The newest picture is noted before the snapshot, so a new file can be told apart from an
        // old one. `null` means no picture existed yet.
        File oldPic = newest(FileUtil.getPicPath(), ".jpg");
        fish.findViewById(R.id.btn_screenshot).performClick();
        assertEquals(AVideo.text(R.string.video_shot_screen_success), AVideo.toast());
        File pic = newest(FileUtil.getPicPath(), ".jpg");
        assertNotNull(pic);
        assertTrue(oldPic == null || !pic.equals(oldPic));

        fish.findViewById(R.id.btn_record).performClick();
        assertEquals(AVideo.text(R.string.video_start_replay_local), AVideo.toast());
        assertTrue(view.isRecord());
        // Half a second of recording gives the `.rec` file time to get content, so its length can
        // be checked above zero.
        SystemClock.sleep(500);
        fish.findViewById(R.id.btn_record).performClick();
        assertEquals(AVideo.text(R.string.video_take_video_finish), AVideo.toast());
        assertFalse(view.isRecord());
        File rec = newest(FileUtil.getLocalVideoPath(), ".rec");
        assertNotNull(rec);
        assertTrue(rec.length() > 0);

        // Stopped: the record button does nothing.
        view.stopPlayReal();
        fish.findViewById(R.id.btn_record).performClick();
        assertFalse(view.isRecord());
        assertEquals(AVideo.text(R.string.video_take_video_finish), AVideo.toast());
    }

    /** The view-mode tab switches the fish view's mode; the picture follows (a panorama strip). */
    @Test
    public void viewMode() throws Exception {
        ActivityController<MaFishEyeExActivity> controller = openFish();
        MaFishEyeExActivity fish = controller.get();
        tab(fish, 3);
        RadioGroup rgMode = (RadioGroup) fish.findViewById(R.id.rg_screen_mode);
        // The radio group's child index matches the `FISH_MODE` constants, so the same constant
        // picks the button and names the expected mode.
        assertTrue(((RadioButton) rgMode.getChildAt(FishViewEx.FISH_MODE_ORIGINAL)).isChecked());
        FishViewEx view = fishView(fish);
        assertTrue(TestApp.waitFor(view::isPlay, 5000));

        ((RadioButton) rgMode.getChildAt(FishViewEx.FISH_MODE_PANORAMA)).performClick();
        assertEquals(FishViewEx.FISH_MODE_PANORAMA, view.getFishMode());
        // The snapshot taken in panorama mode is read back as the newest `.jpg` file.
        view.shotScreen();
        BufferedImage image = ImageIO.read(newest(FileUtil.getPicPath(), ".jpg"));
        // This is integer division, so any ratio from 3 up to below 4 passes. 1920×640 gives 3,
        // while 1900×640 gives 2 and fails.
        assertEquals(3, image.getWidth() / image.getHeight());

        ((RadioButton) rgMode.getChildAt(FishViewEx.FISH_MODE_QUAD)).performClick();
        assertEquals(FishViewEx.FISH_MODE_QUAD, view.getFishMode());

        // The video is rebuilt after the screen comes back: the tab shows the new view's mode.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fishView(fish) != view);
        assertTrue(((RadioButton) rgMode.getChildAt(FishViewEx.FISH_MODE_ORIGINAL)).isChecked());
    }

    /** Settings opens MaSettingIpc with the camera; hidden (still in place) for a shared camera. */
    @Test
    public void fishEyeSettings() throws Exception {
        MaFishEyeExActivity fish = openFish().get();
        assertEquals(View.VISIBLE, fish.findViewById(R.id.btn_right).getVisibility());
        fish.findViewById(R.id.btn_right).performClick();
        // The settings intent passes the ID twice, as `IT_DEV_ID` and as `IT_DEV_DID`, with the
        // type as a long and channel 1.
        Intent intent = shadowOf(fish).getNextStartedActivity();
        assertEquals(MaSettingIpcActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AVideo.FISH, intent.getStringExtra("IT_DEV_ID"));
        assertEquals(AVideo.FISH_TYPE, intent.getLongExtra("IT_DEV_TYPE", 0));
        assertEquals(1, intent.getIntExtra("IT_DEV_CH", 0));
        assertEquals(AVideo.FISH, intent.getStringExtra("IT_DEV_DID"));

        // The data map is copied, so adding `FromAccount` changes only the new map and not the one
        // held by `m_intent`.
        HashMap<String, Object> hmShared = new HashMap<>((HashMap<String, Object>) m_intent.getSerializableExtra("IT_HMDATA"));
        hmShared.put("FromAccount", "family");
        MaFishEyeExActivity shared = TestApp.open(MaFishEyeExActivity.class,
                new Intent(m_intent).putExtra("IT_HMDATA", hmShared));
        // `INVISIBLE`, not `GONE`, keeps the button's place in the title bar while hiding it.
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.btn_right).getVisibility());
    }
}
