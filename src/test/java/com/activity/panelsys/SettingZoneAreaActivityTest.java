package com.activity.panelsys;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.SettingSingleZoneAreaActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PANEL-28: the GSM75 zone list, a zone opened in SettingSingleZoneAreaActivity and its result taken back. */
@RunWith(RobolectricTestRunner.class)
public class SettingZoneAreaActivityTest {

    @SuppressWarnings("unchecked")
    @Test
    public void zoneListOpensTheZoneEditorAndTakesItsResult() {
        TestApp.login();
        SettingZoneAreaActivity zones = TestApp.open(SettingZoneAreaActivity.class,
                PanelSys.intent(SettingZoneAreaActivity.class, "TRK00001", PanelSys.TRK_TYPE, "Zones"));
        ListView lv = (ListView) zones.findViewById(R.id.lv_list);
        assertTrue(PanelSys.waitRows(lv, 2));
        assertEquals("Zone 2", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_title)).getText().toString());

        PanelSys.clickRow(lv, 1);
        Intent intent = shadowOf(zones).getNextStartedActivity();
        assertEquals(SettingSingleZoneAreaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        assertEquals("TRK00001", intent.getStringExtra("IT_DEV_ID"));
        HashMap<String, String> hmZone = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        assertEquals("STR,32|Store room", hmZone.get("Name"));
        assertEquals(7, intent.getStringArrayExtra("ZONE_TYPES").length);

        // The zone editor renames the zone, saves it through Host/SetZone and hands back POSITION and the zone.
        SettingSingleZoneAreaActivity editor = TestApp.open(SettingSingleZoneAreaActivity.class, intent);
        assertTrue(TestApp.waitFor(() -> editor.findViewById(R.id.btn_right).getVisibility() == android.view.View.VISIBLE, 10000));
        PanelSys.clickRow((ListView) editor.findViewById(R.id.lv_setting_system), 0);
        Intent edit = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("PARA", "STR,32|Cellar"));
        editor.findViewById(R.id.btn_right).performClick();
        assertTrue(TestApp.waitFor(editor::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(zones).receiveResult(intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Cellar", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void zoneListOfAnOfflinePanelFails() {
        TestApp.login();
        Cloud.get().device("TRK00001").setOnline(false);
        SettingZoneAreaActivity zones = TestApp.open(SettingZoneAreaActivity.class,
                PanelSys.intent(SettingZoneAreaActivity.class, "TRK00001", PanelSys.TRK_TYPE, "Zones"));
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_refresh_fail)));
        assertEquals(0, ((ListView) zones.findViewById(R.id.lv_list)).getAdapter().getCount());
    }
}
