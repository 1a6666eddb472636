/*
 * Checks the alarm flow for the fish-eye camera: after a login, PushUtil.showAlarmVideoActivity is
 * given a push map and must start MaAlarmFishEyeActivity as a new task. The test builds that
 * screen from the recorded intent, checks the alias and zone labels and waits for the FishViewEx
 * in layout_video to play. A second alarm arrives through newIntent and must update the label
 * while keeping the same video view, and pausing then stopping the screen must empty the video
 * layout.
 */
package com.activity.avideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.activity.defense.MaAlarmFishEyeActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.PushUtil;
import com.view.FishViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** An alarm whose camera is the fish-eye FSH00001 opens the fish-eye alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class MaAlarmFishEyeActivityTest {

    /** The fields of the cloud's Pat/InfoPush for an alarm on zone 1 of FSH00001 (linked to its own channel 0). */
    private static HashMap<String, String> alarm(String strZoneName, String strSubDevName) {
        // Every value is in the raw "TYPE|value" form of the cloud's push fields.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("InfoType", "S32|1");
        hmData.put("DevId", "STR,16|" + AVideo.FISH);
        hmData.put("Alias", "STR,32|Hall fish-eye");
        hmData.put("DevType", "S64|" + AVideo.FISH_TYPE);
        hmData.put("AlarmEvent", "STR,8|1131");
        // nanoTime gives each built alarm its own id.
        hmData.put("AlarmId", "STR,32|" + AVideo.FISH + "-" + System.nanoTime());
        hmData.put("AlarmTime", "DTA,19|2026.01.06.09.00.00");
        hmData.put("Zone", "S32|1");
        hmData.put("ZoneName", "STR,32|" + strZoneName);
        hmData.put("SubDevName", "STR,32|" + strSubDevName);
        // The alarm is linked to the fish-eye camera itself on channel 0, so the screen plays that
        // camera.
        hmData.put("RelateIpc", "STR,16|" + AVideo.FISH);
        hmData.put("RelateChannel", "S32|0");
        hmData.put("Channel", "S32|0");
        return hmData;
    }

    @Test
    public void fishEyeAlarmVideo() throws Exception {
        AVideo.login();
        PushUtil.showAlarmVideoActivity(AVideo.FISH, AVideo.FISH, "ACTION_ALARM_XML", "", alarm("Hall PIR", ""));
        // The start was recorded on the application rather than on an activity, which is why
        // NEW_TASK is expected.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MaAlarmFishEyeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<MaAlarmFishEyeActivity> controller = Robolectric.buildActivity(MaAlarmFishEyeActivity.class, intent).setup();
        MaAlarmFishEyeActivity activity = controller.get();
        assertEquals("Hall fish-eye", ((TextView) activity.findViewById(R.id.tv_alarm_dev_alias)).getText().toString());
        assertEquals("Hall PIR", ((TextView) activity.findViewById(R.id.tv_alarm_sub_dev)).getText().toString());
        // The first child of layout_video, or null if the screen added no video view.
        FishViewEx view = (FishViewEx) AVideo.child(activity, R.id.layout_video);
        // Playback starts asynchronously; this polls isPlay for up to 5000 ms.
        assertTrue("the alarm camera did not play", TestApp.waitFor(view::isPlay, 5000));

        // A second alarm of the same camera with an empty zone name: the sub-device name is shown, the video stays.
        controller.newIntent(new Intent(intent).putExtra("IT_HMDATA", alarm("", "Siren")));
        // Runs the main-looper work posted while the new intent was handled, before the labels are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Siren", ((TextView) activity.findViewById(R.id.tv_alarm_sub_dev)).getText().toString());
        // The very same view object, so the second alarm of the same camera does not rebuild the
        // video.
        assertSame(view, AVideo.child(activity, R.id.layout_video));

        // Leaving the screen stops the video.
        controller.pause().stop();
        // After pause and stop, no video view is left in the layout.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.layout_video)).getChildCount());
    }
}
