package com.view;

import android.content.Context;

/**
 * The fish-eye view used over P2P (connection mode 45); like VideoViewEx it moves with the stepped
 * PTZ call.
 */
public class FishViewVf extends FishViewEx {
    private static final int PTZ_STEP = 1;

    public FishViewVf(Context context) {
        super(context);
    }

    @Override
    protected void ptz(int s32Action) {
        m_videoSurface.setPtzEx(s32Action, PTZ_STEP);
    }
}
