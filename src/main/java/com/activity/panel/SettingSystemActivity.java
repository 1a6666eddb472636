/*
 * Points the shared parameter list at the System group, assigning every field it reads before
 * super.onCreate runs with Host as second label.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** System options (Host/GetSystem, SetSystem). */
public class SettingSystemActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "System";
		m_s32LabelResId = R.array.SystemLabel;
		m_s32OptionResId = R.array.SystemOption;
		m_s32TitleResId = R.string.setting_system;
		super.onCreate(savedInstanceState);
	}
}
