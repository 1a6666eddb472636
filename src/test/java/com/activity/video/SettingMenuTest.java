/*
 * Logs in, opens a device's settings menu from its video screen's button, and checks that each
 * row, in order, starts the expected setting screen with the device's id.
 */
package com.activity.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.activity.defense.MaLogSystemActivity;
import com.activity.defense.MaSettingIpcWifiNetActivity;
import com.activity.defense.MaSettingNetActivity;
import com.activity.defense.MaSettingStreamModeActivity;
import com.activity.defense.SettingVideoActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings button of a camera's and of an NVR's video screen opens the device's setting screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest {

    /**
     * The row count must equal the number of classes given. Row i must start aClass[i] with
     * IT_DEV_ID set to strDevId, so the order of the arguments matters.
     */
    private static void assertRows(String strDevId, int s32ButtonId, Class<?>... aClass) {
        Activity menu = TestApp.openSettings(TestApp.login(), strDevId, s32ButtonId);
        assertEquals(aClass.length, ((ListView) menu.findViewById(R.id.lv_setting)).getCount());
        for (int i = 0; i < aClass.length; i++) {
            Intent intent = TestApp.settingsRow(menu, i);
            assertEquals(aClass[i].getName(), intent.getComponent().getClassName());
            assertEquals(strDevId, intent.getStringExtra("IT_DEV_ID"));
        }
    }

    @Test
    public void cameraMenu() {
        // The camera's menu opens from iv_more, and its second row is the Wi-Fi network screen.
        assertRows(Video.IPC, R.id.iv_more, MaSettingNetActivity.class, MaSettingIpcWifiNetActivity.class,
                MaSettingStreamModeActivity.class, MaLogSystemActivity.class);
    }

    @Test
    public void nvrMenu() {
        // The NVR's menu opens from btn_right, and its second row is the video settings screen.
        assertRows(Video.NVR, R.id.btn_right, MaSettingNetActivity.class, SettingVideoActivity.class,
                MaSettingStreamModeActivity.class, MaLogSystemActivity.class);
    }
}
