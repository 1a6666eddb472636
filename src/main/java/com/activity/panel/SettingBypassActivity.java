package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Zone bypass of a panel: Host/GetBypass, SetBypass (one BOL per zone, T = bypassed). */
public class SettingBypassActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Bypass";
		m_s32LabelResId = R.array.BypassLabel;
		m_s32OptionResId = R.array.BypassOption;
		m_s32TitleResId = R.string.panel_bypass;
		super.onCreate(savedInstanceState);
	}
}
