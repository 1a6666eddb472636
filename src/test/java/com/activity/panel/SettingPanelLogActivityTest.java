package com.activity.panel;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndexActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.AlarmUtil;
import com.view.PullAbleLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** PANEL-7: the panel log, from the B2C log row (pages of 10) and the Turkey log row (panel offline). */
@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {

    @Test
    public void logPagesLoadOnPullUp() {
        TestApp.login();
        for (int i = 0; i < 10; i++) {
            Cloud.get().device("B2C00001").raiseAlarm("1131", 3);
        }
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), 6, SettingPanelLogActivity.class);
        SettingPanelLogActivity log = TestApp.open(SettingPanelLogActivity.class, intent);
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) log.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lv, 10));
        assertEquals(AlarmUtil.getAlarmString("1131"), Panel.rowText(lv, 0, R.id.tv_log_event));

        // The footer (the list's end) asks for the next page.
        lv.getAdapter().getView(10, null, lv).performClick();
        assertTrue(Panel.waitRows(lv, 13));
        assertEquals(Panel.text(R.string.panel_no_more), ((TextView) lv.getAdapter().getView(13, null, lv)).getText().toString());
    }

    @Test
    public void logOfAnOfflinePanelFails() {
        TestApp.login();
        MaIndexTurkeyActivity home = TestApp.open(MaIndexTurkeyActivity.class,
                Panel.homeIntent(MaIndexTurkeyActivity.class, "TRK00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), 2, SettingPanelLogActivity.class);
        Cloud.get().device("TRK00001").setOnline(false);
        SettingPanelLogActivity log = TestApp.open(SettingPanelLogActivity.class, intent);
        assertTrue(Panel.waitToast(R.string.cmd_result_06));
        assertEquals(0, Panel.rows((ListView) log.findViewById(R.id.lv_list)));
    }
}
