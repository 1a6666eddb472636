/*
 * Feeds AdapterSmartDeviceClassifyEx a fixed list of device rows and records every call of its
 * callback as an int array {msg, arg1, arg2, arg3}. The test draws each row with getView, works
 * one control per row (a switch, a button, a long press) and then compares the recorded calls with
 * the expected ones in click order. Each row is a StructDeviceClassify built from a raw map like
 * the cloud's, with an optional list of sub-device maps under "Sn".
 */
package com.activity.ahost;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adapter.AdapterSmartDeviceClassifyEx;
import com.quatalin.R;
import com.tech.struct.StructDeviceClassify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Header, socket, light, curtain and sensor rows, and the callbacks of their controls. */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceClassifyTest {
    /**
     * Filled by the adapter's callback in the order the controls are worked.
     */
    private final List<int[]> m_listCall = new ArrayList<int[]>();

    /**
     * s32Type goes straight to StructDeviceClassify; all map values use the raw "TYPE|value" form,
     * and each arraySn map becomes one entry of the "Sn" list.
     */
    private static StructDeviceClassify row(int s32Type, int s32DevType, HashMap<String, String>... arraySn) {
        HashMap<String, Object> hmDev = new HashMap<String, Object>();
        hmDev.put("DevType", "S32|" + s32DevType);
        hmDev.put("Name", "STR,32|Dev" + s32DevType);
        hmDev.put("WlId", "STR,16|W" + s32DevType);
        hmDev.put("Sn", new ArrayList<HashMap<String, String>>(Arrays.asList(arraySn)));
        return new StructDeviceClassify(s32Type, hmDev);
    }

    /**
     * Reads the arguments as key, value pairs: sn("Signal", "S32|80", "Battery", "S32|160") gives
     * a two-entry map; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> sn(String... arrayKeyValue) {
        HashMap<String, String> hmSn = new HashMap<String, String>();
        for (int i = 0; i < arrayKeyValue.length; i += 2) {
            hmSn.put(arrayKeyValue[i], arrayKeyValue[i + 1]);
        }
        return hmSn;
    }

    /**
     * Needed for the generic varargs of row().
     */
    @SuppressWarnings("unchecked")
    @Test
    public void rowsAndCallbacks() {
        // Five rows in order: a type-0 header, a socket that is on, a light with two switches
        // (off, on), a curtain with no sub-devices, and a sensor with signal and battery values.
        List<StructDeviceClassify> listDev = Arrays.asList(row(0, 17), row(1, 37, sn("OnOffStatus", "S32|1")),
                row(1, 0, sn("OnOffStatus", "S32|0"), sn("OnOffStatus", "S32|1")), row(1, 8),
                row(1, 11, sn("Signal", "S32|80", "Battery", "S32|160")));
        AdapterSmartDeviceClassifyEx adapter = new AdapterSmartDeviceClassifyEx(RuntimeEnvironment.getApplication(), listDev,
                (msg, arg1, arg2, arg3) -> m_listCall.add(new int[]{msg, arg1, arg2, arg3}));
        // Only a parent for the inflated row views; it is never shown.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // Row 0 is the header, and its name text is expected to be "Socket".
        assertEquals("Socket", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.tv_name)).getText().toString());
        adapter.getView(1, null, parent).findViewById(R.id.sbtn_smart_swith).performClick();       // socket on -> off
        adapter.getView(2, null, parent).findViewById(R.id.sbtn_smart_swith_2).performClick();     // light 2nd switch on -> off
        adapter.getView(3, null, parent).findViewById(R.id.btn_smart_swith_2).performClick();      // curtain stop
        View viewText = adapter.getView(4, null, parent);
        viewText.findViewById(R.id.layout_smart_device).performLongClick();
        assertEquals(View.VISIBLE, viewText.findViewById(R.id.iv_signal).getVisibility());

        // The second value of each call is the row position worked (1 to 4); the two switch calls
        // differ only in that and in the last value, 0 for the socket and 1 for the light's second
        // switch.
        int[][] arrayWant = {{8, 1, 2, 0}, {8, 2, 2, 1}, {10, 3, 3, 0}, {1, 4, 0, 0}};
        assertEquals(arrayWant.length, m_listCall.size());
        for (int i = 0; i < arrayWant.length; i++) {
            assertEquals(Arrays.toString(arrayWant[i]), Arrays.toString(m_listCall.get(i)));
        }
    }
}
