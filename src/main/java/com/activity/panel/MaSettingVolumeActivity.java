/*
 * Sets up the shared parameter-list screen for the Volume command with its label and option arrays
 * and title, before the base onCreate runs.
 */
package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/** Host volume (Host/GetVolume, SetVolume). */
public class MaSettingVolumeActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "Volume";
		m_s32LabelResId = R.array.VolumeLabel;
		m_s32OptionResId = R.array.VolumeOption;
		m_s32TitleResId = R.string.setting_volume;
		super.onCreate(savedInstanceState);
	}
}
