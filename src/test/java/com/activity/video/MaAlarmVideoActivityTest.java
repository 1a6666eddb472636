package com.activity.video;

import static com.activity.video.Video.bg;
import static com.activity.video.Video.click;
import static com.activity.video.Video.find;
import static com.activity.video.Video.label;
import static com.activity.video.Video.player;
import static com.activity.video.Video.playing;
import static com.activity.video.Video.text;
import static com.activity.video.Video.toast;
import static com.activity.video.Video.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaAlarmVideoActivity;
import com.database.MaDataBase;
import com.ndk.api.cloud.Cloud;
import com.quatalin.PushServiceTest;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.SharedPreferencesUtil;
import com.view.VideoBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An alarm on zone 1 of the panel B2C00001 (camera IPC00001 ch 0) opens this screen. */
@RunWith(RobolectricTestRunner.class)
public class MaAlarmVideoActivityTest extends VideoScreenTest<MaAlarmVideoActivity> {
    /** An alarm on the panel's zone; the screen PushUtil.showAlarmVideoActivity starts. */
    private static Intent alarm(int s32Zone) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Cloud.get().device("B2C00001").raiseAlarm("1131", s32Zone);
        Intent intent = PushServiceTest.nextScreen();
        PushServiceTest.assertScreen(MaAlarmVideoActivity.class, intent);
        return intent;
    }

    /** Login with push link; the zone-1 alarm's screen, playing. */
    private VideoBaseView open() {
        PushServiceTest.connect();
        start(MaAlarmVideoActivity.class, alarm(1));
        playing(view());
        return view();
    }

    private VideoBaseView view() {
        return ((VideoBaseView[]) Video.field(m_activity, "m_videoViews"))[0];
    }

    private static ListView alarms() {
        return (ListView) find(R.id.lv_alarm_info);
    }

    /** The title, the zone's camera playing its channel, the alarm in tab 0. */
    @Test
    public void alarmVideo() throws Exception {
        VideoBaseView view = open();
        assertEquals(text(R.string.dialog_device_alarm_please_note), label(R.id.tv_title));
        assertEquals(Video.IPC + 0, "" + player(view, "m_strId") + player(view, "m_s32Ch"));
        assertEquals(1, alarms().getCount());
    }

    /** The play icon follows the broadcast; stop, sound, snapshot, record, quality. */
    @Test
    public void controls() throws Exception {
        VideoBaseView view = open();
        assertTrue(TestApp.waitFor(() -> bg(R.id.btn_stop) == R.drawable.video_ctrl_stop, 2000));
        click(R.id.btn_stop);
        assertFalse(view.isPlay());
        assertEquals(R.drawable.video_ctrl_start, bg(R.id.btn_stop));
        click(R.id.btn_stop);
        playing(view);
        click(R.id.btn_audio);
        assertTrue(TestApp.waitFor(view::isAudio, 2000));
        click(R.id.btn_screenshot);
        toasted(R.string.video_shot_screen_success);
        click(R.id.btn_record);
        assertTrue(view.isRecord() && toast(R.string.video_start_replay_local));
        click(R.id.btn_record);
        assertTrue(!view.isRecord() && toast(R.string.video_take_video_finish));
        click(R.id.tv_video_stream);
        playing(view);
        assertEquals(1, (int) player(view, "m_s32Stream"));
    }

    /** The talk tab; push-to-talk; close stops the talk. */
    @Test
    public void talk() throws Exception {
        open();
        Video.grantMic();
        Video.tab(1);
        Video.talk();
        Video.closeTalk();
    }

    /** A new alarm of the same camera joins the list; another camera's asks, then plays after 1 s with its own privacy. */
    @Test
    public void newAlarm() throws Exception {
        open();
        // The first camera is in privacy mode (right 74 and its flag), the new alarm's camera is not.
        new MaDataBase().updateDevPrivacy("IPC00001", "S32|1");
        m_controller.pause().resume();
        m_controller.newIntent(alarm(1));
        TestApp.idle();
        assertEquals(2, alarms().getCount());
        m_controller.newIntent(alarm(3));
        TestApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(TestApp.waitFor(() -> view() != null && view().isPlay(), 5000));
        assertEquals(Video.NVR + 1, "" + player(view(), "m_strId") + player(view(), "m_s32Ch"));
        assertEquals(SharedPreferencesUtil.getConnectionMode(Video.NVR), (int) Video.<Integer>player(view(), "m_s32Type"));
        assertEquals(1, alarms().getCount());
        Video.screenOnWhileStopped(m_controller);
    }
}
