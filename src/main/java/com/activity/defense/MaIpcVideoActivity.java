/*
 * Shows live video from one device with buttons for play, audio, screenshots, recording and stream
 * choice, plus a tab bar that swaps arm-status, function and talkback fragments in one container.
 * onCreate reads the device description from the "IT_HMDATA" intent extra and wires the views.
 * onResume and onPause create and destroy the video view and the talkback object as a pair, and
 * screen on/off broadcasts do the same while the activity is shown. The m_bIsCreateVideo flag
 * guards against creating or destroying the pair twice. Button icons change only through
 * m_handlerUI messages, and the video control bar hides itself 5 seconds after each show through a
 * Timer.
 */
package com.activity.defense;

import android.Manifest;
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
import com.quarevex.MaArmFragment;
import com.quarevex.MaFunctionFragment;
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

/**
 * Implements PermissionInterface so that PermissionHelper can read the permission list and request
 * code from getPermissions and getPermissionsRequestCode.
 */
public class MaIpcVideoActivity extends MaBaseVideoActivity implements PermissionInterface {

    private FrameLayout m_flCtrl;        // 工具栏 FrameLayout
    private LinearLayout m_titleBar;      // 标题栏 LinearLayout
    private LinearLayout m_layoutVideoCtrl;   // 视频按钮操作 LinearLayout
    private FrameLayout m_flTalkback;      // 语音对讲 FrameLayout
    private Button m_btnStop;         // 控制暂停 Button
    private Button m_btnVideoAudio;      // 声音 Button
    private Button m_btnVideoRecord;     // 录像 Button
    private Button m_btnVideoScreen;     // 全屏 Button
    private Button m_btnVideoStream;     // 视频流 Button
    private RadioGroup m_rgFragmentCtrl;    // 工具栏 RadioGroup
    private SlipButton m_slipDuplex;     // 半双工/全双工 SlipButton
    /**
     * Keys read here are "FromAccount", "Channels", "DevId", "DevAlias", "DevType", "AlarmState",
     * "P2pId" and "P2pUserPwd", all cast to String except the first, which is only tested for
     * presence.
     */
    private HashMap<String, Object> m_hmData; // 配置参数
    private String m_strDevId;       // 设备ID
    private String m_strDevAlias;      // 设备别名
    /**
     * Starts from the "AlarmState" extra, is replaced by matching alarm broadcasts and is pushed
     * into the arm fragment on every onResume.
     */
    private int m_s32AlarmStatus;      // 布防状态 全局参数
    private boolean m_bIsShareDev;      // 是不是分享设备
    /**
     * Reset to false by createTalkBack and flipped only by ctrlAudio, so it tracks the audio of
     * the current video view.
     */
    private boolean m_bIsOpenAudio;      // 是否打开音频
    /**
     * Set to true by createVideoView, matching the "smooth" label; while true, the next stream tap
     * switches to startRealPlayMain.
     */
    private boolean m_bIsSmooth;       // 是否流畅
    private boolean m_bIsLandScape;      // 是否横屏
    /**
     * Cleared for each new video view and set from the return of setPtzCtrl in onTouchEvent, so
     * the enable call is retried on each touch until it succeeds.
     */
    public boolean m_bIsOpenPtz;       // 是否打开电子放大和云台控制
    /**
     * Set only after both the video view and the talkback exist and cleared after both are
     * destroyed, which keeps create and destroy strictly alternating across lifecycle and screen
     * broadcasts.
     */
    private boolean m_bIsCreateVideo;     // 判断当前界面可见，供onResume、onPause、onStop、onDestroy调用
    private boolean m_bIsShown; // from onResume until the streams are released on leaving; screen-on creates only then
    private boolean m_bIsVerticalScreenFull;  // 是否是竖屏全屏 默认false（不是竖屏全屏）
    /**
     * Recomputed in onResume before createVideoAndTalk, so createVideoView sees the current value
     * when it picks the network type; setDevPrivacy can also change it.
     */
    private boolean m_bIsPrivacy;       // 隐私模式
    /**
     * Replaced together with m_task by setHiddenTime and cleared by cancelHiddenTime; at most one
     * hide timer is pending.
     */
    private Timer m_timer;         // 定时器
    private int m_s32Chs;           // 通道号
    private long m_s64DevType;        // 设备类型
    private HiddenTask m_task;         // 定时任务

