/*
 * Shows live video for one device whose details arrive as a serialized map in the launching
 * intent, building one video view per channel plus a talkback session while the activity is shown
 * and the screen is on. Both are torn down on pause, on screen-off and on destroy, and
 * m_bIsCreateVideo keeps them from being built twice. A radio group swaps the lower control
 * fragment (arming, functions, talkback, channels), and a double tap on a video switches between
 * the single-channel and multi-channel video fragments. Clicks, taps and broadcasts post numbered
 * messages to m_handlerUI, which updates the button images on the main thread and restarts a
 * five-second timer that hides the control bar. Most handlers index m_arrayVideoView by
 * m_s32ChSelect, so they rely on the array being built and the index being below m_s32Chs.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.database.MaDataBase;
import com.quarevex.MaArm3536dFragment;
import com.quarevex.MaArmBaseFragment;
import com.quarevex.MaArmFragment;
import com.quarevex.MaArmMaxFragment;
import com.quarevex.MaChFragment;
import com.quarevex.MaFunctionFragment;
import com.quarevex.MaRealMultiFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetManageAll;
import com.quatalin.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaVideoActivity extends MaBaseVideoActivity implements PermissionInterface {
    /**
     * Message codes for m_handlerUI; each value is a distinct msg.what handled by its switch.
     */
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_PTZ_START = 7;
    private final int VIDEO_PTZ_STOP = 8;

    /**
     * Index of the current channel in m_arrayVideoView, expected to stay in 0..m_s32Chs-1. It is
     * set by the channel handler, by video taps, by changeFragment and by setSelectCh.
     */
    private int m_s32ChSelect;
    /**
     * Channel count, which is also the length of m_arrayVideoView; a value of 0 from the intent
     * becomes 4 in onCreate.
     */
    private int m_s32Chs;
    private int m_s32SourceType;
    private long m_s64DevType;
    /**
     * The time and channel of the last tap that opened a double-tap window; only onDoublePressed
     * reads or writes them.
     */
    private long m_tapPressedTime;
    private int m_s32TapChannel;
    private int m_s32AlarmStatus;

    private String m_strDevId;
    private String m_strDevAlias;

    /**
     * True while the multi-channel fragment fills the video area; changeFragment flips it and
     * createVideoView resets it to false.
     */
    private boolean m_bIsMultiMode;
    /**
     * Kept in step with the real orientation by onConfigurationChanged and createVideoView; the
     * back key and the full-screen button read it to pick a direction.
     */
    private boolean m_bIsLandScape;
    /**
     * PTZ mode flag. The click listener flips it, and the VIDEO_PTZ_START and VIDEO_PTZ_STOP
     * messages set it to the same value afterwards.
     */
    private boolean m_bIsOpenPtz;
    private boolean m_bIsGSM;
    /**
     * True only between createVideoAndTalk and destroyVideoAndTalk; while it is false, m_talkBack
     * and m_arrayVideoView are null.
     */
    private boolean m_bIsCreateVideo;
    private boolean m_bIsShown; // from onResume until the streams are released on leaving; screen-on creates only then
    private boolean m_bIsShareDev;
    /**
     * Toggled by the vertical full-screen button; it only hides or shows m_flCtrl and does not
     * change orientation.
     */
    private boolean m_bIsVerticalScreenFull;

    private ReceiveBroadCast m_receiveBroadCast;
    /**
     * The pending hide of the control bar. setHiddenTime replaces the pair, and cancelHiddenTime
     * clears both.
     */
    private HiddenTask m_task;
    private Timer m_timer;
    /**
     * Created in onCreate, acquired in onResume and released in onStop.
     */
    private PowerManager.WakeLock m_wakeLock;
    /**
     * Created lazily by initArmFragment; its subclass depends on the device type.
     */
    private MaArmBaseFragment m_armFragment;
    private MaTalkbackFragment m_talkbackFragment;
    private MaFunctionFragment m_functionFragment;
    private MaChFragment m_chFragment;
    private MaRealSingleFragment m_realSingleFragment;
    private MaRealMultiFragment m_realMultiFragment;
    private FrameLayout m_flCtrl;
    private FrameLayout m_flTalkback;
    private LinearLayout m_layoutVideoCtrl;
    private LinearLayout m_titleBar;
    private Button m_btnStop;
    private Button m_btnVideoAudio;
    private Button m_btnVideoPtz;
    private Button m_btnVideoScreen;
    private Button m_btnVideoRecord;
    private Button m_btnVideoStream;
    private HashMap<String, Object> m_hmData;
    private TalkBack m_talkBack;
    private TalkBackDialog m_dialogTalkBack;
    private SlipButton m_slipDuplex;
    /**
     * One view per channel, indexed by channel number. createVideoView rebuilds it each time, and
     * destroyVideoView sets it to null.
     */
    private VideoBaseView[] m_arrayVideoView;
    private RadioGroup m_rgFragmentCtrl;
    private PermissionHelper mPermissionHelper;
    /**
     * Computed in onResume from a permission code and the local database. When true,
     * createVideoView sets connection type 5 on every channel and single taps show a tip instead
     * of playing.
     */
    private boolean m_bIsPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on and lets the sensor pick the orientation. onConfigurationChanged
        // sets both again after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE lets the screen stay lit for a moment after onStop releases the lock.
        m_wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), getClass().getSimpleName());

        // Without the device map, the activity finishes before any layout or receiver is set up.
        // Android then goes straight to onDestroy, where m_receiveBroadCast is still null and
        // m_bIsCreateVideo is false, so nothing is torn down.
        m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }

        // A device counts as shared when the map holds a "FromAccount" key. That makes the
        // settings button invisible, but it still occupies its space.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");

        setContentView(R.layout.activity_ma_video);

        m_flCtrl = findViewById(R.id.fl_ctrl);
        m_flTalkback = findViewById(R.id.fl_talkback);
        m_titleBar = findViewById(R.id.title_bar);
        // 初始化属性参数
        Button btnRight = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(m_bIsShareDev ? View.INVISIBLE : View.VISIBLE);
        btnRight.setText(R.string.all_setting);
        m_layoutVideoCtrl = findViewById(R.id.layout_videoCtrl);

        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        setTitle(m_strDevAlias);
        setBackButton();

        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        int s32Ch = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));

        // Example: a "Channels" value that converts to 0 gives 4 channels, so 4 video views are
        // built. Any other value is used as it stands.
        m_s32Chs = s32Ch == 0 ? 4 : s32Ch;
        // 设备来源：0 和 1 以外的来源均视为 GSM 设备
        m_s32SourceType = XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
        // When m_bIsGSM is true, the click listener returns early for screenshot, audio, record,
        // stream, stop and PTZ, and video taps do nothing.
        m_bIsGSM = m_s32SourceType != 0 && m_s32SourceType != 1;

        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        m_btnVideoPtz = ButtonUtil.setButtonListener(this, R.id.btn_ptz, m_onClickListener);
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_vertical_screen_full, m_onClickListener);

        m_dialogTalkBack = new TalkBackDialog(this);
        LinearLayout layoutTalkback = findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk, used only while the duplex switch is off. Press calls setSilent(true) and
        // shows the dialog; release or cancel dismisses the dialog and calls setSilent(false).
        // Both calls are skipped when no talkback exists, and returning false still lets the click
        // listener see the events.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_slipDuplex.isSelect()) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(true);
                            m_dialogTalkBack.show();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (m_dialogTalkBack.isShowing()) {
                            m_dialogTalkBack.dismiss();
                        }
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(false);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        m_rgFragmentCtrl = findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
        // These messages are handled only after onCreate returns. VIDEO_CTRL_BAR_SHOW reads
        // m_arrayVideoView at m_s32ChSelect, so it relies on createVideoView having built the
        // array by then.
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
        // The receiver lives from here until onDestroy; its screen on and off actions build and
        // release the streams.
        registerReceiver();

        m_slipDuplex = findViewById(R.id.iv_duplex);
        m_slipDuplex.setSelect(false);
        // Once the switch is selected, the push-to-talk touch listener stops acting. The new state
        // is forwarded to the talkback fragment.
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean checkState) {
                m_talkbackFragment.setFullDuplex(checkState);
            }
        });
        // The helper requests the permissions listed in getPermissions under code 10000, and the
        // result comes back through onRequestPermissionsResult.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    /**
     * Listens for the video play-state flag, area and alarm updates for this device, and screen on
     * and off.
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        intentFilter.addAction("ACTION_UPDATE_AREA");
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, intentFilter);
    }

    /**
     * Privacy requires both the private-video permission code and the device's database flag. It
     * is worked out before createVideoAndTalk so the new streams pick the right connection type,
     * and the arm fragment gets the latest alarm status from broadcasts received while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        m_bIsShown = true;
        MaDataBase maDataBase = new MaDataBase();
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo)
                && maDataBase.isDevPrivacy(m_strDevId);
        if (m_armFragment != null) {
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onPause() {
        // Clearing m_bIsShown before the teardown means a screen-on broadcast that arrives while
        // paused cannot rebuild the streams.
        m_bIsShown = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onPause();
    }

    /**
     * Releases the lock taken in onResume, so the screen is no longer forced bright while the
     * activity is not visible.
     */
    @Override
    protected void onStop() {
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    /**
     * The video views are built before the talkback, and the flag is set last.
     */
    private void createVideoAndTalk() {
        createVideoView();
        createTalkBack();// 对讲
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    /**
     * Unregisters the receiver, then releases any streams still open if the activity skipped
     * onPause while they were live.
     */
    @Override
    protected void onDestroy() {
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }


    /**
     * Picks the lower fragment by the checked button's position: 0 arm, 1 function, 2 talkback, 3
     * channels. Each fragment is kept in a field and reused on later switches.
     * commitAllowingStateLoss lets the swap go through even after state is saved.
     */
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int s32ViewID = group.indexOfChild(group.findViewById(checkedId));// 找到用户点击的单选按钮所在radiogroup控件中的位置
            if (s32ViewID == 0) {
                initArmFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            } else if (s32ViewID == 1) {
                if (m_functionFragment == null) {
                    m_functionFragment = new MaFunctionFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_functionFragment).commitAllowingStateLoss();
            } else if (s32ViewID == 2) {
                // Without audio permission the talkback tab is not shown. The dialog's OK button
                // checks tab 0, which calls this listener again and shows the arm fragment.
                if (!PermissionUtil.isHasAudioPermission()) {
                    showDialog();
                    return;
                }
                if (m_talkbackFragment == null) {
                    m_talkbackFragment = new MaTalkbackFragment();
                }
                // Each time the tab opens, it gets the current talkback object and the selected
                // channel's audio state, which needs m_arrayVideoView to be built.
                m_talkbackFragment.setTalkBack(m_talkBack);
                m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
            } else if (s32ViewID == 3) {
                initChFragment();// 检查是否已经初始化m_chFragment
                // The channel fragment is refreshed with the current selection every time its tab
                // opens, because initChFragment sets the selection only when it first creates the
                // fragment.
                m_chFragment.setSelectChView(m_s32ChSelect);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_chFragment).commitAllowingStateLoss();
            }
        }
    };

    /**
     * Creates the channel fragment once, with the channel count, the current selection and
     * m_handlerCh. Later selection changes reach it through setSelectChView.
     */
    private void initChFragment() {
        if (m_chFragment == null) {
            m_chFragment = new MaChFragment();
            m_chFragment.setChs(m_s32Chs);
            m_chFragment.setSelectCh(m_s32ChSelect);
            m_chFragment.registerHandler(m_handlerCh);
        }
    }

    /**
     * SIA devices get the 3536d or Max variant, and all other devices get MaArmFragment. The alarm
     * state is set only at creation; later changes arrive through setAlarmState and
     * setAlarmStateView.
     */
    private void initArmFragment() {
        if (m_armFragment == null) {
            if (DeviceUtil.checkIsSia(m_s64DevType)) {
                if (DeviceUtil.checkIs3536d(m_s64DevType)) {
                    m_armFragment = new MaArm3536dFragment();
                } else {
                    m_armFragment = new MaArmMaxFragment();
                }
            } else {
                m_armFragment = new MaArmFragment();
            }
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
    }

    /**
     * Explains the missing recording permission, and its OK button sends the user back to the
     * first tab.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.video_record_permissions_prompt);//设置标题
        builder.setMessage(R.string.video_all_permissions_prompt_content);//设置提示内容
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void ctrlAudio(boolean isOpenAudio) {
        if (isOpenAudio) {
            m_arrayVideoView[m_s32ChSelect].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        } else {
            m_arrayVideoView[m_s32ChSelect].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
        }
    }

    @Override
    public void setSelectCh(int playItemIndex) {
        m_s32ChSelect = playItemIndex;
    }

    /**
     * Forces portrait. onConfigurationChanged then sets the request back to SENSOR, so later
     * rotations follow the device again.
     */
    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Clears FLAG_FULLSCREEN so the status bar shows again in portrait.
     */
    private void showBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    /**
     * Sets FLAG_FULLSCREEN so landscape video covers the status bar.
     */
    private void hideBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    /**
     * msg.what carries the chosen channel index. In multi mode the tile is selected; in single
     * mode the control bar is shown and the pager moves to that channel. The audio and start icons
     * are then reset for the new channel.
     */
    private Handler m_handlerCh = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            m_s32ChSelect = msg.what;
            if (m_bIsMultiMode) {
                m_realMultiFragment.setSelect(m_s32ChSelect);
            } else {
                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                m_realSingleFragment.setCurrentPage(m_s32ChSelect);
            }
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
            return false;
        }
    });

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no video views, every button here does nothing, including settings and the
            // talkback close button.
            if (m_arrayVideoView == null || m_arrayVideoView.length == 0) {
                return;
            }
            switch (v.getId()) {
                // Takes a shot only while the selected channel is playing, then calls
                // FileUtil.getImage.
                case R.id.btn_screenshot:
                    if(m_bIsGSM){
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].shotScreen();
                        FileUtil.getImage();
                    }

                    break;
                // ctrlAudio toggles the channel's audio, and the talkback fragment, if created, is
                // then told the new state.
                case R.id.btn_audio:
                    if (m_bIsGSM){
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        ctrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        if(m_talkbackFragment!=null){
                            m_talkbackFragment.videoCtrlAudio(m_arrayVideoView[m_s32ChSelect].isAudio());
                        }
                    }
                    break;
                // Toggles local recording of the selected channel while it plays, swapping the
                // icon and showing a matching tip. Nothing happens if the channel is stopped.
                case R.id.btn_record:
                    if(m_bIsGSM){
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        if (m_arrayVideoView[m_s32ChSelect].isRecord()) {
                            m_arrayVideoView[m_s32ChSelect].stopRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                            ToastUtil.showTips(R.string.video_take_video_finish);
                        } else {
                            m_arrayVideoView[m_s32ChSelect].startRecord();
                            m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                            ToastUtil.showTips(R.string.video_start_replay_local);
                        }
                    }
                    break;
                case R.id.tv_video_stream:
                    if(m_bIsGSM){
                        return;
                    }
                    changeVideoStream();
                    break;
                // Stops the selected channel if it plays, otherwise starts it with startRealPlay,
                // and sets the button icon to match.
                case R.id.btn_stop:
                    if(m_bIsGSM){
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_arrayVideoView[m_s32ChSelect].isPlay()) {
                        m_arrayVideoView[m_s32ChSelect].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_arrayVideoView[m_s32ChSelect].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                // Goes the opposite way from the current orientation; onConfigurationChanged then
                // updates the layout.
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                // Both openPtz and closePtz also post a PTZ message that later sets m_bIsOpenPtz
                // to the same value as this flip.
                case R.id.btn_ptz:
                    if(m_bIsGSM){
                        return;
                    }
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsOpenPtz) {
                        closePtz();
                    } else {
                        openPtz();
                    }
                    m_bIsOpenPtz = !m_bIsOpenPtz;
                    break;
                // Opens device settings with the id, channel count, type, source and P2P id from
                // the launching map.
                case R.id.btn_right:
                    Intent intentSettings = new Intent(MaVideoActivity.this, MaSettingDvrActivity.class);
                    intentSettings.putExtra("IT_DEV_ID", m_strDevId);
                    intentSettings.putExtra("IT_DEV_CH", m_s32Chs);
                    intentSettings.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intentSettings.putExtra("IT_DEV_SOURCE", m_s32SourceType);
                    intentSettings.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                    startActivity(intentSettings);
                    break;
                // Hides the talkback panel and stops the talkback session; the TalkBack object
                // stays until destroyTalkBack.
                case R.id.iv_close:
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                // Toggles only the visibility of the lower control frame.
                case R.id.btn_vertical_screen_full:
                    if (m_bIsVerticalScreenFull) {
                        setVerticalScreenFullCancel();
                    } else {
                        setVerticalScreenFull();
                    }
                    m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stream mode 0 switches to startRealPlayMain with the "standard" label; any other mode
     * restarts with startRealPlay and the "smooth" label. This matches the labels
     * VIDEO_CTRL_BAR_SHOW picks for each mode.
     */
    private void changeVideoStream() {
        if (m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == 0) {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_arrayVideoView[m_s32ChSelect].stopPlayReal();
            m_arrayVideoView[m_s32ChSelect].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
    }

    /**
     * Runs on a double tap. Multi mode returns to the single fragment. Single mode first leaves
     * PTZ, then shows the multi fragment with all tiles stopped and hides the bar. The mode flag
     * flips after the message to m_handlerCh is posted, so that message is handled under the new
     * mode. For example, going from single to multi leads to setSelect.
     */
    private void changeFragment() {
        if (m_bIsMultiMode) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();
            m_realSingleFragment.setReal(m_arrayVideoView);
        } else {
            if (m_bIsOpenPtz) {
                closePtz();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realMultiFragment).commitAllowingStateLoss();
            m_realMultiFragment.setReal(m_arrayVideoView);
            m_realMultiFragment.setStop();
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
        m_s32ChSelect = m_s32TapChannel;
        m_handlerCh.sendEmptyMessage(m_s32TapChannel);
        m_bIsMultiMode = !m_bIsMultiMode;
    }

    /**
     * Turns PTZ control off on the single fragment and posts VIDEO_PTZ_STOP to reset the icon and
     * the flag.
     */
    private void closePtz() {
        m_realSingleFragment.setPtzCtrl(false);
        m_realSingleFragment.setPtzCtrlEn(false);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
    }

    /**
     * Turns PTZ control on on the single fragment and posts VIDEO_PTZ_START to set the icon and
     * the flag.
     */
    private void openPtz() {
        m_realSingleFragment.setPtzCtrl(true);
        m_realSingleFragment.setPtzCtrlEn(true);
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_START);
    }

    @Override
    public boolean onKeyDown(int s32keyCode, KeyEvent event) {
        switch (s32keyCode) {
            case KeyEvent.KEYCODE_BACK: // 退出当前页面
                if (0 == event.getRepeatCount()) {
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds a new view array and new single and multi fragments on every call, so state from the
     * last session is dropped. Each channel gets network info built from shared preferences, and a
     * tap listener bound to its index.
     */
    private void createVideoView() {
        m_bIsOpenPtz = false;
        m_arrayVideoView = new VideoBaseView[m_s32Chs];

        m_realSingleFragment = new MaRealSingleFragment();
        m_realMultiFragment = new MaRealMultiFragment();

        for (int i = 0; i < m_s32Chs; i++) {
            // Connection mode 45 selects VideoViewEx; any other mode uses VideoView.
            if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
               m_arrayVideoView[i] = new VideoViewEx(this);
            } else {
                m_arrayVideoView[i] = new VideoView(this);
            }

            StructNetInfo netInfo = new StructNetInfo();
            netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
            netInfo.setPort(SharedPreferencesUtil.getRegPort());
            netInfo.setName(SharedPreferencesUtil.getAccount());
            String did = (String) m_hmData.get("P2pId");
            String pwd = (String) m_hmData.get("P2pUserPwd");
            // With P2P enabled and a P2P id present, the id and password are added to NetManageAll
            // on each loop pass. The id is stored in netInfo, and the view also gets the
            // NetManageAll handle below.
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(did)) {
                NetManageAll.getSingleton().addDevice(did, pwd);
                netInfo.setDid(did);
            }
            netInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));//是否隐私
            netInfo.setId(m_strDevId);
            netInfo.setCh(i);
            m_arrayVideoView[i].setNetInfo(netInfo);
            m_arrayVideoView[i].setNetManage(NetManage.getSingleton().getManage());
            if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(did)) {
                m_arrayVideoView[i].setNetManageAll(NetManageAll.getSingleton().getManageAll());
            }
            // Taps other than CMD_PLAY_CLICK, and all taps on GSM devices, do nothing.
            m_arrayVideoView[i].setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
                @Override
                public void setOnClick(int action, int num) {
                    // Taps are ignored for GSM devices. Only CMD_PLAY_CLICK is handled.
                    if(m_bIsGSM){
                        return;
                    }
                    if (action == VideoBaseView.CMD_PLAY_CLICK) {
                        // A single tap under privacy only shows a tip. Otherwise it selects the
                        // tile or plays the channel and shows the bar. In both cases the tapped
                        // channel becomes the selection in this activity and in the channel
                        // fragment.
                        if (onDoublePressed(num)) {
                            changeFragment();
                        } else {
                            // 隐私打开
                            if (m_bIsPrivacy) {
                                ToastUtil.showTips(R.string.setting_privacy_function_on);
                            } else {
                                if (m_bIsMultiMode) {
                                    m_realMultiFragment.setSelect(num);
                                } else {
                                    m_realSingleFragment.playRealView(num);
                                }
                                m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                            }
                            initChFragment();
                            m_s32ChSelect = num;
                            m_chFragment.setSelectChView(num);
                        }
                    }
                }
            }, i);
        }
        // The channel fragment must exist before both video fragments receive it below.
        initChFragment();

        m_realSingleFragment.setReal(m_arrayVideoView);
        m_realSingleFragment.setChFragment(m_chFragment);
        m_realMultiFragment.setChFragment(m_chFragment);
        // Resets the PTZ icon and flag to match the m_bIsOpenPtz reset at the top.
        m_handlerUI.sendEmptyMessage(VIDEO_PTZ_STOP);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();
        m_bIsMultiMode = false;

        // Syncs the landscape flag and the full-screen icon with the orientation the activity is
        // in now.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    /**
     * Stops every playing channel first, then destroys each view and drops the array. When
     * m_s32Chs is 0 or less or the array is already null, nothing happens.
     */
    private void destroyVideoView() {
        if (m_s32Chs <= 0 || m_arrayVideoView == null) {
            return;
        }
        for (int i = 0; i < m_s32Chs; i++) {
            if (m_arrayVideoView[i] != null && m_arrayVideoView[i].isPlay()) {
                m_arrayVideoView[i].stopPlayReal();
            }
        }
        if (m_arrayVideoView != null) {
            for (int i = 0; i < m_s32Chs; i++) {
                if (m_arrayVideoView[i] != null) {
                    m_arrayVideoView[i].destroy();
                }
                m_arrayVideoView[i] = null;
            }
            m_arrayVideoView = null;
        }
    }

    /**
     * The talkback network info carries only domain, port, account and device id, with no channel
     * or P2P id. If the talkback panel was left open, talk restarts at once, for example after the
     * screen comes back on.
     */
    private void createTalkBack() {
        m_talkBack = new TalkBack(this);
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(SharedPreferencesUtil.getAccount());
        netInfo.setId(m_strDevId);
        m_talkBack.setNetInfo(netInfo);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * Stops and destroys the session, then lets the talkback fragment drop its own reference.
     */
    private void destroyTalkBack() {
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /**
     * Example: a first tap on channel 2 at t=1000 with the stored time at 0 passes 1000 > 500, so
     * it stores 1000 and channel 2 and returns false. A second tap on channel 2 at t=1300 fails
     * 1300 > 1500, then passes 1300 <= 1800, and returns true. A true result leaves the stored
     * time unchanged, so a third tap before t=1500 is also true.
     */
    public boolean onDoublePressed(int num) {// 双击事件
        long doubleClickTime = 500;
        long longtime = 800;
        if (System.currentTimeMillis() > m_tapPressedTime + doubleClickTime) {
            m_tapPressedTime = System.currentTimeMillis();
            m_s32TapChannel = num;
            return false;
        }
        return System.currentTimeMillis() <= m_tapPressedTime + longtime && m_s32TapChannel == num;
    }

    /**
     * Built during field initialisation on the main thread, so every message, including the one
     * from HiddenTask's timer thread, is handled there.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_VOICE_OPEN_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    cancelHiddenTime();
                    break;
                // Refreshes the start, audio and stream controls from the selected channel and
                // restarts the 5000 ms hide timer, so each interaction pushes the hide back.
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    m_btnStop.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isPlay() ? R.drawable.video_ctrl_stop : R.drawable.video_ctrl_start);
                    m_btnVideoAudio.setBackgroundResource(m_arrayVideoView[m_s32ChSelect].isAudio() ? R.drawable.video_ctrl_open_audio : R.drawable.video_ctrl_close_audio);
                    m_btnVideoStream.setText(m_arrayVideoView[m_s32ChSelect].getVideoStreamMode() == 0 ? R.string.video_smooth : R.string.video_standard);
                    setHiddenTime(5000);
                    break;
                case VIDEO_PLAY_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                case VIDEO_STOP_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                case VIDEO_PTZ_START:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz_desel);
                    m_bIsOpenPtz = true;
                    break;
                case VIDEO_PTZ_STOP:
                    m_btnVideoPtz.setBackgroundResource(R.drawable.video_ctrl_ptz);
                    m_bIsOpenPtz = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Drops any earlier timer first, so only one hide is ever pending. The daemon Timer runs
     * HiddenTask once after the given number of milliseconds.
     */
    private void setHiddenTime(int time) {
        cancelHiddenTime();
        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, time);
    }

    /** Cancels the pending hide of the control bar, if any. */
    private void cancelHiddenTime() {
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            // The handler drops the task and cancels the one-shot timer on the UI thread, where
            // setHiddenTime sets them, which lets the timer's thread end.
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
    }

    @Override
    public boolean isOpenAudio() {
        return m_arrayVideoView[m_s32ChSelect].isAudio();
    }

    private void setVerticalScreenFull() {
        m_flCtrl.setVisibility(View.GONE);
    }

    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        m_bIsPrivacy = bIsPrivacy;
    }

    @Override
    public long getDevType() {
        return m_s64DevType;
    }

    @Override
    public boolean isGSM() {
        return m_bIsGSM;
    }

    @Override
    public int getVideoChs() {
        return m_s32Chs;
    }

    @Override
    public String getDevName() {
        return m_strDevAlias;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public boolean isShareDev() {
        return m_bIsShareDev;
    }

    /**
     * Handles the five actions registered in registerReceiver.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Applies the alarm update only for this device and only when a status is present. A
            // missing extra reads as -1 and is ignored, and the arm fragment is created first if
            // needed.
            if (action.equals("ACTION_UPDATE_ALARM_STATUS")) {// 更新报警状态
                String devId = intent.getStringExtra("IT_DEV_ID");// 设备DevId
                int s32Status = intent.getIntExtra("AlarmStatus", -1);// 报警状态
                if (m_strDevId.equals(devId) && s32Status > -1) {
                    m_s32AlarmStatus = s32Status;
                    initArmFragment();
                    m_armFragment.setAlarmStateView(s32Status);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (!m_bIsCreateVideo && m_bIsShown) {
                    createVideoAndTalk();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (action.equals(VideoBaseView.BROADCAST_FLAG)) {
                boolean isStart = intent.getBooleanExtra(VideoBaseView.DATA_VIDEO_PLAY, false);
                if (isStart) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            } else if (action.equals("ACTION_UPDATE_AREA")) {
                String devId = intent.getStringExtra("IT_DEV_ID");// 设备DevId
                if (m_strDevId.equals(devId)) {
                    initArmFragment();
                    m_armFragment.updateArea();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }
}
