/*
 * Find-and-listen helpers like ButtonUtil's but returning a plain View, plus dp2px based on the
 * application context's display density.
 */
package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.MaApplication;

/**
 * Finds a view by id, sets its click listener and returns it; dp to pixel conversion.
 */
public class ViewUtil {
    public static View setViewListener(Activity activity, int s32Id, OnClickListener listener) {
        View view = activity.findViewById(s32Id);
        // An id that is not found gives a NullPointerException here.
        view.setOnClickListener(listener);
        return view;
    }

    public static View setViewListener(View parent, int s32Id, OnClickListener listener) {
        View view = parent.findViewById(s32Id);
        view.setOnClickListener(listener);
        return view;
    }

    public static int dp2px(int s32Dp) {
        float fDensity = MaApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
        // so 5 px.
        return (int) (s32Dp * fDensity + 0.5f);
    }
}