    /**
     * Always holds one element, which is index 0; the array itself is handed to the single-view
     * fragment, and the element is null between destroyVideoView and the next createVideoView.
     */
    private VideoBaseView[] m_videoView;     // 视频实例
    private TalkBack m_talkBack;        // 对讲实例
    private TalkBackDialog m_dialogTalkback;  // 对讲视图 TalkBackDialog

    /**
     * The "what" codes handled by m_handlerUI. Timer and broadcast code send these instead of
     * changing views directly, so that icon and visibility changes happen on the handler's thread.
     */
    private final int VIDEO_PLAY_SHOW = 0x01; // 视频播放
    private final int VIDEO_STOP_SHOW = 0x02; // 视频停止
    private final int VIDEO_VOICE_OPEN_SHOW = 0x03; // 视频声音打开
    private final int VIDEO_VOICE_CLOSE_SHOW = 0x04; // 视频声音关闭
    private final int VIDEO_CTRL_BAR_HIDDEN = 0x05; // 工具栏隐藏
    private final int VIDEO_CTRL_BAR_SHOW = 0x06; // 工具栏显示

    private MaArmFragment m_armFragment;     // 布防状态
    private MaTalkbackFragment m_talkbackFragment;  // 对讲
    private MaFunctionFragment m_ipcFunctionFragment; // 功能
    private MaRealSingleFragment m_realSingleFragment; // 视频预览
    private ReceiveBroadCast m_receiveBroadCast;   // 广播接收者
    private PermissionHelper mPermissionHelper;

