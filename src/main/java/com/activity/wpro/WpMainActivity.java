/*
 * Runs the home screen. It splits the device list held by MaApplication into alarm panels and
 * cameras, and opens the matching screen for each home button. It also keeps that list current
 * from the server: a refresh sends GetAreaList and, once the areas are stored, pages through
 * GetDevList. Both replies come back as CMD_XML messages to m_handler, whose background tasks
 * parse them and whose onPostExecute steps update the shared lists, the database and the split.
 * m_bIsUpdateDevList stays true for the whole chain, so only one refresh runs at a time.
 */
package com.activity.wpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.MaApplication;
import com.activity.sms.MaIndexActivity;
import com.activity.wpro.slidingmenu.SlidingFragmentActivity;
import com.activity.wpro.slidingmenu.SlidingMenu;
import com.database.MaDataBase;
import com.quarevex.MaSettingFragment;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetProcess;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功  能：主界面
 **/
public class WpMainActivity extends SlidingFragmentActivity implements View.OnClickListener {

    /**
     * The panel and camera sub-lists are rebuilt by initData from the combined list. During a
     * refresh the combined list is cleared and refilled in place, so its size is always the offset
     * of the next page.
     */
    private List<HashMap<String, Object>> m_listMapHostDev, m_listMapVideoDev, m_listMapCtrlDev;

    /**
     * Request mark sent with both list requests, read once in onCreate from the sub or main
     * preference according to the user type.
     */
    private int m_s32ReqMarkMain;
    /**
     * True from the moment GetAreaList is sent until the chain fails or the last device page
     * arrives; while it is set, regGetAreaList does nothing.
     */
    private boolean m_bIsUpdateDevList;
    private MaDataBase m_dataBase;
    private MaSettingFragment m_settingFragment;

