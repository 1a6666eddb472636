/*
 * Shows a device alarm as a dialog with the device alias, sub-device name and alarm code name
 * taken from the launching intent; its confirm button closes it.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatalin.R;

/**
 * Dialog-style alarm notice, opened by MaApplication when an alarm has no usable video channel.
 * Extras: IT_DEV_ID, ALARM_DEV_ALIAS, ALARM_CODE_NAME, ALARM_SUB_DEV_NAME. No result.
 */
public class MaDeviceAlarmDialogActivity extends MaBaseActivity {
	private TextView m_tvDevAlias;
	private TextView m_tvSubDevName;
	private TextView m_tvCodeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_alarm_dialog);
		// A touch outside the dialog does not close it, so the alarm stays on screen until the
		// button or back is used.
		setFinishOnTouchOutside(false);
		m_tvDevAlias = (TextView) findViewById(R.id.tv_alarm_dev_alias);
		m_tvSubDevName = (TextView) findViewById(R.id.tv_alarm_sub_dev);
		m_tvCodeName = (TextView) findViewById(R.id.tv_alarm_code);
		findViewById(R.id.btn_alarm_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showAlarm(getIntent());
	}

	/**
	 * A missing extra gives null, which setText shows as empty text.
	 */
	private void showAlarm(Intent intent) {
		m_tvDevAlias.setText(intent.getStringExtra("ALARM_DEV_ALIAS"));
		m_tvSubDevName.setText(intent.getStringExtra("ALARM_SUB_DEV_NAME"));
		m_tvCodeName.setText(intent.getStringExtra("ALARM_CODE_NAME"));
	}
}
