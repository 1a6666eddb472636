package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Smart switches of a panel: Host/GetSmartSwitch, SetSmartSwitch (one BOL per switch, T = on). */
public class SettingSmartSwitchActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "SmartSwitch";
		m_s32LabelResId = R.array.SmartSwitchLabel;
		m_s32OptionResId = R.array.SmartSwitchOption;
		m_s32TitleResId = R.string.wireless_title_switch;
		super.onCreate(savedInstanceState);
	}
}
