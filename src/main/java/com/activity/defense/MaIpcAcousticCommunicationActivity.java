/*
 * Screen that sends Wi-Fi credentials to a nearby device as sound and listens for sound-coded
 * replies. A tap on the config button checks the SSID and password fields, builds a dot-separated
 * command string and passes its encoded bytes to the VoicePlayer. Meanwhile the VoiceRecognizer
 * runs from start to onPause and from each onResume, decoding what it hears. The player and
 * recognizer callbacks only post message codes to MyHandler, which makes every status-text,
 * progress-bar and button change. The SSID field is filled on resume from the current connection
 * and a scan list, and a Wi-Fi broadcast receiver registered in onCreate and removed in onDestroy
 * keeps it current.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatalin.R;
import com.util.Md5Util;
import com.util.NetworkManager;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class MaIpcAcousticCommunicationActivity extends MaBaseActivity {

	static {
		// Runs once when the class is initialised, before any instance exists, so the native
		// library behind the voice encoder and decoder is loaded before onCreate builds them; if
		// it cannot be found, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("voiceRecog");
	}
	
	/**
	 * Message codes posted to MyHandler; MSG_RECG_* come from the recognizer listener and
	 * MSG_PLAY_* from the player listener.
	 */
	private final static int MSG_RECG_TEXT = 1;
	private final static int MSG_RECG_START = 2;
	private final static int MSG_PLAY_START = 3;
	private final static int MSG_PLAY_END = 4;
	private final static int MSG_PLAY_STEP = 5;
	
	private Handler m_handler;
	private Button m_btnConfig;
	private ToneGenerator m_toneGenerator;

	private VoiceRecognizer m_voiceRecognizer;
	
	private VoicePlayer m_voicePlayer;
	private EditText m_etSsid, m_etPsw;
	private String[] m_aryStrSsid;
	private ListView m_lvSsid;
	private ProgressBar m_progressConfig;
	private TextView m_tvPlayButtonTips;
	/**
	 * Hashed in the click handler, and only the first four characters of the result go into the
	 * command string.
	 */
	private String m_strDevId = "lzc";
	/**
	 * Must stay a single letter or digit, or MatchRegular rejects every send.
	 */
	private String m_strCmdWord = "0";
	private String m_strCmdNumber;
	private String m_strPsdType;
	private LinearLayout m_llListSsid;
	private String[] m_aryStrCmdNumber;
	private String[] m_aryStrPsdType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipc_acoustic_communication);
		setBackButton();
		setTitle(R.string.sound_recognition_wifi);
		
		// Builds 19 tones, 150 Hz apart: 4000, 4150, … up to 4000 + 150*18 = 6700 Hz. The same
		// array goes to both the player and the recognizer, so both use one tone set.
		int[] freqs = new int[19];
		for (int i=0; i<19; i++) {
			freqs[i] = 4000 + 150*i;
		}
		// Beep played when a reply is recognised; 100 is the top of ToneGenerator's 0–100 volume
		// range.
		m_toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		// Pool of 36 single characters cycled through by the config button, one per tap, as the
		// command number.
		m_aryStrCmdNumber = new String[]{"0", "1", "2","3", "4", "5","6", "7", "8","9", "a", "b","c", "d", "e","f", "g", "h","i", "j", "k",
				"l", "m", "n","o", "p", "q","r", "s", "t","u", "v", "w","x", "y", "z"};
		// Indexed by spinner position, so its order must match the spinner's entries.
		m_aryStrPsdType = new String[]{"AUTO", "NONE", "WEP", "WPA"};
		m_voicePlayer = new VoicePlayer();
		m_voicePlayer.setFreqs(freqs);
		m_voicePlayer.setListener(new VoicePlayerListener(){
			@Override
			public void onPlayEnd(VoicePlayer player) {
				m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_END));
			}
			@Override
			public void onPlayStart(VoicePlayer player) {
				m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_START));
			}
		});
		
		
		
		m_voiceRecognizer = new VoiceRecognizer(16000);
		m_voiceRecognizer.setFreqs(freqs);
		m_voiceRecognizer.setListener(new VoiceRecognizerListener(){

			@Override
			public void onRecognizeStart(float _soundTime) {
				m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_START));
			}

			@Override
			
			public void onRecognizeEnd(float _soundTime, int _result, String _hexData) {
				String msgText = "";
				// A nonzero result leaves msgText empty, and MyHandler ignores empty text, so a
				// failed decode changes nothing on screen.
				if (_result == 0) {
					byte[] byteData = _hexData.getBytes();
					int dataType = DataDecoder.decodeInfoType(byteData);
					// 3: string data, 1: ssid/wifi data
					if (dataType == 3) {
						msgText = DataDecoder.decodeString(_result, byteData);
					}else if (dataType == 1) {
						SSIDWiFiInfo ssidWiFiInfo = DataDecoder.decodeSSIDWiFi(_result, byteData);
						msgText = "ssid:" + ssidWiFiInfo.ssid + ",pwd:" + ssidWiFiInfo.pwd;
					}else {
						// Unknown types still yield non-empty text, so MyHandler reports them as a
						// success too.
						msgText = (String) getText(R.string.all_unknown_data);
					}
				}
				
				m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_TEXT, msgText));
			}
		});
		// The MyHandler constructor is what sets m_tvPlayButtonTips, so this must run before any
		// listener below can be triggered. Built on the main thread, it makes the posted callbacks
		// update views on that thread.
		m_handler = new MyHandler((TextView) findViewById(R.id.btn_play_tips));
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPsw = (EditText) findViewById(R.id.et_psd);
		m_lvSsid = (ListView) findViewById(R.id.lv_list);
		Spinner spinnerPsdType = (Spinner) findViewById(R.id.spinner);
		m_llListSsid = (LinearLayout) findViewById(R.id.layout_list_ssid);
		m_progressConfig = (ProgressBar) findViewById(R.id.config_progress);
		m_btnConfig = (Button) findViewById(R.id.btn_play_voice);
		final ImageButton ivWifiicon = (ImageButton) findViewById(R.id.ibtn_wifi_icon);
		
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		this.registerReceiver(m_broadcastReceiver, intentFilter);
		
		// Tags the button with itself, so anything reading the tag gets the button back.
		ivWifiicon.setTag(ivWifiicon);
		ivWifiicon.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_tvPlayButtonTips.setText("");
				ivWifiicon.setBackgroundResource(R.drawable.all_down);		
				InputMethodManager  imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The drop-down list only opens when a previous scan produced SSIDs; otherwise it
				// is forced closed with the arrow icon.
				if (m_aryStrSsid != null && m_aryStrSsid.length > 0) {
					if(m_llListSsid.isShown()){
						m_llListSsid.setVisibility(View.GONE);	
						ivWifiicon.setBackgroundResource(R.drawable.dev_item_arrow);	
					}else{
						m_llListSsid.setVisibility(View.VISIBLE);
						ivWifiicon.setBackgroundResource(R.drawable.all_down);	
					}
				}else{
					m_llListSsid.setVisibility(View.GONE);
					ivWifiicon.setBackgroundResource(R.drawable.dev_item_arrow);	
				}
			}
		});
		m_etPsw.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				m_tvPlayButtonTips.setText("");
				// Returning false lets the EditText still handle the touch normally (focus,
				// cursor, keyboard).
				return false;
			}
		});
		m_etSsid.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				m_tvPlayButtonTips.setText("");
				return false;
			}
		});
		
		m_btnConfig.setOnClickListener(new View.OnClickListener() {
			// Per-listener counter, so it restarts at zero whenever the activity is recreated. It
			// advances on every tap, even one later rejected by validation.
			int s32Mark = 0;
			@Override
			public void onClick(View v) {
				 InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				m_progressConfig.setVisibility(View.VISIBLE);
				// Cycles through the pool: the first tap uses index 0 and leaves the counter at 1.
				// After 36 taps it equals the pool length, so the next tap resets it and uses
				// index 0 again.
				if (s32Mark ==m_aryStrCmdNumber.length) {
					s32Mark = 0;
					m_strCmdNumber=m_aryStrCmdNumber[s32Mark++];
				}else {
					s32Mark++;
					m_strCmdNumber=m_aryStrCmdNumber[s32Mark-1];
				}
				String strSsid = m_etSsid.getText().toString();
				String strPsd = m_etPsw.getText().toString();
				if (TextUtils.isEmpty(strSsid)) {
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_ssid_empty);
					m_progressConfig.setVisibility(View.INVISIBLE);
					return;
				}
				
				// An empty password is accepted only when the spinner type is "NONE".
				if (TextUtils.isEmpty(strPsd) && !"NONE".equals(m_strPsdType)) {
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_psd_empty);
					m_progressConfig.setVisibility(View.INVISIBLE);
					return;
				}
				
				if (strSsid.length() > 24 || strPsd.length() > 24) {
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_psd_and_ssid_length);
					m_progressConfig.setVisibility(View.INVISIBLE);
					return;
				}
				
				final String CMD_NUMBER = "CMD_NUMBER";
				SharedPreferences preferences = getSharedPreferences(SharedPreferencesUtil.getPreferencesName(),MODE_PRIVATE);
				// Rejects a command number equal to the last one saved. For example, if a previous
				// session saved "0", the first tap after recreation picks "0" again and is
				// refused, and the next tap uses "1". The new number is saved before the format
				// and length checks below, so it is recorded even if they fail.
				String strCmdNumberOld=preferences.getString(CMD_NUMBER, null);
				if (strCmdNumberOld != null && strCmdNumberOld.equals(m_strCmdNumber)) {
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_cmd_number_repeat);
					m_progressConfig.setVisibility(View.INVISIBLE);
					return;
				}else { 
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(CMD_NUMBER, m_strCmdNumber);
					editor.commit();
				}
					
				// MatchRegular needs exactly one character, so both values must be a single letter
				// or digit.
				if (!MatchRegular(m_strCmdWord)) {
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_cmd_word_not_requirements);
					m_progressConfig.setVisibility(View.INVISIBLE);
					return;
				}
				if (!MatchRegular(m_strCmdNumber)) {
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_cmd_number_not_requirements);
					m_progressConfig.setVisibility(View.INVISIBLE);
					return;
				}
				
				String encryptDevId = Md5Util.encrypt(m_strDevId).toLowerCase().substring(0, 4);
				// Layout: word, number and four hash characters, then type, SSID and password
				// joined by dots. With word "0", number "1" and type "WPA", the fixed part is
				// 1+1+4+1+3+1+1 = 12 characters. The 54 limit then leaves 42 for SSID plus
				// password, so two 24-character values (60 total) fail here even after passing the
				// per-field check.
				String text = m_strCmdWord + m_strCmdNumber+ encryptDevId + "."+m_strPsdType +"."+strSsid+"."+strPsd;
				if (text.length() > 54) {
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_cmd_length);
					m_progressConfig.setVisibility(View.INVISIBLE);
					return;
				}
				
				byte[] playTone = DataEncoder.encodeString(text);
				
				// The button stays clickable until the player reports MSG_PLAY_START, and is
				// enabled again on MSG_PLAY_END.
				m_voicePlayer.play(playTone);
			}
		});
		
		
				spinnerPsdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {      	          	    
                    	m_strPsdType = m_aryStrPsdType[position];
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
		
		autoSetAudioVolumn();
		m_voiceRecognizer.start();
	}
	
	private boolean MatchRegular(String str) {
		// Pattern has no quantifier and matches() needs the whole input to match, so only strings
		// of exactly one letter or digit pass: "a" and "7" pass, "ab" and "" fail.
		return Pattern.compile("[A-Za-z0-9]").matcher(str).matches();
	}
	
	public void autoSetAudioVolumn() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Sets music volume to 60% of its maximum, truncated: a maximum of 15 gives (int) 9.0 = 9.
		// Flags 0 means no volume UI is shown.
		int targetVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops listening while the screen is not in front; onResume starts it again.
		m_voiceRecognizer.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_voiceRecognizer.start();
		
		NetworkManager networkManager = new NetworkManager(this);
		if(networkManager.getWifiManager().isWifiEnabled()){
			//wifi已经打开
			m_etSsid.setText(networkManager.getCurrentSSID());  
		}
		List<ScanResult> wifiList = networkManager.getWifiManager().getScanResults();
		int s = wifiList.size();
		// An empty scan leaves m_aryStrSsid as it was, so the list can still show SSIDs from an
		// earlier resume.
		if (s > 0) {
			m_aryStrSsid = new String[s];
			for (int i=0; i<s; i++) {
				ScanResult scanResult = wifiList.get(i);
				m_aryStrSsid[i] = scanResult.SSID;
			}
		}
		
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		if (m_aryStrSsid != null && m_aryStrSsid.length > 0) {
			for (String ssidName : m_aryStrSsid) {
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("ssid", ssidName);
				list.add(map);
			}
			
			
			// Each row's "ssid" value is bound to the tv_title view of the item layout.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.item_wifi_ssid_name, 
					new String[]{"ssid"}, new int[]{R.id.tv_title});
			m_lvSsid.setAdapter(simpleAdapter);
			
			m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					m_llListSsid.setVisibility(View.GONE);
					// Picking a network clears the password so the old one is not sent for the new
					// SSID.
					m_etPsw.setText("");
					if (position < m_aryStrSsid.length) {
						m_etSsid.setText(m_aryStrSsid[position]);
					}
				}
			});
		}
	}
	
	BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			//wifi连接状态变化
			if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				// Only a disconnect clears the SSID field; a connect is handled by the
				// network-state branch below. The other two registered actions match neither
				// branch and do nothing.
				boolean isConnect = intent.getBooleanExtra("connected", false);	
				if (!isConnect) {//wifi断开连接
					m_etSsid.setText("");
				} 
			}
			//wifi状态变化
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo netInfo = intent
				.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				//网络连接状态
				NetworkInfo.DetailedState state = netInfo.getDetailedState();
					
				// Only the fully connected state refills the SSID from the current connection and
				// makes the field editable again; intermediate states are ignored.
				if (state == NetworkInfo.DetailedState.CONNECTED) {
					NetworkManager networkManager = new NetworkManager(MaIpcAcousticCommunicationActivity.this);
					m_etSsid.setText(networkManager.getCurrentSSID());   
					m_etSsid.setEnabled(true);
					m_etSsid.setFocusable(true);
					m_etSsid.setFocusableInTouchMode(true);
				}
			}
		}
		
	};

	/**
	 * Inner class, so it reaches the activity's views and tone generator directly; every message
	 * branch runs on the handler's looper.
	 */
	class MyHandler extends Handler {
		public MyHandler(TextView TvPlayButtonTips){
			m_tvPlayButtonTips = TvPlayButtonTips;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RECG_TEXT) {
				String text = (String) msg.obj;
				if (!TextUtils.isEmpty(text)) {
					// Beeps and shows the success text only for non-empty decoded text from
					// onRecognizeEnd.
					m_toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
					m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
					m_tvPlayButtonTips.setText(R.string.sound_recognition_ok);
					m_progressConfig.setVisibility(View.INVISIBLE);
				}
			}else if (msg.what == MSG_RECG_START) {

				
			}else if (msg.what == MSG_PLAY_START) {
				// Blocks new taps while a tone sequence is playing, so plays cannot overlap.
				m_btnConfig.setClickable(false);
				m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
				m_tvPlayButtonTips.setText(R.string.sound_recognition_play_in);
			}else if (msg.what == MSG_PLAY_STEP) {
				String stepName = (String) msg.obj;
			}else if (msg.what == MSG_PLAY_END) {
				// Re-enables the button and resets the status after playback, whether or not the
				// device answered.
				m_btnConfig.setClickable(true);
				m_tvPlayButtonTips.setText("");
				m_progressConfig.setVisibility(View.INVISIBLE);
				
			}
			super.handleMessage(msg);
		}


		
	}
	
	@Override
	protected void onDestroy() {
		if (this.m_broadcastReceiver!=null) {
			this.unregisterReceiver(m_broadcastReceiver);
		}
		// The tone generator holds native audio resources, so it is released here along with
		// removing the receiver registered in onCreate.
		m_toneGenerator.release();
		super.onDestroy();
	}
}
