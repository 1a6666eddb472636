/*
 * Sets up the shared parameter-list screen for the FaultDisplay command with its label and option
 * arrays and its title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Which faults the panel shows (Host/GetFaultDisplay, SetFaultDisplay). */
public class SettingFaultDisplayActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "FaultDisplay";
		m_s32LabelResId = R.array.FaultDisplayLabel;
		m_s32OptionResId = R.array.FaultDisplayOption;
		m_s32TitleResId = R.string.setting_fault_display;
		super.onCreate(savedInstanceState);
	}
}
