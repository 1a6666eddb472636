/*
 * Configures SettingParaListActivity for the Rfid group. The four fields are assigned before
 * super.onCreate because that call reads them.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** RFID cards (Host/GetRfid, SetRfid). */
public class SettingRfidActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Rfid";
		m_s32LabelResId = R.array.RfidLabel;
		m_s32OptionResId = R.array.RfidOption;
		m_s32TitleResId = R.string.setting_rfid;
		super.onCreate(savedInstanceState);
	}
}
