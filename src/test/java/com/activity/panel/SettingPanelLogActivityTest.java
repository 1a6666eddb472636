/*
 * Drives the panel log screen under Robolectric. Each test logs in, prepares the cloud test
 * device, reaches the log through a home-screen row or a direct intent, and reads rows back
 * through the list adapter. The paging test raises ten alarms so that a full first page loads
 * before the footer is clicked. The reuse test appends items to the activity's private list by
 * reflection and renders them into recycled row views. The offline test takes the device offline
 * after the intent is built but before the screen opens.
 */
package com.activity.panel;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndexActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.struct.StructXmlParam;
import com.util.AlarmUtil;
import com.view.PullAbleLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The panel log, from the B2C log row (pages of 10) and the Turkey log row (panel offline). */
@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {

    @Test
    public void logPagesLoadOnPullUp() {
        TestApp.login();
        // The ten alarms fill the first page, which waitRows then expects to hold 10 rows.
        for (int i = 0; i < 10; i++) {
            Cloud.get().device("B2C00001").raiseAlarm("1131", 3);
        }
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), 6, SettingPanelLogActivity.class);
        SettingPanelLogActivity log = TestApp.open(SettingPanelLogActivity.class, intent);
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) log.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lv, 10));
        // Row 0 must carry the event text of the raised alarm code, as AlarmUtil renders it.
        assertEquals(AlarmUtil.getAlarmString("1131"), Panel.rowText(lv, 0, R.id.tv_log_event));

        // The footer (the list's end) asks for the next page.
        lv.getAdapter().getView(10, null, lv).performClick();
        // After the second page arrives the list holds 13 data rows, so the device data yields
        // three entries beyond the first page of 10.
        assertTrue(Panel.waitRows(lv, 13));
        // With 13 data rows, index 13 is past the last item, so the adapter returns the footer,
        // which now reads panel_no_more.
        assertEquals(Panel.text(R.string.panel_no_more), ((TextView) lv.getAdapter().getView(13, null, lv)).getText().toString());
    }

    /** A reused row shows only its own item: a log row without time or event, a switch row in another row's view. */
    @SuppressWarnings("unchecked")
    @Test
    public void reusedRowsShowTheirOwnItem() throws Exception {
        TestApp.login();
        Cloud.get().device("B2C00001").raiseAlarm("1131", 3);
        SettingPanelLogActivity log = TestApp.open(SettingPanelLogActivity.class,
                Panel.intent(SettingPanelLogActivity.class, "B2C00001", Panel.B2C_TYPE));
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) log.findViewById(R.id.lv_list);
        // Waits for the first load, so the three appended items land after the loaded entries and
        // s32Bare points at them.
        assertTrue(TestApp.waitFor(() -> Panel.rows(lv) > 0, 10000));
        // Reads the activity's private backing list; the test relies on the adapter rendering from
        // this same list, so items added here appear without a refresh.
        Field field = SettingPanelLogActivity.class.getDeclaredField("m_listXmlParam");
        field.setAccessible(true);
        List<StructXmlParam> listParam = (List<StructXmlParam>) field.get(log);
        // bare gets an empty label map, so it has no time or event to show; empty gets only a
        // type, and switchRow gets a type and a name.
        StructXmlParam bare = new StructXmlParam();
        bare.setType(19);
        bare.setMapLabel(new HashMap<String, String>());
        StructXmlParam empty = new StructXmlParam();
        empty.setType(4);
        StructXmlParam switchRow = new StructXmlParam();
        switchRow.setType(14);
        switchRow.setOptionName("Switch");
        listParam.addAll(Arrays.asList(bare, empty, switchRow));
        // The three items were appended last, so bare sits at size minus 3, empty at plus 1 and
        // switchRow at plus 2.
        int s32Bare = listParam.size() - 3;

        // Row 0's view, which already shows real time and event text, is passed as convertView for
        // bare; both fields must come back empty, so stale text from the earlier row is cleared.
        View vRow = lv.getAdapter().getView(s32Bare, lv.getAdapter().getView(0, null, lv), lv);
        assertEquals("", ((TextView) vRow.findViewById(R.id.tv_log_time)).getText().toString());
        assertEquals("", ((TextView) vRow.findViewById(R.id.tv_log_event)).getText().toString());
        // The view built for empty is recycled for switchRow's position, and the switch row must
        // still show its own name.
        vRow = lv.getAdapter().getView(s32Bare + 2, lv.getAdapter().getView(s32Bare + 1, null, lv), lv);
        assertEquals("Switch", ((TextView) vRow.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void logOfAnOfflinePanelFails() {
        TestApp.login();
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), 2, SettingPanelLogActivity.class);
        // Offline only after the row click has built the intent, so the home screen loads normally
        // and only the log's own request meets the offline panel.
        Cloud.get().device("TRK00001").setOnline(false);
        SettingPanelLogActivity log = TestApp.open(SettingPanelLogActivity.class, intent);
        assertTrue(Panel.waitToast(R.string.cmd_result_06));
        // The failed load leaves the list with no rows at all.
        assertEquals(0, Panel.rows((ListView) log.findViewById(R.id.lv_list)));
    }
}
