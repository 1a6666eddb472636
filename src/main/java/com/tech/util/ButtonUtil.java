/*
 * Helpers that look up a view by id, attach a click listener and return the view already cast for
 * the caller. The cast is unchecked: an id that is not found gives a NullPointerException, and a
 * view of another class gives a ClassCastException.
 */
package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Finds a view by id, sets its click listener and returns it.
 */
public class ButtonUtil {
    public static Button setButtonListener(Activity activity, int s32Id, OnClickListener listener) {
        Button button = (Button) activity.findViewById(s32Id);
        button.setOnClickListener(listener);
        return button;
    }

    public static Button setButtonListener(View view, int s32Id, OnClickListener listener) {
        // Searches only below the given view, so ids in other parts of the layout are not found.
        Button button = (Button) view.findViewById(s32Id);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Same pattern for a RelativeLayout row inside an inflated view.
     */
    public static RelativeLayout setRelativeLayout(View view, int s32Id, OnClickListener listener) {
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(s32Id);
        relativeLayout.setOnClickListener(listener);
        return relativeLayout;
    }
}
