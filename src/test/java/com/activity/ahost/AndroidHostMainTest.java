/*
 * Robolectric tests of the host's tabbed main screen and of activities hosted in its tabs. Each
 * test starts from Ahost.open. Tab activities are built on their own from Ahost.tab, so they get
 * the same IT_HMDATA the main screen gives its tabs. The checks cover tab wiring and the header
 * button, area states before and after a scene, a camera from the settings search appearing on the
 * Multimedia tab, and the foreground flag across stop and restart.
 */
package com.activity.ahost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaAndroidHostHomeActivity;
import com.activity.defense.MaAndroidHostMainActivity;
import com.activity.defense.MaAndroidHostScenesActivity;
import com.activity.defense.MaAndroidHostSearchVideoActivity;
import com.activity.defense.MaAndroidHostSmartHomeActivity;
import com.activity.defense.MaAndroidHostVideoActivity;
import com.activity.defense.MaAndroidHostVideoSettingActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's tab screen, its Home / Scenes / Multimedia tabs, video settings, foreground link. */
@RunWith(RobolectricTestRunner.class)
public class AndroidHostMainTest {

    /** Title, four tabs each given IT_HMDATA, the header button per tab. */
    @Test
    public void tabsAndHeaderButton() {
        // The tap in the device list must lead to the tab screen, checked by the started
        // component.
        Intent intent = Ahost.open();
        assertEquals(MaAndroidHostMainActivity.class.getName(), intent.getComponent().getClassName());
        MaAndroidHostMainActivity main = Robolectric.buildActivity(MaAndroidHostMainActivity.class, intent).setup().get();
        assertEquals("Android host", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
        String[] arrayTag = {"Home", "Smart", "Scenes", "Multimedia"};
        Class<?>[] arrayClass = {MaAndroidHostHomeActivity.class, MaAndroidHostSmartHomeActivity.class,
                MaAndroidHostScenesActivity.class, MaAndroidHostVideoActivity.class};
        for (int i = 0; i < arrayTag.length; i++) {
            // Each spec's content intent must name that tab's activity and carry the same host
            // data as the opening intent.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabHost).getSpecByTag(arrayTag[i]));
            assertEquals(arrayClass[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
            assertEquals(intent.getSerializableExtra("IT_HMDATA"), spec.getContentAsIntent().getSerializableExtra("IT_HMDATA"));
            // Robolectric's TabHost draws no indicators: stand-ins with the framework's icon and title ids.
            LinearLayout layoutIndicator = new LinearLayout(main);
            layoutIndicator.addView(new ImageView(main));
            layoutIndicator.getChildAt(0).setId(android.R.id.icon);
            layoutIndicator.addView(new TextView(main));
            layoutIndicator.getChildAt(1).setId(android.R.id.title);
            // One indicator per tab, so switching to any index below finds a child in the tab
            // widget.
            tabHost.getTabWidget().addView(layoutIndicator);
        }
        // Index 2 is Scenes, where the header button is hidden.
        tabHost.setCurrentTab(2);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_more).getVisibility());
        // On Multimedia, index 3, the button opens video settings for this host.
        tabHost.setCurrentTab(3);
        main.findViewById(R.id.iv_more).performClick();
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(MaAndroidHostVideoSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(Ahost.HOST, setting.getStringExtra("IT_DEV_ID"));
    }

    /** Home lists the areas with their state; the Away scene arms them all. */
    @Test
    public void homeAndScenes() {
        Intent tab = Ahost.tab(Ahost.open());
        MaAndroidHostHomeActivity home = Robolectric.buildActivity(MaAndroidHostHomeActivity.class, tab).setup().get();
        ListView lvHome = (ListView) home.findViewById(R.id.lv_list);
        // Two areas are expected; the list fills asynchronously, hence the wait.
        assertTrue(TestApp.waitFor(() -> lvHome.getAdapter().getCount() == 2, 5000));
        assertEquals("Living room: Disarmed", lvHome.getAdapter().getItem(0));

        MaAndroidHostScenesActivity scenes = Robolectric.buildActivity(MaAndroidHostScenesActivity.class, tab).setup().get();
        ListView lvScene = (ListView) scenes.findViewById(R.id.lv_list);
        assertEquals(3, lvScene.getAdapter().getCount());
        // The success toast for position 0 is awaited before a fresh Home screen checks that both
        // areas read armed.
        lvScene.performItemClick(null, 0, 0);
        assertTrue(TestApp.waitFor(() -> Ahost.toast().equals(scenes.getString(R.string.all_ctrl_success)), 5000));

        // A new Home instance is built so its list is loaded again rather than read from the first
        // screen.
        ActivityController<MaAndroidHostHomeActivity> again = Robolectric.buildActivity(MaAndroidHostHomeActivity.class, tab).setup();
        ListView lvAgain = (ListView) again.get().findViewById(R.id.lv_list);
        // The wait ends only when both rows exist and row 1 reads armed; row 0 is then asserted
        // once.
        assertTrue(TestApp.waitFor(() -> lvAgain.getAdapter().getCount() == 2
                && "Bedroom: Armed".equals(lvAgain.getAdapter().getItem(1)), 5000));
        assertEquals("Living room: Armed", lvAgain.getAdapter().getItem(0));
    }

    /** The Multimedia tab: a camera picked in the LAN search is listed on both screens. */
    @Test
    public void videoSettingAddsCamera() {
        Intent tab = Ahost.tab(Ahost.open());
        MaAndroidHostVideoSettingActivity setting = Robolectric.buildActivity(MaAndroidHostVideoSettingActivity.class, Ahost.dev()).setup().get();
        ListView lvSetting = (ListView) setting.findViewById(R.id.lv_setting_system);
        // The settings list starts empty for this host.
        assertEquals(0, lvSetting.getAdapter().getCount());
        setting.findViewById(R.id.iv_more).performClick();
        Intent search = shadowOf(setting).getNextStartedActivity();
        assertEquals(MaAndroidHostSearchVideoActivity.class.getName(), search.getComponent().getClassName());

        Intent result = new Intent().putExtra("IT_RESULT_DATA_KEY", "192.168.10.31")
                .putExtra("IT_RESULT_DATA_KEY_2", "rtsp://192.168.10.31:554/live/ch0");
        // The handled result adds the row at once, without waiting: the count goes from 0 to 1.
        shadowOf(setting).receiveResult(search, android.app.Activity.RESULT_OK, result);
        assertEquals(1, lvSetting.getAdapter().getCount());

        MaAndroidHostVideoActivity video = Robolectric.buildActivity(MaAndroidHostVideoActivity.class, tab).setup().get();
        ListView lvVideo = (ListView) video.findViewById(R.id.lv_list);
        // The Multimedia tab, built afterwards, shows the address and URL joined by two spaces.
        assertEquals("192.168.10.31  rtsp://192.168.10.31:554/live/ch0", lvVideo.getAdapter().getItem(0));
    }

    /** Back in the foreground the flag is set; leaving it clears the flag. */
    @Test
    public void foregroundFlag() {
        Intent intent = Ahost.open();
        ActivityController<MaAndroidHostMainActivity> controller = Robolectric.buildActivity(MaAndroidHostMainActivity.class, intent).setup();
        ActivityManager activityManager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // An entry for the app's own process, so the shadow ActivityManager reports the importance
        // set below.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                MaApplication.getContext().getPackageName(), android.os.Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(activityManager).setProcesses(Collections.singletonList(info));
        // With the process reported in the background, stopping the screen clears the flag.
        controller.pause().stop();
        assertFalse(MaApplication.isAppForeground());
        // Foreground importance is set before restarting, so the resume path sees the app in front
        // and sets the flag again.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().start().resume();
        assertTrue(MaApplication.isAppForeground());
    }
}
