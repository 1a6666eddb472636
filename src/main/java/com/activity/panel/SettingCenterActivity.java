/*
 * Sets up the shared parameter-list screen for the Center command with its label and option arrays
 * and title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Alarm centre by phone (Host/GetCenter, SetCenter). */
public class SettingCenterActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Center";
		m_s32LabelResId = R.array.CenterLabel;
		m_s32OptionResId = R.array.CenterOption;
		m_s32TitleResId = R.string.setting_center;
		super.onCreate(savedInstanceState);
	}
}
