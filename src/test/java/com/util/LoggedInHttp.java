package com.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.ndk.api.cloud.HttpStandIn;
import com.quatalin.TestApp;
import com.tech.define.MsgDefined;

import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the HTTP job tests: the app as after login (the cloud's account demo, its password, custom id 1) with the
 * third-party and update server addresses that AppServerManager saves pointed at the loopback HTTP stand-in, no
 * access token yet, and a Handler that keeps each CMD_JSON reply.
 */
abstract class LoggedInHttp {
    static final String ACCOUNT = "demo";
    static final String PASSWORD = "demo123";

    final List<String> m_listJson = new ArrayList<>();
    final Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MsgDefined.CMD_JSON) {
                m_listJson.add((String) msg.obj);
            }
        }
    };

    @Before
    public void logIn() throws Exception {
        TestApp.resetProcess(); // fresh util singletons, as a new app process has
        int s32Port = HttpStandIn.port();
        SharedPreferencesUtil.saveTrdPartySvrIp("127.0.0.1");
        SharedPreferencesUtil.saveTrdPartySvrPort(s32Port);
        SharedPreferencesUtil.saveUpdateSvrIp("127.0.0.1");
        SharedPreferencesUtil.saveUpdateSvrPort(s32Port);
        SharedPreferencesUtil.saveLoginCustomId(1);
        SharedPreferencesUtil.saveAccount(ACCOUNT);
        SharedPreferencesUtil.savePassword(PASSWORD);
        SharedPreferencesUtil.saveAccessToken("");
    }

    /** Runs the main looper until bDone holds (or 10 s pass); the HTTP work runs on AsyncTask threads. */
    static boolean runUntil(BooleanSupplier bDone) throws InterruptedException {
        long s64End = System.currentTimeMillis() + 10000;
        while (!bDone.getAsBoolean() && System.currentTimeMillis() < s64End) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return bDone.getAsBoolean();
    }

    /** Runs the main looper for half a second, for work that must not come. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next CMD_JSON reply, as JSON. */
    JSONObject reply() throws Exception {
        assertTrue("no CMD_JSON reply", runUntil(() -> m_listJson.size() > 0));
        return new JSONObject(m_listJson.remove(0));
    }
}
