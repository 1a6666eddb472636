/*
 * Hosts the main screen, where five fragments share one container and a RadioGroup tab bar picks
 * the visible one. initFragment adds all five fragments in one transaction and shows only the
 * first. Each tab change goes through m_onCheckedChangeListener, which calls setTabSelected and
 * then sets up the shared title bar, its right-hand icon and the one-key alarm area for that tab.
 * onResume acts on flags held in MaApplication, such as a pending device-list update or share
 * account, and registers the handler of the fragment on the checked tab. The stored user type
 * decides the radiation animation, the one-key alarm area and the add button.
 */
package com.activity.defense;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.MaApplication;
import com.quarevex.MaAdverFragment;
import com.quarevex.MaAlarmInfoFragment;
import com.quarevex.MaAreaDevFragment;
import com.quarevex.MaHealthFragment;
import com.quarevex.MaSettingFragment;
import com.quatalin.R;
import com.tech.define.TapDefined;
import com.tech.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.RadiationView;

// 主界面
public class MaMainActivity extends MaBaseFragmentActivity implements View.OnClickListener {

    /**
     * Its children must be exactly the five tab buttons, in the same order as m_arrayFragments,
     * because the child index selects the fragment.
     */
    private RadioGroup m_radioGroup;

    private MaAreaDevFragment m_areaDevFragment;
    private MaAlarmInfoFragment m_alarmInfoFragment;
    private MaHealthFragment m_healthFragment;
    private MaAdverFragment m_adverFragment;
    private MaSettingFragment m_settingFragment;

    private RadioButton m_rbAreaDev;
    private RadioButton m_rbAlarmInfo;
    private RadioButton m_rbHealth;
    private RadioButton m_rbAdver;
    private RadioButton m_rbSetting;

    /**
     * Indexed by tab position: area devices, alarm info, health, adver, setting.
     */
    private Fragment[] m_arrayFragments;
    /**
     * Index of the visible fragment. It starts at 0, matching the area-device fragment that
     * initFragment shows.
     */
    private int m_s32CurrentTabIndex;

