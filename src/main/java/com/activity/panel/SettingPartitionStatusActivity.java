package com.activity.panel;

import android.os.Bundle;

import com.quatalin.R;

/**
 * Partitions of a panel: Host/GetPartitionStatus, SetPartitionStatus, one TYP per partition in the
 * panel's DevStatus coding (0 armed, 1 disarmed, 2 stay), picked by name.
 */
public class SettingPartitionStatusActivity extends SettingParaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_strCommand = "PartitionStatus";
		m_s32LabelResId = R.array.PartitionStatusLabel;
		m_s32OptionResId = R.array.PartitionStatusOption;
		m_s32TitleResId = R.string.panel_partition;
		String[] arrayState = getResources().getStringArray(R.array.PartitionState);
		for (String strLabel : getResources().getStringArray(R.array.PartitionStatusLabel)) {
			m_hmSelectorNames.put(strLabel, arrayState);
		}
		super.onCreate(savedInstanceState);
	}
}
