/*
 * Opens the codec screen the way a user would, through a device's settings menu. It first checks
 * the camera's stored H.265, at spinner position 1, and that the Save button appears once loading
 * ends. It then picks H.264 and saves. The test expects the `00` result toast and a stored
 * `StreamType` of `0`. With the NVR marked offline, the screen still shows Save but leaves the
 * spinner at 0.
 */
package com.activity.avideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSettingStreamModeActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H.264 / H.265 of the camera IPC00001 (stored H.265) and of an offline NVR. */
@RunWith(RobolectricTestRunner.class)
public class MaSettingStreamModeActivityTest {

    /** The codec row (2) of the device's settings menu, opened from its video screen's settings button. */
    private static MaSettingStreamModeActivity open(MaMainActivity main, String strDevId, int s32ButtonId) {
        // The settings menu is reached from the device's video screen by the given button. Row 2
        // of that menu gives the intent for this screen.
        return TestApp.open(MaSettingStreamModeActivity.class,
                TestApp.settingsRow(TestApp.openSettings(main, strDevId, s32ButtonId), 2));
    }

    @Test
    public void chooseCodec() throws Exception {
        MaMainActivity main = AVideo.login();
        MaSettingStreamModeActivity mode = open(main, AVideo.IPC, R.id.iv_more);
        Spinner spinner = (Spinner) mode.findViewById(R.id.spinner);
        // The spinner has two entries: position 0 is H.264 and position 1 is H.265.
        assertEquals(2, spinner.getCount());
        View btnSave = mode.findViewById(R.id.btn_right);
        // Save only becomes visible once loading has ended, so its visibility is the signal that
        // the stored codec has been read.
        assertTrue(TestApp.waitFor(() -> btnSave.getVisibility() == View.VISIBLE, 5000));
        assertEquals(1, spinner.getSelectedItemPosition());

        spinner.setSelection(0);
        // The condition is always false, so this is just a 100 ms pause that lets the spinner's
        // posted selection callback run before Save.
        TestApp.waitFor(() -> false, 100);
        btnSave.performClick();
        assertTrue(TestApp.waitFor(() -> DeviceUtil.getCmdResultString("00").equals(AVideo.toast()), 5000));
        // The stored `StreamType` `0` matches the chosen spinner position 0.
        assertEquals("0", AVideo.value(Cloud.get().device(AVideo.IPC).getParam("StreamType", "StreamType")));

        // An offline device: Save comes back and the spinner stays on H.264.
        Cloud.get().device(AVideo.NVR).setOnline(false);
        MaSettingStreamModeActivity offline = open(main, AVideo.NVR, R.id.btn_right);
        View btnOffline = offline.findViewById(R.id.btn_right);
        assertTrue(TestApp.waitFor(() -> btnOffline.getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, ((Spinner) offline.findViewById(R.id.spinner)).getSelectedItemPosition());
    }
}
