package com.activity.wpro;

import android.os.Bundle;

import com.MaApplication;
import com.activity.panel.b2c.MaB2cIndexActivity;

/**
 * The WPRO main screen's panel button: the panel home (MaB2cIndexActivity) of the device IT_DEV_ID,
 * given the device's list entry as the IT_HMDATA it reads.
 */
public class WpB2cIndexNewActivity extends MaB2cIndexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String strDevId = getIntent().getStringExtra("IT_DEV_ID");
        MaApplication.setCtrlDevId(strDevId);
        getIntent().putExtra("IT_HMDATA", WpVideoActivity.getDevInfo(strDevId));
        super.onCreate(savedInstanceState);
    }
}
