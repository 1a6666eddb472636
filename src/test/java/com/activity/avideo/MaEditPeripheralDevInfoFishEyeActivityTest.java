/*
 * Checks that the fish-eye's zone 1 peripheral edit screen loads, saves and relinks as the user
 * expects. The `intent` helper builds the starting extras. The only value that changes between
 * them is the device name, so the three screens opened in `editFishEyePeripheral` each start from
 * the same stored alarm type, tone, upload and record channel. The first screen changes name,
 * alarm type and upload, then saves. The test then reads the device's `AreaDevList` row for
 * `DevNo` 1 back through `AVideo.row`. The two later screens build on that saved state: a save
 * with an empty name, and a camera picked on `MaBindDev`.
 */
package com.activity.avideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.defense.MaEditPeripheralDevInfoFishEyeActivity;
import com.activity.defense.MaMainActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Editing the fish-eye's zone 1 peripheral (Hall PIR) and its linked camera. */
@RunWith(RobolectricTestRunner.class)
public class MaEditPeripheralDevInfoFishEyeActivityTest {

    /**
     * The fixed extras are the values the screen starts from. `AlarmType` 2 is why radio child 2
     * starts checked. `RecordCh` 255 and `AlarmTone` 1 are never touched, so the saved row must
     * still hold them.
     */
    private static Intent intent(MaMainActivity main, String strName) {
        return new Intent(main, MaEditPeripheralDevInfoFishEyeActivity.class)
                .putExtra("IT_DEV_ID", AVideo.FISH).putExtra("IT_DEV_CH", 1).putExtra("IT_DEV_TYPE", AVideo.FISH_TYPE)
                .putExtra("Name", strName).putExtra("DevNo", 1).putExtra("AlarmType", 2).putExtra("AlarmTone", 1)
                .putExtra("UploadRd", 0).putExtra("RecordCh", 255);
    }

    @Test
    public void editFishEyePeripheral() throws Exception {
        MaMainActivity main = AVideo.login();
        MaEditPeripheralDevInfoFishEyeActivity edit = TestApp.open(MaEditPeripheralDevInfoFishEyeActivity.class, intent(main, "Hall PIR"));
        TextView tvBind = (TextView) edit.findViewById(R.id.tv_bind_dev);
        // `tv_bind_dev` is filled only when the linked-camera reply arrives, so the test polls it
        // with a 5000 ms limit instead of reading it once.
        assertTrue("GetRelateIpc not shown", TestApp.waitFor(() -> "FSH00001-CH1".equals(tvBind.getText().toString()), 5000));
        // The radio child index matches the `AlarmType` value. Extra 2 checks child 2, and
        // clicking child 3 below is stored as `TYP,24H|3`.
        assertTrue(((RadioButton) ((RadioGroup) edit.findViewById(R.id.rg_alarm_type)).getChildAt(2)).isChecked());

        ((EditText) edit.findViewById(R.id.et_dev_name)).setText("Hall motion");
        ((RadioButton) ((RadioGroup) edit.findViewById(R.id.rg_alarm_type)).getChildAt(3)).performClick();
        // The upload toggle turns the extra's 0 into the stored `TYP,ON|1`.
        edit.findViewById(R.id.iv_upload_rd).performClick();
        edit.findViewById(R.id.btn_right).performClick();
        // Saving is answered asynchronously, so the test waits for the screen to finish before
        // reading its toast, result code and the stored row.
        assertTrue(TestApp.waitFor(edit::isFinishing, 5000));
        assertEquals(AVideo.text(R.string.all_ctrl_success), AVideo.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The test looks up the stored peripheral by its `DevNo` column, 1, the same number the
        // intent sent.
        Map<String, String> hmDev = AVideo.row(AVideo.FISH, "AreaDevList", "DevNo", "1");
        assertEquals("Hall motion", AVideo.value(hmDev.get("Name")));
        assertEquals("TYP,24H|3", hmDev.get("AlarmType"));
        assertEquals("TYP,ON|1", hmDev.get("UploadRd"));
        assertEquals("TYP,TONE|1", hmDev.get("AlarmTone"));
        // `RecordCh` was passed as 255 and not edited, so it comes back unchanged.
        assertEquals("255", AVideo.value(hmDev.get("RecordCh")));

        // An empty name: the device keeps the name it has.
        MaEditPeripheralDevInfoFishEyeActivity empty = TestApp.open(MaEditPeripheralDevInfoFishEyeActivity.class, intent(main, ""));
        // This wait's result is not asserted. It only lets the linked-camera reply arrive before
        // Save is pressed.
        TestApp.waitFor(() -> "FSH00001-CH1".equals(((TextView) empty.findViewById(R.id.tv_bind_dev)).getText().toString()), 5000);
        empty.findViewById(R.id.btn_right).performClick();
        assertTrue(TestApp.waitFor(empty::isFinishing, 5000));
        // The name is still the one written by the first save, so an empty name field did not
        // overwrite it.
        assertEquals("Hall motion", AVideo.value(AVideo.row(AVideo.FISH, "AreaDevList", "DevNo", "1").get("Name")));

        // Linking another camera: MaBindDev's result is saved at once and the screen stays.
        MaEditPeripheralDevInfoFishEyeActivity bind = TestApp.open(MaEditPeripheralDevInfoFishEyeActivity.class, intent(main, "Hall motion"));
        TestApp.waitFor(() -> "FSH00001-CH1".equals(((TextView) bind.findViewById(R.id.tv_bind_dev)).getText().toString()), 5000);
        // The bind row starts `MaBindDevActivity`. The test checks that its extras carry the
        // device ID, the channel 1 and, as the zone, the `DevNo` 1 from the intent.
        bind.findViewById(R.id.ll_bind_dev).performClick();
        ShadowActivity shadowBind = shadowOf(bind);
        Intent itBind = shadowBind.getNextStartedActivity();
        assertEquals(MaBindDevActivity.class.getName(), itBind.getComponent().getClassName());
        assertEquals(AVideo.FISH, itBind.getStringExtra("BIND_DEV_ID"));
        assertEquals(1, itBind.getIntExtra("BIND_DEV_CH", 0));
        assertEquals(1, itBind.getIntExtra("BIND_DEV_ZONE", 0));
        // Clearing old toasts means the success toast checked below can only come from saving the
        // new link.
        ShadowToast.reset();
        // The result's `PARA` holds a type prefix, then `|`, then the camera name. Only the part
        // after `|` is expected on screen.
        shadowBind.receiveResult(itBind, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,32|NVR00001-CH2"));
        // Idling the main looper runs any work the result handler posted, before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NVR00001-CH2", ((TextView) bind.findViewById(R.id.tv_bind_dev)).getText().toString());
        assertTrue(TestApp.waitFor(() -> AVideo.text(R.string.all_ctrl_success).equals(AVideo.toast()), 5000));
        // Unlike Save, a new link is stored without closing the screen.
        assertFalse(bind.isFinishing());
    }
}
