package com.activity.avideo;


import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activity.defense.MaMainActivity;
import com.ndk.api.cloud.Cloud;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Shared steps of the AVIDEO tests: a login from the app's start and the stand-in's fish-eye IPC and NVR. */
final class AVideo {
    static final String FISH = "FSH00001";
    static final long FISH_TYPE = 1073741825L;
    static final String NVR = "NVR00001";
    static final String IPC = "IPC00001";

    private AVideo() {
    }

    /** A fresh process and a login as demo from the launcher screen. */
    static MaMainActivity login() throws Exception {
        TestApp.resetProcess();
        return TestApp.login();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    static String text(int s32ResId) {
        return RuntimeEnvironment.getApplication().getString(s32ResId);
    }

    /** The row of the device's list strList whose strLabel has the value strValue (raw values). */
    static Map<String, String> row(String strDevId, String strList, String strLabel, String strValue) {
        List<Map<String, String>> list = Cloud.get().device(strDevId).getList(strList);
        for (Map<String, String> hmRow : list) {
            String strRaw = hmRow.get(strLabel);
            if (strRaw != null && strRaw.substring(strRaw.indexOf('|') + 1).equals(strValue)) {
                return hmRow;
            }
        }
        return null;
    }

    /** The value part of a raw "TYPE|value". */
    static String value(String strRaw) {
        return strRaw == null ? null : strRaw.substring(strRaw.indexOf('|') + 1);
    }

    /** The row view the list's adapter draws at a position (to reach its switch or button). */
    static View rowView(Activity activity, int s32Position) {
        ListView lv = (ListView) activity.findViewById(R.id.lv_setting_system);
        return lv.getAdapter().getView(s32Position, null, lv);
    }

    static View child(Activity activity, int s32ParentId) {
        ViewGroup parent = (ViewGroup) activity.findViewById(s32ParentId);
        return parent.getChildCount() == 0 ? null : parent.getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String strName) throws Exception {
        Field field = object.getClass().getDeclaredField(strName);
        field.setAccessible(true);
        return (T) field.get(object);
    }
}
