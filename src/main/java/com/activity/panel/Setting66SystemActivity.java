/*
 * Sets up the shared parameter-list screen for the System command with its label and option arrays
 * and its title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** System options of a 66 host (Host/GetSystem, SetSystem). */
public class Setting66SystemActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "System";
		m_s32LabelResId = R.array.SystemLabel;
		m_s32OptionResId = R.array.SystemOption;
		m_s32TitleResId = R.string.setting_host_system;
		super.onCreate(savedInstanceState);
	}
}
