/*
 * Points SettingParaListActivity at the Time command group, filling the fields it reads before
 * super.onCreate is called with Host as second label.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** The panel's clock and time server (Host/GetTime, SetTime). */
public class SettingTimeServerActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Time";
		m_s32LabelResId = R.array.TimeLabel;
		m_s32OptionResId = R.array.TimeOption;
		m_s32TitleResId = R.string.setting_time;
		super.onCreate(savedInstanceState);
	}
}
