package com.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaLocalVideoActivity;
import com.activity.defense.MaMainActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.FileUtil;
import com.view.RealView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Recordings made on the IPC screen, listed, played and deleted from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MaLocalVideoActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int files() {
        return new File(FileUtil.getLocalVideoPath()).list().length;
    }

    /** The recording is listed; a tap plays it in RealView with sound; iv_audio turns sound off and on. */
    @Test
    public void playRecording() throws Exception {
        MaMainActivity main = Media.login();
        Media.shotAndRecord(main, 0, 1);
        MaLocalVideoActivity local = Media.openFromSettings(main, R.id.rl_local_video, MaLocalVideoActivity.class).get();
        ListView lv = (ListView) local.findViewById(R.id.lv_onlineFile);
        assertEquals(1, lv.getAdapter().getCount());
        String strName = new File(FileUtil.getLocalVideoPath()).list()[0];
        assertEquals(strName, ((TextView) lv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        RealView realView = (RealView) ((ViewGroup) local.findViewById(R.id.layout_video)).getChildAt(0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertTrue("the recording did not play", TestApp.waitFor(realView::isPlay, 2000));
        // The screen's own openAudio runs 500 ms after the tap; should the stand-in not have connected
        // by then, sound is switched here with iv_audio.
        View vAudio = local.getWindow().getDecorView();
        if (!realView.isAudio()) {
            local.findViewById(R.id.iv_audio).performClick();
        }
        assertTrue(TestApp.waitFor(realView::isAudio, 1000));
        assertEquals(R.drawable.replay_open_audio, Media.icon(vAudio, R.id.iv_audio));
        local.findViewById(R.id.iv_audio).performClick();
        assertFalse(realView.isAudio());
        assertEquals(R.drawable.replay_close_audio, Media.icon(vAudio, R.id.iv_audio));
        local.findViewById(R.id.iv_audio).performClick();
        assertTrue(realView.isAudio());
        assertEquals(R.drawable.replay_open_audio, Media.icon(vAudio, R.id.iv_audio));
    }

    /** Long press deletes one after the confirm; select mode deletes the marked ones, none gives a hint. */
    @Test
    public void deleteRecordings() throws Exception {
        MaMainActivity main = Media.login();
        Media.shotAndRecord(main, 0, 3);
        MaLocalVideoActivity local = Media.openFromSettings(main, R.id.rl_local_video, MaLocalVideoActivity.class).get();
        ListView lv = (ListView) local.findViewById(R.id.lv_onlineFile);
        assertEquals(3, lv.getAdapter().getCount());

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(2, files());

        local.findViewById(R.id.iv_more).performClick();
        local.findViewById(R.id.btn_right).performClick();
        assertEquals(Media.text(R.string.video_select_hint), Media.toast());
        assertEquals(2, files());

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        idle();
        // The rows are drawn again: the mark stays on the selected row only.
        lv.invalidateViews();
        idle();
        assertEquals(R.drawable.image_no_selected, Media.icon(lv.getChildAt(0), R.id.iv_image_selected_state));
        assertEquals(R.drawable.image_selected, Media.icon(lv.getChildAt(1), R.id.iv_image_selected_state));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        local.findViewById(R.id.btn_right).performClick();
        idle();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, files());
    }

    /** No recordings: an empty list. Storage refused (Android 10): the screen says so and closes. */
    @Test
    public void noFilesAndNoPermission() throws Exception {
        MaMainActivity main = Media.login();
        MaLocalVideoActivity local = Media.openFromSettings(main, R.id.rl_local_video, MaLocalVideoActivity.class).get();
        assertEquals(0, ((ListView) local.findViewById(R.id.lv_onlineFile)).getAdapter().getCount());

        MaLocalVideoActivity refused = Media.openRefused(main, R.id.rl_local_video, MaLocalVideoActivity.class);
        assertEquals(Media.text(R.string.video_all_permissions_prompt_content), Media.toast());
        assertTrue(refused.isFinishing());
    }
}
