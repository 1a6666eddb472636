package com.activity.ahost;

import android.content.Intent;

import com.quatalin.TestApp;

import org.robolectric.shadows.ShadowToast;



/** Shared steps of the Android host tests: reach the stand-in's host AHS00001 from the app's start. */
final class Ahost {
    static final String HOST = "AHS00001";

    private Ahost() {
    }

    /** Logs in as demo and taps the Android host in the main screen's device list; the intent that tap starts. */
    static Intent open() {
        return TestApp.tapDevice(TestApp.login(), HOST);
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
