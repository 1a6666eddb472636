package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/**
 * Wireless devices of a panel as its home row opens them (IT_DATA_KEY 0, remotes): the names of its
 * remotes, Host/GetRemote, SetRemote.
 */
public class SettingWirelessDeviceActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Remote";
		m_s32LabelResId = R.array.RemoteLabel;
		m_s32OptionResId = R.array.RemoteOption;
		m_s32TitleResId = R.string.panel_wireless_device;
		super.onCreate(savedInstanceState);
	}
}
