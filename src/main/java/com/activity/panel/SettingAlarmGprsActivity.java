/*
 * Sets up the shared parameter-list screen for the Gprs command with its label and option arrays
 * and title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** GPRS alarm (Host/GetGprs, SetGprs). */
public class SettingAlarmGprsActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Gprs";
		m_s32LabelResId = R.array.GprsLabel;
		m_s32OptionResId = R.array.GprsOption;
		m_s32TitleResId = R.string.setting_alarm_gprs;
		super.onCreate(savedInstanceState);
	}
}
