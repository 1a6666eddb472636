/*
 * Shows short toasts from any thread by running the toast code right away on the main thread, or
 * posting it to a Handler bound to the main looper otherwise. That Handler is made on first use
 * off the main thread and kept in a static field.
 */
package com.tech.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.MaApplication;

/**
 * Short toasts on the application context; callable from any thread (the toast is shown on
 * the main thread).
 */
public class ToastUtil {
    private static Handler m_handler;

    public static void showTips(final String strTips) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MaApplication.getContext(), strTips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showTips(final int s32ResId) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MaApplication.getContext(), s32ResId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * synchronized so two background threads cannot both create the Handler at once.
     */
    private static synchronized void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the toast is shown before showTips returns.
            runnable.run();
            return;
        }
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_handler.post(runnable);
    }
}
