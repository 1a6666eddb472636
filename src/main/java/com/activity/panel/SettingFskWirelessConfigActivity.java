/*
 * Sets up the shared parameter-list screen for the WirelessConfig command with its label and
 * option arrays and the wireless config title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Wireless (FSK) settings of a Wi-Fi panel: Host/GetWirelessConfig, SetWirelessConfig. */
public class SettingFskWirelessConfigActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "WirelessConfig";
		m_s32LabelResId = R.array.WirelessConfigLabel;
		m_s32OptionResId = R.array.WirelessConfigOption;
		m_s32TitleResId = R.string.panel_wireless_config;
		super.onCreate(savedInstanceState);
	}
}
