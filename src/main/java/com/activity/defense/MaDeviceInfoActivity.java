/*
 * Configures the shared parameter list screen to show the Update command's labels and options as
 * read-only version information.
 */
package com.activity.defense;

import android.os.Bundle;

import com.activity.panel.SettingParaListActivity;
import com.quatalin.R;

/** Firmware version of the device, read only (Host/GetUpdate). */
public class MaDeviceInfoActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Update";
		m_s32LabelResId = R.array.UpdateLabel;
		m_s32OptionResId = R.array.UpdateOption;
		m_s32TitleResId = R.string.setting_version_info;
		m_bIsReadOnly = true;
		super.onCreate(savedInstanceState);
	}
}
