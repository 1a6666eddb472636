package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetManageAll;
import com.quatalin.R;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.util.JurisdictionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.FishViewEx;
import com.view.FishViewVf;
import com.view.SquareLinearLayout;
import com.view.VideoBaseView;

/**
 * Alarm screen for a fish-eye camera (PushUtil.showAlarmVideoActivity). Extras IT_ACTION,
 * IT_ALARM_INFO and IT_HMDATA, read through PushUtil.getAlarmInfo. Plays the alarm's camera
 * (RelateIpc/RelateChannel, else the alarm device's own channel) in a fish view while the screen is
 * shown, and shows the alarm's device, sub-device, alarm text and time; a later alarm (singleTop)
 * replaces the shown one and switches the video to its camera.
 */
public class MaAlarmFishEyeActivity extends MaBaseActivity {
	private TextView m_tvDevAlias;
	private TextView m_tvSubDevAlias;
	private TextView m_tvCodeName;
	private TextView m_tvTime;
	private SquareLinearLayout m_layoutVideo;
	private VideoBaseView m_fishView;
	private String m_strDevId;
	private int m_s32DevCh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_alarm_fish_eye);
		setBackButton();
		setTitle(R.string.push_alarm_title);
		findViewById(R.id.iv_more).setVisibility(View.GONE);
		m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);
		m_tvDevAlias = (TextView) findViewById(R.id.tv_alarm_dev_alias);
		m_tvSubDevAlias = (TextView) findViewById(R.id.tv_alarm_sub_dev);
		m_tvCodeName = (TextView) findViewById(R.id.tv_alarm_code);
		m_tvTime = (TextView) findViewById(R.id.tv_alarm_time);
		showAlarmInfo(PushUtil.getAlarmInfo(getIntent()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String strDevId = m_strDevId;
		int s32DevCh = m_s32DevCh;
		showAlarmInfo(PushUtil.getAlarmInfo(intent));
		if (m_fishView != null && (!m_strDevId.equals(strDevId) || m_s32DevCh != s32DevCh)) {
			destroyVideoView();
			createVideoView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_fishView == null) {
			createVideoView();
		}
	}

	@Override
	protected void onStop() {
		destroyVideoView();
		super.onStop();
	}

	private void showAlarmInfo(StructAlarmInfo info) {
		m_tvDevAlias.setText(info.getAlarmDevAlias());
		m_tvSubDevAlias.setText(info.getAlarmSubDevAlias());
		m_tvCodeName.setText(info.getAlarmCodeName());
		m_tvTime.setText(info.getAlarmTime());
		m_strDevId = info.getRelateIpcId() == null ? "" : info.getRelateIpcId();
		// A JSON alarm without a related camera has no channel (-1): the camera's first one is shown.
		m_s32DevCh = Math.max(0, info.getRelateCh());
	}

	/** As MaFishEyeExActivity: FishViewVf for connection mode 45, P2P when there is an id, no playback in privacy mode. */
	private void createVideoView() {
		MaDataBase dataBase = new MaDataBase();
		boolean bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && dataBase.isDevPrivacy(m_strDevId);
		int s32Mode = SharedPreferencesUtil.getConnectionMode(m_strDevId);
		m_fishView = (s32Mode == 0x2D) ? new FishViewVf(this) : new FishViewEx(this);

		StructNetInfo info = new StructNetInfo();
		info.setDomain(SharedPreferencesUtil.getRegAddress());
		info.setPort(SharedPreferencesUtil.getRegPort());
		info.setName(SharedPreferencesUtil.getAccount());
		String strP2pId = dataBase.getDevP2pId(m_strDevId);
		boolean bIsP2p = SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId);
		if (bIsP2p) {
			NetManageAll.getSingleton().addDevice(strP2pId, dataBase.getDevP2pPsw(m_strDevId));
			info.setDid(strP2pId);
		}
		info.setType(bIsPrivacy ? 5 : s32Mode);
		info.setId(m_strDevId);
		info.setCh(m_s32DevCh);
		m_fishView.setNetInfo(info);
		m_fishView.setNetManage(NetManage.getSingleton().getManage());
		if (bIsP2p) {
			m_fishView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
		}
		m_fishView.setShowBorder(false);
		m_layoutVideo.addView(m_fishView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (bIsPrivacy) {
			ToastUtil.showTips(R.string.setting_privacy_function_on);
		} else {
			m_fishView.startRealPlayMain();
		}
	}

	private void destroyVideoView() {
		if (m_fishView != null) {
			if (m_fishView.isPlay()) {
				m_fishView.stopPlayReal();
			}
			m_fishView.destroy();
			m_layoutVideo.removeView(m_fishView);
			m_fishView = null;
		}
	}
}
