/*
 * Phone parameter screen that sets the command, label, option and title fields read by
 * SettingParaListActivity, so they must be set before super.onCreate.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Numbers a panel calls on alarm: Host/GetPhone, SetPhone. */
public class SettingPhoneActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Phone";
		m_s32LabelResId = R.array.PhoneLabel;
		m_s32OptionResId = R.array.PhoneOption;
		m_s32TitleResId = R.string.panel_phone;
		super.onCreate(savedInstanceState);
	}
}
