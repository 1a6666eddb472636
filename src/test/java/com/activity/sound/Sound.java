package com.activity.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.defense.MaCaptureActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.quatalin.R;
import com.quatalin.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;

/** Helpers of the SOUND tests: adding a camera from the main screen, the phone's Wi-Fi, and a camera that listens. */
public final class Sound {

    private Sound() {
    }

    /**
     * Logs in from the app's start as TestApp.login() does (demo account), keeping the main screen's controller.
     * The phone has scanned no Wi-Fi yet (Robolectric's WifiManager would give null, a phone an empty list).
     */
    public static ActivityController<MaMainActivity> login() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getScanResults() == null) {
            shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>());
        }
        MaLoginActivity login = TestApp.startLogin();
        TestApp.pointAtLoopback(login);
        TestApp.tapLogin(login, "demo", "demo123");
        Intent intent = TestApp.nextStarted(login, 20000);
        assertNotNull("login did not open the main screen", intent);
        assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MaMainActivity.class, intent).setup();
    }

    /** Adds the device by id through the add-device screen, as a user does, and shows the main screen again. */
    public static void addDevice(ActivityController<MaMainActivity> controllerMain, String strDevId) {
        MaMainActivity main = controllerMain.get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the login's main screen opened
        }
        Intent intent = new Intent(main, MaCaptureActivity.class).putExtra("ACTIVITY_CLASS", 1);
        MaCaptureActivity capture = TestApp.open(MaCaptureActivity.class, intent);
        ((EditText) capture.findViewById(R.id.et_code)).setText(strDevId);
        capture.findViewById(R.id.btn_sure).performClick();
        assertTrue("device not added", TestApp.waitFor(capture::isFinishing, 10000));
        controllerMain.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone is on the Wi-Fi strSsid. */
    public static void connectWifi(String strSsid) {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(strSsid);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
    }

    public static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.btn_play_tips)).getText().toString();
    }

    /**
     * Types into both fields; the password field keeps the focus, as after a tap into it (Robolectric's
     * Activity.getCurrentFocus() only knows the view it is told).
     */
    public static void type(Activity activity, String strSsid, String strPwd) {
        ((EditText) activity.findViewById(R.id.et_ssid)).setText(strSsid);
        EditText etPsd = (EditText) activity.findViewById(R.id.et_psd);
        etPsd.requestFocus();
        shadowOf(activity).setCurrentFocus(etPsd);
        etPsd.setText(strPwd);
    }

    public static String text(int s32ResId) {
        return RuntimeEnvironment.getApplication().getString(s32ResId);
    }

    /** Clicks Play and returns the tip shown. */
    public static String play(Activity activity) {
        activity.findViewById(R.id.btn_play_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tips(activity);
    }

    /** A camera in reach of the phone's speaker: a recognizer of the sound SDK that keeps what it heard. */
    public static class Camera implements VoiceRecognizerListener {
        public final List<String> m_listHeard = new ArrayList<>();
        public final List<Long> m_listTimes = new ArrayList<>();
        private final VoiceRecognizer m_recognizer = new VoiceRecognizer(16000);

        public Camera() {
            int[] aFreqs = new int[19];
            for (int i = 0; i < 19; i++) {
                aFreqs[i] = 4000 + 150 * i;
            }
            m_recognizer.setFreqs(aFreqs);
            m_recognizer.setListener(this);
            m_recognizer.start();
        }

        public void stop() {
            m_recognizer.stop();
        }

        @Override
        public void onRecognizeStart(float fSoundTime) {
        }

        @Override
        public synchronized void onRecognizeEnd(float fSoundTime, int s32Result, String strHexData) {
            m_listHeard.add(s32Result == 0 ? strHexData : "error " + s32Result);
            m_listTimes.add(System.currentTimeMillis());
        }

        public synchronized int count() {
            return m_listHeard.size();
        }
    }
}
