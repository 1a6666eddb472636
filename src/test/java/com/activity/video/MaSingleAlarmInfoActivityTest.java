/*
 * Logs in, raises a zone-2 alarm on the panel, opens the alarm tab and waits for its list to hold
 * three records. openRecord then finds a record by DevId and Zone, clicks it and opens the screen
 * the click started. The NVR's record plays a replay whose audio and play toggles are checked, and
 * after a screen off and on, and again after a stop and restart, it must show one full-height
 * view. The panel's record hides the video area.
 */
package com.activity.video;

import static com.activity.video.Video.click;
import static com.activity.video.Video.find;
import static com.activity.video.Video.image;
import static com.activity.video.Video.label;
import static com.activity.video.Video.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSingleAlarmInfoActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.AlarmUtil;
import com.view.RealView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** An alarm-tab record replays its video; a record without video shows none. */
@RunWith(RobolectricTestRunner.class)
public class MaSingleAlarmInfoActivityTest extends VideoScreenTest<MaSingleAlarmInfoActivity> {

    /** Opens the alarm tab's record of strDevId's zone 2. */
    private static ActivityController<MaSingleAlarmInfoActivity> openRecord(MaMainActivity main, String strDevId) {
        // List items are HashMaps. Calling equals on the given id and on the literal "2" means a
        // missing DevId or Zone in an item compares false instead of throwing. If no item matches,
        // nothing is clicked.
        ListView lv = main.findViewById(R.id.lv_alarm_info);
        for (int i = 0; i < lv.getCount(); i++) {
            HashMap<?, ?> hmAlarm = (HashMap<?, ?>) lv.getItemAtPosition(i);
            if (strDevId.equals(hmAlarm.get("DevId")) && "2".equals(hmAlarm.get("Zone"))) {
                // The break stops at the first match, so a second record for the same device and
                // zone is never clicked.
                lv.performItemClick(null, i, i);
                break;
            }
        }
        // Waits up to 2000 ms for the activity the click started, then opens it from that intent.
        Intent intent = TestApp.nextStarted(main, 2000);
        assertEquals(MaSingleAlarmInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Video.open(MaSingleAlarmInfoActivity.class, intent);
    }

    /** After the view is rebuilt, layout_video holds only the playing view, and it fills the area. */
    private static void fillsVideo() {
        ViewGroup layout = (ViewGroup) find(R.id.layout_video);
        // Exactly one child means the rebuild replaced the old view instead of adding a new one
        // beside it.
        assertEquals(1, layout.getChildCount());
        playing((RealView) layout.getChildAt(0));
        // Measures and lays out at an exact 720 by 400. Without a layout pass, getHeight would be
        // 0; a height of 400 means the child fills the area's height.
        layout.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 720, 400);
        assertEquals(400, layout.getChildAt(0).getHeight());
    }

    @Test
    public void alarmReplay() throws Exception {
        MaMainActivity main = TestApp.login();
        Cloud.get().device("B2C00001").raiseAlarm("1131", 2); // Back door: no camera
        main.findViewById(R.id.rb_alarm_info).performClick();
        // Alarms arrive asynchronously, so the test polls for up to 5 s until the list holds three
        // entries.
        assertTrue(TestApp.waitFor(() -> ((ListView) main.findViewById(R.id.lv_alarm_info)).getCount() == 3, 5000));

        ActivityController<MaSingleAlarmInfoActivity> controller = openRecord(main, Video.NVR);
        // The title shows the text AlarmUtil gives for alarm code 1601, not the device's name.
        assertEquals(AlarmUtil.getAlarmString("1601"), label(R.id.tv_alarm_dev_alias));
        RealView view = (RealView) ((ViewGroup) find(R.id.layout_video)).getChildAt(0);
        playing(view);
        click(R.id.iv_audio);
        assertTrue(view.isAudio());
        assertEquals(R.drawable.replay_open_audio, image(R.id.iv_audio));
        click(R.id.iv_video);
        assertFalse(view.isPlay());
        assertEquals(R.drawable.replay_play, image(R.id.iv_video));
        // Stopping the video also switches the audio icon back to closed.
        assertEquals(R.drawable.replay_close_audio, image(R.id.iv_audio));
        click(R.id.iv_video);
        playing(view);
        // Screen off and screen on are sent as broadcasts, and idle lets the receiver run before
        // the layout is checked.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.idle();
        fillsVideo();
        Video.screenOnWhileStopped(controller);
        // A second start and resume after the helper must also leave a single view that fills the
        // area.
        controller.start().resume();
        fillsVideo();

        openRecord(main, "B2C00001");
        // The panel's zone-2 record has no camera, so rl_video is GONE.
        assertEquals(View.GONE, find(R.id.rl_video).getVisibility());
    }
}
