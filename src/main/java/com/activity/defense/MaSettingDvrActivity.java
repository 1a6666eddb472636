package com.activity.defense;

import com.quatalin.R;

/**
 * Settings menu of a DVR/NVR; MaSettingIpcActivity does the work, with the channel settings in place of Wi-Fi.
 */
public class MaSettingDvrActivity extends MaSettingIpcActivity {

    @Override
    protected void addDeviceRows() {
        addRow(R.string.setting_dev_video, SettingVideoActivity.class);
    }

    @Override
    protected int getTitleId() {
        return R.string.setting_dvr;
    }
}
