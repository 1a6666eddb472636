package com.activity.video;

import android.app.Activity;
import android.content.Intent;

import com.quatalin.PushServiceTest;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** Video screen tests: the screen started last; after each test all screens and push links end. */
abstract class VideoScreenTest<T extends Activity> {
    ActivityController<T> m_controller;
    T m_activity;

    T start(Class<T> cls, Intent intent) {
        m_controller = Video.open(cls, intent);
        return m_activity = m_controller.get();
    }

    @After
    public void close() {
        Video.closeAll();
        PushServiceTest.stopAll();
    }
}
