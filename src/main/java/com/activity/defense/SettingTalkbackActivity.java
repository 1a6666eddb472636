/*
 * Runs a talk session with one device from a single toggle button. onCreate builds a TalkBack from
 * the account's saved registration address, port and name plus the device id extra. The button
 * flips the session between play and stop, and onDestroy stops and destroys it.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.util.SharedPreferencesUtil;
import com.view.TalkBack;

/**
 * Talk to a panel (extra IT_DEV_ID): btn_talk starts and stops a TalkBack to the device, the way
 * the video screens open one; tv_status tells whether the talk runs.
 */
public class SettingTalkbackActivity extends MaBaseActivity {
	private TalkBack m_talkBack;
	private Button m_btnTalk;
	private TextView m_tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_talkback);
		setBackButton();
		setTitle(R.string.panel_talkback);
		findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
		m_tvStatus = (TextView) findViewById(R.id.tv_status);

		m_talkBack = new TalkBack(this);
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		netInfo.setPort(SharedPreferencesUtil.getRegPort());
		netInfo.setName(SharedPreferencesUtil.getAccount());
		netInfo.setId(getIntent().getStringExtra("IT_DEV_ID"));
		m_talkBack.setNetInfo(netInfo);

		m_btnTalk = ButtonUtil.setButtonListener(this, R.id.btn_talk, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_talkBack.isPlay()) {
					m_talkBack.stop();
				} else {
					m_talkBack.play();
				}
				// The button and status texts follow isPlay after the call, not the requested
				// state, so a start that does not take still reads as off.
				boolean bIsPlay = m_talkBack.isPlay();
				m_btnTalk.setText(bIsPlay ? R.string.panel_talk_stop : R.string.panel_talk_start);
				m_tvStatus.setText(bIsPlay ? R.string.panel_talk_on : R.string.panel_talk_off);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stopped before destroy so a talk still running ends when the screen closes.
		m_talkBack.stop();
		m_talkBack.destroy();
		super.onDestroy();
	}
}
