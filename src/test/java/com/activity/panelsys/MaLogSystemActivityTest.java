/*
 * Opens the NVR's system log from its settings menu and checks how log pages are loaded and shown.
 * rows() counts adapter items minus footers, so every count is data rows only. The chaining test
 * waits for all twelve entries, then reloads today's log while a handler registered on NetManage
 * collects the GetLog replies. It feeds those replies to the screen's own handler one at a time,
 * so two pull-ups can be made while the second page is still held back, and the count must end at
 * twelve. The other tests pick another day through the date dialog, or take the device offline
 * before opening the log.
 */
package com.activity.panelsys;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.DatePicker;
import android.widget.TextView;

import com.activity.defense.MaLogSystemActivity;
import com.activity.defense.MaMainActivity;
import com.ndk.api.cloud.Cloud;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.define.MsgDefined;
import com.tech.struct.StructDocument;
import com.view.PullAbleLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The NVR's system log of a day (from its settings menu), pages chained until Total rows are held; another day; a failed load. */
@RunWith(RobolectricTestRunner.class)
public class MaLogSystemActivityTest {

    private static final String NVR = "NVR00001";

    /** The log row (3) of the NVR's settings menu, opened from its video screen. */
    private static MaLogSystemActivity open(MaMainActivity main) {
        // Row 3 of the settings menu that opens from the video screen's right button.
        return TestApp.open(MaLogSystemActivity.class, TestApp.settingsRow(TestApp.openSettings(main, NVR, R.id.btn_right), 3));
    }

    private static int rows(PullAbleLoadMoreListView lv) {
        // Footer views are counted by the adapter, so they are subtracted to leave only data rows.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    @Test
    public void todaysLogIsChainedAndAPullDuringTheChainAddsNoRows() throws Exception {
        MaMainActivity main = TestApp.login();
        // Twelve arm/disarm reports today: two pages.
        for (int i = 0; i < 12; i++) {
            // Even values of i raise one code and odd values the other, six of each, each with 0
            // as the second argument.
            Cloud.get().device(NVR).raiseAlarm(i % 2 == 0 ? "3401" : "1401", 0);
        }
        MaLogSystemActivity log = open(main);
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) log.findViewById(R.id.lv_list);
        // All twelve rows appear without any pull, so the screen fetches the second page by
        // itself.
        assertTrue(TestApp.waitFor(() -> rows(lv) == 12, 10000));
        TextView tvEvent = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_log_event);
        assertTrue(tvEvent.getText().length() > 0);

        // Reload the day with the replies held back, to pull while the second page is on its way.
        Field field = MaLogSystemActivity.class.getDeclaredField("m_handler");
        field.setAccessible(true);
        Handler handlerScreen = (Handler) field.get(log);
        List<Object> listReply = new ArrayList<Object>();
        // The callback returns the result of ArrayList.add, which is always true, so it reports
        // each matching message as handled. It takes only CMD_XML replies whose third label is
        // GetLog.
        NetManage.getSingleton().registerHandler(new Handler(Looper.getMainLooper(), msg -> msg.what == MsgDefined.CMD_XML
                && msg.obj instanceof StructDocument && "GetLog".equals(((StructDocument) msg.obj).getArrayLabels()[2])
                && listReply.add(msg.obj)));
        // Opens the date dialog; choosing today reloads the same day from its first page.
        log.findViewById(R.id.iv_more).performClick();
        Calendar today = Calendar.getInstance();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker)).updateDate(
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(TestApp.waitFor(() -> listReply.size() == 1, 10000));
        // The first held reply goes straight to the screen's handler, giving the 10 rows of one
        // page.
        handlerScreen.dispatchMessage(Message.obtain(handlerScreen, MsgDefined.CMD_XML, listReply.remove(0)));
        assertEquals(10, rows(lv));
        // Two pulls while the second page is still held back.
        log.onLoad(lv);
        log.onLoad(lv);
        // A wait on a condition that is never true simply lets 1.5 s pass, so any requests the
        // pulls trigger have their replies collected too.
        TestApp.waitFor(() -> false, 1500);
        // Every held reply is delivered in order; whatever the pulls asked for, the list must end
        // at exactly 12 rows, with no page added twice.
        while (!listReply.isEmpty()) {
            handlerScreen.dispatchMessage(Message.obtain(handlerScreen, MsgDefined.CMD_XML, listReply.remove(0)));
        }
        assertEquals(12, rows(lv));
    }

    @Test
    public void anotherDayFromTheDateDialog() {
        MaLogSystemActivity log = open(TestApp.login());
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) log.findViewById(R.id.lv_list);
        // Waits up to 10 s for the date button to become clickable before tapping it; the result
        // of this wait is not asserted.
        TestApp.waitFor(() -> log.findViewById(R.id.iv_more).isClickable(), 10000);
        log.findViewById(R.id.iv_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2026, 0, 5);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The data file holds one system entry (and an alarm) of the NVR on 2026-01-05.
        assertTrue(TestApp.waitFor(() -> rows(lv) == 1, 10000));
        TextView tvTime = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_log_time);
        assertTrue(tvTime.getText().toString().startsWith("2026-01-05"));
    }

    @Test
    public void offlineDeviceFailsToLoad() {
        MaMainActivity main = TestApp.login();
        Cloud.get().device(NVR).setOnline(false);
        MaLogSystemActivity log = open(main);
        // An offline device leaves the list empty and shows the all_refresh_fail toast.
        assertTrue(PanelSys.waitToast(PanelSys.text(R.string.all_refresh_fail)));
        assertEquals(0, rows((PullAbleLoadMoreListView) log.findViewById(R.id.lv_list)));
    }
}
