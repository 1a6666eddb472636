/*
 * Tests MaBindDevActivity, opened with IT_DEV_ID and IT_DEV_TYPE plus the current binding in
 * BIND_DEV_ID, BIND_DEV_CH and BIND_DEV_ZONE. Clicking a device row opens an AlertDialog of that
 * device's channels, and confirming a channel checks the row. Save (btn_right) then finishes the
 * screen with RESULT_OK and a PARA string, which save returns. A completed bind is checked again
 * through MaRelateVideoActivity's list, and the last row, whose DevId is empty, unbinds. The other
 * tests cover a cancelled dialog, a device with no channels and a call without a zone.
 */
package com.activity.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.activity.defense.MaRelateVideoActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.xml.XmlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bind a camera channel to zone 1 of the B2C panel,
 * unbind it, and a call without a zone.
 */
@RunWith(RobolectricTestRunner.class)
public class MaBindDevActivityTest {

    /** The extras the sensor and zone editors put (zone 1, bound to the IPC's CH1). */
    private static Intent bindIntent(String strBindId, int s32Ch, int s32Zone) {
        // The intent carries the panel's id and type as the menus put them, plus the bound device,
        // its channel and the zone number.
        return Panel.intent(MaBindDevActivity.class, "B2C00001", Panel.B2C_TYPE).putExtra("BIND_DEV_ID", strBindId)
                .putExtra("BIND_DEV_CH", s32Ch).putExtra("BIND_DEV_ZONE", s32Zone);
    }

    /**
     * Scans the adapter's HashMap items for a DevId equal to strDevId or starting with strDevId
     * plus "-". For example, "IPC00001" matches a row "IPC00001-CH1". Returns -1 when no row
     * matches. A row without a DevId would throw NullPointerException here.
     */
    @SuppressWarnings("unchecked")
    private static int rowOf(ListView lv, String strDevId) {
        for (int i = 0; i < lv.getCount(); i++) {
            String strId = (String) ((HashMap<String, Object>) lv.getAdapter().getItem(i)).get("DevId");
            if (strId.equals(strDevId) || strId.startsWith(strDevId + "-")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Presses Save, waits up to 10 s for the screen to finish, asserts RESULT_OK and returns the
     * PARA extra. The test fails if the screen stays open.
     */
    private static String save(MaBindDevActivity bind) {
        bind.findViewById(R.id.btn_right).performClick();
        assertTrue(TestApp.waitFor(bind::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        return shadowOf(bind).getResultIntent().getStringExtra("PARA");
    }

    @Test
    public void bindAChannelThenUnbind() {
        TestApp.login();
        MaBindDevActivity bind = TestApp.open(MaBindDevActivity.class, bindIntent("IPC00001", 1, 1));
        ListView lv = (ListView) bind.findViewById(R.id.lv_bind_dev);
        // The account's cameras, NVR and hosts that are not panels, and the unbind row
        assertTrue(lv.getCount() >= 4);
        // The row of the current binding, IPC00001, is checked when the screen opens.
        assertEquals(rowOf(lv, "IPC00001"), lv.getCheckedItemPosition());
        assertEquals("", ((HashMap<String, Object>) lv.getAdapter().getItem(lv.getCount() - 1)).get("DevId"));
        // The panel itself is never offered as a device to bind.
        assertEquals(-1, rowOf(lv, "B2C00001"));

        int s32Nvr = rowOf(lv, "NVR00001");
        lv.performItemClick(Panel.row(lv, s32Nvr), s32Nvr, s32Nvr);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The NVR's dialog lists 4 channels. Picking dialog position 2 and pressing OK yields
        // "NVR00001-CH3", so channels are numbered from 1.
        assertEquals(4, dialog.getListView().getCount());
        dialog.getListView().performItemClick(Panel.row(dialog.getListView(), 2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's click handlers before Save reads the checked
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STR,32|NVR00001-CH3", save(bind));

        // The stand-in now links zone 1 to the NVR's third channel.
        MaRelateVideoActivity relate = TestApp.open(MaRelateVideoActivity.class,
                Panel.intent(MaRelateVideoActivity.class, "B2C00001", Panel.B2C_TYPE));
        ListView lvRelate = (ListView) relate.findViewById(R.id.lv_list);
        // The relate list must have at least 10 rows, and row 0, zone 1, must name NVR00001-CH3.
        // The wait polls for up to 10 s.
        assertTrue(TestApp.waitFor(() -> Panel.rows(lvRelate) >= 10
                && "NVR00001-CH3".equals(Panel.rowText(lvRelate, 0, R.id.tv_content)), 10000));

        // The screen is reopened with the new binding: NVR00001, channel 3, zone 1.
        MaBindDevActivity unbind = TestApp.open(MaBindDevActivity.class, bindIntent("NVR00001", 3, 1));
        ListView lvUnbind = (ListView) unbind.findViewById(R.id.lv_bind_dev);
        int s32Last = lvUnbind.getCount() - 1;
        lvUnbind.performItemClick(Panel.row(lvUnbind, s32Last), s32Last, s32Last);
        // getStrValue reads the value after the type prefix. An empty value is the unbind that the
        // last row sends.
        assertEquals("", XmlDevice.getStrValue(save(unbind)));
    }

    /** A channel dialog left by back, or a device without channels, leaves no row for save to send as an unbind. */
    @Test
    public void noChannelChosenBindsNothing() {
        TestApp.login();
        MaBindDevActivity bind = TestApp.open(MaBindDevActivity.class, bindIntent("IPC00001", 1, 1));
        ListView lv = (ListView) bind.findViewById(R.id.lv_bind_dev);
        int s32Nvr = rowOf(lv, "NVR00001");
        lv.performItemClick(Panel.row(lv, s32Nvr), s32Nvr, s32Nvr);
        // Cancelling the dialog, rather than pressing OK, picks no channel.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel leaves no row checked, not even the IPC00001 row that was checked before the
        // click.
        assertEquals(ListView.INVALID_POSITION, lv.getCheckedItemPosition());

        int s32Host = rowOf(lv, "AHS00001");
        lv.performItemClick(Panel.row(lv, s32Host), s32Host, s32Host);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // AHS00001 has no channels, so its dialog list is empty, and OK still checks nothing.
        assertEquals(0, dialog.getListView().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ListView.INVALID_POSITION, lv.getCheckedItemPosition());
        bind.findViewById(R.id.btn_right).performClick();
        // With no row checked, Save neither sends anything nor finishes the screen.
        assertFalse(bind.isFinishing());
    }

    @Test
    public void noZoneClosesTheScreen() {
        TestApp.login();
        // An empty device id with channel -1 and zone -1 stands for a call without a zone.
        MaBindDevActivity bind = TestApp.open(MaBindDevActivity.class, bindIntent("", -1, -1));
        assertTrue(Panel.waitToast(R.string.all_unknown_data));
        assertTrue(bind.isFinishing());
        // The screen closes without handing RESULT_OK back.
        assertFalse(shadowOf(bind).getResultCode() == Activity.RESULT_OK);
    }
}
