/*
 * Sets up the shared parameter-list screen for the AlarmInfo command with its label and option
 * arrays and the alarm system title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Alarm settings: delays, siren time (Host/GetAlarmInfo, SetAlarmInfo). */
public class SettingAlarmInfoActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "AlarmInfo";
		m_s32LabelResId = R.array.AlarmInfoLabel;
		m_s32OptionResId = R.array.AlarmInfoOption;
		m_s32TitleResId = R.string.alarm_system;
		super.onCreate(savedInstanceState);
	}
}
