/*
 * Schedule screen on the shared parameter list. Its command, label array, option array and title
 * must be assigned before super.onCreate, which reads them.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Timed arm and disarm of a panel: Host/GetTimeDefense, SetTimeDefense. */
public class SettingTimeDefenseActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "TimeDefense";
		m_s32LabelResId = R.array.TimeDefenseLabel;
		m_s32OptionResId = R.array.TimeDefenseOption;
		m_s32TitleResId = R.string.panel_time_defense;
		super.onCreate(savedInstanceState);
	}
}
