package com.tech.custom;

/**
 * Callback from a list adapter row to its screen: what happened, the row, and a value.
 */
public interface CallBackListener {
    void onVideoCallBack(int s32What, int s32Pos, String strValue);
}
