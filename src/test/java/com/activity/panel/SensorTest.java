/*
 * Tests MaB2cSensorExActivity, reached by openSensors through row 1 of the B2C home screen, and
 * SettingSingleB2cSensorExActivity, which edits one sensor. The list first loads 10 sensors, then
 * 2 more when its footer row is clicked, and then shows a no-more row. One test captures the
 * second page's CMD_XML reply with a handler registered on NetManage, removes the reply's first
 * Name element and hands the reply to the screen's private m_handler by reflection. The edit test
 * changes type, name and code through SimpleListActivity and SettingEditParaActivity, feeding each
 * result back with receiveResult. It then saves once offline and once online, and reopens the list
 * to see the saved name.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.b2c.MaB2cIndexActivity;
import com.activity.panel.b2c.MaB2cSensorExActivity;
import com.activity.panel.b2c.SettingSingleB2cSensorExActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The B2C panel's paged sensor list and one sensor edited. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    /**
     * Logs in, opens the B2C home screen, clicks module row 1 and checks the started intent's
     * IT_DEV_TYPE before opening the sensor list.
     */
    private static MaB2cSensorExActivity openSensors() {
        TestApp.login();
        MaB2cIndexActivity home = TestApp.open(MaB2cIndexActivity.class, Panel.homeIntent(MaB2cIndexActivity.class, "B2C00001"));
        Intent intent = Panel.clickRowStarts(home, (ListView) home.findViewById(R.id.lv_module), 1, MaB2cSensorExActivity.class);
        assertEquals(Panel.B2C_TYPE, intent.getLongExtra("IT_DEV_TYPE", 0));
        return TestApp.open(MaB2cSensorExActivity.class, intent);
    }

    /** 10 sensors, then the last 2 on pull-up. */
    @Test
    public void sensorListLoadsByPages() {
        MaB2cSensorExActivity sensors = openSensors();
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) sensors.findViewById(R.id.lv_list);
        // waitRows counts only the wrapped adapter's rows, so 10 means ten sensors, with the
        // load-more footer excluded.
        assertTrue(Panel.waitRows(lv, 10));
        // Row 0's title is the wireless_sensor string plus " 1", so sensors are numbered from 1.
        assertEquals(Panel.text(R.string.wireless_sensor) + " 1", Panel.rowText(lv, 0, R.id.tv_title));
        assertEquals("Front door", Panel.rowText(lv, 0, R.id.tv_content));
        // With 10 sensor rows, position 10 is the footer. Clicking its view asks for the next
        // page.
        lv.getAdapter().getView(10, null, lv).performClick();
        assertTrue(Panel.waitRows(lv, 12));
        assertEquals("Attic PIR", Panel.rowText(lv, 11, R.id.tv_content));
        // Once there are 12 sensors, position 12 is the footer, now a TextView showing
        // panel_no_more.
        assertEquals(Panel.text(R.string.panel_no_more), ((TextView) lv.getAdapter().getView(12, null, lv)).getText().toString());
    }

    /** A sensor the panel sends without a Name keeps its row, so later rows open their own sensor. */
    @SuppressWarnings("unchecked")
    @Test
    public void sensorWithoutNameKeepsItsRow() throws Exception {
        MaB2cSensorExActivity sensors = openSensors();
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) sensors.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lv, 10));
        // The second page is held back and handed to the screen without the Name of its first sensor.
        List<StructDocument> listReply = new ArrayList<StructDocument>();
        NetManage.getSingleton().registerHandler(new Handler(Looper.getMainLooper(),
                msg -> msg.what == MsgDefined.CMD_XML && listReply.add((StructDocument) msg.obj)));
        lv.getAdapter().getView(10, null, lv).performClick();
        assertTrue(TestApp.waitFor(() -> !listReply.isEmpty(), 10000));
        // The first Name element in the reply is the first sensor's on that page. Removing it
        // gives a sensor with no Name.
        Node nodeName = listReply.get(0).getDocument().getElementsByTagName("Name").item(0);
        nodeName.getParentNode().removeChild(nodeName);
        Field field = MaB2cSensorExActivity.class.getDeclaredField("m_handler");
        field.setAccessible(true);
        // Reflection reads the screen's private m_handler field, so renaming that field breaks
        // this test.
        Handler handler = (Handler) field.get(sensors);
        // dispatchMessage runs handleMessage synchronously on this thread, so the assertions right
        // after see the result without idling the looper.
        handler.dispatchMessage(Message.obtain(handler, MsgDefined.CMD_XML, listReply.get(0)));

        // The nameless sensor still takes a row, so there are still 12 rows.
        assertEquals(12, Panel.rows(lv));
        Intent intent = Panel.clickRowStarts(sensors, lv, 11, SettingSingleB2cSensorExActivity.class);
        assertEquals("STR,32|Attic PIR", ((HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA")).get("Name"));
        // Row 11 opens Attic PIR with POSITION 11. Values in the passed map keep their "STR,32|"
        // type prefix.
        assertEquals(11, intent.getIntExtra("POSITION", -1));
    }

    /** Rename, retype and recode sensor 1 (an empty code refused, a save refused while offline). */
    @SuppressWarnings("unchecked")
    @Test
    public void editASensor() {
        MaB2cSensorExActivity sensors = openSensors();
        PullAbleLoadMoreListView lv = (PullAbleLoadMoreListView) sensors.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lv, 10));
        Intent intent = Panel.clickRowStarts(sensors, lv, 0, SettingSingleB2cSensorExActivity.class);
        SettingSingleB2cSensorExActivity sensor = TestApp.open(SettingSingleB2cSensorExActivity.class, intent);
        assertEquals(Panel.text(R.string.wireless_sensor) + " 1", ((TextView) sensor.findViewById(R.id.tv_title)).getText().toString());
        ListView lvSensor = (ListView) sensor.findViewById(R.id.lv_setting_system);
        // The sensor screen has 5 rows. Row 4 shows the bound channel IPC00001-CH1, and row 1
        // shows the type.
        assertTrue(Panel.waitRows(lvSensor, 5));
        assertEquals("IPC00001-CH1", Panel.rowText(lvSensor, 4, R.id.tv_content));
        assertEquals("Door contact", Panel.rowText(lvSensor, 1, R.id.tv_content));

        // Type: picked from the names
        Intent pick = Panel.clickRowStarts(sensor, lvSensor, 1, SimpleListActivity.class);
        SimpleListActivity list = TestApp.open(SimpleListActivity.class, pick);
        // Picking position 2 in the type names gives "Motion (PIR)". The saved map later holds
        // Type "TYP,TYPE|2", the same index.
        Panel.clickRow((ListView) list.findViewById(R.id.lv_list), 2);
        // receiveResult hands the picker's result intent to the sensor screen, as if the picker
        // had returned it.
        shadowOf(sensor).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Motion (PIR)", Panel.rowText(lvSensor, 1, R.id.tv_content));

        // Name
        Intent name = Panel.clickRowStarts(sensor, lvSensor, 0, SettingEditParaActivity.class);
        SettingEditParaActivity editName = TestApp.open(SettingEditParaActivity.class, name);
        ((EditText) editName.findViewById(R.id.et_para)).setText("Porch");
        editName.findViewById(R.id.btn_right).performClick();
        shadowOf(sensor).receiveResult(name, Activity.RESULT_OK, shadowOf(editName).getResultIntent());

        // Code: an empty code is refused
        Intent code = Panel.clickRowStarts(sensor, lvSensor, 3, SettingEditParaActivity.class);
        // The code editor is opened with TYPE 1.
        assertEquals(1, code.getIntExtra("TYPE", 0));
        SettingEditParaActivity editCode = TestApp.open(SettingEditParaActivity.class, code);
        ((EditText) editCode.findViewById(R.id.et_para)).setText("");
        editCode.findViewById(R.id.btn_right).performClick();
        assertEquals(Panel.text(R.string.param_input_empty), ShadowToast.getTextOfLatestToast());
        // An empty code raises the param_input_empty toast and leaves the editor open.
        assertFalse(editCode.isFinishing());
        ((EditText) editCode.findViewById(R.id.et_para)).setText("A19999");
        editCode.findViewById(R.id.btn_right).performClick();
        // The code comes back with a "STR,16|" prefix, while the name uses "STR,32|".
        assertEquals("STR,16|A19999", shadowOf(editCode).getResultIntent().getStringExtra("PARA"));
        shadowOf(sensor).receiveResult(code, Activity.RESULT_OK, shadowOf(editCode).getResultIntent());

        Cloud.get().device("B2C00001").setOnline(false);
        sensor.findViewById(R.id.btn_right).performClick();
        assertTrue(Panel.waitToast(R.string.all_ctrl_fail));
        // A save while the panel is offline shows all_ctrl_fail and keeps the editor open, so the
        // edits are not lost.
        assertFalse(sensor.isFinishing());

        Cloud.get().device("B2C00001").setOnline(true);
        sensor.findViewById(R.id.btn_right).performClick();
        // Back online, the same Save finishes the screen within 10 s.
        assertTrue(TestApp.waitFor(sensor::isFinishing, 10000));
        Intent result = shadowOf(sensor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(sensor).getResultCode());
        HashMap<String, String> hmSensor = (HashMap<String, String>) result.getSerializableExtra("IT_HMDATA");
        assertEquals("STR,32|Porch", hmSensor.get("Name"));
        assertEquals("TYP,TYPE|2", hmSensor.get("Type"));
        // Feeding the result to the list screen redraws row 0 with the new name.
        shadowOf(sensors).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals("Porch", Panel.rowText(lv, 0, R.id.tv_content));

        // The stand-in kept the sensor.
        MaB2cSensorExActivity again = TestApp.open(MaB2cSensorExActivity.class, intent.setClass(sensors, MaB2cSensorExActivity.class));
        PullAbleLoadMoreListView lvAgain = (PullAbleLoadMoreListView) again.findViewById(R.id.lv_list);
        assertTrue(Panel.waitRows(lvAgain, 10));
        assertEquals("Porch", Panel.rowText(lvAgain, 0, R.id.tv_content));
    }
}
