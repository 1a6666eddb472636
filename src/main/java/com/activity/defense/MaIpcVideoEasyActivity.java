/*
 * Plays one IPC camera's live stream, with controls, for the device described by the serialized
 * HashMap in the launching intent. onCreate reads that map, turns bits of the device type into
 * enabled or disabled buttons, and wires every control to one click listener. The video view and
 * the talkback are always built and torn down as a pair. They are built on resume, or on screen-on
 * while shown, and released on pause, screen-off or destroy, with m_bIsCreateVideo stopping double
 * work. Icon and control-bar changes all pass through m_handlerUI messages. Showing the bar starts
 * a five-second timer whose task posts the hide. The lower panel swaps the PTZ fragment and the
 * talkback fragment in the same container.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.database.MaDataBase;
import com.quarevex.MaPtzFragment;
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

// IPC简版视频播放
public class MaIpcVideoEasyActivity extends MaBaseVideoActivity implements PermissionInterface {
    /**
     * Message codes for m_handlerUI. The first four change the stop or audio button icon, and the
     * last two hide or show the video control bar.
     */
    private final int VIDEO_PLAY_SHOW = 1, VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3, VIDEO_VOICE_CLOSE_SHOW = 4;
    private final int VIDEO_CTRL_BAR_HIDDEN = 5, VIDEO_CTRL_BAR_SHOW = 6;

    private boolean m_bIsShown; // from onResume until the streams are released on leaving; screen-on creates only then
    /**
     * m_bIsCreateVideo is true between createVideoAndTalk and destroyVideoAndTalk. m_bIsLandScape
     * decides what the back key and the full-screen button do. m_bIsSmooth records which stream
     * changeVideoStream started last. m_bIsPrivacy is worked out on each resume and can be
     * overwritten by setDevPrivacy.
     */
    private boolean m_bIsCreateVideo, m_bIsLandScape, m_bIsSmooth, m_bIsShareDev, m_bIsPrivacy, m_bIsVerticalScreenFull;
    /**
     * Set from the fragment's reply on the first touch, and reset to false every time the video
     * view is rebuilt.
     */
    public boolean m_bIsOpenPtz;
    /**
     * The code uses this only as the live audio state: ctrlAudio flips it and createTalkBack
     * resets it to false.
     */
    private boolean m_bIsOpenAudio;    // 是否开启关闭云台，声音
    private int m_s32Chs;                 // 通道
    /**
     * Capability bit field parsed from the "DevType" string. Bits 8, 9, 12 and 18 are tested by
     * the isHave methods. For example, 0x300 sets bits 8 and 9, so PTZ is enabled.
     */
    private long m_s64DevType;
    private String m_strDevId, m_strDevAlias;

    /**
     * Acquired in onResume and released in onStop, so it is held only while the activity is
     * started.
     */
    private PowerManager.WakeLock m_wakeLock;
    private ReceiveBroadCast m_receiveBroadCast;
    private Button m_btnVideoStream;
    private FrameLayout m_flCtrl, m_flTalkback;
    private ImageButton m_ibtnStop, m_ibtnVideoAudio, m_ibtnVideoScreen;
    private HashMap<String, Object> m_hmData;
    private LinearLayout m_llFragmentCtrl, m_layoutVideoCtrl, m_titleBar;
    private TalkBack m_talkBack;
    private TalkBackDialog m_dialogTalkback;
    /**
     * Always a one-element array, because the fragment's setReal takes an array. Slot 0 is set to
     * null by destroyVideoView, so any access to it between destroy and the next create finds
     * null.
     */
    private VideoBaseView m_videoView[];                      // Video控件
    private MaPtzFragment m_ptzFragment;                    // 云台控件
    private MaTalkbackFragment m_talkbackFragment;          // 对讲控件
    private MaRealSingleFragment m_realSingleFragment;
    private SlipButton m_slipDuplex;
    /**
     * The timer and its task are replaced together by setHiddenTime and cleared together by
     * cancelHiddenTime.
     */
    private Timer m_timer;
    private HiddenTask m_task;
    private PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onConfigurationChanged sets this flag again after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen bright while the lock is held. ON_AFTER_RELEASE
        // resets the user-activity timer when the lock is released, so the screen stays on a
        // little longer afterwards.
        m_wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getClass().getSimpleName());

        setContentView(R.layout.activity_ma_ipc_video_easy);

        // 获取HashMap数据
        Intent intent = getIntent();
        //noinspection unchecked
        m_hmData = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
        // Without the device map there is nothing to play. The return also skips the permission
        // request. An activity finished inside onCreate goes straight to onDestroy, where the null
        // receiver and the false create flag skip all cleanup.
        if (m_hmData == null) {
            finish();
            return;
        } else {
            // Only the presence of the "FromAccount" key counts, not its value. A shared device
            // gets no settings icon.
            m_bIsShareDev = m_hmData.containsKey("FromAccount");

            m_flCtrl = findViewById(R.id.fl_ctrl);
            m_titleBar = findViewById(R.id.title_bar);
            if (!m_bIsShareDev) {
                ImageView ivSetting = (ImageView) ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.iv_more, m_onClickListener);
                ivSetting.setVisibility(View.VISIBLE);
                ivSetting.setImageResource(R.drawable.index_setting);
            }

            m_layoutVideoCtrl = findViewById(R.id.layout_videoCtrl);
            m_flTalkback = findViewById(R.id.fl_talkback);
            // The channel count is used only as an extra for the replay and settings activities.
            // The stream itself always uses channel 0.
            m_s32Chs = XmlDevice.changeStrToS32((String) m_hmData.get("Channels"));
            m_strDevId = (String) m_hmData.get("DevId");
            m_strDevAlias = (String) m_hmData.get("DevAlias");
            m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
            setTitle(m_strDevAlias);
            setBackButton();

            m_ibtnStop = (ImageButton) ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_stop, m_onClickListener);
            m_ibtnVideoAudio = (ImageButton) ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_audio, m_onClickListener);
            ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_flip, m_onClickListener);
            m_ibtnVideoScreen = (ImageButton) ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_full_screen, m_onClickListener);
            ImageButton ibtnPTZ = (ImageButton) ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_ptz, m_onClickListener);
            ImageButton ibtnSpeak = (ImageButton) ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_speak, m_onClickListener);
            ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_shotscreen, m_onClickListener);
            ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_record, m_onClickListener);
            ImageButton ibtnHistory = (ImageButton) ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.ibtn_history, m_onClickListener);

            // PTZ is disabled only when the device supports neither horizontal nor vertical
            // movement. Either axis alone keeps the button enabled.
            if (!isHavePtzLeftAndRight() && !isHavePtzTopAndBottom()) {
                ibtnPTZ.setImageResource(R.drawable.single_video_ptz_disable_ex);
                ibtnPTZ.setEnabled(false);
            }

            if (!isHaveSpeak()) {
                ibtnSpeak.setImageResource(R.drawable.single_video_action_speak_disable);
                ibtnSpeak.setEnabled(false);
            }

            if (!isHaveHistory()) {
                ibtnHistory.setImageResource(R.drawable.single_video_action_history_disable);
                ibtnHistory.setEnabled(false);
            }

            m_btnVideoStream = ButtonUtil.setButtonListener(MaIpcVideoEasyActivity.this, R.id.btn_video_stream, m_onClickListener);
            ViewUtil.setViewListener(MaIpcVideoEasyActivity.this, R.id.iv_close, m_onClickListener);

            // This dialog is shown while the talkback area is held down in half-duplex mode.
            m_dialogTalkback = new TalkBackDialog(MaIpcVideoEasyActivity.this);
            LinearLayout layoutTalkback = findViewById(R.id.layout_talkback);
            layoutTalkback.setOnClickListener(m_onClickListener);
            layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // In full-duplex mode (switch selected) the press-to-talk gesture is ignored.
                    if (m_slipDuplex.isSelect()) {
                        return false;
                    }

                    switch (event.getAction()) {
                        // Holding down sets talkback silent and shows the dialog, and lifting
                        // (or a cancelled gesture) reverses both.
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

                    // Returning false lets the layout's own touch handling run as well, so its
                    // click listener still fires.
                    return false;
                }
            });

            m_llFragmentCtrl = findViewById(R.id.ll_fragmentCtrl);
            // The PTZ fragment is the panel shown by default in layout_fragmentCtrl.
            initPtzView();

            // These messages are queued and handled after onCreate returns. They show the
            // closed-audio icon and show the control bar, which starts its five-second hide
            // countdown.
            m_handlerUI.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);

            // The touch listener above reads m_slipDuplex only when a touch arrives, which comes
            // after this assignment.
            m_slipDuplex = findViewById(R.id.iv_duplex);
            m_slipDuplex.setSelect(false);
            m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    m_talkbackFragment.setFullDuplex(checkState);
                }
            });

            // Unregistered in onDestroy.
            registerReceiver();
        }

        // The helper requests the permissions listed by getPermissions under the code from
        // getPermissionsRequestCode. The result comes back through onRequestPermissionsResult.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    // 是否有水平控制
    private boolean isHavePtzLeftAndRight() {
        // Shifts the wanted bit down to bit 0 and masks it. For example, type 0x100 gives (0x100
        // >> 8) & 1 = 1, so this returns true.
        return ((m_s64DevType >> 8) & 0x01) == 1;
    }

    // 是否有垂直控制
    private boolean isHavePtzTopAndBottom() {
        return ((m_s64DevType >> 9) & 0x01) == 1;
    }

    // 是否有对讲
    private boolean isHaveSpeak() {
        return ((m_s64DevType >> 12) & 0x01) == 1;
    }

    // 是否有lan回放
    private boolean isHaveHistory() {
        // Bit 18 is the value 0x40000 in the device type.
        return ((m_s64DevType >> 18) & 0x01) == 1;
    }

    /**
     * 描述: 初始化云台控制控件
     */
    private void initPtzView() {
        // The fragment instance is reused across PTZ button presses. Its enabled state is applied
        // again, and it replaces whatever fragment is in the panel, for example the talkback
        // fragment. commitAllowingStateLoss lets the commit go through even after the state has
        // been saved.
        if (m_ptzFragment == null) {
            m_ptzFragment = new MaPtzFragment();
        }
        m_ptzFragment.setPtzEnabled(isHavePtzLeftAndRight() || isHavePtzTopAndBottom());
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_ptzFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!m_bIsOpenPtz) {
            // Asks the fragment to enable PTZ control on a touch not consumed by a child view. The
            // flag stores the fragment's reply, so the request is repeated on each such touch
            // until it returns true. m_realSingleFragment exists from the first onResume on.
            m_bIsOpenPtz = m_realSingleFragment.setPtzCtrl(true);
        }
        return super.onTouchEvent(event);
    }

    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        // 添加接收广播事件
        intentFilter.addAction(VideoBaseView.BROADCAST_FLAG);
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // Screen on and off broadcasts are delivered only to receivers registered at runtime,
        // which is why they are registered here rather than in the manifest.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_bIsShown = true;
        MaDataBase db = new MaDataBase();
        // Privacy mode needs both the private-video permission code and the database flag for this
        // device. It is worked out before createVideoAndTalk, so the new stream's connection type
        // reflects it.
        m_bIsPrivacy = (JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && db.isDevPrivacy(m_strDevId));

        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }

        // The guard keeps this from creating the streams twice when a screen-on broadcast has
        // already created them.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
    }

    @Override
    protected void onPause() {
        // m_bIsShown is cleared first, so a screen-on broadcast arriving while paused cannot
        // rebuild the streams.
        m_bIsShown = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // The wake lock is released in onStop, not onPause, so it stays held while the activity is
        // paused but still visible.
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }

        super.onStop();
    }

    private void createVideoAndTalk() {
        // The flag is set only after both parts exist. The receiver and the lifecycle methods read
        // it to decide whether to create or destroy.
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    private void destroyVideoAndTalk() {
        // Tears down the same two parts in the same order as createVideoAndTalk.
        destroyVideoView();
        destroyTalkBack();
        m_bIsCreateVideo = false;
    }

    @Override
    protected void onDestroy() {
        // The receiver is null when onCreate finished early for a missing device map.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }

        // This covers a destroy that arrives while the streams still exist, for example after a
        // screen-on broadcast rebuilt them.
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }

        super.onDestroy();
    }

    /**
     * Description: 显示对话框, 提示未授予录音权限
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MaIpcVideoEasyActivity.this);
        builder.setTitle(R.string.video_record_permissions_prompt);
        builder.setMessage(R.string.video_all_permissions_prompt_content);

        // 设置点击确定按钮的事件
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The cast assumes the first child of the panel container is a RadioButton.
                // Checking it selects the first panel option.
                RadioButton rb = (RadioButton) m_llFragmentCtrl.getChildAt(0);
                rb.setChecked(true);
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Description: 退出全屏显示
     */
    public void exitFullScreen() {
        // The forced orientation holds only until the rotation arrives, because
        // onConfigurationChanged switches back to SCREEN_ORIENTATION_SENSOR.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Description: 进入全屏显示
     */
    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 描述: 显示系统顶部电量和时钟等栏
     */
    private void showBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clears only the FULLSCREEN bit and leaves the other window flags as they were.
        params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(params);
    }

    /**
     * 描述：隐藏系统顶部电量和时钟等栏
     */
    private void hideBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

    // 配置改变
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape the control panel, the title bar and the status bar are hidden, and the
        // full-screen icon becomes the shrink icon. Portrait restores all of them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = true;
            m_flCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
            hideBar();
        } else {
            m_bIsLandScape = false;
            m_flCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
            showBar();
        }

        // Returns to sensor orientation after enterFullScreen or exitFullScreen forced one
        // direction, so later device turns rotate the screen freely again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    // 控制声音
    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        // The argument is the current state, not the wanted one. Callers pass m_bIsOpenAudio, so
        // true closes the audio, sets the closed icon and stores false.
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

    // 切换视频流
    private void changeVideoStream() {
        // Smooth means the stream started by startRealPlay. Each call stops the current stream,
        // starts the other one, and labels the button with the stream it will switch to next. For
        // example, with smooth playing it starts the main stream, shows "standard" and leaves
        // m_bIsSmooth false.
        if (m_bIsSmooth) {
            m_videoView[0].stopPlayReal();
            m_videoView[0].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            m_videoView[0].stopPlayReal();
            m_videoView[0].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }

        m_bIsSmooth = !m_bIsSmooth;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts, not auto-repeats. In landscape it leaves
        // full screen instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                this.finish();
            }
        }

        return false;
    }

    /**
     * Description: 创建视频播放
     */
    private void createVideoView() {
        // Each new view starts on the smooth stream with PTZ not yet enabled, matching the button
        // label.
        m_bIsSmooth = true;
        m_btnVideoStream.setText(R.string.video_smooth);
        m_bIsOpenPtz = false;
        m_videoView = new VideoBaseView[1];
        VideoBaseView videoView;
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {   // 扩展
            videoView = new VideoViewEx(this);
        } else {                                // 正常连接
            videoView = new VideoView(this);
        }
        m_realSingleFragment = new MaRealSingleFragment();
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(SharedPreferencesUtil.getAccount());

        String p2pId = (String) m_hmData.get("P2pId"), p2pPwd = (String) m_hmData.get("P2pUserPwd");
        // The P2P link is used only when P2P is enabled and the map has a non-empty P2P id. The
        // same test at the next check decides whether the view gets the multi-device manager.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2pId)) {
            NetManageAll.getSingleton().addDevice(p2pId, p2pPwd);
            netInfo.setDid(p2pId);
        }

        // 添加隐私模式判断
        netInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));

        netInfo.setId(m_strDevId);
        // Always channel 0, whatever the device's channel count.
        netInfo.setCh(0);
        videoView.setNetInfo(netInfo);
        videoView.setNetManage(NetManage.getSingleton().getManage());

        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2pId)) {
            videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }

        // 设置PTZ
        videoView.setPtzCtrl(true);
        // In privacy mode every click only shows a notice. Otherwise a play click shows the
        // control bar and asks the fragment to play view 0.
        videoView.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Index) {
                if (m_bIsPrivacy) {
                    ToastUtil.showTips(R.string.setting_privacy_function_on);
                    return;
                }
                if (s32Cmd == VideoBaseView.CMD_PLAY_CLICK) {
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    m_realSingleFragment.playRealView(0);
                }
            }
        }, 0);

        m_videoView[0] = videoView;
        // A new fragment is built on every create, and the replace swaps out the one from the
        // previous create.
        m_realSingleFragment.setReal(m_videoView);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment).commitAllowingStateLoss();

        // The full-screen icon is set to match the current orientation, because the view may be
        // created while the device is already in landscape.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_full_screen_ex);
        } else {
            m_bIsLandScape = true;
            m_ibtnVideoScreen.setImageResource(R.drawable.single_video_small_small_ex);
        }
    }

    /**
     * Description: 销毁视频播放
     */
    private void destroyVideoView() {
        // The null check means a second destroy does nothing. Playback is stopped before the view
        // is destroyed.
        if (m_videoView[0] != null) {
            if (m_videoView[0].isPlay()) {
                m_videoView[0].stopPlayReal();
            }
            m_videoView[0].destroy();
            m_videoView[0] = null;
        }
    }

    /**
     * 描述: 创建对讲
     */
    private void createTalkBack() {
        // Each create gets a new TalkBack addressed by server, account and device id only. No P2P
        // id or connection type is set on it, unlike the video.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(this);
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(SharedPreferencesUtil.getAccount());
        netInfo.setId(m_strDevId);

        m_talkBack.setNetInfo(netInfo);

        // Hands the new TalkBack to an existing fragment so it does not keep the one destroyed on
        // pause.
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }

        // Plays at once only while the talkback panel is visible. After iv_close hides the panel,
        // recreated talkbacks stay silent.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * 描述: 销毁对讲
     */
    private void destroyTalkBack() {
        // Has no null check: it must run only while m_bIsCreateVideo is true, as every caller
        // checks.
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    /**
     * 描述: 设置VideoCtrl隐藏时间
     */
    private void setHiddenTime(int s32Time) {
        // Cancelling first keeps a single pending hide, so each show restarts the full countdown.
        // Timer(true) runs on a daemon thread.
        cancelHiddenTime();

        m_task = new HiddenTask();
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    /** Cancels the pending hide of the control bar, if any. */
    private void cancelHiddenTime() {
        // Does nothing when no hide is pending.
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
     * Description: 设置竖直方向全屏
     */
    private void setVerticalScreenFull() {
        // Vertical full screen only hides the lower control panel. The title bar and status bar
        // stay.
        m_flCtrl.setVisibility(View.GONE);
    }

    /**
     * Description: 设置竖直方向取消全屏
     */
    private void setVerticalScreenFullCancel() {
        m_flCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public void setDevPrivacy(boolean isDevPrivacy) {
        m_bIsPrivacy = isDevPrivacy;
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
    public VideoBaseView getVideoView() {
        // Returns null after destroyVideoView until the next createVideoView.
        return m_videoView[0];
    }

    /**
     * Screen-on rebuilds the streams only while the activity is shown. Screen-off releases them.
     * The video broadcast's boolean extra picks the play or stop icon for the stop button.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(strAction)) {
                if (!m_bIsCreateVideo && m_bIsShown) {
                    createVideoAndTalk();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else if (VideoBaseView.BROADCAST_FLAG.equals(strAction)) {
                if (intent.getBooleanExtra(VideoBaseView.DATA_VIDEO_PLAY, false)) {
                    m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }
        }
    }

    /**
     * One listener serves all the controls and dispatches on view id. Most branches first re-show
     * the control bar to restart its hide timer.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    // Hides the talkback panel and stops the talkback. Because the panel stays
                    // hidden, later creates will not start playback.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                case R.id.btn_vertical_screen_full:
                    if (m_bIsVerticalScreenFull) {
                        setVerticalScreenFullCancel();
                    } else {
                        setVerticalScreenFull();
                    }

                    m_bIsVerticalScreenFull = !m_bIsVerticalScreenFull;
                    break;
                case R.id.ibtn_full_screen:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The actual layout change happens in onConfigurationChanged once the forced
                    // rotation arrives.
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                case R.id.ibtn_stop:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles playback. The icon is updated through a handler message, not here.
                    if (m_videoView[0].isPlay()) {
                        m_videoView[0].stopPlayReal();
                        m_handlerUI.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_videoView[0].startRealPlay();
                        m_handlerUI.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.ibtn_audio:
                    m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Audio can be toggled only while playing. ctrlAudio flips m_bIsOpenAudio, and
                    // the talkback fragment then receives the new state.
                    if (m_videoView[0].isPlay()) {
                        ctrlAudio(m_bIsOpenAudio);
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }
                    break;
                case R.id.btn_video_stream:
                    changeVideoStream();
                    break;
                case R.id.ibtn_shotscreen:
                    // 判断是否在播放
                    if (m_videoView[0].isPlay()) {
                        // 判断当前是否有写SD卡权限
                        if (PermissionUtil.isHasStoragePermission(MaIpcVideoEasyActivity.this)) {
                            // 截屏
                            m_videoView[0].shotScreen();
                            FileUtil.getImage();
                        } else {
                            ToastUtil.showTips(R.string.video_all_permissions_prompt_content);
                        }

                    } else {
                        ToastUtil.showTips(R.string.video_open_please);
                    }
                    break;
                case R.id.ibtn_record:
                    // 判断是否在播放
                    if (m_videoView[0].isPlay()) {
                        // 判断当前是否有写SD卡权限
                        if (PermissionUtil.isHasStoragePermission(MaIpcVideoEasyActivity.this)) {
                            // Recording toggles on the view's own recording state. The toast says
                            // which way it went.
                            if (m_videoView[0].isRecord()) {
                                m_videoView[0].stopRecord();
                                ToastUtil.showTips(R.string.video_take_video_finish);
                            } else {
                                m_videoView[0].startRecord();
                                ToastUtil.showTips(R.string.video_start_replay_local);
                            }
                        } else {
                            ToastUtil.showTips(R.string.video_all_permissions_prompt_content);
                        }

                    } else {
                        ToastUtil.showTips(R.string.video_open_please);
                    }
                    break;
                case R.id.ibtn_history:
                    // The replay screen gets the device id, the channel count and the device type
                    // bits.
                    Intent intentHistory = new Intent(MaIpcVideoEasyActivity.this, MaReplayActivity.class);
                    intentHistory.putExtra("IT_DEV_ID", m_strDevId);
                    intentHistory.putExtra("IT_DEV_CH", m_s32Chs);
                    intentHistory.putExtra("IT_DEV_TYPE", m_s64DevType);
                    startActivity(intentHistory);
                    break;
                case R.id.ibtn_ptz:
                    initPtzView();
                    break;
                case R.id.ibtn_speak:
                    // 未授权
                    if (!PermissionUtil.isHasAudioPermission()) {
                        showDialog();
                    } else {
                        if (m_talkbackFragment == null) {
                            m_talkbackFragment = new MaTalkbackFragment();
                        }

                        m_talkbackFragment.setTalkBack(m_talkBack);
                        m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commitAllowingStateLoss();
                    }
                    break;
                case R.id.ibtn_flip:
                    break;
                case R.id.layout_talkback:
                    break;
                case R.id.iv_more:
                    // The settings screen also gets the P2P id, which may be null when the map
                    // lacks it.
                    Intent it_setting = new Intent(MaIpcVideoEasyActivity.this, MaSettingIpcActivity.class);
                    it_setting.putExtra("IT_DEV_ID", m_strDevId);
                    it_setting.putExtra("IT_DEV_CH", m_s32Chs);
                    it_setting.putExtra("IT_DEV_TYPE", m_s64DevType);
                    it_setting.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                    startActivity(it_setting);
                    break;
            }
        }
    };

    /**
     * A one-shot task that only posts the hide message. The handler then drops the task and its
     * timer on the UI thread, which is where setHiddenTime creates them.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            // This is a one-shot task. It only posts the hide; the handler then drops the task
            // and its timer on the UI thread, where setHiddenTime sets them.
            m_handlerUI.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
    }

    /**
     * Built during construction on the main thread, so it uses the main looper. Messages posted
     * from the timer thread therefore change views on the UI thread.
     */
    private Handler m_handlerUI = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case VIDEO_PLAY_SHOW:
                    m_ibtnStop.setImageResource(R.drawable.single_video_stop_ex);
                    break;
                case VIDEO_STOP_SHOW:  // 停止显示
                    m_ibtnStop.setImageResource(R.drawable.single_video_play_ex);
                    break;
                case VIDEO_VOICE_OPEN_SHOW:  // 开启声音显示
                    m_ibtnVideoAudio.setImageResource(R.drawable.single_video_open_audio_ex);
                    break;
                case VIDEO_VOICE_CLOSE_SHOW:  // 关闭声音显示
                    m_ibtnVideoAudio.setImageResource(R.drawable.single_video_close_audio_ex);
                    break;
                // After the hide, the spent timer and task are cleared.
                case VIDEO_CTRL_BAR_HIDDEN: //5秒后隐藏控制栏
                    m_layoutVideoCtrl.setVisibility(View.GONE);
                    cancelHiddenTime();
                    break;
                case VIDEO_CTRL_BAR_SHOW: //显示控制栏
                    m_layoutVideoCtrl.setVisibility(View.VISIBLE);
                    // 5000 ms: the bar hides five seconds after the last show unless another show
                    // restarts the timer.
                    setHiddenTime(5000); // 设置5秒后控制条自动隐藏
                    break;
            }

            return false;
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper consumes results for its own request code. Any other result goes on to the
        // superclass.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public String[] getPermissions() {
        // Storage and audio permissions are asked for at start. The screenshot, record and speak
        // actions check them again when used, since the user may refuse.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // The request code the helper sends and then matches in requestPermissionsResult.
        return 10000;
    }

}
