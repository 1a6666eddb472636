package com.activity.ahost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.defense.MaAddPeripheralDevActivity;
import com.activity.defense.MaAddPeripheralDevEnterActivity;
import com.activity.defense.MaAndroidHostAddPeripheralDevActivity;
import com.activity.defense.MaAndroidHostSmartHomeActivity;
import com.bean.AndroidHostAreaInfo;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Smart tab of the stand-in's Android host (areas Living room 1, Bedroom 2). */
@RunWith(RobolectricTestRunner.class)
public class AndroidHostSmartHomeTest {
    private MaAndroidHostSmartHomeActivity m_smart;
    private HorizontalListView m_hlsArea;
    private ListView m_lvDev;

    @Before
    public void openSmartTab() {
        m_smart = Robolectric.buildActivity(MaAndroidHostSmartHomeActivity.class, Ahost.tab(Ahost.open())).setup().get();
        m_hlsArea = (HorizontalListView) m_smart.findViewById(R.id.hls_area);
        m_lvDev = (ListView) m_smart.findViewById(R.id.lv_dev);
        waitIdle();
        assertEquals(3, m_hlsArea.getAdapter().getCount()); // 2 areas and "+"
    }

    /** Until the wait dialog of the last request is gone (the area list reply also asks for the devices). */
    private void waitIdle() {
        assertTrue(TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    private AndroidHostAreaInfo area(int s32Index) {
        return (AndroidHostAreaInfo) m_hlsArea.getAdapter().getItem(s32Index);
    }

    private void sure(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog posts its button's listener
    }

    /** A tile tap shows that area's devices (plus the "+" row). */
    @Test
    public void areasAndDevices() {
        assertEquals("Living room", area(0).getName());
        m_hlsArea.performItemClick(null, 0, 0);
        assertEquals(3, m_lvDev.getAdapter().getCount());
        assertEquals("10000001", ((MaAndroidHostSmartHomeActivity.AndroidHostAreaDev) m_lvDev.getAdapter().getItem(0)).id);
        View tile = m_hlsArea.getChildAt(1);   // a finger tap on the Bedroom tile
        float fX = tile.getLeft() + tile.getWidth() / 2f, fY = tile.getTop() + tile.getHeight() / 2f;
        m_hlsArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fX, fY, 0));
        m_hlsArea.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, fX, fY, 0));
        assertEquals(2, m_lvDev.getAdapter().getCount());
    }

    /** No area picked -> all_ctrl_fail; Arm on Living room -> its Status is 2 after the reload. */
    @Test
    public void armArea() {
        m_smart.findViewById(R.id.ll_arm).performClick();
        assertEquals(m_smart.getString(R.string.all_ctrl_fail), Ahost.toast());
        m_hlsArea.performItemClick(null, 0, 0);
        m_smart.findViewById(R.id.ll_arm).performClick();
        assertTrue(TestApp.waitFor(() -> area(0).getStatus() == 2, 5000));
        m_smart.findViewById(R.id.ll_stay).performClick();
        assertTrue(TestApp.waitFor(() -> area(0).getStatus() == 3, 5000));
    }

    /** An empty type sends nothing; a filled-in area is added. */
    @Test
    public void addArea() {
        m_hlsArea.performItemClick(null, 2, 2);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Garage");
        sure(dialog);
        assertEquals(m_smart.getString(R.string.all_input), Ahost.toast());
        m_hlsArea.performItemClick(null, 2, 2);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Garage");
        ((EditText) dialog.findViewById(R.id.et_area_type)).setText("2");
        sure(dialog);
        assertTrue(TestApp.waitFor(() -> m_hlsArea.getAdapter().getCount() == 4, 5000));
        assertEquals("Garage", area(2).getName());
    }

    /** Long press -> edit renames the area; long press -> delete (confirmed) removes it. */
    @Test
    public void editAndDeleteArea() {
        m_hlsArea.getOnItemLongClickListener().onItemLongClick(m_hlsArea, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_area).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0", ((EditText) dialog.findViewById(R.id.et_area_type)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_area_name)).setText("Lounge");
        sure(dialog);
        assertTrue(TestApp.waitFor(() -> "Lounge".equals(area(0).getName()), 5000));
        waitIdle();
        m_hlsArea.getOnItemLongClickListener().onItemLongClick(m_hlsArea, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_area).performClick();
        sure(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(TestApp.waitFor(() -> m_hlsArea.getAdapter().getCount() == 2, 5000));
    }

    /** Long press a device, confirm -> it is gone after the device list is read again. */
    @Test
    public void deleteDevice() {
        m_hlsArea.performItemClick(null, 0, 0);
        m_lvDev.getOnItemLongClickListener().onItemLongClick(m_lvDev, null, 0, 0);
        sure(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(TestApp.waitFor(() -> m_lvDev.getAdapter().getCount() == 2, 5000));
        assertEquals("10000002", ((MaAndroidHostSmartHomeActivity.AndroidHostAreaDev) m_lvDev.getAdapter().getItem(0)).id);
    }

    private Intent m_itPick;
    private MaAndroidHostAddPeripheralDevActivity m_pick;

    /** "+" row of the first area -> pick that area -> way 0 (search) or 1 (enter the code); the add screen's intent. */
    @SuppressWarnings("unchecked")
    private Intent addIn(int s32Way) {
        m_hlsArea.performItemClick(null, 0, 0);
        m_lvDev.performItemClick(null, 2, 2);
        m_itPick = shadowOf(m_smart).getNextStartedActivity();
        assertEquals(MaAndroidHostAddPeripheralDevActivity.class.getName(), m_itPick.getComponent().getClassName());
        assertNull(((List<AndroidHostAreaInfo>) m_itPick.getSerializableExtra("IT_DATA_KEY")).get(2));
        m_pick = Robolectric.buildActivity(MaAndroidHostAddPeripheralDevActivity.class, m_itPick).setup().get();
        ((ListView) m_pick.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(s32Way);
        Intent addIntent = shadowOf(m_pick).getNextStartedActivity();
        assertEquals(1, addIntent.getIntExtra("IT_DEV_AREA", 0));
        return addIntent;
    }

    /** The add screen's result handed back through the area pick; the smart tab lists strId in the first area. */
    private void assertListed(Intent addIntent, Activity add, String strId) {
        shadowOf(m_pick).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(m_pick.isFinishing());
        shadowOf(m_smart).receiveResult(m_itPick, shadowOf(m_pick).getResultCode(), shadowOf(m_pick).getResultIntent());
        assertTrue(TestApp.waitFor(() -> m_lvDev.getAdapter().getCount() == 4, 5000));
        assertEquals(strId, ((MaAndroidHostSmartHomeActivity.AndroidHostAreaDev) m_lvDev.getAdapter().getItem(2)).id);
    }

    /** "+" row -> pick an area -> search and add there -> RESULT_OK back -> the new device is listed. */
    @Test
    public void addDevice() {
        Intent addIntent = addIn(0);
        MaAddPeripheralDevActivity add = AddPeripheralDevTest.searchAndAdd(addIntent, "Hall door");
        add.finish();
        assertListed(addIntent, add, "20000011");
    }

    /** "+" row -> pick an area -> enter the code with the host's channel count -> the new device is listed. */
    @Test
    public void addDeviceByCode() {
        Intent addIntent = addIn(1);
        assertEquals(MaAddPeripheralDevEnterActivity.class.getName(), addIntent.getComponent().getClassName());
        assertEquals(Ahost.HOST, addIntent.getStringExtra("IT_DEV_ID"));
        assertEquals(0, addIntent.getIntExtra("IT_DEV_CH", 1));
        MaAddPeripheralDevEnterActivity enter = Robolectric.buildActivity(MaAddPeripheralDevEnterActivity.class, addIntent).setup().get();
        ((EditText) enter.findViewById(R.id.et_device_address)).setText("30000007");
        ((EditText) enter.findViewById(R.id.et_device_name)).setText("Gate");
        enter.findViewById(R.id.btn_right).performClick();
        assertTrue(TestApp.waitFor(enter::isFinishing, 5000));
        assertListed(addIntent, enter, "30000007");
    }
}
