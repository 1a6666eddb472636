/*
 * Shows a fisheye camera device full-screen or in a square pane, with tabbed panels for arming,
 * talkback, local recording and view mode, plus push-to-talk and smoke-switch discovery. onCreate
 * reads the device map from the launching Intent and wires the views, then onResume builds the
 * video view and TalkBack together through createVideoAndTalk. onStop, screen-off broadcasts and
 * onDestroy tear both down through destroyVideoAndTalk. m_bIsCreateVideo records whether that pair
 * exists and m_bIsShown gates rebuilding, so the streams never run while the page is stopped.
 * Fragments are created on first use, kept, and handed the current video or talk object each time
 * they are shown.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.database.MaDataBase;
import com.quarevex.MaArmFragment;
import com.quarevex.MaLocalVideoFragment;
import com.quarevex.MaScreenModeFragment;
import com.quarevex.MaSmokeSwitchFragment;
import com.quarevex.MaTalkbackFragment;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetManageAll;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSmokeSwitch;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.FileUtil;
import com.util.JurisdictionUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.SharedPreferencesUtil;
import com.view.FishViewEx;
import com.view.FishViewVf;
import com.view.SlipButton;
import com.view.SquareLinearLayout;
import com.view.TalkBack;
import com.view.TalkBackDialog;
import com.view.VideoBaseView;

import java.util.HashMap;
import java.util.List;

/**
 * 鱼眼界面
 */
public class MaFishEyeExActivity extends MaBaseVideoActivity implements PermissionInterface {
    /**
     * Serializable map passed as "IT_HMDATA"; keys read here include DevId, DevAlias, DevType,
     * Channels, P2pId, P2pUserPwd, AlarmState, SourceType and FromAccount.
     */
    private HashMap<String, Object> m_hmData; // 设备信息
    private long m_s64DevType; // 设备类型
    /**
     * Set to true only by reqAreaDevListStruct and exposed through isGSM().
     */
    private boolean m_bIsGSM; // 是否是GSM主机
    /**
     * Recomputed on every onResume from the private-video permission and the database flag;
     * createVideoView reads it to choose the connection type and to skip starting playback.
     */
    private boolean m_bIsPrivacy; // 是否开启隐私模式

    // *********** UI ***********
    private FrameLayout m_flBottom;
    private LinearLayout m_layoutTitleBar;
    private FrameLayout m_flVideo;
    /**
     * Square container that receives the video view; its side length is changed by the
     * vertical-full-screen toggle.
     */
    private SquareLinearLayout m_layoutVideo; // 主码流div
    /**
     * Replaced with a new view on each create cycle and set to null on removal, so it is only
     * valid while m_bIsCreateVideo is true.
     */
    private VideoBaseView m_fishView; // 鱼眼

    // *********** 布防撤防 ***********
    private MaArmFragment m_armFragment;

    // *********** 麦克风 ***********
    private int m_s32AlarmStatus; // 布撤防状态
    private FrameLayout m_flTalkback;
    private TalkBack m_talkBack;
    /**
     * Set in createVideoAndTalk and cleared in destroyVideoAndTalk, so every create and destroy
     * path checks it first to avoid building or releasing twice.
     */
    private boolean m_bIsCreateVideo; // 是否创建播放和对讲，避免频繁创建、销毁
    private boolean m_bIsShown; // from onResume until the streams are released on leaving; screen-on creates only then
    private SlipButton m_slipDuplex; // 全双工半双工切换按钮
    /**
     * Shown while the talk area is held down and dismissed on release or cancel.
     */
    private TalkBackDialog m_dialogWait; // 提示框

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ReceiveBroadCast m_receiveBroadCast; // 监听布撤防状态和亮屏、灭屏

    // *********** 视频 ***********
    public boolean m_bIsOpenAudio; // 是否开启音频

    // *********** 本地录像 ***********
    private MaLocalVideoFragment m_localVideoFragment;

    // *********** 画面模式 ***********
    private MaScreenModeFragment m_screenModeFragment;

    // *********** 竖屏满屏 ***********
    private int m_s32screenHeight;
    /**
     * Flipped by the click handler only after the matching layout change has been applied.
     */
    private boolean m_bIsVerticalScreenFull; // 是否开启竖屏全屏

