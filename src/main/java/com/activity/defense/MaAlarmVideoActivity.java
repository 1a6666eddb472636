/*
 * Plays live video and talkback for the single device channel named in an alarm push intent, and
 * lists that alarm with any later ones from the same source. onCreate reads the first alarm and
 * wires the buttons, tabs and permission request. onResume then builds the video view and
 * talkback. onStop and screen-off tear them down, and screen-on rebuilds them only while the
 * activity is shown. A new alarm for the same device and channel is appended to the list. Any
 * other alarm opens a dialog that can switch to that device and rebuild the streams a second
 * later. All view updates pass through m_handlerUi, and a timer hides the video control bar 5 s
 * after the last control tap.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.database.MaDataBase;
import com.quarevex.MaAlarmVideoInfoFragment;
import com.quarevex.MaRealSingleFragment;
import com.quarevex.MaTalkbackFragment;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetManageAll;
import com.quatalin.R;
import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.PermissionUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing PermissionInterface lets the PermissionHelper built in onCreate read the permission
 * list and request code from this activity and report the outcome back to it.
 */
public class MaAlarmVideoActivity extends MaBaseVideoActivity implements PermissionInterface {
    //Fragment
    private MaRealSingleFragment m_realSingleFragment;
    /**
     * Created once in onCreate and kept across device switches; every change to m_listAlarmInfo is
     * pushed to it with setAlarmInfos.
     */
    private MaAlarmVideoInfoFragment m_alarmVideoInfoFragment;
    /**
     * Receives each new TalkBack from createTalkBack and the tab listener, and is told to drop it
     * in destroyTalkBack.
     */
    private MaTalkbackFragment m_talkbackFragment;

    // 控件
    private LinearLayout m_llCtrl;
    /**
     * The title bar and m_llCtrl are hidden in landscape and shown again in portrait by
     * onConfigurationChanged.
     */
    private LinearLayout m_titleBar;
    /**
     * Overlay bar of video buttons: VIDEO_CTRL_BAR_SHOW makes it visible and restarts the 5 s hide
     * countdown, and VIDEO_CTRL_BAR_HIDDEN hides it.
     */
    private LinearLayout m_llVideoCtrl;
    /**
     * Its visibility decides whether createTalkBack starts playing talkback at once; iv_close
     * hides it and stops talkback.
     */
    private FrameLayout m_flTalkback;
    /* 控制按钮 */
    private Button m_btnStop;  //开始/停止按钮
    private Button m_btnVideoAudio;   //声音按钮
    private Button m_btnVideoRecord;   //录像按钮
    private Button m_btnVideoScreen;   //全屏按钮
    /**
     * Its label toggles between video_smooth and video_standard in changeVedioStream and is reset
     * to video_smooth by every createVideoView.
     */
    private Button m_btnVideoStream;   //视频流畅度
    /**
     * Child 0 shows the alarm info fragment and child 1 the talkback fragment, through
     * m_checkedChangeListener.
     */
    private RadioGroup m_rgFragmentCtrl;
    //Dialog
    private TalkBackDialog m_dialogTalkBack;
    /**
     * Only one such dialog is kept; a visible one is cancelled before a newer alarm replaces it.
     */
    private Dialog m_dialogNewAlarm;
    // 状态
    private boolean m_bIsLandScape;
    /**
     * True between createVideoAndTalk and destroyVideoAndTalk. onResume, onStop, the screen
     * broadcasts and VIDEO_RESET all check it, so the streams are never built twice or torn down
     * when absent.
     */
    private boolean m_bIsCreateVideo;
    private boolean m_bIsShown; // from onResume until the streams are released on leaving; screen-on creates only then
    /**
     * Reset to false by each createVideoView, then set from setPtzCtrl's result on the next touch
     * in onTouchEvent, so touches keep retrying until the fragment returns true.
     */
    public boolean m_bIsOpenPtz;
    /**
     * Cleared by createTalkBack and flipped by ctrlAudio. It picks the audio icon and is passed to
     * the talkback fragment.
     */
    private boolean m_bIsOpenAudio;
    /**
     * True while the view is playing through startRealPlay, false after startRealPlayMain.
     */
    private boolean m_bIsSmooth;
    private boolean m_bIsPrivacy;//是否是隐私模式
    // 播放视频对象
    private VideoBaseView m_videoViews[];
    // 对讲对象
    private TalkBack m_talkBack;
    // 数据库
    private MaDataBase m_dataBase;
    /**
     * Created in onCreate, acquired in onResume only if not already held, and released in onStop
     * only if held.
     */
    private PowerManager.WakeLock m_wakeLock; //电源锁，保持屏幕常亮
    // 定时器
    private Timer m_timer;
    /**
     * Non-null together with m_timer only while a hide of the control bar is pending;
     * cancelHiddenTime nulls both.
     */
    private HiddenTask m_task;
    //接收广播
    private ReceiveBroadCast m_receiveBroadCast;