    /**
     * Read once when the activity is built; types 2 and 8 use the sub mark, sub lists and sub
     * tables, and any other type uses the main ones.
     */
    private final int USER_TYPE = SharedPreferencesUtil.getUserType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_main);
        // Registered before updateData so that a refresh it starts can deliver its replies here.
        NetManage.getSingleton().registerHandler(m_handler);
        initView();
        m_s32ReqMarkMain = USER_TYPE == 2 || USER_TYPE == 8 ? SharedPreferencesUtil.getMarkSub() : SharedPreferencesUtil.getMarkMain();
        m_listMapHostDev = new ArrayList<HashMap<String, Object>>();
        m_listMapVideoDev = new ArrayList<HashMap<String, Object>>();
        m_listMapCtrlDev = MaApplication.getCtrlDevList();
        m_dataBase = new MaDataBase();
        initMenu();
        // Splits the devices already known right away, then asks the server only when
        // MaApplication.isUpdateAreaDevList() is true.
        updateData();
        registerBroadcastReceiver();
        if (!PushUtil.isNotificationEnable())
            PushUtil.showNotificationDialog(this);
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
        intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
        registerReceiver(m_broadcastReceiver, intentFilter);
    }

    private void updateData() {
        initData();
        if (MaApplication.isUpdateAreaDevList()) {
            reqUpdateDeviceList();
        }
    }

    /**
     * Rebuilds both sub-lists from scratch, so a device never sits in both lists or twice in one.
     * Each entry's DevType string is parsed to a 64-bit type, and checkIsPanel decides panel or
     * camera; both results are then published to MaApplication.
     */
    private void initData() {
        m_listMapHostDev.clear();
        m_listMapVideoDev.clear();
        HashMap<String, Object> mapInfo;
        for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
            mapInfo = m_listMapCtrlDev.get(i);
            long s64DevType = XmlDevice.changeStrToS64((String) mapInfo.get("DevType"));
            if (DeviceUtil.checkIsPanel(s64DevType)) {  //主机
                m_listMapHostDev.add(mapInfo);
            } else {   //摄像机
                m_listMapVideoDev.add(mapInfo);
            }
        }
        MaApplication.setHostDevList(m_listMapHostDev);
        MaApplication.setVideoDevList(m_listMapVideoDev);
    }

    /**
     * Starts a full refresh, called from the broadcast receiver or from outside; it re-registers
     * m_handler before sending the area request.
     */
    public void reqUpdateDeviceList() {
        NetManage.getSingleton().registerHandler(m_handler);
        regGetAreaList(m_s32ReqMarkMain);
    }

    private void regGetAreaList(final int s32ReqMark) {
        // Drops the call while a chain is running, so overlapping broadcasts send no duplicate
        // requests.
        if (m_bIsUpdateDevList)
            return;
        m_bIsUpdateDevList = true;
        // The XML body is built off the UI thread and sent from onPostExecute, tagged with
        // CMD_GET_AREA_LIST.
        new AsyncTask<Integer, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Integer... params) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
                hashMap.put("ReqMark", XmlDevice.setS32Value(params[0]));
                // 生成数据
                return XmlDevice.setSimplePara("Pat", "GetAreaList", hashMap, R.array.GetAreaList);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                super.onPostExecute(bytes);
                NetManage.getSingleton().reqTap(bytes, TapDefined.CMD_GET_AREA_LIST);
            }
        }.execute(s32ReqMark);
    }

    /**
     * Requests one page of devices starting at OffPos, the count already collected. Example: with
     * Total 25 and pages of 10, the offsets sent are 0, 10 and 20. It does not check
     * m_bIsUpdateDevList, since it runs only inside a chain that already set it.
     */
    private void regGetDevList(final int s32ReqMark) {
        new AsyncTask<Integer, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Integer... params) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
                hashMap.put("ReqMark", XmlDevice.setS32Value(params[0]));
                hashMap.put("OffPos", XmlDevice.setS32Value(m_listMapCtrlDev.size()));
                // 生成数据
                return XmlDevice.setSimplePara("Pat", "GetDevList", hashMap, R.array.GetDevList);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                super.onPostExecute(bytes);
                NetManage.getSingleton().reqTap(bytes, TapDefined.CMD_GET_DEV_LIST);
            }
        }.execute(s32ReqMark);
    }

    private void initMenu() {
        m_settingFragment = new MaSettingFragment();
        setBehindContentView(R.layout.left_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, m_settingFragment).commit();
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        // The menu also opens by a swipe, so its replies are taken whenever it opens.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                m_settingFragment.registerHandler();
            }
        });
    }

    @Override
    public boolean onKeyDown(int s32KeyCode, KeyEvent event) {
        // Only the first back press is consumed; it moves the task to the background instead of
        // finishing, so this screen and its registered handler stay alive. Repeats and all other
        // keys return false.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            moveTaskToBack(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finish so the closing screen uses the zoom animations.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    private void initView() {
        ViewUtil.setViewListener(this, R.id.iv_dvr, this);
        ViewUtil.setViewListener(this, R.id.iv_host, this);
        ViewUtil.setViewListener(this, R.id.iv_sms, this);
        ViewUtil.setViewListener(this, R.id.iv_settings, this);
        ViewUtil.setViewListener(this, R.id.tv_alarm_info, this);
    }

    @Override
    public void onClick(View v) {
        String strSelectDevId;
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_settings:
                // Registers the settings fragment's handler before the button opens the menu.
                m_settingFragment.registerHandler();
                getSlidingMenu().showMenu();
                break;
            case R.id.iv_host:
                strSelectDevId = MaApplication.getSelectHostDevId();
                // With no panel known yet, the button leads to adding a device instead.
                if (m_listMapHostDev.size() == 0) {
                    startActivity(new Intent(this, WpAddDevActivity.class));
                } else {
                    // The remembered selection is kept only if it is set and still in the
                    // database. Otherwise the first panel becomes the selection and is saved, so
                    // the next press opens the same one.
                    if (TextUtils.isEmpty(strSelectDevId) || !m_dataBase.isExistDevId(strSelectDevId)) {
                        strSelectDevId = (String) m_listMapHostDev.get(0).get("DevId");
                        MaApplication.setSelectHostDevId(strSelectDevId);
                    }
                    intent = new Intent(this, WpB2cIndexNewActivity.class);
                    intent.putExtra("IT_DEV_ID", strSelectDevId);
                    startActivity(intent);
                }
                break;
            case R.id.iv_dvr:
                strSelectDevId = MaApplication.getSelectVideoDevId();
                // Same rule as the host button, applied to cameras and the video screen.
                if (m_listMapVideoDev.size() == 0) {
                    startActivity(new Intent(this, WpAddDevActivity.class));
                } else {
                    if (TextUtils.isEmpty(strSelectDevId) || !m_dataBase.isExistDevId(strSelectDevId)) {
                        strSelectDevId = (String) m_listMapVideoDev.get(0).get("DevId");
                        MaApplication.setSelectVideoDevId(strSelectDevId);
                    }
                    intent = new Intent(this, WpVideoActivity.class);
                    intent.putExtra("IT_DEV_ID", strSelectDevId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_alarm_info:
                startActivity(new Intent(this, WpAlarmInfoActivity.class));
                break;
            case R.id.iv_sms:
                startActivity(new Intent(this, MaIndexActivity.class));
                break;
        }
    }

    /**
     * An alarm-status broadcast only re-splits the list already held. A device-list broadcast
     * starts a network refresh, which the running-chain guard may drop.
     */
    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if ("ACTION_UPDATE_ALARM_STATUS".equals(strAction))
                initData();
            else if ("ACTION_UPDATE_MAIN_DEV_LIST".equals(strAction))
                reqUpdateDeviceList();
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only CMD_XML replies are parsed; the last label in the reply names the command it
            // answers.
            if (message.what != MsgDefined.CMD_XML)
                return false;
            StructDocument struct = (StructDocument) message.obj;
            String[] pstrLabels = struct.getArrayLabels();
            String strLabel = pstrLabels[pstrLabels.length - 1];
            if ("GetAreaList".equals(strLabel)) {
                // Cleared as soon as any area reply arrives, before parsing, so a later updateData
                // does not request again even if this reply fails.
                MaApplication.setIsUpdateAreaDevList(false);
                new AsyncTask<StructDocument, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(StructDocument... params) {
                        StructDocument struct = params[0];
                        // Returns 100 only when Err is 00 and the number of Ln entries equals
                        // Total; the areas then go to MaApplication and the database from this
                        // background thread. Any other reply returns -1.
                        HashMap<String, Object> mapInfo = XmlDevice.parseLnListNoType(struct.getDocument(), struct.getArrayLabels());
                        String strErr = (String) mapInfo.get("Err");
                        if ("00".equals(strErr)) {
                            String strTotal = (String) mapInfo.get("Total");
                            int s32Count = XmlDevice.changeStrToS32(strTotal);
                            List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) mapInfo.get("Ln");
                            if (list.size() == s32Count) {
                                if (USER_TYPE == 2 || USER_TYPE == 8) {
                                    MaApplication.setSubAreaList(list);
                                    m_dataBase.insertSubAreaInfo(list);
                                } else {
                                    MaApplication.setMainAreaList(list);
                                    m_dataBase.insertAreaInfo(list);
                                }
                                return 100;
                            }
                        }
                        return -1;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (result == 100) {
                            // Emptied so that the first GetDevList page is requested at offset 0
                            // and the pages rebuild the list afresh.
                            m_listMapCtrlDev.clear();
                            regGetDevList(m_s32ReqMarkMain);
                        } else {
                            // 区域列表获取失败，允许再次请求更新
                            m_bIsUpdateDevList = false;
                        }
                    }
                }.execute(struct);
            } else if ("GetDevList".equals(strLabel)) {
                new AsyncTask<StructDocument, Void, Integer>() {
                    // The page read in the background; the shared device lists, which the UI thread
                    // reads, take it in onPostExecute.
                    private List<HashMap<String, Object>> m_listDev;
                    // Total device count the server reports; it is compared with the running list
                    // size after each page.
                    private int m_s32TotalDevice;

                    @Override
                    protected Integer doInBackground(StructDocument... params) {
                        StructDocument struct = params[0];
                        HashMap<String, Object> mapInfo = XmlDevice.parseLnListNoType(struct.getDocument(), struct.getArrayLabels());
                        String strErr = (String) mapInfo.get("Err");
                        if ("00".equals(strErr)) {
                            String strTotal = (String) mapInfo.get("Total");
                            m_s32TotalDevice = XmlDevice.changeStrToS32(strTotal);
                            m_listDev = (List<HashMap<String, Object>>) mapInfo.get("Ln");
                            return 0;
                        } else
                            return -1;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        super.onPostExecute(result);
                        if (result == 0) {
                            // Pages are appended on the UI thread. Once the list size reaches
                            // Total, the full list is stored and split; otherwise result 101
                            // requests the next page from the new size. Example: Total 3 with a
                            // first page of 2 gives 101, and a second page of 1 brings the size to
                            // 3 and result 100.
                            m_listMapCtrlDev.addAll(m_listDev);
                            if (m_listMapCtrlDev.size() >= m_s32TotalDevice) {
                                if (USER_TYPE == 2 || USER_TYPE == 8) {
                                    MaApplication.setSubDevList(m_listMapCtrlDev);
                                    m_dataBase.insertSubDeviceInfo(m_listMapCtrlDev);
                                } else {
                                    MaApplication.setMainDevList(m_listMapCtrlDev);
                                    m_dataBase.insertDeviceInfo(m_listMapCtrlDev);
                                }
                                // With P2P enabled, NetProcess.update is called; otherwise
                                // connection mode 5 is saved for every device id.
                                if (SharedPreferencesUtil.isHaveP2p()) {
                                    NetProcess.update();
                                } else {
                                    for (int i = 0; i < m_listMapCtrlDev.size(); i++) {
                                        SharedPreferencesUtil.saveConnectionMode((String) m_listMapCtrlDev.get(i).get("DevId"), 5);
                                    }
                                }
                                initData();
                                result = 100;
                            } else //没有加载完
                                result = 101;
                        }
                        // Results -1 and 100 end the chain and clear the guard; 101 keeps the
                        // guard set while the next page is requested.
                        switch (result) {
                            case -1:
                                m_bIsUpdateDevList = false;
                                ToastUtil.showTips(R.string.login_fail);
                                break;
                            case 100:
                                m_bIsUpdateDevList = false;
                                ToastUtil.showTips(R.string.setting_device_list_update_success);
                                break;
                            case 101:
                                regGetDevList(m_s32ReqMarkMain);
                                break;
                            default:
                                m_bIsUpdateDevList = false;
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                                break;
                        }
                    }
                }.execute(struct);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        if (m_broadcastReceiver != null)
            unregisterReceiver(m_broadcastReceiver);
        // Replies that come after this screen is gone no longer reach it.
        NetManage.getSingleton().unregisterHandler(m_handler);
        super.onDestroy();
    }
}
