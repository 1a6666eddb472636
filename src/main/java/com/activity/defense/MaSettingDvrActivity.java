package com.activity.defense;

import com.quatalin.R;

/**
 * Settings screen of a DVR/NVR; MaSettingIpcActivity does the work.
 */
public class MaSettingDvrActivity extends MaSettingIpcActivity {

    @Override
    protected int getTitleId() {
        return R.string.setting_dvr;
    }
}
