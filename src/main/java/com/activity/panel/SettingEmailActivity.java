/*
 * Sets up the shared parameter-list screen for the Email command with its label and option arrays
 * and title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** E-mail alarm (Host/GetEmail, SetEmail). */
public class SettingEmailActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Email";
		m_s32LabelResId = R.array.EmailLabel;
		m_s32OptionResId = R.array.EmailOption;
		m_s32TitleResId = R.string.setting_email;
		super.onCreate(savedInstanceState);
	}
}