    // *********** 烟雾开关 ***********
    private MaSmokeSwitchFragment m_smokeSwitchFragment;
    /**
     * Becomes true when either the XML device list or the smoke-switch group reply yields a device
     * number; it is never reset here.
     */
    private boolean m_bCtrlSmokeSwitchEn; // 烟感开关是否可控制
    /**
     * Filled by whichever of the two query replies arrives with a match, the later one overwriting
     * the earlier.
     */
    private int m_s32DevNo; // 烟感开关的设备编号，由防区设备组查询获得

    // *********** 对讲 ***********
    private MaTalkbackFragment m_talkbackFragment;

    private String m_strDevId, m_strDevAlias; // 设备ID、设备名称

    private PermissionHelper mPermissionHelper;

    // *********** 点击事件监听 ***********
    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are dispatched by view id; ids with no case here are ignored.
            switch (v.getId()) {
                case R.id.iv_close:
                    // Hiding the panel and stopping TalkBack together keeps createTalkBack from
                    // restarting talk after a resume, since it plays only while this panel is
                    // visible.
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
                case R.id.btn_right:
                    // Opens the device settings page; the channel count is parsed from the
                    // "Channels" string and the P2P id is passed unchanged.
                    Intent intent = new Intent(MaFishEyeExActivity.this, MaSettingIpcActivity.class);
                    intent.putExtra("IT_DEV_ID", m_strDevId);
                    intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                    intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
                    intent.putExtra("IT_DEV_DID", (String) m_hmData.get("P2pId"));
                    startActivity(intent);
                    break;
            }
        }
    };
    // *********** 单选按钮点击事件监听 ***********
    private RadioGroup.OnCheckedChangeListener m_checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Tabs are identified by child position rather than id: 0 arm, 1 talkback, 2 local
            // video, 3 screen mode.
            int s32Index = group.indexOfChild(group.findViewById(checkedId));
            if (s32Index == 0) {
                // The arm fragment gets the alarm state only when first built; later changes reach
                // it through the broadcast receiver.
                if (m_armFragment == null) {
                    m_armFragment = new MaArmFragment();
                    m_armFragment.setAlarmState(m_s32AlarmStatus);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_armFragment).commit();
            } else if (s32Index == 1) {
                if (m_talkbackFragment == null) {
                    m_talkbackFragment = new MaTalkbackFragment();
                }
                // Re-supplied on every switch because TalkBack is recreated on each resume, so a
                // kept fragment would otherwise hold the released instance.
                m_talkbackFragment.setTalkBack(m_talkBack);
                m_talkbackFragment.videoCtrlAudio(m_bIsOpenAudio);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_talkbackFragment).commit();
            } else if (s32Index == 2) {
                if (m_localVideoFragment == null) {
                    m_localVideoFragment = new MaLocalVideoFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_localVideoFragment).commit();
            } else if (s32Index == 3) {
                if (m_screenModeFragment == null) {
                    m_screenModeFragment = new MaScreenModeFragment();
                }
                // Same reason: m_fishView is a new object after each create cycle.
                m_screenModeFragment.setFishView(m_fishView);
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragmentCtrl, m_screenModeFragment).commit();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this page is in the foreground, and the orientation follows
        // the sensor so rotation can trigger the landscape layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_ma_fish_eye);

        Intent intent = getIntent();
        m_hmData = (HashMap<String, Object>) intent.getSerializableExtra("IT_HMDATA");
        // Without the device map nothing below can run, so the page closes immediately.
        if (m_hmData == null) {
            finish();
            return;
        }
        // A device shared from another account has "FromAccount", and for it the settings button
        // is hidden.
        boolean bIsShareDev = m_hmData.containsKey("FromAccount");
        m_layoutTitleBar = (LinearLayout) findViewById(R.id.title_bar);
        m_flTalkback = (FrameLayout) findViewById(R.id.fl_talkback);
        m_flBottom = (FrameLayout) findViewById(R.id.fl_bottom);
        m_flVideo = (FrameLayout) findViewById(R.id.fl_video);
        m_layoutVideo = (SquareLinearLayout) findViewById(R.id.layout_video);
        ViewUtil.setViewListener(MaFishEyeExActivity.this, R.id.iv_close, m_onClickListener);
        ViewUtil.setViewListener(MaFishEyeExActivity.this, R.id.btn_vertical_screen_full, m_onClickListener);
        Button btnRight = ButtonUtil.setButtonListener(MaFishEyeExActivity.this, R.id.btn_right, m_onClickListener);
        btnRight.setVisibility(bIsShareDev?View.INVISIBLE:View.VISIBLE);
        btnRight.setText(R.string.all_setting);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_fragmentCtrl);
        radioGroup.setOnCheckedChangeListener(m_checkedChangeListener);
        m_dialogWait = new TalkBackDialog(this);
        m_strDevId = (String) m_hmData.get("DevId");
        m_strDevAlias = (String) m_hmData.get("DevAlias");
        m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
        setTitle((String) m_hmData.get("DevAlias"));
        setBackButton();

        XmlDevice.changeStrToS32((String) m_hmData.get("SourceType"));
        LinearLayout layoutTalkback = (LinearLayout) findViewById(R.id.layout_talkback);
        layoutTalkback.setOnClickListener(m_onClickListener);
        layoutTalkback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In full-duplex mode push-to-talk is off, so the touch is ignored and returned
                // unconsumed.
                if (m_slipDuplex.isSelect()) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Capture only toggles while the talk object exists; after a screen-off
                        // teardown a press does nothing.
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(true); // 开始采集和发送数据
                            m_dialogWait.show(); // 提示框
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Up and cancel share this path so the prompt closes and sending stops
                        // even when the gesture is interrupted.
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }
                        if (m_bIsCreateVideo) {
                            m_talkBack.setSilent(false); // 停止采集和发送数据
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the layout's normal click handling still run after each
                // touch event.
                return false;
            }
        });
        // Must be read before the first tab is checked on the next line, because checking it fires
        // the listener that builds the arm fragment with this state.
        m_s32AlarmStatus = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        m_slipDuplex = (SlipButton) findViewById(R.id.iv_duplex);
        // Starts in half-duplex, so push-to-talk is active by default.
        m_slipDuplex.setSelect(false);
        m_slipDuplex.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                m_talkbackFragment.setFullDuplex(checkState);
            }
        });
        registerReceiver();
        // The handler also receives the smoke-switch and device-list replies; onResume registers
        // it again each time the page returns.
        NetManage.getSingleton().registerHandler(m_handler);

        mPermissionHelper = new PermissionHelper(this, this);
        // Asks for storage and microphone access; both result callbacks are empty, so the page
        // continues either way.
        mPermissionHelper.requestPermissions();
    }

    /**
     * 请求防区设备列表
     */
    private void reqAreaDevList() {
        // Requests area 1's device list from offset 0; the reply arrives at m_handler as CMD_XML
        // with "AreaDevList" as its last label.
        HashMap<String, String> hmData = new HashMap<>();
        hmData.put("AreaNo", XmlDevice.setS32Value(1));
        hmData.put("Offset", XmlDevice.setS32Value(0));
        // The string array names the fields expected in the reply.
        byte[] abytDataBuf = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaDevList", hmData, new String[]{"AreaNo", "Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(abytDataBuf, TapDefined.CMD_SMART_HOME);
    }

    /**
     * 请求防区设备列表
     */
    private void reqAreaDevListStruct() {
        // Marks the host as GSM and queries the smoke-device group over the struct protocol; the
        // reply comes back as CMD_R_SMOKE_SWITH.
        m_bIsGSM = true;
        // The device id is set on the shared NetManage before the query, since the call itself
        // takes only the handler.
        NetManage.getSingleton().setDeviceId(m_strDevId);
        NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
    }

    /**
     * 注册广播监听
     */
    private void registerReceiver() {
        m_receiveBroadCast = new ReceiveBroadCast(); // 注册广播监听
        IntentFilter intentFilter = new IntentFilter();
        // Custom alarm-status updates plus the system screen on and off actions, handled in
        // ReceiveBroadCast.
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(m_receiveBroadCast, intentFilter);
    }

    /**
     * 处理防区设备列表和烟感开关组的查询结果
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        // Both reply types end by enabling smoke-switch control and storing the device number when
        // a match is found; returning false leaves the message unconsumed.
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MsgDefined.CMD_XML: // 防区设备列表
                    StructDocument document = (StructDocument) message.obj;
                    // Only the last label of the document path identifies the reply type; other
                    // XML replies are just logged.
                    String[] tTag = document.getArrayLabels();
                    String strTag = tTag[tTag.length - 1];
                    if ("AreaDevList".equals(strTag)) {
                        // Each "Ln" entry is a field map for one device in the area.
                        List<HashMap<String, String>> strList = (List<HashMap<String, String>>) XmlDevice.parseLnListNoType(document.getDocument(), tTag).get("Ln");
                        for (HashMap<String, String> hmValue : strList) {
                            int s32CtlType = 0;
                            try {
                                // A missing or non-numeric CtlType stays 0 and so never matches.
                                s32CtlType = Integer.parseInt(hmValue.get("CtlType"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Only the first matching entry is taken, then the loop stops.
                            if (s32CtlType == 10) { // 烟感开关
                                m_s32DevNo = XmlDevice.getS32Value(hmValue.get("DevNo"));
                                ToastUtil.showTips(R.string.setting_smoke_switch_get);
                                m_bCtrlSmokeSwitchEn = true;
                                break;
                            }
                        }
                    } else {
                        LogUtil.d("lastLabel=" + strTag);
                    }
                    break;
                case MsgDefined.CMD_R_SMOKE_SWITH: { // 烟感开关组
                    StructSmokeSwitch structSmokeSwitch = (StructSmokeSwitch) message.obj;
                    if (structSmokeSwitch != null) {
                        StructSmokeSwitch.SmokeSwitch[] smokeSwitches = structSmokeSwitch.getStSmokeSwitch();
                        boolean isHaveDevNo = false;
                        for (int i = 0; i < smokeSwitches.length; i++) {
                            // An entry with both area and device number 0 counts as empty; the
                            // first entry with either nonzero supplies the device number. For
                            // example, entries (0,0), (2,5) give device number 5.
                            if (smokeSwitches[i].getAreaNo() != 0 || smokeSwitches[i].getDevNo() != 0) {
                                isHaveDevNo = true;
                                m_s32DevNo = smokeSwitches[i].getDevNo();
                                break;
                            }
                        }
                        // If every entry is empty, the flag and device number are left unchanged.
                        if (isHaveDevNo) { // 烟感开关
                            ToastUtil.showTips(R.string.setting_smoke_switch_get);
                            m_bCtrlSmokeSwitchEn = true;
                            break;
                        }
                    }
                }
                break;
                default:
                    LogUtil.d("message.what=" + message.what);
                    break;
            }
            return false;
        }
    });

    // ********** 生命周期 ***********

    /**
     * 恢复页面
     */
    @Override
    protected void onResume() {
        // Set before the create call so a screen-on broadcast after this point is allowed to
        // rebuild.
        m_bIsShown = true;
        NetManage.getSingleton().registerHandler(m_handler);
        MaDataBase dbTables = new MaDataBase();
        // Privacy applies only when the account has the private-video permission and the database
        // marks this device private.
        m_bIsPrivacy = JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && dbTables.isDevPrivacy(m_strDevId);
        // Skipped when the streams already exist, for example after a screen-on rebuild.
        if (!m_bIsCreateVideo) {
            createVideoAndTalk();
        }
        super.onResume();
    }

    /**
     * 暂停页面
     */
    @Override
    protected void onStop() {
        // Cleared first so a later screen-on broadcast while stopped does not restart the streams.
        m_bIsShown = false;
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, then releases the streams if onStop has not already done so.
        if (m_receiveBroadCast != null) {
            unregisterReceiver(m_receiveBroadCast);
        }// 取消广播监听
        if (m_bIsCreateVideo) {
            destroyVideoAndTalk();
        }
        super.onDestroy();
    }

    /**
     * 创建播放和对讲
     */
    private void createVideoAndTalk() {
        // Video is built before talkback, and the flag is set only after both exist.
        createVideoView();
        createTalkBack();
        m_bIsCreateVideo = true;
    }

    /**
     * 销毁播放和对讲
     */
    private void destroyVideoAndTalk() {
        // An active recording is stopped before the view is removed, because removeVideoView sets
        // m_fishView to null and the fragment's record state must be reset too.
        if (m_localVideoFragment != null && m_fishView.isRecord()) {
            m_fishView.stopRecordVideo();
            m_localVideoFragment.stopRecord();
        }
        removeVideoView(); // 销毁播放控件
        destroyTalkBack(); // 销毁对讲
        m_bIsCreateVideo = false;
    }

    /**
     * 创建视频
     */
    private void createVideoView() {
        // The stored connection mode for this device chooses between the two fisheye view classes.
        if (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 0x2D) {
            m_fishView = new FishViewVf(this);
        } else {
            m_fishView = new FishViewEx(this);
        }

        // 设置连接信息
        StructNetInfo info = new StructNetInfo();
        info.setDomain(SharedPreferencesUtil.getRegAddress());
        info.setPort(SharedPreferencesUtil.getRegPort());
        info.setName(SharedPreferencesUtil.getAccount());
        String strP2pId = (String) m_hmData.get("P2pId");
        String strP2pUserPwd = (String) m_hmData.get("P2pUserPwd");
        // The device is added to the P2P manager only when P2P is available and a P2P id exists;
        // the same test later decides whether the view gets the P2P manager.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            NetManageAll.getSingleton().addDevice(strP2pId, strP2pUserPwd);
            info.setDid(strP2pId);
        }
        // In privacy mode the connection type is replaced by 5 instead of the stored mode.
        info.setType(m_bIsPrivacy ? 5 : SharedPreferencesUtil.getConnectionMode(m_strDevId));
        info.setId(m_strDevId);
        // Channel 0 is always used for the fisheye stream.
        info.setCh(0);

        m_fishView.setNetInfo(info); // 设置连接信息
        m_fishView.setNetManage(NetManage.getSingleton().getManage());
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strP2pId)) {
            m_fishView.setNetManageAll(NetManageAll.getSingleton().getManageAll()); // 这个是p2p的manageAll
        }
        m_fishView.setShowBorder(false);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        m_layoutVideo.addView(m_fishView, layoutParams1); // 添加控件到主码流窗口
        // In privacy mode the view is added but playback is not started, and a tip is shown
        // instead.
        if (m_bIsPrivacy) {
            ToastUtil.showTips(R.string.setting_privacy_function_on);
        } else {
            m_fishView.startRealPlayMain(); // 默认开启主码流
        }
        // Only a screen-mode fragment that already exists is re-pointed; one built later gets the
        // view when its tab is chosen.
        if (m_screenModeFragment != null) {
            m_screenModeFragment.setFishView(m_fishView);
        }
    }

    /**
     * 销毁视频
     */
    private void removeVideoView() {
        // 主码流
        if (m_fishView != null) {
            // Playback is stopped before destroy, and the view is detached and cleared so later
            // calls see no stale instance.
            if (m_fishView.isPlay()) {
                m_fishView.stopPlayReal();
            }
            m_fishView.destroy();
            m_layoutVideo.removeView(m_fishView);
            m_fishView = null;
        }
    }

    /**
     * 创建对讲
     */
    private void createTalkBack() {
        // Audio is marked off for each new cycle, matching a freshly created video view.
        m_bIsOpenAudio = false;
        m_talkBack = new TalkBack(MaFishEyeExActivity.this);
        // 设置连接信息
        StructNetInfo info = new StructNetInfo();
        // Talkback uses the registration address, port and account but none of the P2P settings
        // the video view gets.
        info.setDomain(SharedPreferencesUtil.getRegAddress());
        info.setPort(SharedPreferencesUtil.getRegPort());
        info.setName(SharedPreferencesUtil.getAccount());
        info.setId(m_strDevId);

        m_talkBack.setNetInfo(info);
        if (m_talkbackFragment != null) {
            m_talkbackFragment.setTalkBack(m_talkBack);
        }
        // Talk resumes automatically only if the talkback panel was left open.
        if (m_flTalkback.getVisibility() == View.VISIBLE) {
            m_talkBack.play(); // 开始对讲
        }
    }

    /**
     * 销毁对讲
     */
    private void destroyTalkBack() {
        // Stop comes before destroy, and the fragment's reference is cleared so it does not keep
        // the released object.
        m_talkBack.stop(); // 停止对讲
        m_talkBack.destroy();
        m_talkBack = null;
        if (m_talkbackFragment != null) {
            m_talkbackFragment.destroyTalkBack();
        }
    }

    @Override
    public void ctrlAudio(boolean bIsOpenAudio) {
        // The argument is taken as the current audio state, so each call switches it: false opens
        // audio and sets the flag true, true closes it.
        if (!bIsOpenAudio) {
            m_fishView.openAudio();
            m_bIsOpenAudio = true;
        } else {
            m_fishView.closeAudio();
            m_bIsOpenAudio = false;
        }
    }

    @Override
    public void videoShotScreen() {
        // Screenshots and recording act only while the stream is playing; otherwise the call does
        // nothing.
        if (m_fishView.isPlay()) {
            m_fishView.shotScreen();
            FileUtil.getImage();
        }
    }

    @Override
    public void videoRecord() {
        if (m_fishView.isPlay()) {
            // Toggles recording and keeps the local-video fragment's indicator in step with the
            // view.
            if (m_fishView.isRecord()) {
                m_fishView.stopRecordVideo();
                m_localVideoFragment.stopRecord();
            } else {
                m_fishView.startRecordVideo();
                m_localVideoFragment.startRecord();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the title bar and bottom controls, lets the video fill the screen and
        // hides the status bar; portrait restores them with wrap-content height.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_layoutTitleBar.setVisibility(View.GONE);
            m_flBottom.setVisibility(View.GONE);
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            hideBar();
        } else {
            m_flVideo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            m_layoutTitleBar.setVisibility(View.VISIBLE);
            m_flBottom.setVisibility(View.VISIBLE);
            showBar();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Device number from whichever smoke-switch query matched; 0 until one does.
     */
    public int getDevNo() {
        return m_s32DevNo;
    }

    @Override
    public String getDevId() {
        return m_strDevId;
    }

    @Override
    public boolean isGSM() {
        return m_bIsGSM;
    }

    /**
     * 显示状态栏
     */
    private void showBar() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN brings the status bar back; hideBar sets the same bit.
        attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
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

    /**
     * 获取屏幕高度
     */
    private void getScreenHeight() {
        // Measured once and cached; a nonzero value means it has already been computed.
        if (m_s32screenHeight != 0) {
            return;
        }

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Height in dp: pixels divided by density. For example, 1920 px at density 3.0 gives 640.
        m_s32screenHeight = (int) (dm.heightPixels / dm.density);
    }

    /**
     * 设置竖屏满屏
     */
    private void setVerticalScreenFull() {
        m_flBottom.setVisibility(View.GONE);
        getScreenHeight();
        ViewGroup.LayoutParams layoutParams = m_layoutVideo.getLayoutParams();
        // Makes the square pane the screen height minus 60 dp on each side, e.g. 640 - 60 = 580
        // dp, converted back to pixels.
        layoutParams.width = ViewUtil.dp2px(m_s32screenHeight - 60);
        layoutParams.height = ViewUtil.dp2px(m_s32screenHeight - 60);
        m_layoutVideo.setLayoutParams(layoutParams);
    }

    /**
     * 取消竖屏满屏
     */
    private void setVerticalScreenFullCancel() {
        m_flBottom.setVisibility(View.VISIBLE);
        getScreenHeight();
        ViewGroup.LayoutParams layoutParams = m_layoutVideo.getLayoutParams();
        // Restores a square 0.6 of the screen height, e.g. 640 × 0.6 = 384 dp, and shows the
        // bottom controls again.
        layoutParams.width = ViewUtil.dp2px((int) (m_s32screenHeight * 0.6));
        layoutParams.height = ViewUtil.dp2px((int) (m_s32screenHeight * 0.6));
        m_layoutVideo.setLayoutParams(layoutParams);
    }

    /**
     * True once a smoke switch has been found by either query.
     */
    public boolean isCtrlSmokeSwitch() {
        return m_bCtrlSmokeSwitchEn;
    }

    @Override
    public boolean isOpenAudio() {
        return m_bIsOpenAudio;
    }

    @Override
    public void setDevPrivacy(boolean bIsPrivacy) {
        // Stored only; it takes effect the next time the video view is created.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the helper handles this request code, nothing else happens; other codes go to the
        // base class.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public String[] getPermissions() {
        // Storage for screenshots and recordings, microphone for talkback.
        return new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code the helper uses to recognise its own permission result.
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }

    // ********** 广播监听类 **********
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String strAction = intent.getAction();

            // The alarm state is applied only for this page's device and only when the extra is
            // present, since -1 is the default when it is missing.
            if (strAction.equals("ACTION_UPDATE_ALARM_STATUS")) { // 布撤防状态更新
                String strDevId = intent.getStringExtra("IT_DEV_ID");
                int s32AlarmStatus = intent.getIntExtra("AlarmStatus", -1);
                if (m_strDevId.equals(strDevId) && s32AlarmStatus != -1) {
                    m_s32AlarmStatus = s32AlarmStatus;
                    // Builds the arm fragment if its tab was never shown, so the latest state is
                    // ready when it is.
                    if (m_armFragment == null) {
                        m_armFragment = new MaArmFragment();
                        m_armFragment.setAlarmState(m_s32AlarmStatus);
                    }
                    m_armFragment.setAlarmStateView(s32AlarmStatus);
                }
            } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                // Rebuilds only when the streams are down and the page is between onResume and
                // onStop.
                if (!m_bIsCreateVideo && m_bIsShown) {
                    createVideoAndTalk();
                }
            } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen-off releases the streams even while the page is shown; screen-on or the
                // next onResume recreates them.
                if (m_bIsCreateVideo) {
                    destroyVideoAndTalk();
                }
            }
        }
    }
}
