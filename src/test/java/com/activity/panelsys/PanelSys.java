package com.activity.panelsys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.quatalin.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Small helpers of the panel system tests: intents as the openers build them, rows, dialogs, toasts. */
public final class PanelSys {
    public static final long B2C_TYPE = 1610612992L;
    public static final long TRK_TYPE = 1258291200L;
    public static final long H66_TYPE = 1711276032L;
    public static final long HB_TYPE = 1677721600L;

    private PanelSys() {
    }

    /** IT_DEV_ID, IT_DEV_TYPE (and IT_TITLE when not null), as the menus put them. */
    public static Intent intent(Class<?> cls, String strDevId, long s64DevType, String strTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("IT_DEV_ID", strDevId);
        intent.putExtra("IT_DEV_TYPE", s64DevType);
        if (strTitle != null) {
            intent.putExtra("IT_TITLE", strTitle);
        }
        return intent;
    }

    public static void clickRow(ListView lv, int s32Position) {
        lv.performItemClick(lv.getAdapter().getView(s32Position, null, lv), s32Position, s32Position);
    }

    public static boolean waitRows(ListView lv, int s32Count) {
        return TestApp.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == s32Count, 10000);
    }

    /** Waits for a toast with the given text. */
    public static boolean waitToast(String strText) {
        return TestApp.waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    public static String text(int s32ResId) {
        return RuntimeEnvironment.getApplication().getString(s32ResId);
    }

    /** Presses the positive button of the newest alert dialog. */
    public static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for an alert dialog other than the given one to show, and returns it. */
    public static AlertDialog waitDialog(AlertDialog old) {
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != old
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static CharSequence message(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage();
    }
}
