/*
 * Exercises the full sound-wave screen, MaIpcAcousticCommunicationActivity, after logging in with
 * Sound.login(). Tests either open it the way the main screen does, through open(), or take the
 * intent the main screen starts after Sound.addDevice. They fill the fields with Sound.type, press
 * Play with Sound.play, and judge the result by the tip it returns, by the tones recorded by
 * ShadowToneGenerator, by what a listening Sound.Camera decodes, and by the CMD_NUMBER value the
 * screen keeps in shared preferences. That stored number lasts across clicks, so tests read it
 * after each Play to see how far the checks got.
 */
package com.activity.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.activity.defense.MaIpcAcousticCommunicationActivity;
import com.activity.defense.MaMainActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

import voice.decoder.DataDecoder;

/** Playing and hearing on the sound-wave screen, and its checks before playing. */
@RunWith(RobolectricTestRunner.class)
public class MaIpcAcousticCommunicationTest {

    /** The screen as the main screen opens it. */
    private static ActivityController<MaIpcAcousticCommunicationActivity> open(MaMainActivity main) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs anything those steps posted, so the screen is settled before the test touches it.
        ActivityController<MaIpcAcousticCommunicationActivity> controller = Robolectric.buildActivity(
                MaIpcAcousticCommunicationActivity.class, new Intent(main, MaIpcAcousticCommunicationActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Reads the last command number the screen saved; null means no Play got far enough to take
     * one.
     */
    private static String cmdNumber() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtil.getPreferencesName(),
                Context.MODE_PRIVATE).getString("CMD_NUMBER", null);
    }

    /** Adding a features-1 camera opens the screen; Play sends the Wi-Fi by sound and the camera hears it. */
    @Test
    public void sendWifiAfterAddingCamera() {
        Sound.connectWifi("HomeNet");
        ActivityController<MaMainActivity> controllerMain = Sound.login();
        MaMainActivity main = controllerMain.get();
        Sound.addDevice(controllerMain, "SND00001");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MaIpcAcousticCommunicationActivity.class.getName(), intent.getComponent().getClassName());

