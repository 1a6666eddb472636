/*
 * Marks panel TRK00001 offline in the Cloud test double and opens its zone list. It then waits up
 * to 10 s for the refresh-failed toast and checks that the list stayed empty.
 */
package com.activity.panelsys;

import android.widget.ListView;

import com.activity.panel.SettingZoneAreaActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The GSM75 zone list of an offline panel (ZoneTest opens and edits a zone). */
@RunWith(RobolectricTestRunner.class)
public class SettingZoneAreaActivityTest {

    @Test
    public void zoneListOfAnOfflinePanelFails() {
        TestApp.login();
        // Going offline before TestApp.open means the screen's first load already fails.
        Cloud.get().device("TRK00001").setOnline(false);
        SettingZoneAreaActivity zones = TestApp.open(SettingZoneAreaActivity.class,
                PanelSys.intent(SettingZoneAreaActivity.class, "TRK00001", PanelSys.TRK_TYPE, "Zones"));
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_refresh_fail)));
        assertEquals(0, ((ListView) zones.findViewById(R.id.lv_list)).getAdapter().getCount());
    }
}