    // 设备唯一编号,通道号
    private String m_strDevId;
    /**
     * Channel of m_strDevId. Together they decide in onNewIntent whether an incoming alarm belongs
     * to the video being shown.
     */
    private int m_s32DevCh;

    //权限管理类
    private PermissionHelper mPermissionHelper;

    /**
     * The first entry comes from the launch intent. onNewIntent appends alarms for the same device
     * and channel, and the new-alarm dialog replaces the whole list with the chosen alarm.
     */
    private ArrayList<StructAlarmInfo> m_listAlarmInfo;

    // 界面消息
    private final int VIDEO_PLAY_SHOW = 1;
    private final int VIDEO_STOP_SHOW = 2;
    private final int VIDEO_VOICE_OPEN_SHOW = 3;
    private final int VIDEO_VOICE_CLOSE_SHOW = 4;

    /**
     * Codes 5 and 6 drive the auto-hiding control bar. Code 7 rebuilds video and talkback after a
     * device switch, but only if they are absent and the activity is shown.
     */
    private final int VIDEO_CTRL_BAR_HIDDEN = 5;
    private final int VIDEO_CTRL_BAR_SHOW = 6;
    private final int VIDEO_RESET = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag keeps the screen on while this window is visible; the wake lock created
        // next is what turns the screen on when onResume acquires it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());

        // Sensor orientation lets the user rotate freely. exitFullScreen and enterFullScreen pin
        // one orientation, and onConfigurationChanged then restores sensor mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_ma_alarm_video);
        setBackButton();
        setTitle(R.string.dialog_device_alarm_please_note);
        // 初始化控件
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_llCtrl = (LinearLayout) findViewById(R.id.ll_ctrl);
        m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_llVideoCtrl = (LinearLayout) findViewById(R.id.layout_videoCtrl);

        m_listAlarmInfo = new ArrayList<StructAlarmInfo>();
        // 获取参数
        Intent intent = getIntent();
        // The device id and channel taken from this first alarm feed every later createVideoView
        // and createTalkBack until a device switch overwrites them.
        StructAlarmInfo info = PushUtil.getAlarmInfo(intent);
        m_listAlarmInfo.add(info);
        m_strDevId = info.getRelateIpcId();
        m_s32DevCh = info.getRelateCh();

        /* 控制面板 */
        m_btnStop = ButtonUtil.setButtonListener(this, R.id.btn_stop,
                m_onClickListener);
        ButtonUtil.setButtonListener(this, R.id.btn_screenshot, m_onClickListener);//截图按钮
        m_btnVideoAudio = ButtonUtil.setButtonListener(this, R.id.btn_audio,
                m_onClickListener);
        // 录制
        m_btnVideoRecord = ButtonUtil.setButtonListener(this, R.id.btn_record,
                m_onClickListener);
        // 全屏
        m_btnVideoScreen = ButtonUtil.setButtonListener(this, R.id.btn_full_screen,
                m_onClickListener);
        // 视频流畅度
        m_btnVideoStream = ButtonUtil.setButtonListener(this, R.id.tv_video_stream,
                m_onClickListener);
        // 初始化Dialog
        ViewUtil.setViewListener(this, R.id.iv_close, m_onClickListener);
        m_dialogTalkBack = new TalkBackDialog(this);

