/*
 * Plays back the video recorded for one alarm and lists the alarm's device, zone, area, type and
 * time, taken from a map passed in the intent. The RealView player is built on resume and torn
 * down on stop or when the screen turns off, and a broadcast receiver rebuilds it when the screen
 * comes back on while the activity is shown. m_bIsCreateVideo and m_bIsShown, shared by the
 * lifecycle methods and the receiver, decide whether to create or destroy the player. Play, pause
 * and audio toggles all go through the current RealView, and rotating to landscape hides the info
 * panels and the status bar.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;
import com.view.RealView;
import com.view.VideoBaseView;

import java.util.HashMap;

public class MaSingleAlarmInfoActivity extends MaBaseFragmentActivity {

	private RealView m_realView;
	
	private HashMap<String, Object> m_hmData;
	
	private String m_strAlarmId;
	
	private boolean m_bIsCreateVideo;
	private boolean m_bIsShown; // from onResume until the view is released on leaving; screen-on creates only then
	
	private boolean m_bIsUtcDate;

	private LinearLayout m_titleBar, m_layoutVideo, m_layoutAlarmInfos;

	private ImageView m_ivVideo, m_ivAudio;
	
	private ReceiveBroadCast m_receiveBroadCast;
	
	/**
	 * A bright-screen wake lock held while the activity is in the foreground: taken in onResume
	 * and let go in onStop.
	 */
	private PowerManager.WakeLock m_wakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				getClass().getSimpleName());
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		setContentView(R.layout.activity_single_alarm_info);

		setBackButton();
		setTitle(R.string.video_alarm_video_replay);

		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutAlarmInfos = (LinearLayout) findViewById(R.id.layout_alarm_infos);

		TextView tv_dev_id, tv_dev_name, tv_sub_dev_name, tv_zone_num, tv_area_code, tv_alarm_dev_alias, tv_alarm_time;
		LinearLayout ll_sub_dev_name;

		tv_dev_id = (TextView) findViewById(R.id.tv_dev_id);
		tv_dev_name = (TextView) findViewById(R.id.tv_dev_name);
		ll_sub_dev_name = (LinearLayout) findViewById(R.id.ll_sub_dev_name);
		tv_sub_dev_name = (TextView) findViewById(R.id.tv_sub_dev_name);
		tv_zone_num = (TextView) findViewById(R.id.tv_zone_num);
		tv_area_code = (TextView) findViewById(R.id.tv_area_code);
		tv_alarm_dev_alias = (TextView) findViewById(R.id.tv_alarm_dev_alias);
		tv_alarm_time = (TextView) findViewById(R.id.tv_alarm_time);

		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");

		// Leaving before registerReceiver means m_receiveBroadCast stays null, which is why
		// onDestroy checks it before unregistering.
		if (m_hmData == null) {
			finish();
			return;
		}

		// Servers reporting a version above 1002 send alarm times in UTC, and these are turned
		// into local time before display.
		m_bIsUtcDate = SharedPreferencesUtil.getServerVersion() > 1002;

		String strAlarmCodeId = XmlDevice.getStrValue((String) m_hmData.get("AlarmCodeId"));

		tv_dev_id.setText(XmlDevice.getStrValue((String) m_hmData.get("DevId")));
		tv_dev_name.setText(XmlDevice.getStrValue((String) m_hmData.get("DevAlias")));

		String strZoneName = XmlDevice.getStrValue((String) m_hmData.get("ZoneName"));
		if (TextUtils.isEmpty(strZoneName)) {
			ll_sub_dev_name.setVisibility(View.GONE);
		} else {
			ll_sub_dev_name.setVisibility(View.VISIBLE);
			tv_sub_dev_name.setText(strZoneName);
		}

		int s32Zone = XmlDevice.getS32Value((String) m_hmData.get("Zone"));
		tv_zone_num.setText(XmlDevice.changeS32ToStr(s32Zone));

		int s32Sub = XmlDevice.getS32Value((String) m_hmData.get("Area"));
		tv_area_code.setText(getString(R.string.max_area) + XmlDevice.changeS32ToStr(s32Sub));

		tv_alarm_dev_alias.setText(AlarmUtil.getAlarmString(strAlarmCodeId));

		String strAlarmTime = XmlDevice.getStrValue((String) m_hmData.get("AlarmTime"));
		tv_alarm_time.setText(m_bIsUtcDate ? DateUtil.utc2Local(strAlarmTime) : strAlarmTime);

		m_strAlarmId = XmlDevice.getStrResult((String) m_hmData.get("AlarmId"));

		// 判断是否有回放视频
		String strRP = XmlDevice.getStrResult((String) m_hmData.get("IsAlarmVideo"));
		// An IsAlarmVideo value of "F" means there is no recording, so the video area is hidden;
		// the player is still created in onResume.
		if ("F".equals(strRP)) {
			findViewById(R.id.rl_video).setVisibility(View.GONE);
			findViewById(R.id.view).setVisibility(View.VISIBLE);
		}

		m_ivVideo = (ImageView) ViewUtil.setViewListener(this, R.id.iv_video, m_onClickListener);
		m_ivAudio = (ImageView) ViewUtil.setViewListener(this, R.id.iv_audio, m_onClickListener);

		registerReceiver();
	}
	
	private void registerReceiver() {
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// 屏幕灭屏广播
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// 屏幕亮屏广播
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(m_receiveBroadCast, filter);
	}
	
	@Override
	protected void onDestroy() {
		if (m_receiveBroadCast != null) {
			unregisterReceiver(m_receiveBroadCast);
		}
		super.onDestroy();
	}
	
	/**
	 * Screen-on only rebuilds the player when none exists and the activity is between onResume and
	 * onStop, so a screen unlocked over another app does not start playback.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				if (!m_bIsCreateVideo && m_bIsShown) {
					createVideoView();
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (m_bIsCreateVideo) {
					destroyVideoView();
				}
			}
		}
	}

	/**
	 * Toggles playback by the player's own state: stopping also resets the audio icon to closed,
	 * and starting asks for the alarm's recording again from the beginning.
	 */
	private void ctrlReplay() {
		if (m_realView.isPlay()) {
			m_realView.stopPlayReal();
			m_ivVideo.setImageResource(R.drawable.replay_play);
			m_ivAudio.setImageResource(R.drawable.replay_close_audio);
		} else {
			m_realView.startAlarmVideo(m_strAlarmId);
			m_ivVideo.setImageResource(R.drawable.replay_stop);
		}
	}
	
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_video:
				ctrlReplay();
				break;
			case R.id.iv_audio:

				if (m_realView == null)
					return;

				// Each icon changes only when the player reports that opening or closing audio
				// succeeded.
				if (!m_realView.isAudio()) {
					if (m_realView.openAudio()) {
						m_ivAudio.setImageResource(R.drawable.replay_open_audio);
					}
				} else {
					if (m_realView.closeAudio()) {
						m_ivAudio.setImageResource(R.drawable.replay_close_audio);
					}
				}

				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Replay is stopped before finishing so that playback ends along with the screen; repeated
		// back events from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if (m_realView != null) {
				m_realView.stopReplay();
			}
			
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bIsShown = true;

		// The flag guards against a second player when the screen-on broadcast has already built
		// one.
		if (!m_bIsCreateVideo) {
			createVideoView();
		}

		if (m_wakeLock != null && ! m_wakeLock.isHeld()) {
			m_wakeLock.acquire();
		}
	}

	/**
	 * Builds a player with no progress bar and no border, whose play click or long click toggles
	 * playback like the play button.
	 */
	private void createVideoView() {
		m_realView = new RealView(this);
		
		m_realView.setShowProgressBar(false);
		m_realView.setShowPlaySeekBar();
		m_realView.setShowBorder(false);
		m_realView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {

			@Override
			public void setOnClick(int s32Cmd, int s32Num) {
				
				switch (s32Cmd) {
				// CMD_PLAY_CLICK and CMD_LONG_CLICK from the view both toggle playback. Other commands are ignored.
				case VideoBaseView.CMD_PLAY_CLICK:
				case VideoBaseView.CMD_LONG_CLICK:
					ctrlReplay();
					break;
				}
			}
		}, 0);
		
		// The stream is addressed by the stored registration server address and port, with the
		// alarm id used as the target id.
		StructNetInfo info = new StructNetInfo();
		info.setDomain(SharedPreferencesUtil.getRegAddress());
		info.setPort(SharedPreferencesUtil.getRegPort());
		info.setId(m_strAlarmId);
		m_realView.setNetInfo(info);

		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Playback starts right away, so each create, on resume or on screen-on, replays the alarm
		// from the start.
		m_realView.startAlarmVideo(m_strAlarmId);

		m_bIsCreateVideo = true;
	}
	
	/**
	 * Stops a running stream before destroying the view, then takes it out of the layout and
	 * clears both the reference and the flag, so the next create starts fresh.
	 */
	private void destroyVideoView() {
		if (m_realView != null && m_realView.isPlay()) {
			m_realView.stopPlayReal();
		}

		if (m_realView != null) {
			m_realView.destroy();
			m_layoutVideo.removeView(m_realView);
		}
		
		m_realView = null;
		
		m_bIsCreateVideo = false;
	}

	@Override
	protected void onStop() {
		// m_bIsShown is cleared first, so a screen-on broadcast arriving after this point does not
		// rebuild the player.
		m_bIsShown = false;
		if (m_bIsCreateVideo) {
			destroyVideoView();
		}
		
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}

		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape the info list and title bar are hidden and the status bar removed so the
		// video fills the screen; portrait brings all three back.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			m_layoutAlarmInfos.setVisibility(View.GONE);
			m_titleBar.setVisibility(View.GONE);

			hideBar();
		} else {

			m_layoutAlarmInfos.setVisibility(View.VISIBLE);
			m_titleBar.setVisibility(View.VISIBLE);

			showBar();
		}
		
		// Going back to sensor orientation undoes the fixed orientation that enterFullScreen or
		// exitFullScreen may have set, so the device can rotate again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onConfigurationChanged(newConfig);
	}
	
	public void exitFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public void enterFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	private void showBar() {

		// Clears only the fullscreen bit and keeps the other window flags, such as keep-screen-on.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);

	}

	private void hideBar() {

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

	}
}