    /**
     * Read once in onCreate and compared against the TapDefined user constants in onCreate,
     * onResume, onPause and the tab listener.
     */
    private int m_s32UserType;
    private TextView m_tvTitle;
    private ImageView m_ivMore;
    private RadiationView m_radiationView;
    private FrameLayout m_flTitleBar;
    private FrameLayout m_flOneKeyAlarm;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_main);
        //随传感器方向旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        m_flTitleBar = (FrameLayout) findViewById(R.id.fl_title_bar);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_ivMore = (ImageView) findViewById(R.id.iv_more);
        m_radiationView = (RadiationView) findViewById(R.id.radiationView);
        m_rbAreaDev = (RadioButton) findViewById(R.id.rb_area_dev);
        m_rbAlarmInfo = (RadioButton) findViewById(R.id.rb_alarm_info);
        m_rbHealth = (RadioButton) findViewById(R.id.rb_health);
        m_rbAdver = (RadioButton) findViewById(R.id.rb_adver);
        m_rbSetting = (RadioButton) findViewById(R.id.rb_setting);
        m_flOneKeyAlarm = (FrameLayout) findViewById(R.id.fl_one_key_alarm);

        // The main screen has no back button; the back key is handled in onKeyDown.
        findViewById(R.id.tv_back).setVisibility(View.INVISIBLE);

        ButtonUtil.setButtonListener(this, R.id.bt_video_positioning_mode, this);

        m_radioGroup = (RadioGroup) findViewById(R.id.rg);
        m_radioGroup.setOnCheckedChangeListener(m_onCheckedChangeListener);
        // Read before initFragment, because the tab listener that initFragment can trigger uses
        // it.
        m_s32UserType = SharedPreferencesUtil.getUserType();
        initFragment();

        // Normal users with no controllable devices get the add-device prompt, unless it was
        // already shown.
        if (m_s32UserType == TapDefined.USER_NORMAL) {
            if (MaApplication.getCtrlDevList().size() == 0 && !SharedPreferencesUtil.isShowedPromptAddDev()) {
                startActivity(new Intent(this, MaPromptAddDevActivity.class));
            }
        }

        if (!PushUtil.isNotificationEnable()) {
            PushUtil.showNotificationDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Terminal users see the radiation animation only while the activity is in the foreground;
        // onPause stops it.
        if (m_s32UserType == TapDefined.USER_TERMINAL) {
            m_radiationView.startRadiate();
        }
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android O all of the app's notifications are cancelled; from O on, the
        // notification channel FF10 is deleted instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationManager.cancelAll();
        } else {
            notificationManager.deleteNotificationChannel("FF10");
        }
        m_areaDevFragment.gotoAlarmDevActivity();
        // After a device was added, the list is refreshed and a follow-up setup is chosen from the
        // added device. A WiFi panel is checked before features type 1, which is checked before an
        // H265 doorbell; other devices get no follow-up.
        if (MaApplication.isUpdateAreaDevList()) {
            m_areaDevFragment.reqUpdateDeviceList();
            long lDevType = MaApplication.getAddDevType();
            int s32FeaturesType = MaApplication.getAddDevFeaturesType();
            if (DeviceUtil.checkIsWiFiPanel(lDevType)) {  //WiFi配置
                m_areaDevFragment.showConfigureWifiDialog(s32FeaturesType);
            } else if (s32FeaturesType == 1) {  //音频配置
                startActivity(new Intent(this, MaIpcAcousticCommunicationActivity.class));
            } else if (DeviceUtil.checkIsDoorBellH265(lDevType)) { //H265门铃配置
                m_areaDevFragment.showDoorBellConfigureWifiDialog();
            }
        } else if (MaApplication.isUpdateShareAccount()) {
            // The flag is cleared before the account is read, so the dialog is filled once per
            // flag set, and an empty account is ignored. This branch never runs while a
            // device-list update is pending.
            MaApplication.setIsUpdateShareAccount(false);
            String strAccount = MaApplication.getShareAccount();
            if (!TextUtils.isEmpty(strAccount)) {
                m_areaDevFragment.setShareDevDialogAccount(strAccount);
            }
        }
        // Handlers are registered only for the area-device, alarm-info and setting tabs; health
        // and adver get none here.
        switch (m_radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_area_dev:
                m_areaDevFragment.registerHandler();
                break;
            case R.id.rb_alarm_info:
                m_alarmInfoFragment.registerHandler();
                break;
            case R.id.rb_setting:
                m_settingFragment.registerHandler();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        if (m_s32UserType == TapDefined.USER_TERMINAL) {
            m_radiationView.stopRadiate();
        }
        super.onPause();
    }

    private void initFragment() {
        // The adver and health tabs are hidden, but their fragments are still created and added,
        // which keeps the array positions aligned with the radio group children. The alarm-info
        // tab is hidden for one fixed account value.
        m_rbAdver.setVisibility(View.GONE);
        m_rbHealth.setVisibility(View.GONE);
        if ("20172017".equals(SharedPreferencesUtil.getAccount())) {
            m_rbAlarmInfo.setVisibility(View.GONE);
        }

        m_areaDevFragment = new MaAreaDevFragment();
        m_alarmInfoFragment = new MaAlarmInfoFragment();
        m_healthFragment = new MaHealthFragment();
        m_adverFragment = new MaAdverFragment();
        m_settingFragment = new MaSettingFragment();
        m_arrayFragments = new Fragment[]{m_areaDevFragment, m_alarmInfoFragment, m_healthFragment, m_adverFragment, m_settingFragment};

        // All five fragments are added once and afterwards only shown or hidden, so each keeps its
        // state across tab switches.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < m_arrayFragments.length; i++) {
            transaction.add(R.id.fl, m_arrayFragments[i]);
        }
        // Only the area-device fragment is shown. Checking the first radio button afterwards, if
        // it changes the check, runs the listener that sets up the title bar for that tab.
        transaction.hide(m_alarmInfoFragment)
                .hide(m_healthFragment)
                .hide(m_adverFragment)
                .hide(m_settingFragment)
                .show(m_areaDevFragment)
                .commit();
        ((RadioButton) m_radioGroup.getChildAt(0)).setChecked(true);
    }

    // 设置tab按钮的点击
    public void setTabSelected(int s32Index) {
        // Hides the current fragment and shows the one at s32Index; it neither checks a radio
        // button nor touches the title bar. s32Index must be 0 to 4, and passing the current index
        // hides and reshows the same fragment. commitAllowingStateLoss lets the switch go through
        // even after the activity state was saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(m_arrayFragments[m_s32CurrentTabIndex]);
        transaction.show(m_arrayFragments[s32Index]).commitAllowingStateLoss();
        m_s32CurrentTabIndex = s32Index;
    }

    // 处理Radiogroup的后续些事件
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // indexOfChild maps the checked button to its position; for example, the second child
            // selects m_arrayFragments[1], the alarm-info fragment. The switch then configures the
            // title bar for that tab.
            setTabSelected(group.indexOfChild(group.findViewById(checkedId)));
            switch (checkedId) {
                case R.id.rb_area_dev: {//布防
                    m_areaDevFragment.registerHandler();
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    // The one-key alarm area is visible only to terminal users and only on this
                    // tab; every other tab makes it invisible.
                    m_flOneKeyAlarm.setVisibility(m_s32UserType == TapDefined.USER_TERMINAL ? View.VISIBLE : View.INVISIBLE);
                    m_tvTitle.setText(SharedPreferencesUtil.getAccount());
                    // Stewards and normal users get an add button that opens MaCaptureActivity
                    // with ACTIVITY_CLASS 1. Each selection installs a new listener, replacing the
                    // one set by the previous tab.
                    if (m_s32UserType == TapDefined.USER_STEWARD || m_s32UserType == TapDefined.USER_NORMAL) {
                        m_ivMore.setVisibility(View.VISIBLE);
                        m_ivMore.setImageResource(R.drawable.all_add_white);
                        m_ivMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MaMainActivity.this, MaCaptureActivity.class);
                                intent.putExtra("ACTIVITY_CLASS", 1);
                                startActivity(intent);
                            }
                        });
                    } else {
                        m_ivMore.setVisibility(View.INVISIBLE);
                    }
                    // A pending device-list update is also picked up when switching back to this
                    // tab, not only in onResume.
                    if (MaApplication.isUpdateAreaDevList()) {
                        m_areaDevFragment.reqUpdateDeviceList();
                    }
                    break;
                }
                case R.id.rb_alarm_info: {//记录
                    m_alarmInfoFragment.registerHandler();
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText(R.string.title_alarm_info);
                    m_ivMore.setVisibility(View.VISIBLE);
                    m_ivMore.setImageResource(R.drawable.select_time);
                    m_ivMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_alarmInfoFragment.showSelectTimeDialog();
                        }
                    });
                    // Alarm data is refreshed on every switch to this tab.
                    m_alarmInfoFragment.updateAlarmData();
                    break;
                }
                case R.id.rb_health: {//健康
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText(R.string.live_health);
                    m_ivMore.setVisibility(View.INVISIBLE);
                    m_healthFragment.connectWristband();
                    break;
                }
                case R.id.rb_adver: {//功能介绍
                    m_flTitleBar.setVisibility(View.VISIBLE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText(R.string.title_function_introduction);
                    m_ivMore.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.rb_setting: {//设置
                    m_settingFragment.registerHandler();
                    // The setting tab removes the title bar from the layout (GONE) rather than
                    // only hiding it.
                    m_flTitleBar.setVisibility(View.GONE);
                    m_flOneKeyAlarm.setVisibility(View.INVISIBLE);
                    m_tvTitle.setText("");
                    m_ivMore.setVisibility(View.INVISIBLE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Because the screen follows the sensor, landscape hides the area-device fragment's slider
        // view and portrait shows it again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_areaDevFragment.setSliderViewGone();
        } else {
            m_areaDevFragment.setSliderViewVisible();
        }
        super.onConfigurationChanged(newConfig);
    }

    // 捕捉拦截手机的回退和返回
    @Override
    public boolean onKeyDown(final int s32KeyCode, final KeyEvent event) {
        // A first back press sends the whole task to the background instead of finishing the
        // activity. Repeated events and all other keys return false without reaching the
        // superclass.
        if ((s32KeyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            moveTaskToBack(false);
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // The zoom transition is applied after finishing.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_video_positioning_mode:
                Intent intent = new Intent(this, MaRecorderGoogleActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