    /**
     * Held from onResume until onStop, alongside the FLAG_KEEP_SCREEN_ON window flag.
     */
    private PowerManager.WakeLock m_wakeLock;     // 屏幕唤醒锁 WakeLock

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Follows the sensor at start; enterFullScreen and exitFullScreen lock one axis, and
        // onConfigurationChanged sets sensor mode again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // 参数是LogCat里用的Tag
        m_wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());

        setContentView(R.layout.activity_ma_ipc_video);

        Intent intent = getIntent();
        // Without this map nothing can be built, so the activity finishes at once; onDestroy's
        // null receiver check and false create flag let that early exit tear down without errors.
        m_hmData = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
        if (m_hmData == null) {
            finish();
            return;
        }

        // Any "FromAccount" entry marks a shared device, and the settings button is then hidden
        // while still holding its space.
        m_bIsShareDev = m_hmData.containsKey("FromAccount");
        m_flCtrl = (FrameLayout) findViewById(R.id.fl_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);

        // 设置
        Button btnCtrl = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnCtrl.setVisibility(m_bIsShareDev ? View.INVISIBLE : View.VISIBLE);
        btnCtrl.setText(R.string.all_setting);

        m_layoutVideoCtrl = (LinearLayout) findViewById(R.id.layout_videoCtrl);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        // Only forwarded as "IT_DEV_CH" to the settings screen; the video stream itself always
        // uses channel 0.
        m_s32Chs = XmlDevice.changeStrToS32(((String) m_hmData.get("Channels")));
        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        m_s64DevType = XmlDevice.changeStrToS64(((String) m_hmData.get("DevType")));

        setTitle(m_strDevAlias);
        setBackButton();

        // 停止播放
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop, m_onClickListener);
        // 截图
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);
        // 声音打开和关闭
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio, m_onClickListener);
        // 录像
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record, m_onClickListener);
        // 全屏
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen, m_onClickListener);
        // 视频流
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream, m_onClickListener);

        // 关闭语音
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_vertical_screen_full, m_onClickListener);
        m_dialogTalkback = new TalkBackDialog(this);
        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        // Push-to-talk works only in half duplex, while the slip button is not selected. Press
        // sets the talkback silent and shows the dialog, and release or cancel undoes both. The
        // listener returns false, so the click listener still receives the touch.
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_slipDuplex.isSelect()){
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogTalkback.show();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        m_talkBack.setSilent(false);
                        m_dialogTalkback.dismiss();
                        break;
                }
                return false;
            }
        });
        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_onCheckedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
        m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        // Shows the control bar and so starts the first 5-second hide timer.
        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        m_slipDuplex.setSelect(false);
        // The duplex switch is only forwarded to the talkback fragment; the touch listener above
        // reads the switch state directly.
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                m_talkbackFragment.setFullDuplex(checkState);
            }
        });

        // 注册广播
        registerReceiver();

        // 注册权限回调
        mPermissionHelper = new PermissionHelper(this,this);
        //请求权限回调
        mPermissionHelper.requestPermissions();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here; m_realSingleFragment exists because
        // onResume creates the video before any touch can arrive.
        if (!m_bIsOpenPtz) {
            m_bIsOpenPtz = m_realSingleFragment.setPtzCtrl(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 广播接收者
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction)) {
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32Status = intent.getIntExtra("AlarmStatus", -1);
                // A missing status reads as -1 and is ignored; a missing or different device id
                // also fails the equals test.
                if (m_strDevId.equals(strDevId) && s32Status != -1) {
                    m_s32AlarmStatus = s32Status;
                    // If the arm tab was never opened, the fragment is created here with the new
                    // state, so it already shows the right state when the tab is first selected.
                    if (m_armFragment == null) {
                        m_armFragment = new MaArmFragment();
                        m_armFragment.setAlarmState(m_s32AlarmStatus);
                    }
                    m_armFragment.setAlarmStateView(s32Status);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                // 屏幕开启
                if (!m_bIsCreateVideo && m_bIsShown) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                // 屏幕关闭
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
                // 广播全局视频状态
                boolean bIsPlay = intent.getBooleanExtra(VideoBaseView.DATA_VIDEO_PLAY, false);
                // Another video view's broadcast can flip the play icon here without this activity
                // calling start or stop.
                if (bIsPlay) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered in onCreate and unregistered in onDestroy, so broadcasts also arrive while
        // the activity is paused or stopped.
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_bIsShown = true;
        MaDataBase db = new MaDataBase();
        // 设备隐私模式
        m_bIsPrivacy = (JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && db.isDevPrivacy(m_strDevId));
        if (m_armFragment != null) {
            m_armFragment.setAlarmState(m_s32AlarmStatus);
        }
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        // Runs after the privacy flag is refreshed, because createVideoView reads it to pick the
        // connection type.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before the destroy so that a screen-on broadcast between pause and resume does
        // not recreate the streams.
        m_bIsShown = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Released here instead of in onPause, so the screen stays lit while another activity only
        // partly covers this one.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        super.onStop();
    }

    /**
     * 创建视频通话
     */
    private void createVideoAndTalk() {
        // 创建视频
        createVideoView();
        // 创建对讲
        createTalkBack();
        // The flag is set only after both parts exist; destroyVideoAndTalk expects both the view
        // array and m_talkBack to be present.
        m_bIsCreateVideo = true;
    }

    /**
     * 销毁视频通话
     */
    private void destroyVideoAndTalk() {
        // 销毁视频
        destroyVideoView();
        // 销毁对讲
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy() {
        if (m_receiveBroadCast != null) {
            // Unregistered before the streams are released, so no screen broadcast can start a new
            // pair during teardown.
            unregisterReceiver(m_receiveBroadCast);
        }
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }

    /**
     * 录音权限提示框
     */
    private void showDialog() {
        // Shown when the talkback tab is picked without audio permission; OK checks tab 0 again,
        // which runs the tab listener and returns to the arm fragment.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.video_record_permissions_prompt);
        builder.setMessage(R.string.video_all_permissions_prompt_content);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * 将界面切换为竖屏
     */
    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * 将界面切换为横屏
     */
    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 显示状态栏
     */
    private void showBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the FLAG_FULLSCREEN bit and keeps every other window flag.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * 隐藏状态栏
     */
    private void hideBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attr);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the tool area, title bar and status bar and gives the full-screen button
        // its "default view" icon; portrait reverses all four.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE); // 隐藏工具栏
            m_titleBar.setVisibility(View.GONE); // 隐藏标题栏
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen); // 默认视图
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        // Resetting to sensor mode undoes the lock set by enterFullScreen or exitFullScreen, so
        // after entering landscape through the button the user can rotate back by hand.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // 设置为感应
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Takes the current audio state and toggles it: with m_bIsOpenAudio false it opens audio,
     * sends the open-icon message and sets the flag true, and the next call with true closes it.
     */
    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        if (bIsOpenAudio) {
            m_videoView[0].closeAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        } else {
            m_videoView[0].openAudio();
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * 改变视频流
     */
    private void changeVideoStream() {
        // Stops the running stream before starting the other one; from the initial smooth state,
        // one tap starts startRealPlayMain, sets the label to standard and leaves m_bIsSmooth
        // false.
        if (m_bIsSmooth) {
            m_videoView[0].stopPlayReal();
            m_videoView[0].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_videoView[0].stopPlayReal();
            m_videoView[0].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        m_bIsSmooth = !m_bIsSmooth; // 切换码流
    }

    /**
     * 点击按钮事件监听
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The full-screen, play, audio, screenshot and record buttons first show the control
            // bar, which restarts its 5-second hide timer.
            switch (v.getId()) {
                // 视频流
                case R.id.tv_video_stream:
                    changeVideoStream();
                    break;
                // 全屏
                case R.id.btn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                // 播放/停止
                case R.id.btn_stop:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The icon is updated here straight away; the play-state broadcast from the
                    // video view can set it again.
                    if (m_videoView[0].isPlay()) {
                        m_videoView[0].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_videoView[0].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                // 声音
                case R.id.btn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView[0].isPlay()) {
                        // Passes the state before toggling; after ctrlAudio flips the flag, the
                        // talkback fragment receives the new value.
                        ctrlAudio(m_bIsOpenAudio);
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                // 截屏
                case R.id.btn_screenshot:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView[0].isPlay()) {
                        // Storage permission is checked on every tap, because the startup
                        // request's result is not acted on; without it only a tip is shown.
                        if (PermissionUtil.isHasStoragePermission(MaIpcVideoActivity.this)) {
                            m_videoView[0].shotScreen();
                            FileUtil.getImage();
                        } else {
                            ToastUtil.showTips(R.string.video_all_permissions_prompt_content);
                        }
                    }
                    break;
                // 录像
                case R.id.btn_record:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoView[0].isPlay()) {
                        if (PermissionUtil.isHasStoragePermission(MaIpcVideoActivity.this)) {
                            // The record icon is switched here on each toggle, since recording
                            // state is asked of the view only when tapped.
                            if (m_videoView[0].isRecord()) {
                                m_videoView[0].stopRecord();
                                m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                                ToastUtil.showTips(R.string.video_take_video_finish);
                            } else {
                                m_videoView[0].startRecord();
                                m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                                ToastUtil.showTips(R.string.video_start_replay_local);
                            }
                        } else {
                            ToastUtil.showTips(R.string.video_all_permissions_prompt_content);
                        }
                    }
                    break;
                // 设置
                case R.id.btn_right:
                    // The settings screen gets the device id, channel count, device type and
                    // "P2pId" as extras.
                    Intent intent = new Intent(MaIpcVideoActivity.this, MaSettingIpcActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_CH", m_s32Chs);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_DID", ((String) m_hmData.get("P2pId")));
                    startActivity(intent);
                    break;
                case R.id.iv_close:
                    // Hides the talkback panel and stops the current talkback; createTalkBack
                    // checks the same panel's visibility to decide whether to play.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                case R.id.btn_vertical_screen_full:
                    if (m_bIsVerticalScreenFull) {
                        setVerticalScreenFullCancel();
                    } else {
                        setVerticalScreenFull();
                    }
                    // The flag flips after the call, so each tap alternates hiding and showing the
                    // tool area.
                    m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                    break;
            }
        }
    };

    /**
     * 工具栏切换监听
     */
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to its position: 0 is arm status, 1 is functions and 2 is
            // talkback. Each fragment is created once and reused, and commitAllowingStateLoss lets
            // the swap run even after state is saved.
            int nIndex = group.indexOfChild(group.findViewById(checkedId));
            if (nIndex == 0) {
                if (m_armFragment == null) {
                    m_armFragment = new MaArmFragment();
                    m_armFragment.setAlarmState(m_s32AlarmStatus);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commitAllowingStateLoss();
            } else if (nIndex == 1) {
                if (m_ipcFunctionFragment == null) {
                    m_ipcFunctionFragment = new MaFunctionFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_ipcFunctionFragment).commitAllowingStateLoss();
            } else if (nIndex == 2) {
                // Without audio permission the talkback fragment is not shown; the dialog's OK
                // returns the selection to tab 0.
                if (!PermissionUtil.isHasAudioPermission()) {
                    showDialog();
                } else {
                    if (m_talkbackFragment == null) {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }
                    // The talkback object is recreated on every resume, so the fragment is given
                    // the current one and the current audio state each time it is shown.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                }
            }
        }
    };

    /**
     * 回调参数处理
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false also lets the Handler's own handleMessage run after this callback.
            switch (msg.what) {
                case VIDEO_PLAY_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_stop);
                    break;
                case VIDEO_STOP_SHOW:
                    m_btnStop.setBackgroundResource(R.drawable.video_ctrl_start);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_open_audio);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:
                    m_btnVideoAudio.setBackgroundResource(R.drawable.video_ctrl_close_audio);
                    break;
                case VIDEO_CTRL_BAR_HIDDEN:
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    // Cancels any pending hide so a stale timer does not fire after the bar is
                    // already hidden.
                    cancelHiddenTime();
                    break;
                case VIDEO_CTRL_BAR_SHOW:
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts the countdown at 5000 ms, so the bar hides 5 seconds
                    // after the last control tap.
                    setHiddenTime(5 * 1000);
                    break;
            }
            return false;
        }
    });


    /**
     * 返回按钮
     */
    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
        // Only the first back event counts: in landscape it returns to portrait, otherwise it
        // closes the activity. The method returns false in both cases and for every other key.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 创建视频
     */
    private void createVideoView() {
        // Each new video view starts with the smooth stream label and with pan-tilt not yet
        // enabled.
        m_bIsSmooth = true;
        m_btnVideoStream.setText(R.string.video_smooth);
        m_bIsOpenPtz = false;
        m_videoView = new VideoBaseView[1];
        VideoBaseView view;
        // The stored connection mode for this device picks the view class: 0x2D gives VideoViewEx
        // and every other value gives VideoView.
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 0x2D) {
            view = new VideoViewEx(this);
        } else {
            view = new VideoView(this);
        }
        m_realSingleFragment = new MaRealSingleFragment();
        // Server address, port and account come from stored preferences, and the device id and
        // channel are added below.
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(SharedPreferencesUtil.getAccount());
        String strDevP2pId = (String) m_hmData.get("P2pId");
        String strDevP2pPwd = (String) m_hmData.get("P2pUserPwd");
        // The P2P path is used only when P2P is enabled and the device has a non-empty "P2pId";
        // the same test at the setNetManageAll call attaches the P2P manager.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strDevP2pId)) {
            NetManageAll.getSingleton().addDevice(strDevP2pId, strDevP2pPwd);
            netInfo.setDid(strDevP2pId);
        }
        // Privacy mode replaces the stored connection mode with type 5 for this view.
        if (m_bIsPrivacy) {
            netInfo.setType(5);
        } else {
            netInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
        }
        netInfo.setId(m_strDevId);
        netInfo.setCh(0);
        view.setNetInfo(netInfo);
        view.setNetManage(NetManage.getSingleton().getManage());
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strDevP2pId)) {
            view.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        view.setPtzCtrl(true); // 是否能够使用云台控制
        view.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                // While privacy is on, every video click only shows a toast. CMD_PLAY_CLICK shows the
                // bar and plays view 0.
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                    return;
                }
                switch (s32Cmd) {
                    case VideoBaseView.CMD_PLAY_CLICK:
                        m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                        m_realSingleFragment.playRealView(0);
                        break;
                }
            }
        }, 0);
        m_videoView[0] = view;
        // The fragment gets the shared array, so destroyVideoView setting element 0 to null is
        // also seen by the fragment.
        m_realSingleFragment.setReal(m_videoView);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();
        // createVideoView runs on every resume, so the full-screen icon and m_bIsLandScape are
        // re-read from the current orientation instead of being carried over.
        int nLand = getResources().getConfiguration().orientation;
        if (nLand != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
    }

    /**
     * 销毁视频
     */
    private void destroyVideoView() {
        // Playback is stopped before destroy, and the element is cleared so that a second destroy
        // does nothing.
        if (m_videoView[0] != null) {
            if (m_videoView[0].isPlay()) {
                m_videoView[0].stopPlayReal();
            }
            m_videoView[0].destroy();
            m_videoView[0] = null;
        }
    }

    /**
     * 创建对讲
     */
    private void createTalkBack() {
        // A new talkback pairs with a new video view, so the audio flag starts closed again and
        // the next audio tap opens audio.
        m_bIsOpenAudio = false;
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
        // If the talkback panel was open when the streams were released, for example by a
        // screen-off, talk restarts automatically.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }

    }

    /**
     * 销毁对讲
     */
    private void destroyTalkBack() {
        // Stops before destroying and then drops the reference; the fragment is told separately so
        // it stops using the old object.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }

    }

    /**
     * Runs on the Timer thread. It only posts the hide message; the handler then drops the task and
     * its timer on the UI thread, where setHiddenTime sets them, so each timer fires once.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
    }

    /**
     * 设置隐藏时间
     */
    private void setHiddenTime(int s32Time) {
        // Cancelling first keeps exactly one pending hide, so repeated taps push the deadline back
        // instead of stacking hides.
        cancelHiddenTime();
        m_task = new HiddenTask();
        // A daemon Timer is created for each schedule and cancelled in cancelHiddenTime, so each
        // thread runs at most one task.
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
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

    /**
     * 竖屏全屏
     */
    private void setVerticalScreenFull() {
        // Hides only the tool area and leaves the title bar and video controls in place.
        m_flCtrl.setVisibility(View.GONE);
    }

    /**
     * 取消竖屏全屏
     */
    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        // Only the click handler reads this at once; the connection type changes at the next
        // createVideoView.
        m_bIsPrivacy = bIsPrivacy;
    }

    @Override
    public long getDevType() {
        return m_s64DevType;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper handles the result when it returns true; any other result goes to the
        // base class.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public String[] getPermissions() {
        // All three are requested once in onCreate; storage is checked again before screenshots
        // and recording, and audio before opening the talkback tab.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // The helper uses this code to match the result in onRequestPermissionsResult to its own
        // request.
        return 10000;
    }

    /**
     * Neither grant nor denial changes state here, because each feature checks its permission when
     * it is used.
     */
    @Override
    public void requestPermissionsSuccess() {
    }

    @Override
    public void requestPermissionsFail() {
    }
}
