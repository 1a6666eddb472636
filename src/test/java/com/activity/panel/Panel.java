package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the panel screen tests: the device list's intents, list rows, toasts. */
public final class Panel {
    public static final long B2C_TYPE = 1610612992L;
    public static final long TRK_TYPE = 1258291200L;

    private Panel() {
    }

    /** The home-screen intent the device list builds: IT_HMDATA = the device's row of the logged-in list. */
    public static Intent homeIntent(Class<?> cls, String strDevId) {
        for (HashMap<String, Object> hmDev : MaApplication.getCtrlDevList()) {
            if (strDevId.equals(hmDev.get("DevId"))) {
                return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("IT_HMDATA", new HashMap<>(hmDev));
            }
        }
        throw new AssertionError("no device " + strDevId + " in the device list");
    }

    /** IT_DEV_ID and IT_DEV_TYPE, as the menus put them. */
    public static Intent intent(Class<?> cls, String strDevId, long s64DevType) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("IT_DEV_ID", strDevId)
                .putExtra("IT_DEV_TYPE", s64DevType);
    }

    /** The rows of a list without a load-more footer. */
    public static int rows(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    public static boolean waitRows(ListView lv, int s32Count) {
        return TestApp.waitFor(() -> rows(lv) == s32Count, 10000);
    }

    public static View row(ListView lv, int s32Position) {
        return lv.getAdapter().getView(s32Position, null, lv);
    }

    public static String rowText(ListView lv, int s32Position, int s32Id) {
        return ((TextView) row(lv, s32Position).findViewById(s32Id)).getText().toString();
    }

    public static void clickRow(ListView lv, int s32Position) {
        lv.performItemClick(row(lv, s32Position), s32Position, s32Position);
    }

    /** Clicks a row and returns the screen it started (checked to be cls). */
    public static Intent clickRowStarts(Activity activity, ListView lv, int s32Position, Class<?> cls) {
        clickRow(lv, s32Position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("row " + s32Position + " started nothing", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static boolean waitToast(int s32ResId) {
        String strText = text(s32ResId);
        return TestApp.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    public static String text(int s32ResId) {
        return RuntimeEnvironment.getApplication().getString(s32ResId);
    }

    /** Waits until a screen with a spinner and Save (SettingParaListActivity, the single editors) is idle. */
    public static boolean waitSave(Activity activity) {
        return TestApp.waitFor(() -> activity.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE, 10000);
    }
}
