package com.view;

import android.content.Context;

/**
 * The live view used over P2P (connection mode 45). It moves the camera with the stepped PTZ call.
 */
public class VideoViewEx extends VideoView {
    private static final int PTZ_STEP = 1;

    public VideoViewEx(Context context) {
        super(context);
    }

    @Override
    protected void ptz(int s32Action) {
        m_videoSurface.setPtzEx(s32Action, PTZ_STEP);
    }
}
