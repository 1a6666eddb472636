package com.view;

import android.content.Context;

/**
 * Live view of a fish-eye camera: a VideoView whose picture the renderer can show in one of the
 * view modes below (MaScreenModeFragment switches them). Recording goes through startRecordVideo /
 * stopRecordVideo, as the fish-eye screens call it.
 */
public class FishViewEx extends VideoView {
    public static final int FISH_MODE_ORIGINAL = 0; // the round picture as the lens sees it
    public static final int FISH_MODE_PANORAMA = 1; // unrolled into one wide strip
    public static final int FISH_MODE_QUAD = 2;     // four views, one per quarter of the circle

    private int m_s32FishMode = FISH_MODE_ORIGINAL;

    public FishViewEx(Context context) {
        super(context);
    }

    public int getFishMode() {
        return m_s32FishMode;
    }

    public void setFishMode(int s32Mode) {
        m_s32FishMode = s32Mode;
        m_videoSurface.setFishEyeMode(s32Mode);
    }

    /** 0 when the recording started (only while the stream plays), else -1. */
    @Override
    public int startRecordVideo() {
        startRecord();
        return isRecord() ? 0 : -1;
    }

    @Override
    public void stopRecordVideo() {
        stopRecord();
    }
}
