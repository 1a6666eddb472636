/*
 * Sets up the shared parameter-list screen for the CenterNet command, reusing the centre title
 * with its own label and option arrays, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Alarm centre over the network (Host/GetCenterNet, SetCenterNet). */
public class SettingCenterNetActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "CenterNet";
		m_s32LabelResId = R.array.CenterNetLabel;
		m_s32OptionResId = R.array.CenterNetOption;
		m_s32TitleResId = R.string.setting_center;
		super.onCreate(savedInstanceState);
	}
}
