/*
 * Collects a Wi-Fi SSID and password from the user and plays them as sound through a voice
 * encoder, while a voice recognizer listens for a decoded reply. onCreate builds one frequency
 * table that the player and the recognizer share. It also wires their listeners to post message
 * codes to a Handler, and that Handler updates the tip text, progress bar and send button.
 * onResume pre-fills the SSID field and a pick-list from the current connection and the last scan
 * results, and a broadcast receiver keeps the SSID field in step with Wi-Fi connection changes.
 * The recognizer is started in onCreate and onResume and stopped in onPause, and the receiver and
 * tone generator are released in onDestroy.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.quatalin.R;
import com.tech.util.LogUtil;
import com.util.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import voice.SSIDWiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * Description:该类主要用于输入WiFi的ssid、pwd并发送声波给摄像机
 */
public class MaIpcAcousticCommunicationExActivity extends MaBaseActivity {
    static {
        // Runs once when the class is first loaded, so the native library is loaded before
        // onCreate constructs the voice player and recognizer.
        System.loadLibrary("voiceRecog");
    }

    private VoiceRecognizer m_voiceRecognizer;
    private VoicePlayer m_voicePlayer;

    /**
     * Plays a beep when a reply is recognized; it is created in onCreate and released in
     * onDestroy.
     */
    private ToneGenerator m_toneGenerator;

    private Button m_btnConfig;
    private EditText m_etSsid;
    private EditText m_etPsw;
    private ListView m_lvSsid;
    /**
     * SSIDs from the last non-empty scan, in scan order, so a list row position indexes straight
     * into it; it stays null until onResume sees at least one scan result.
     */
    private String[] m_aryStrSsid;
    private LinearLayout m_llListSsid;
    private ProgressBar m_progressConfig;

    private TextView m_tvPlayButtonTips;//状态提示文本
    private Handler m_handler;


    /**
     * Message codes posted by the player and recognizer listeners and dispatched in
     * MyHandler.handleMessage.
     */
    private static final int MSG_RECG_TEXT = 1;
    private static final int MSG_RECG_START = 2;

    private static final int MSG_PLAY_START = 3;
    private static final int MSG_PLAY_END = 4;

