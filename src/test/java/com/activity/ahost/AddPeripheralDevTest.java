package com.activity.ahost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaAddPeripheralDevEnterActivity;
import com.activity.defense.MaCaptureActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.tech.struct.StructAddDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search and add peripherals, add one by hand, scan its code (host AHS00001). */
@RunWith(RobolectricTestRunner.class)
public class AddPeripheralDevTest {

    /** Starts the search, waits for the host's two NewDev rows and adds the first as strName. */
    static MaAddPeripheralDevActivity searchAndAdd(Intent intent, String strName) {
        // The caller must already have opened the host; the screen is built from the given intent.
        MaAddPeripheralDevActivity add = Robolectric.buildActivity(MaAddPeripheralDevActivity.class, intent).setup().get();
        // Tapping the config row starts the search, and rows appear as the host reports devices.
        add.findViewById(R.id.layout_config).performClick();
        ListAdapter adapter = ((ListView) add.findViewById(R.id.lv_setting_system)).getAdapter();
        assertTrue(TestApp.waitFor(() -> adapter.getCount() == 2, 5000));
        assertEquals(add.getString(R.string.peripheral_dev_start_config), Ahost.toast());
        adapter.getView(0, null, null).findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog opens with the device's type name filled in, which is then replaced.
        assertEquals("Door contact", ((EditText) dialog.findViewById(R.id.edt_deviceName)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_deviceName)).setText(strName);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // isAdd turns true only once the add succeeds, marking the row.
        assertTrue(TestApp.waitFor(() -> ((StructAddDevice) adapter.getItem(0)).isAdd(), 5000));
        return add;
    }

    /** An empty name sends nothing; a named row is added and marked; finish returns RESULT_OK. */
    @Test
    public void searchAndAddPeripheral() {
        Ahost.open();
        Intent intent = Ahost.dev().putExtra("IT_DEV_AREA", 2);
        MaAddPeripheralDevActivity add = Robolectric.buildActivity(MaAddPeripheralDevActivity.class, intent).setup().get();
        add.findViewById(R.id.layout_config).performClick();
        ListAdapter adapter = ((ListView) add.findViewById(R.id.lv_setting_system)).getAdapter();
        assertTrue(TestApp.waitFor(() -> adapter.getCount() == 2, 5000));
        adapter.getView(1, null, null).findViewById(R.id.btn_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_deviceName)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition is never true, so this is a fixed 800 ms pause that gives any request time
        // to land before asserting that nothing was added.
        TestApp.waitFor(() -> false, 800);
        assertFalse(((StructAddDevice) adapter.getItem(1)).isAdd());
        add.finish();
        // 0 is RESULT_CANCELED: with nothing added, finishing reports no change.
        assertEquals(0, shadowOf(add).getResultCode());

        // A fresh screen with the same intent repeats the search and this time adds under a real
        // name, after which finishing reports RESULT_OK.
        MaAddPeripheralDevActivity again = searchAndAdd(intent, "Hall door");
        again.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /** An empty or out-of-range address is refused; a scanned code is added. */
    @Test
    public void enterByHand() {
        Ahost.open();
        Intent intent = Ahost.dev().putExtra("IT_DEV_CH", 1).putExtra("IT_DEV_AREA", 1);
        MaAddPeripheralDevEnterActivity enter = Robolectric.buildActivity(MaAddPeripheralDevEnterActivity.class, intent).setup().get();
        enter.findViewById(R.id.btn_right).performClick();   // RF, no address: the host refuses it
        // The refusal shows only as the failure toast, and the screen stays open.
        assertTrue(TestApp.waitFor(() -> Ahost.toast().equals(enter.getString(R.string.all_ctrl_fail)), 5000));
        assertFalse(enter.isFinishing());

        Spinner spinnerAccess = (Spinner) enter.findViewById(R.id.spinner_device_access_type);
        AdapterView.OnItemSelectedListener listener = spinnerAccess.getOnItemSelectedListener();
        // Calling the listener directly switches mode without driving the spinner. The range toast
        // below is asserted without a wait, so in this mode the phone rejects 40 itself.
        listener.onItemSelected(spinnerAccess, null, 2, 2);   // wired line
        ((EditText) enter.findViewById(R.id.et_device_address)).setText("40");
        enter.findViewById(R.id.btn_right).performClick();
        assertEquals(enter.getString(R.string.all_number_range_err) + "(0~32)", Ahost.toast());
        listener.onItemSelected(spinnerAccess, null, 0, 0);   // RF again

        enter.findViewById(R.id.ibtn_scan).performClick();
        Intent scan = shadowOf(enter).getNextStartedActivity();
        assertEquals(2, scan.getIntExtra("ACTIVITY_CLASS", 0));
        MaCaptureActivity capture = Robolectric.buildActivity(MaCaptureActivity.class, scan).setup().get();
        ((EditText) capture.findViewById(R.id.et_code)).setText("30000001");
        capture.findViewById(R.id.btn_sure).performClick();
        // The capture screen's result is fed back by hand into the entry screen, which then fills
        // the address field.
        shadowOf(enter).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("30000001", ((EditText) enter.findViewById(R.id.et_device_address)).getText().toString());

        ((EditText) enter.findViewById(R.id.et_device_name)).setText("Gate");
        enter.findViewById(R.id.btn_right).performClick();
        // The successful add finishes the screen asynchronously, hence the wait before reading the
        // result code.
        assertTrue(TestApp.waitFor(enter::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
    }
}