        Sound.Camera camera = new Sound.Camera();
        try {
            ActivityController<MaIpcAcousticCommunicationActivity> controller =
                    Robolectric.buildActivity(MaIpcAcousticCommunicationActivity.class, intent).setup();
            MaIpcAcousticCommunicationActivity screen = controller.get();
            // The SSID field starts filled with the network that connectWifi put the phone on.
            assertEquals("HomeNet", ((EditText) screen.findViewById(R.id.et_ssid)).getText().toString());
            Sound.type(screen, "HomeNet", "secret12");
            String strOk = Sound.text(R.string.sound_recognition_ok);
            Sound.play(screen);
            assertTrue(TestApp.waitFor(() -> strOk.equals(Sound.tips(screen)) && camera.count() == 1, 10000));
            // A condition that is never true just waits the full 500 ms, so the next checks show
            // that the OK tip and the idle state last after the send.
            TestApp.waitFor(() -> false, 500);
            assertEquals(strOk, Sound.tips(screen));
            assertTrue(screen.findViewById(R.id.btn_play_voice).isClickable());
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.config_progress).getVisibility());
            assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
            // The first Play of a fresh run takes number 0.
            assertEquals("0", cmdNumber());
            byte[] aHeard = camera.m_listHeard.get(0).getBytes();
            assertEquals(3, DataDecoder.decodeInfoType(aHeard));
            // The decoded text ends with AUTO, the SSID and the password, joined by dots.
            assertEquals("009d0f.AUTO.HomeNet.secret12", DataDecoder.decodeString(0, aHeard));
            controller.pause().stop().destroy();
        } finally {
            camera.stop();
        }
    }

    /** The SSID comes from the scan list; after the screen was left and shown again it still hears the tone. */
    @Test
    public void pickNetworkAndHearAfterResume() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scan results give the list its rows; Sound.login keeps them because it only sets an
        // empty list when none is set.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "[WPA2-PSK]", -60, 2437)));
        MaMainActivity main = Sound.login().get();
        ActivityController<MaIpcAcousticCommunicationActivity> controller = open(main);
        MaIpcAcousticCommunicationActivity screen = controller.get();
        View vList = screen.findViewById(R.id.layout_list_ssid);
        assertEquals(View.GONE, vList.getVisibility());
        ((EditText) screen.findViewById(R.id.et_psd)).setText("old");
        // Tapping the Wi-Fi icon shows the scan list with both scanned networks.
        screen.findViewById(R.id.ibtn_wifi_icon).performClick();
        assertEquals(View.VISIBLE, vList.getVisibility());
        ListView lv = (ListView) screen.findViewById(R.id.lv_list);
        assertEquals(2, lv.getAdapter().getCount());
        // Picking row 1 chooses Cafe, hides the list, and clears the password typed for the
        // earlier network.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals(View.GONE, vList.getVisibility());
        assertEquals("Cafe", ((EditText) screen.findViewById(R.id.et_ssid)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_psd)).getText().toString());

        controller.pause().resume();
        Sound.type(screen, "Cafe", "latte-42");
        String strOk = Sound.text(R.string.sound_recognition_ok);
        Sound.play(screen);
        // Waiting only on the OK tip, with no Camera listening, shows that the resumed screen
        // still finishes a send.
        assertTrue(TestApp.waitFor(() -> strOk.equals(Sound.tips(screen)), 10000));
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        controller.pause().stop().destroy();
    }

    /** An empty SSID and an empty password each show their own text and nothing is played, unless the network is open. */
    @Test
    public void emptyFieldsHaveTheirOwnText() {
        MaMainActivity main = Sound.login().get();
        ActivityController<MaIpcAcousticCommunicationActivity> controller = open(main);
        MaIpcAcousticCommunicationActivity screen = controller.get();
        Sound.type(screen, "", "secret12");
        assertEquals(Sound.text(R.string.sound_recognition_ssid_empty), Sound.play(screen));
        Sound.type(screen, "HomeNet", "");
        assertEquals(Sound.text(R.string.sound_recognition_psd_empty), Sound.play(screen));
        // Both empty-field refusals come before a command number is taken, unlike the length
        // refusal in commandNumberWrapsAround.
        assertEquals(null, cmdNumber());
        // An open network (NONE) has no password.
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Sound.play(screen);
        String strOk = Sound.text(R.string.sound_recognition_ok);
        assertTrue(TestApp.waitFor(() -> strOk.equals(Sound.tips(screen)), 10000));
        controller.pause().stop().destroy();
    }

    /** At most 24 characters each, and at most 54 for the whole text (13 of them are not SSID or password with AUTO). */
    @Test
    public void lengthChecks() {
        MaMainActivity main = Sound.login().get();
        ActivityController<MaIpcAcousticCommunicationActivity> controller = open(main);
        MaIpcAcousticCommunicationActivity screen = controller.get();
        String str24 = "abcdefghijklmnopqrstuvwx";
        Sound.type(screen, str24 + "y", "secret12");
        // 24 is the per-field maximum, so str24 plus one letter is refused in either field.
        assertEquals(Sound.text(R.string.sound_recognition_psd_and_ssid_length), Sound.play(screen));
        Sound.type(screen, "HomeNet", str24 + "y");
        assertEquals(Sound.text(R.string.sound_recognition_psd_and_ssid_length), Sound.play(screen));
        // 24 + 18 + 13 = 55 keeps within each field's limit but exceeds the total of 54.
        Sound.type(screen, str24, "123456789012345678");
        assertEquals(Sound.text(R.string.sound_recognition_cmd_length), Sound.play(screen));
        // 24 + 17 + 13 = 54 meets the total limit exactly, so this one plays.
        Sound.type(screen, str24, "12345678901234567");
        Sound.play(screen);
        String strOk = Sound.text(R.string.sound_recognition_ok);
        assertTrue(TestApp.waitFor(() -> strOk.equals(Sound.tips(screen)), 10000));
        controller.pause().stop().destroy();
    }

    /** The command number runs 0..9, a..z and then starts again at 0, 1: never the same twice in a row. */
    @Test
    public void commandNumberWrapsAround() {
        MaMainActivity main = Sound.login().get();
        ActivityController<MaIpcAcousticCommunicationActivity> controller = open(main);
        MaIpcAcousticCommunicationActivity screen = controller.get();
        // Too long together: each click takes and saves its number, then stops before playing.
        Sound.type(screen, "abcdefghijklmnopqrstuvwx", "abcdefghijklmnopqrstuvwx");
        String strTooLong = Sound.text(R.string.sound_recognition_cmd_length);
        // The expected numbers for 38 clicks: the 36 digits and letters, then 0 and 1 again after
        // wrapping.
        String strNumbers = "0123456789abcdefghijklmnopqrstuvwxyz01";
        for (int i = 0; i < strNumbers.length(); i++) {
            // The message names the failing click; every click gets the length refusal, yet each
            // one still advances the number.
            assertEquals("click " + (i + 1), strTooLong, Sound.play(screen));
            assertEquals("click " + (i + 1), strNumbers.substring(i, i + 1), cmdNumber());
        }
        controller.pause().stop().destroy();
    }
}
