package com.activity.ahost;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.defense.MaMainActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertNotNull;

/** Shared steps of the Android host tests: reach the stand-in's host AHS00001 from the app's start. */
final class Ahost {
    static final String HOST = "AHS00001";

    private Ahost() {
    }

    /** Logs in as demo and taps the Android host in the main screen's device list; the intent that tap starts. */
    static Intent open() {
        MaMainActivity main = TestApp.login();
        ListView lvDev = (ListView) main.findViewById(R.id.lv_area_dev);
        ListAdapter adapter = lvDev.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object objRow = adapter.getItem(i);
            if (objRow instanceof HashMap && HOST.equals(((HashMap<?, ?>) objRow).get("DevId"))) {
                lvDev.performItemClick(null, i, i);
                break;
            }
        }
        Intent intent = TestApp.nextStarted(main, 2000);
        assertNotNull("the host row opened nothing", intent);
        return intent;
    }

    /** The intent a tab of MaAndroidHostMainActivity gets: the same IT_HMDATA. */
    static Intent tab(Intent hostIntent) {
        return new Intent().putExtra("IT_HMDATA", hostIntent.getSerializableExtra("IT_HMDATA"));
    }

    /** A screen opened with IT_DEV_ID of the host. */
    static Intent dev() {
        return new Intent().putExtra("IT_DEV_ID", HOST);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }
}
