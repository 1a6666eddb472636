/*
 * Tests the simpler sound-wave screen, MaIpcAcousticCommunicationExActivity, with the Sound
 * helpers. One test adds doorbell DBL00001 from the main screen, confirms the dialog it offers,
 * and builds the screen from the intent the main screen started. A Sound.Camera recognizer listens
 * while Play runs, and each of the three messages it hears is decoded back to the SSID and
 * password. The other test opens the screen directly and checks the tip that Sound.play returns
 * for each refused input.
 */
package com.activity.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.activity.defense.MaIpcAcousticCommunicationExActivity;
import com.activity.defense.MaMainActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;

/** Playing on the simple sound-wave screen, and its empty-field texts. */
@RunWith(RobolectricTestRunner.class)
public class MaIpcAcousticCommunicationExTest {

    /** Adding an H265 doorbell offers the sound setup; Play sends SSID and password 3 times, 1.5 s apart. */
    @Test
    public void doorbellGetsWifiThreeTimes() {
        Sound.connectWifi("HomeNet");
        ActivityController<MaMainActivity> controllerMain = Sound.login();
        MaMainActivity main = controllerMain.get();
        Sound.addDevice(controllerMain, "DBL00001");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The message must be the doorbell Wi-Fi text, which shows that this alert is the sound
        // setup offer and not some other dialog.
        assertEquals(Sound.text(R.string.area_dev_doorbell_wifi), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted, so the started intent is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MaIpcAcousticCommunicationExActivity.class.getName(), intent.getComponent().getClassName());

        Sound.Camera camera = new Sound.Camera();
        // The try/finally stops the recognizer even when an assertion fails, so it does not keep
        // running into later tests.
        try {
            ActivityController<MaIpcAcousticCommunicationExActivity> controller =
                    Robolectric.buildActivity(MaIpcAcousticCommunicationExActivity.class, intent).setup();
            MaIpcAcousticCommunicationExActivity screen = controller.get();
            // The non-ASCII ö checks that the password comes through encoding and decoding
            // unchanged.
            Sound.type(screen, "HomeNet", "pass wörd");
            String strOk = Sound.text(R.string.sound_recognition_ok);
            Sound.play(screen);
            // Waits until all three sends were heard, Play is clickable again and the tip reads
            // OK, so the checks below see a finished run.
            assertTrue(TestApp.waitFor(() -> camera.count() == 3 && screen.findViewById(R.id.btn_play_voice).isClickable()
                    && strOk.equals(Sound.tips(screen)), 10000));
            assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
            for (int i = 0; i < 3; i++) {
                byte[] aHeard = camera.m_listHeard.get(i).getBytes();
                assertEquals(1, DataDecoder.decodeInfoType(aHeard));
                SSIDWiFiInfo info = DataDecoder.decodeSSIDWiFi(0, aHeard);
                assertEquals("HomeNet", info.ssid);
                assertEquals("pass wörd", info.pwd);
            }
            // Compares arrival times with 100 ms less than the 1.5 s gap; for example, arrivals at
            // 1000 and 2450 differ by 1450 and pass.
            assertTrue(camera.m_listTimes.get(1) - camera.m_listTimes.get(0) >= 1400);
            assertTrue(camera.m_listTimes.get(2) - camera.m_listTimes.get(1) >= 1400);
            controller.pause().stop().destroy();
        } finally {
            camera.stop();
        }
    }

    /** An empty SSID and an empty password each show their own text; 25 characters are refused. */
    @Test
    public void checksBeforePlaying() {
        MaMainActivity main = Sound.login().get();
        ActivityController<MaIpcAcousticCommunicationExActivity> controller = Robolectric.buildActivity(
                MaIpcAcousticCommunicationExActivity.class, new Intent(main, MaIpcAcousticCommunicationExActivity.class)).setup();
        MaIpcAcousticCommunicationExActivity screen = controller.get();
        Sound.type(screen, "", "secret12");
        assertEquals(Sound.text(R.string.sound_recognition_ssid_empty), Sound.play(screen));
        Sound.type(screen, "HomeNet", "");
        assertEquals(Sound.text(R.string.sound_recognition_psd_empty), Sound.play(screen));
        // 25 letters, one over the 24 allowed, in the password field.
        Sound.type(screen, "HomeNet", "abcdefghijklmnopqrstuvwxy");
        assertEquals(Sound.text(R.string.sound_recognition_psd_and_ssid_length), Sound.play(screen));
        controller.pause().stop().destroy();
    }
}