    private static final int MSG_PLAY_STEP = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_acoustic_communication_ex);

        setBackButton();
        setTitle(R.string.sound_recognition_wifi);

        // Nineteen tones 150 Hz apart from 4000 Hz: freqs[0] = 4000, freqs[1] = 4150, and
        // freqs[18] = 4000 + 18 * 150 = 6700. The same array goes to the player and the
        // recognizer, so both work on one tone set.
        int[] freqs = new int[19];
        final int kBaseFreq = 4000;
        final int kFreqDis = 150;
        for (int i = 0; i < 19; i++) {
            freqs[i] = kBaseFreq + i * kFreqDis;
        }

        m_toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);

        m_voicePlayer = new VoicePlayer();
        m_voicePlayer.setFreqs(freqs);
        // The callbacks only post message codes, so every view change happens in handleMessage on
        // the handler's looper thread.
        m_voicePlayer.setListener(new VoicePlayerListener() {
            @Override
            public void onPlayEnd(VoicePlayer player) {
                LogUtil.e("hcg onPlayEnd");
                // m_handler is assigned further down in onCreate, after these listeners are
                // registered, so the callbacks depend on that assignment having run.
                m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_END));
            }

            @Override
            public void onPlayStart(VoicePlayer player) {
                LogUtil.e("hcg onPlayStart");
                m_handler.sendMessage(m_handler.obtainMessage(MSG_PLAY_START));
            }
        });
        m_voiceRecognizer = new VoiceRecognizer(16000);
        m_voiceRecognizer.setFreqs(freqs);
        m_voiceRecognizer.setListener(new VoiceRecognizerListener() {
            @Override
            public void onRecognizeStart(float _soundTime) {
                LogUtil.e("hcg onRecognizeStart");
                m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_START));
            }

            @Override
            public void onRecognizeEnd(float _soundTime, int _result, String _hexData) {
                String strTips = "";
                // Only result 0 is decoded. Any other result leaves strTips empty, and the handler
                // then ignores it.
                if (_result == 0) {
                    // The hex text is turned into bytes with the platform default charset before
                    // the info type is read.
                    byte[] byte_data = _hexData.getBytes();
                    int infoType = DataDecoder.decodeInfoType(byte_data);
                    // Type 3 decodes a plain string and type 1 an SSID/password pair; any other
                    // type shows the unknown-data text.
                    if (infoType == 3) {
                        strTips = DataDecoder.decodeString(_result, byte_data);
                        LogUtil.e("hcg DataDecoder.IT_STRING");
                    } else if (infoType == 1) {
                        SSIDWiFiInfo ssidWiFiInfo = DataDecoder.decodeSSIDWiFi(_result, byte_data);
                        strTips = "ssid:" + ssidWiFiInfo.ssid + ",pwd:" + ssidWiFiInfo.pwd;
                        LogUtil.e("hcg DataDecoder.IT_SSID_WIFI");
                    } else {
                        strTips = (String) getText(R.string.all_unknown_data);
                        LogUtil.e("hcg all_unknown_data");
                    }
                }

                // Posted for every recognition end, including failures, which arrive with an empty
                // string.
                m_handler.sendMessage(m_handler.obtainMessage(MSG_RECG_TEXT, strTips));
            }
        });

        // The MyHandler constructor stores this TextView into m_tvPlayButtonTips, so the click and
        // touch listeners below can only use that field once this line has run.
        m_handler = new MyHandler((TextView) findViewById(R.id.btn_play_tips));
        //输入ssid，密码
        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPsw = (EditText) findViewById(R.id.et_psd);
        m_lvSsid = (ListView) findViewById(R.id.lv_list);
        m_llListSsid = (LinearLayout) findViewById(R.id.layout_list_ssid);
        m_progressConfig = (ProgressBar) findViewById(R.id.config_progress);
        m_btnConfig = (Button) findViewById(R.id.btn_play_voice);
        final ImageButton ivWifiicon = (ImageButton) findViewById(R.id.ibtn_wifi_icon);


        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(m_broadcastReceiver, intentFilter);

        //获取列表图标按钮
        ivWifiicon.setTag(ivWifiicon);
        ivWifiicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_tvPlayButtonTips.setText("");
                ivWifiicon.setBackgroundResource(R.drawable.all_down);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the list appears so it does not cover the SSID list.
                imm.hideSoftInputFromWindow(m_etPsw.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //先判断ssid列表是否为空，是则隐藏listview列表；否则根据listview列表显示状态切换显示隐藏操作。
                if (null == m_aryStrSsid || m_aryStrSsid.length <= 0) {
                    m_llListSsid.setVisibility(View.GONE);
                    ivWifiicon.setBackgroundResource(R.drawable.dev_item_arrow);
                } else if (m_llListSsid.isShown()) {
                    m_llListSsid.setVisibility(View.GONE);
                    ivWifiicon.setBackgroundResource(R.drawable.dev_item_arrow);
                } else {
                    m_llListSsid.setVisibility(View.VISIBLE);
                    ivWifiicon.setBackgroundResource(R.drawable.all_down);
                }
            }
        });

        // Returning false lets the touch still reach the EditText for focus and cursor handling;
        // it only clears any old tip.
        m_etPsw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_tvPlayButtonTips.setText("");
                return false;
            }
        });

        m_etSsid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_tvPlayButtonTips.setText("");
                return false;
            }
        });

        m_btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                String strSsid = m_etSsid.getText().toString();
                String strPsw = m_etPsw.getText().toString();
                // Checks run in order and the first failure sets a red tip and returns. An empty
                // SSID wins over an empty password, and a 10-character SSID with a 30-character
                // password fails the length check, because each value is capped at 24 characters.
                if (TextUtils.isEmpty(strSsid)) {
                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_ssid_empty);
                    return;
                } else if (TextUtils.isEmpty(strPsw)) {
                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_psd_empty);
                    return;
                } else if (strSsid.length() > 24 || strPsw.length() > 24) {
                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.red));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_psd_and_ssid_length);
                    return;
                }
                // Encodes the pair and starts playback. The progress bar stays visible until
                // MSG_PLAY_END, or until a successful recognition hides it.
                m_voicePlayer.play(DataEncoder.encodeSSIDWiFi(strSsid, strPsw), 3, 1500);
                m_progressConfig.setVisibility(View.VISIBLE);
            }
        });
        autoSetAudioVolumn();
        m_voiceRecognizer.start();
    }


    /**
     * Sets the music stream to 60% of its maximum, truncated: with a maximum of 15 this gives
     * (int) 9.0 = 9. No flags are passed, so no volume UI is shown.
     */
    public void autoSetAudioVolumn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolumn * 0.6), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recognition stops while the activity is paused; onResume starts it again.
        m_voiceRecognizer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_voiceRecognizer.start();

        final NetworkManager networkManager = new NetworkManager(MaIpcAcousticCommunicationExActivity.this);
        WifiManager wifiManager = networkManager.getWifiManager();
        // The current SSID is pre-filled only when Wi-Fi is enabled; otherwise the field keeps its
        // existing text.
        if (wifiManager.isWifiEnabled()) {
            String strSsid = networkManager.getCurrentSSID();
            m_etSsid.setText(strSsid);
        }

        //获取ssid并枚举所有的ssid存入到一个String数组中

        List<ScanResult> scanResults = networkManager.getWifiManager().getScanResults();
        // With an empty scan list, m_aryStrSsid keeps its earlier value, so the list below is
        // rebuilt from the previous scan, or skipped while the array is still null.
        int iListSize = scanResults.size();
        if (iListSize >0) {
            m_aryStrSsid = new String[iListSize];
            for (int i = 0; i < iListSize; i++) {
                ScanResult scanResult = scanResults.get(i);
                m_aryStrSsid[i] = scanResult.SSID;
            }
        }
        //根据listivew列表数据长度绑定并填充数据
        List<Map<String, String>> listSsid = new ArrayList<Map<String, String>>();
        if (null != m_aryStrSsid && m_aryStrSsid.length>0){
            for (String strSsid : m_aryStrSsid) {
                Map<String, String> mapList = new HashMap<String, String>();
                mapList.put("ssid", strSsid);
                listSsid.add(mapList);
            }

            //数据适配器
            SimpleAdapter adapter = new SimpleAdapter(MaIpcAcousticCommunicationExActivity.this, listSsid, R.layout.item_wifi_ssid_name, new String[]{"ssid"}, new int[]{R.id.tv_title});
            m_lvSsid.setAdapter(adapter);

            m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    m_llListSsid.setVisibility(View.GONE);//点击后隐藏列表
                    // Choosing a network clears the password, so a password typed for another SSID
                    // is not sent with it.
                    m_etPsw.setText("");
                    // Guards the index against the array, which could be replaced by a later
                    // onResume.
                    if (position < m_aryStrSsid.length) {
                        m_etSsid.setText(m_aryStrSsid[position]);
                    }
                }
            });
        }
    }

    BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {// 广播接受者类
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 得到广播中得到的具体动作
            if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) { // 如果wifi网络状态发生了变化
                boolean isConnected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                if (!isConnected) {
                    m_etSsid.setText("");
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {// 监听wifi的连接状态即是否连上了一个有效无线路由
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // On a completed connection, the SSID field is refilled with the new network name
                // and made editable and focusable again.
                if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {// 表示已经连上一个wifi(listen wifi connect action)
                    NetworkManager networkManager = new NetworkManager(MaIpcAcousticCommunicationExActivity.this);
                    String ssidName = networkManager.getCurrentSSID();
                    m_etSsid.setText(ssidName);
                    m_etSsid.setEnabled(true);
                    m_etSsid.setFocusable(true);
                    m_etSsid.setFocusableInTouchMode(true);
                }


            }
        }
    };

    @Override
    protected void onDestroy() {
        if (m_broadcastReceiver != null) {
            unregisterReceiver(m_broadcastReceiver);
        }
        // Frees the tone generator's resources; m_toneGenerator is not used after this.
        m_toneGenerator.release();
        super.onDestroy();
    }


    /**
     * An inner class, so it reads and writes the activity's fields directly; its constructor sets
     * the shared tips TextView field instead of holding its own.
     */
    class MyHandler extends Handler {
        public MyHandler(TextView _tvPlayButtonTips) {
            m_tvPlayButtonTips = _tvPlayButtonTips;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RECG_TEXT) {
                String strTips = (String) msg.obj;
                // An empty string means decoding failed or was skipped, and then the UI is left as
                // it is. Otherwise it beeps, shows the success text and hides the progress bar.
                if (!TextUtils.isEmpty(strTips)) {
                    //识别成功后播放提示音
                    m_toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);

                    m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
                    m_tvPlayButtonTips.setText(R.string.sound_recognition_ok);
                    m_progressConfig.setVisibility(View.INVISIBLE);
                }
            } else if (msg.what == MSG_RECG_START) {
            } else if (msg.what == MSG_PLAY_START) {
                // The send button stays unclickable while a sound is playing and is made clickable
                // again when MSG_PLAY_END arrives.
                m_btnConfig.setClickable(false);
                m_tvPlayButtonTips.setTextColor(getResources().getColor(R.color.black));
                m_tvPlayButtonTips.setText(R.string.sound_recognition_play_in);
            } else if (msg.what == MSG_PLAY_STEP) {
                String strTips = (String) msg.obj;
            } else if (msg.what == MSG_PLAY_END) {
                m_btnConfig.setClickable(true);
                m_tvPlayButtonTips.setText("");
                // Hides the progress bar shown by the send click, whether or not a reply was
                // recognized.
                m_progressConfig.setVisibility(View.INVISIBLE);
            }
            super.handleMessage(msg);
        }
    }
}
