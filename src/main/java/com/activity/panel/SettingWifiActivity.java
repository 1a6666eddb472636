/*
 * Wi-Fi parameter screen that only sets the WifiPara command, its label and option arrays and the
 * title, all before super.onCreate reads them.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** The host's Wi-Fi (Host/GetWifiPara, SetWifiPara). */
public class SettingWifiActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "WifiPara";
		m_s32LabelResId = R.array.WifiParaLabel;
		m_s32OptionResId = R.array.WifiParaOption;
		m_s32TitleResId = R.string.setting_network_wifi;
		super.onCreate(savedInstanceState);
	}
}