        m_talkbackFragment = new MaTalkbackFragment();
        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
        // 初始化对讲按钮
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_talkback);
        layout.setOnClickListener(m_onClickListener);
        // While the talkback area is pressed, talkback is set silent and the talkback dialog is
        // shown. Lifting or cancelling undoes both. Returning false leaves the event unconsumed,
        // so the layout's click listener still receives it.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_talkBack.setSilent(true);
                        m_dialogTalkBack.show();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        m_talkBack.setSilent(false);
                        m_dialogTalkBack.dismiss();
                        break;
                }
                return false;
            }
        });
        // 初始化FragmentManager
        m_rgFragmentCtrl = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        m_rgFragmentCtrl.setOnCheckedChangeListener(m_checkedChangeListener);
        ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);

        // Starts with the closed-audio icon, matching m_bIsOpenAudio being false. The bar is
        // shown, which also starts its first 5 s hide countdown.
        m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
        m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
        // 创建数据库
        m_dataBase = new MaDataBase();
        // 注册屏幕广播
        registerReceiver();

        //权限管理类
        mPermissionHelper = new PermissionHelper(this, this);
        // Asks for the storage and audio permissions listed in getPermissions.
        mPermissionHelper.requestPermissions();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The alarm is parsed the same way as in onCreate. Only a match on both device id and
        // channel appends it to the current list; anything else goes to the new-alarm dialog.
        StructAlarmInfo alarmInfo = PushUtil.getAlarmInfo(intent);
        String devid = alarmInfo.getRelateIpcId();
        int channel = alarmInfo.getRelateCh();

        //有新的报警信息
        if (m_strDevId.equals(devid) && m_s32DevCh == channel) {
            //是播放视频的设备
            m_listAlarmInfo.add(alarmInfo);
            m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);

        } else {
            //有新的报警信息
            showHaveNewAlarmDialog(alarmInfo);
        }

    }

    /**
     * Builds and shows the new-alarm dialog. Its positive button tears down the current streams
     * and swaps the list to this alarm, then rebuilds for the new device after a delay. The
     * negative button only closes the dialog.
     */
    private void showHaveNewAlarmDialog(final StructAlarmInfo alarmInfo) {
        if (m_dialogNewAlarm != null && m_dialogNewAlarm.isShowing()) {
            m_dialogNewAlarm.cancel();
        }

        String devName = alarmInfo.getAlarmDevAlias();
        String devChannelName = alarmInfo.getAlarmSubDevAlias();
        String strAlarmInfo = alarmInfo.getAlarmCodeName();
        View viewMessage = LayoutInflater.from(this).inflate(R.layout.dialog_device_alarm, null);
        //按钮
        Button btnPositive = (Button) viewMessage.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) viewMessage.findViewById(R.id.btn_negative);

        //标题
        TextView tvTitle = (TextView) viewMessage.findViewById(R.id.tv_title);
        //消息内容
        TextView tvContentDev = (TextView) viewMessage.findViewById(R.id.tv_message_name);
        TextView tvContentInfo = (TextView) viewMessage.findViewById(R.id.tv_message_code);

        tvTitle.setText(R.string.video_alarm_new_info);
        tvContentDev.setText(devName);
        tvContentInfo.setText(devChannelName + "  " + strAlarmInfo);
        btnPositive.setText(R.string.video_alarm_at_once_view);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Streams for the old device are released before the id and channel change, so the
                // destroy acts on the objects built for the previous device.
                destroyVideoAndTalk();
                m_listAlarmInfo.clear();
                m_listAlarmInfo.add(alarmInfo);

                m_alarmVideoInfoFragment.setAlarmInfos(m_listAlarmInfo);
                // These must be set before VIDEO_RESET fires, because createVideoView and
                // createTalkBack read them to build the net info for the new device (and its
                // privacy, the connection type).
                m_strDevId = alarmInfo.getRelateIpcId();
                m_s32DevCh = alarmInfo.getRelateCh();
                m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && m_dataBase.isDevPrivacy(m_strDevId);

                m_dialogNewAlarm.cancel();
                // VIDEO_RESET waits 1000 ms. If the activity is stopped in that time, the handler
                // skips the rebuild and onResume rebuilds later with the new device fields.
                m_handlerUi.sendEmptyMessageDelayed(VIDEO_RESET, 1000);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogNewAlarm.cancel();
            }
        });

        // 创建Dialog
        m_dialogNewAlarm = new Dialog(this, R.style.newAlarmDialogStyle);
        m_dialogNewAlarm.setContentView(viewMessage);
        m_dialogNewAlarm.show();
        // 设置属性
        WindowManager.LayoutParams lp = m_dialogNewAlarm.getWindow().getAttributes();
        // The size is applied after show(), through the window's attributes: fixed 250 dp wide,
        // height fitting the content, centred.
        lp.width = ViewUtil.dp2px(250);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        m_dialogNewAlarm.getWindow().setAttributes(lp);
    }

    @Override
    public ArrayList<StructAlarmInfo> getAlarmInfos() {

        return m_listAlarmInfo;
    }

    /**
     * The first touch after each createVideoView asks the fragment to enable PTZ. Its return value
     * is stored, so a false result makes the next touch try again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!m_bIsOpenPtz) {
            m_bIsOpenPtz = m_realSingleFragment.setPtzCtrl(true);
        }
        return super.onTouchEvent(event);
    }

    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // A screen-on rebuilds only when nothing is created and the activity is shown. A
                // screen-on while stopped does nothing, and onResume creates the streams later.
                if (!m_bIsCreateVideo && m_bIsShown) {
                    createVideoAndTalk();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            } else {
                // The third registered action is VideoBaseView.BROADCAST_FLAG. Its boolean extra
                // picks the play or stop icon, and a missing extra counts as stopped.
                boolean bIsVideoPlay = intent.getBooleanExtra(VideoBaseView.DATA_VIDEO_PLAY, false);
                if (bIsVideoPlay) {
                    m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                } else {
                    m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                }
            }

        }
    }

    /**
     * A TimerTask run once per setHiddenTime call, after the requested delay.
     */
    private class HiddenTask extends TimerTask {
        @Override
        public void run() {
            // A TimerTask runs on the Timer's thread, so hiding the bar is posted to m_handlerUi
            // instead of touching the view here. The handler also clears m_task and m_timer on the
            // UI thread, where setHiddenTime sets them.
            m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_HIDDEN);
        }
    }


    /**
     * Registered once in onCreate and unregistered in onDestroy, so screen broadcasts also arrive
     * while the activity is stopped; m_bIsShown and m_bIsCreateVideo filter them.
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        //注册屏幕改变广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(VideoBaseView.BROADCAST_FLAG);
        registerReceiver(m_receiveBroadCast, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before creation so the screen-on and VIDEO_RESET paths may build the streams from
        // now on. The privacy flag is then recomputed from the access code and the database, so
        // createVideoView picks the net type for the current device.
        m_bIsShown = true;
        // 判断是否是隐私模式
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && m_dataBase.isDevPrivacy(m_strDevId);
        // 唤醒屏幕进入播放视频
        if (m_wakeLock != null && !m_wakeLock.isHeld()) {
            m_wakeLock.acquire();
        }
        //开启播放
        if (!m_bIsCreateVideo) {
            // Rebuilds video and talkback on every return to the foreground, since onStop released
            // them.
            createVideoAndTalk();
        }

    }

    @Override
    protected void onStop() {
        // Cleared first so a screen-on broadcast after this point cannot rebuild the streams while
        // the activity is hidden.
        m_bIsShown = false;
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }
        //销毁录像对象和对讲
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Null only if onCreate did not reach registerReceiver.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }
        super.onDestroy();
    }


    // ---------------------------------------------------------------------
    // 功能函数
    // ---------------------------------------------------------------------
    /**
     * 创建对讲和视频
     **/
    private void createVideoAndTalk() {
        // 初始化对象
        createVideoView();
        // Talkback is built after the video view and uses the same m_strDevId. Only the video's
        // net info also carries the channel.
        createTalkBack();
        // 设置已创建
        m_bIsCreateVideo = true;
    }

    /**
     * 销毁对讲和视频
     **/
    private void destroyVideoAndTalk() {
        // 销毁对象
        destroyVideoView();
        // Mirrors createVideoAndTalk in the same order, then clears the created flag so later
        // create paths may run again.
        destroyTalkBack();
        // 设置未创建
        m_bIsCreateVideo = false;
    }

    /**
     * 显示录音权限弹框提示
     */
    private void showDialog() {
        // Shown when the talkback tab is chosen without audio permission. OK re-checks tab 0,
        // which fires the tab listener and puts the alarm info fragment back.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.video_record_permissions_prompt);
        alertDialog.setMessage(R.string.video_all_permissions_prompt_content);

        alertDialog.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //默认为第一个选项
                ((RadioButton) m_rgFragmentCtrl.getChildAt(0)).setChecked(true);
                dialog.cancel();
            }
        });

        alertDialog.create().show();
    }

    // ---------------------------------------------------------------------
    // 控制视频
    // ---------------------------------------------------------------------

    /**
     * 控制声音
     **/
    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        // The argument is the current audio state, and the method toggles it. Example: after
        // createTalkBack m_bIsOpenAudio is false, so ctrlAudio(false) opens audio, shows the open
        // icon and sets the flag to true.
        if (bIsOpenAudio) {
            // 关闭声音
            m_videoViews[0].closeAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_CLOSE_SHOW);
            m_bIsOpenAudio = false;
        } else {
            // 打开声音
            m_videoViews[0].openAudio();
            m_handlerUi.sendEmptyMessage(VIDEO_VOICE_OPEN_SHOW);
            m_bIsOpenAudio = true;
        }
    }

    /**
     * m_bIsSmooth and the label are reset to smooth by every createVideoView, so the first tap
     * after a (re)start always switches to the main stream and labels the button video_standard.
     * The next tap goes back to startRealPlay and video_smooth. The flag flips only after the
     * switch.
     */
    private void changeVedioStream() {
        // 切换到主码流
        if (m_bIsSmooth) {
            //停止播放，重新设置
            m_videoViews[0].stopPlayReal();
            // The current stream is stopped before the other one starts, so only one real-time
            // stream plays in the single view.
            m_videoViews[0].startRealPlayMain();
            m_btnVideoStream.setText(R.string.video_standard);
        } else {
            // 切换到子码流
            m_videoViews[0].stopPlayReal();
            m_videoViews[0].startRealPlay();
            m_btnVideoStream.setText(R.string.video_smooth);
        }
        m_bIsSmooth = !m_bIsSmooth;

    }

    // ---------------------------------------------------------------------
    // 横竖屏控制
    // ---------------------------------------------------------------------
    public void exitFullScreen() {
        // Pins sensor portrait to force the rotation. onConfigurationChanged then resets the
        // request to SCREEN_ORIENTATION_SENSOR.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Clearing FLAG_FULLSCREEN brings the status bar back in portrait.
     */
    private void showBar() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);

    }

    /**
     * Setting FLAG_FULLSCREEN hides the status bar while landscape video fills the screen.
     */
    private void hideBar() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the tab area and title bar and shows the restore icon. Portrait shows
        // them and the full-screen icon. m_bIsLandScape records which one is active.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            m_bIsLandScape = true;
            m_llCtrl.setVisibility(View.GONE);
            m_titleBar.setVisibility(View.GONE);
            // 全屏时，视屏全屏默认按钮
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
            hideBar();
        } else {
            // 竖屏
            m_bIsLandScape = false;
            m_llCtrl.setVisibility(View.VISIBLE);
            m_titleBar.setVisibility(View.VISIBLE);
            // 非全屏时，视屏全屏按钮
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
            showBar();
        }
        // Undoes the orientation pinned by enterFullScreen or exitFullScreen, so later physical
        // rotations are followed again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onConfigurationChanged(newConfig);
    }

    // ---------------------------------------------------------------------
    // 全屏监听
    // ---------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //没有按过返回键，点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // In landscape the first back press only returns to portrait; in portrait it closes
            // the activity. The method returns false without calling super, so keys get no default
            // activity handling here.
            if (m_bIsLandScape) {
                exitFullScreen();
            } else {
                finish();
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // 创建播放视频快捷方法
    // ---------------------------------------------------------------------

    /**
     * 创建视频
     **/
    private void createVideoView() {
        // 初始化全部视频
        m_bIsSmooth = true;
        // Each rebuild starts on the stream that startRealPlay selects, with the matching label,
        // so the first stream tap switches to the main stream.
        m_btnVideoStream.setText(R.string.video_smooth);
        m_bIsOpenPtz = false;
        m_realSingleFragment = new MaRealSingleFragment();
        // A one-element array because the fragment's setReal takes an array of views; index 0 is
        // the only slot any code here uses.
        m_videoViews = new VideoBaseView[1];
        VideoBaseView video = null;
        // 按连接模式选择视频控件
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) {
            // VideoViewEx is used when the stored connection mode for the device is 45, and
            // VideoView for any other mode.
            video = new VideoViewEx(this);
        } else {
            video = new VideoView(this);
        }
        // 初始化网络信息
        StructNetInfo netInfo = new StructNetInfo();
        // Server address, port and account come from stored preferences; the device id and channel
        // are added below.
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(SharedPreferencesUtil.getAccount());

        String p2p_id = m_dataBase.getDevP2pId(m_strDevId);
        String p2p_psw = m_dataBase.getDevP2pPsw(m_strDevId);
        // The P2P device is registered only when the feature is enabled and the database holds a
        // non-empty P2P id. The same test gates setNetManageAll below.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2p_id)) {
            // 添加P2P设备
            NetManageAll.getSingleton().addDevice(p2p_id, p2p_psw);
            netInfo.setDid(p2p_id);
        }

        // 判断是否是隐私模式
        netInfo.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
        // The net type, set just above, is 5 when privacy mode applies, otherwise the stored
        // connection mode.
        netInfo.setId(m_strDevId);
        netInfo.setCh(m_s32DevCh);
        // 初始化视频
        video.setNetInfo(netInfo);
        video.setNetManage(NetManage.getSingleton().getManage());
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(p2p_id)) {
            video.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        // 打开云台控制
        video.setPtzCtrl(true);
        // 设置视屏单击事件
        video.setOnVideoClickListener(new VideoBaseView.OnVideoClickListener() {
            @Override
            public void setOnClick(int s32Cmd, int s32Channel) {
                // Only CMD_PLAY_CLICK is handled: it shows the control bar, restarting its
                // countdown, and selects the tapped channel in the fragment.
                if (s32Cmd == VideoBaseView.CMD_PLAY_CLICK) {
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    //显示选中，打开允许云台
                    m_realSingleFragment.playRealView(s32Channel);
                }
            }
        }, 0);

        m_videoViews[0] = video;
        m_realSingleFragment.setReal(m_videoViews);
        // A fresh fragment replaces the old one on each rebuild. commitAllowingStateLoss avoids an
        // exception when this runs from a broadcast or the delayed VIDEO_RESET after state has
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentVideo, m_realSingleFragment)
                .commitAllowingStateLoss();
        // The landscape flag and full-screen icon are set from the current orientation, because a
        // rebuild can happen while the device is already in landscape.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            m_bIsLandScape = false;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_full_screen);
        } else {
            m_bIsLandScape = true;
            m_btnVideoScreen.setBackgroundResource(R.drawable.video_ctrl_default_srceen);
        }
        //默认播放报警
        m_realSingleFragment.playRealView(0);
    }

    /**
     * 销毁视屏
     **/
    private void destroyVideoView() {
        // A playing view is stopped before it is destroyed. The slot is then nulled, so index 0
        // holds no view until the next createVideoView.
        if (m_videoViews[0] != null && m_videoViews[0].isPlay()) {
            m_videoViews[0].stopPlayReal();
        }
        if (m_videoViews[0] != null) {
            m_videoViews[0].destroy();
        }
        m_videoViews[0] = null;
    }


    /**
     * Builds a fresh TalkBack with the stored server settings and device id, with audio marked
     * closed, and hands it to the talkback fragment.
     */
    private void createTalkBack() {
        //关闭声音
        m_bIsOpenAudio = false;
        // 创建对象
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
        // Talkback starts playing at once only if its panel is visible; otherwise it stays idle.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play();
        }
    }

    /**
     * Stops and destroys the talkback, nulls the field, then tells the fragment to drop its
     * reference to the destroyed object.
     */
    private void destroyTalkBack() {
        // 销毁对象
        m_talkBack.stop();
        m_talkBack.destroy();
        m_talkBack = null;
        // 销毁对讲界面中的对讲对象
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    // ---------------------------------------------------------------------
    // 处理消息
    // ---------------------------------------------------------------------
    // 开启隐藏计时器
    private void setHiddenTime(int s32Time) {
        // 销毁对象
        // Restarting the countdown: any pending hide is cancelled first. Each
        // VIDEO_CTRL_BAR_SHOW therefore pushes the hide back, e.g. 5000 ms gives a bar that
        // disappears 5 s after the last control tap.
        cancelHiddenTime();
        // 创建对象
        m_task = new HiddenTask();
        // A new daemon Timer is made every time because cancelHiddenTime cancels the old one, and
        // a cancelled Timer cannot schedule again.
        m_timer = new Timer(true);
        m_timer.schedule(m_task, s32Time);
    }

    /** Cancels the pending hide of the control bar, if any. */
    private void cancelHiddenTime() {
        // The task and its timer are both cancelled and nulled, so no stale hide can fire and the
        // timer's thread ends.
        if (m_task != null) {
            m_task.cancel();
            m_task = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    // ---------------------------------------------------------------------
    // Click
    // ---------------------------------------------------------------------
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            View v = group.findViewById(checkedId);
            // The checked button's position among the group's children selects the tab. Any index
            // other than 0 or 1 does nothing.
            int index = group.indexOfChild(v);
            switch (index) {
                case 0:
                    if (m_alarmVideoInfoFragment == null) {
                        m_alarmVideoInfoFragment = new MaAlarmVideoInfoFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_alarmVideoInfoFragment)
                            .commitAllowingStateLoss();
                    break;
                case 1: //对讲
                    //检测录音是否开启
                    if (!PermissionUtil.isHasAudioPermission()) {
                        // Without audio permission the fragment is not switched; the talkback
                        // button stays checked until the dialog's OK selects tab 0.
                        showDialog();
                        return;
                    }

                    if (m_talkbackFragment == null) {
                        m_talkbackFragment = new MaTalkbackFragment();
                    }
                    // The current talkback and audio state are passed on every selection, because
                    // createTalkBack replaces m_talkBack on each rebuild.
                    m_talkbackFragment.setTalkBack(m_talkBack);
                    m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                    getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment)
                            .commitAllowingStateLoss();
                    break;
            }
        }
    };

    /**
     * Most branches first post VIDEO_CTRL_BAR_SHOW, so each tap keeps the bar visible for another
     * 5 s. The stream button and iv_close do not.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_close: // 对讲关闭
                    // Closing hides the talkback panel and stops talkback; the TalkBack object
                    // stays until destroyTalkBack.
                    m_flTalkback.setVisibility(View.GONE);
                    m_talkBack.stop();
                    break;
                case R.id.btn_stop:// 开始/停止播放
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Toggles playback from the view's actual state, and the icon follows through
                    // the handler.
                    if (m_videoViews[0].isPlay()) {
                        // 停止视频
                        m_videoViews[0].stopPlayReal();
                        m_handlerUi.sendEmptyMessage(VIDEO_STOP_SHOW);
                    } else {
                        m_videoViews[0].startRealPlay();
                        m_handlerUi.sendEmptyMessage(VIDEO_PLAY_SHOW);
                    }
                    break;
                case R.id.btn_screenshot: // 拍照
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // A screenshot is taken only while video plays, followed by FileUtil.getImage.
                    if (m_videoViews[0].isPlay()) {
                        m_videoViews[0].shotScreen();
                        FileUtil.getImage();
                    }
                    break;
                case R.id.btn_audio: // 声音
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    if (m_videoViews[0].isPlay()) {
                        // Passing the current flag toggles audio. The fragment is then given the
                        // new value so its display matches the button.
                        ctrlAudio(m_bIsOpenAudio);
                        //更新音频显示
                        if (m_talkbackFragment != null) {
                            m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                        }
                    }

                    break;
                case R.id.btn_record: // 录制
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // Recording needs playing video. Each tap flips recording on or off and
                    // switches the icon and tip to match.
                    if (!m_videoViews[0].isPlay()) {
                        return;
                    }
                    if (m_videoViews[0].isRecord()) {
                        // 停止录制
                        m_videoViews[0].stopRecord();
                        m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record);
                        ToastUtil.showTips(R.string.video_take_video_finish);
                    } else {
                        // 开始录制
                        m_videoViews[0].startRecord();
                        m_btnVideoRecord.setBackgroundResource(R.drawable.video_ctrl_record_stop);
                        ToastUtil.showTips(R.string.video_start_replay_local);
                    }
                    break;
                case R.id.btn_full_screen: // 全屏
                    m_handlerUi.sendEmptyMessage(VIDEO_CTRL_BAR_SHOW);
                    // The request starts the rotation, and onConfigurationChanged updates the
                    // layout and flag when it completes.
                    if (m_bIsLandScape) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                case R.id.tv_video_stream:
                    changeVedioStream();
                    break;
                default:
                    break;
            }
        }
    };

    // ---------------------------------------------------------------------
    // 定时隐藏控制栏
    // ---------------------------------------------------------------------
    private Handler m_handlerUi = new Handler(new Handler.Callback() {

        // The Handler is built when the activity is constructed, so its messages run on that
        // thread's looper. Posting here lets HiddenTask and other callers touch views safely.
        // Returning false marks messages as not consumed by the callback.
        @Override
        public boolean handleMessage(Message msg) {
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
                    m_llVideoCtrl.setVisibility(View.GONE);
                    // Hiding also clears the finished task and timer, so the next show starts from
                    // a clean state.
                    cancelHiddenTime();
                    break;
                case VIDEO_CTRL_BAR_SHOW:
                    m_llVideoCtrl.setVisibility(View.VISIBLE);
                    // Each show restarts a 5000 ms countdown. Example: taps at 0 s and 3 s hide
                    // the bar at 8 s.
                    setHiddenTime(5000);
                    break;
                case VIDEO_RESET:
                    //重新初始化

                    if (!m_bIsCreateVideo && m_bIsShown) {
                        // Rebuilds only if nothing exists yet and the activity is shown; otherwise
                        // onResume or a screen-on does the work later.
                        createVideoAndTalk();
                    }
                    break;
            }
            return false;
        }

    });


    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public String[] getPermissions() {
        // Storage for screenshots and recordings, and microphone for talkback; the talkback tab
        // separately checks the audio permission.
        String[] mPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        return mPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results the helper recognises end here; all others go to the default handling.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getPermissionsRequestCode() {
        // Fixed request code handed to PermissionHelper through PermissionInterface.
        return 10000;
    }


    // ---------------------------------------------------------------------
    // getter & setter
    // ---------------------------------------------------------------------

    @Override
    public boolean isOpenAudio() {
        // Reflects the state last set by ctrlAudio or createTalkBack.
        return m_bIsOpenAudio;
    }

    @Override
    public long getDevType() {
        // Returns a fixed 0; this activity tracks no device type.
        return 0;
    }

    @Override
    public String getDevName() {
        // Returns a fixed null; the device alias is only read from alarm info in this activity.
        return null;
    }

    @Override
    public String getDevId() {
        // The device currently playing; it changes when the new-alarm dialog switches devices.
        return m_strDevId;
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        // Stored only; the next createVideoView reads it to choose net type 5. onResume and a
        // device switch overwrite it with a recomputed value.
        m_bIsPrivacy = bIsPrivacy;
    }

}
