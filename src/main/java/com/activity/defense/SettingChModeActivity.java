/*
 * Sets up the shared parameter-list screen for the ChMode command under the Client label, with the
 * channel-mode label and option arrays and the title.
 */
package com.activity.defense;

import android.os.Bundle;

import com.activity.panel.SettingParaListActivity;
import com.quatalin.R;

/** Channel mode of an NVR (IT_DEV_ID): Client/GetChMode, SetChMode. */
public class SettingChModeActivity extends SettingParaListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every field is assigned before super.onCreate, so they already hold these values when
        // the base onCreate runs.
        m_strSecondLabel = "Client";
        m_strCommand = "ChMode";
        m_s32LabelResId = R.array.ChModeLabel;
        m_s32OptionResId = R.array.ChModeName;
        m_s32TitleResId = R.string.setting_channel_mode;
        super.onCreate(savedInstanceState);
    }
}
