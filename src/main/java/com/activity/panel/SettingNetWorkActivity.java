/*
 * Network parameter screen built on SettingParaListActivity. It fills the fields that superclass
 * reads in super.onCreate, so they are set first, with Client replacing Host.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Network settings of a panel: Client/GetNetPara, SetNetPara. */
public class SettingNetWorkActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "NetPara";
		m_strSecondLabel = "Client";
		m_s32LabelResId = R.array.GetNetParaLabel;
		m_s32OptionResId = R.array.GetNetParaOption;
		m_s32TitleResId = R.string.panel_network;
		super.onCreate(savedInstanceState);
	}
}
