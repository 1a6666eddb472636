/*
 * Lists the devices the account controls, each under its area header, and opens a device's screen
 * when tapped. reqUpdateDeviceList runs a refresh chain through m_handler: paged GetAreaList, then
 * paged GetDevList for the main mark. Area and steward users then repeat both calls for the sub
 * mark. Each finished list goes to MaApplication and MaDataBase, and the rows are rebuilt from
 * MaApplication's lists. A refresh needs this tab to be visible with its handler registered; while
 * hidden, a request is parked in MaApplication's flag and run when the tab is shown. Broadcasts
 * either start a refresh or just redraw, and the public dialog methods lead to Wi-Fi setup screens
 * or a refresh.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaAndroidHostMainActivity;
import com.activity.defense.MaApConfigActivity;
import com.activity.defense.MaApConfigColorHostActivity;
import com.activity.defense.MaFishEyeExActivity;
import com.activity.defense.MaIpcAcousticCommunicationExActivity;
import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaIpcVideoEasyActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.hebi.HbSettingActivity;
import com.activity.panel.MaIndexTurkeyActivity;
import com.activity.panel.MaWifiSmartConfigActivity;
import com.activity.panel.MaWifiSmartConfigEsptouchActivity;
import com.activity.panel.b2c.Ma66HostSystemSettingActivity;
import com.activity.panel.b2c.MaB2cIndexActivity;
import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetProcess;
import com.ndk.manage.TaskDispatcher;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructTask;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device tab of the main screen: MaApplication.getCtrlDevList() grouped under the areas of
 * getCtrlAreaList(). A row opens the device's own screen by its type. reqUpdateDeviceList fetches
 * the area and device lists again (GetAreaList + paged GetDevList, as the login does) into
 * MaApplication and MaDataBase.
 */
public class MaAreaDevFragment extends MaBaseFragment {

    private Context m_context;
    private View m_viewSlider;
    private AreaDevAdapter m_adapter;
    /** Rows of the list: a String is an area header, a HashMap a device. */
    private final List<Object> m_listRows = new ArrayList<>();

    /**
     * True while a refresh runs; the handler handles XML only then. It is cleared on completion,
     * on failure, on a time-out or when the tab is hidden.
     */
    private boolean m_bIsUpdateDevList;
    /**
     * Which pass runs: the main mark first, then the sub mark. It picks the ReqMark sent and
     * whether lists go to the main or the sub slots of MaApplication and MaDataBase.
     */
    private boolean m_bIsMainList;
    /**
     * Only area and steward users fetch a second, sub pass; it is read from the user type at the
     * start of each refresh.
     */
    private boolean m_bIsHaveSubList;
    /**
     * Marks read once per refresh and sent as ReqMark in every request of the matching pass.
     */
    private int m_s32MarkMain;
    private int m_s32MarkSub;
    /**
     * Pages of the current pass. Their sizes give Offset and OffPos, and each pass starts them as
     * new lists, so lists handed to MaApplication are not changed afterwards.
     */
    private List<HashMap<String, Object>> m_listMapArea;
    private List<HashMap<String, Object>> m_listMapDev;
    private MaDataBase m_dataBase;
    /**
     * Kept so the dialog's button listener can dismiss the dialog it belongs to.
     */
    private AlertDialog m_dialogConfigureWifi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = getContext();
        m_dataBase = new MaDataBase();
        View view = inflater.inflate(R.layout.fragment_ma_area_dev, container, false);
        m_viewSlider = view.findViewById(R.id.iv_slider);
        ListView lvDev = (ListView) view.findViewById(R.id.lv_area_dev);
        m_adapter = new AreaDevAdapter();
        lvDev.setAdapter(m_adapter);
        lvDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                // Header rows are disabled by the adapter; the type test still skips any String
                // row.
                Object objRow = m_listRows.get(s32Position);
                if (objRow instanceof HashMap) {
                    gotoDevActivity((HashMap<String, Object>) objRow);
                }
            }
        });
        // Shows the lists already held in MaApplication before any refresh.
        updateListView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
        filter.addAction("ACTION_UPDATE_ALARM_STATUS");
        // From Android 13 a receiver flag is required; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            m_context.registerReceiver(m_broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(m_broadcastReceiver, filter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view registers and
        // unregisters once.
        m_context.unregisterReceiver(m_broadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Another tab takes the NetManage handler, so a refresh under way, or asked for while
        // hidden, is started when this tab comes back.
        if (hidden && m_bIsUpdateDevList) {
            // Clearing the flag makes the handler drop replies to the interrupted chain; the
            // MaApplication flag restarts the whole refresh when the tab is shown.
            m_bIsUpdateDevList = false;
            MaApplication.setIsUpdateAreaDevList(true);
        } else if (!hidden && MaApplication.isUpdateAreaDevList()) {
            reqUpdateDeviceList();
        }
    }

    @Override
    public void registerHandler() {
        NetManage.getSingleton().registerHandler(m_handler);
    }

    public void reqUpdateDeviceList() {
        // A second request while one runs is dropped rather than queued.
        if (m_bIsUpdateDevList) {
            return;
        }
        // The replies reach only the shown tab's handler: a hidden tab fetches when it is shown.
        if (isHidden()) {
            MaApplication.setIsUpdateAreaDevList(true);
            return;
        }
        m_bIsUpdateDevList = true;
        MaApplication.setIsUpdateAreaDevList(false);
        // The main screen's onResume asks before it registers the shown tab's handler again.
        registerHandler();
        int s32UserType = SharedPreferencesUtil.getUserType();
        m_bIsHaveSubList = (s32UserType == TapDefined.USER_AREA || s32UserType == TapDefined.USER_STEWARD);
        m_s32MarkMain = SharedPreferencesUtil.getMarkMain();
        m_s32MarkSub = SharedPreferencesUtil.getMarkSub();
        // Every refresh starts with the main pass and empty page lists.
        m_bIsMainList = true;
        m_listMapArea = new ArrayList<>();
        m_listMapDev = new ArrayList<>();
        regGetAreaList();
    }

    private void regGetAreaList() {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmLabel.put("ReqMark", XmlDevice.setS32Value(m_bIsMainList ? m_s32MarkMain : m_s32MarkSub));
        // Offset is the count of areas received so far, so the first request asks from 0.
        hmLabel.put("Offset", XmlDevice.setS32Value(m_listMapArea.size()));
        addTask("GetAreaList", hmLabel, R.array.GetAreaList, TapDefined.CMD_GET_AREA_LIST);
    }

    private void regGetDevList() {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmLabel.put("ReqMark", XmlDevice.setS32Value(m_bIsMainList ? m_s32MarkMain : m_s32MarkSub));
        // The device list pages by OffPos, the count of devices received in this pass.
        hmLabel.put("OffPos", XmlDevice.setS32Value(m_listMapDev.size()));
        addTask("GetDevList", hmLabel, R.array.GetDevList, TapDefined.CMD_GET_DEV_LIST);
    }

    /**
     * Every request goes to TaskDispatcher as a Pat command. s32Tap is the reply's TapDefined
     * code, and s32ResId is the string array resource passed with the task.
     */
    private void addTask(String strThird, HashMap<String, String> hmLabel, int s32ResId, int s32Tap) {
        StructTask task = new StructTask();
        task.setCmd(2);
        task.setSecondLabel("Pat");
        task.setThirdLabel(strThird);
        task.setMapLabel(hmLabel);
        task.setResId(s32ResId);
        task.setTapDef(s32Tap);
        TaskDispatcher.getInstance().addTask(task);
    }

    /** Adds one page of GetAreaList or GetDevList to listMap: -1 failed, 0 more pages to fetch, 1 complete. */
    private int addPage(StructDocument structDocument, List<HashMap<String, Object>> listMap) {
        HashMap<String, Object> hmList = XmlDevice.parseLnListNoType(structDocument.getDocument(),
                structDocument.getArrayLabels());
        if (!"00".equals(hmList.get("Err"))) {
            return -1;
        }
        List<HashMap<String, Object>> listPage = (List<HashMap<String, Object>>) hmList.get("Ln");
        listMap.addAll(listPage);
        // An empty page ends the list too, so a list that shrank meanwhile cannot loop.
        return (listPage.isEmpty() || listMap.size() >= XmlDevice.changeStrToS32((String) hmList.get("Total"))) ? 1 : 0;
    }

    private void onAreaListReply(StructDocument structDocument) {
        // -1 ends the refresh, 0 fetches the next area page, and 1 stores the list and moves on to
        // the devices.
        int s32Result = addPage(structDocument, m_listMapArea);
        if (s32Result < 0) {
            updateFail();
            return;
        }
        if (s32Result == 0) {
            regGetAreaList();
            return;
        }
        // The area list is stored before the device list is fetched, so a later failure leaves
        // this new area list in place.
        if (m_bIsMainList) {
            MaApplication.setMainAreaList(m_listMapArea);
            m_dataBase.insertAreaInfo(m_listMapArea);
        } else {
            MaApplication.setSubAreaList(m_listMapArea);
            m_dataBase.insertSubAreaInfo(m_listMapArea);
        }
        regGetDevList();
    }

    private void onDevListReply(StructDocument structDocument) {
        int s32Result = addPage(structDocument, m_listMapDev);
        if (s32Result < 0) {
            updateFail();
            return;
        }
        if (s32Result == 0) {
            regGetDevList();
            return;
        }
        if (m_bIsMainList) {
            MaApplication.setMainDevList(m_listMapDev);
            m_dataBase.insertDeviceInfo(m_listMapDev);
        } else {
            MaApplication.setSubDevList(m_listMapDev);
            m_dataBase.insertSubDeviceInfo(m_listMapDev);
        }
        // After the main pass, area and steward users get a sub pass with fresh lists; the chain
        // finishes only after the last pass.
        if (m_bIsMainList && m_bIsHaveSubList) {
            m_bIsMainList = false;
            m_listMapArea = new ArrayList<>();
            m_listMapDev = new ArrayList<>();
            regGetAreaList();
            return;
        }
        List<HashMap<String, Object>> listCtrlDev = MaApplication.getCtrlDevList();
        // With P2P, NetProcess.update runs; otherwise each controlled device's connection mode is
        // saved as 5.
        if (SharedPreferencesUtil.isHaveP2p()) {
            NetProcess.update();
        } else {
            for (HashMap<String, Object> hmDev : listCtrlDev) {
                SharedPreferencesUtil.saveConnectionMode((String) hmDev.get("DevId"), 5);
            }
        }
        // Cleared before the redraw and the success tip, so a further refresh can start straight
        // after.
        m_bIsUpdateDevList = false;
        updateListView();
        ToastUtil.showTips(R.string.setting_device_list_update_success);
    }

    private static String getThird(StructDocument structDocument) {
        String[] arrayLabels = structDocument.getArrayLabels();
        // The last label is the command name; the handler dispatches on it.
        return arrayLabels[arrayLabels.length - 1];
    }

    /**
     * Ends the chain only; lists stored by earlier finished steps stay in MaApplication and the
     * database.
     */
    private void updateFail() {
        m_bIsUpdateDevList = false;
        ToastUtil.showTips(R.string.setting_device_list_update_fail);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A time-out ends a running refresh with a tip; otherwise it is ignored.
            if (msg.what == MsgDefined.CMD_TIME_OUT) {
                if (m_bIsUpdateDevList) {
                    m_bIsUpdateDevList = false;
                    ToastUtil.showTips(R.string.all_network_timeout);
                }
                return false;
            }
            // XML replies outside a refresh, including ones after a time-out or hide, are dropped.
            if (msg.what != MsgDefined.CMD_XML || !m_bIsUpdateDevList) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            String strThird = getThird(structDocument);
            if ("GetAreaList".equals(strThird)) {
                onAreaListReply(structDocument);
            } else if ("GetDevList".equals(strThird)) {
                onDevListReply(structDocument);
            }
            return false;
        }
    });

    /** Rebuilds the rows: each area's header, then its devices; devices of no listed area last. */
    private void updateListView() {
        if (m_adapter == null) {
            return;
        }
        m_listRows.clear();
        // A copy, so removing placed devices leaves MaApplication's list intact; what remains has
        // no listed area.
        List<HashMap<String, Object>> listDev = new ArrayList<>(MaApplication.getCtrlDevList());
        for (HashMap<String, Object> hmArea : MaApplication.getCtrlAreaList()) {
            m_listRows.add((String) hmArea.get("AreaName"));
            String strAreaId = (String) hmArea.get("AreaId");
            // i advances only when nothing was removed, since removal shifts the next device into
            // slot i. Devices A(1), B(2), C(1) under area 1: A is removed at 0, B is skipped, C is
            // removed at 1.
            for (int i = 0; i < listDev.size(); ) {
                // A device is removed once placed, so it appears under the first area with its id
                // only. An area with no AreaId gets a header but no devices.
                if (strAreaId != null && strAreaId.equals(listDev.get(i).get("AreaId"))) {
                    m_listRows.add(listDev.remove(i));
                } else {
                    i++;
                }
            }
        }
        // Leftover devices get one extra header, added only when some remain.
        if (!listDev.isEmpty()) {
            m_listRows.add(m_context.getString(R.string.area_dev_other_area));
            m_listRows.addAll(listDev);
        }
        m_adapter.notifyDataSetChanged();
    }

    private void gotoDevActivity(HashMap<String, Object> hmDev) {
        String strDevId = (String) hmDev.get("DevId");
        long s64DevType = XmlDevice.changeStrToS64((String) hmDev.get("DevType"));
        // The device id is stored in MaApplication before the screen opens.
        MaApplication.setCtrlDevId(strDevId);
        Class<?> cls;
        boolean bIsHmData = true;
        // Checks run in order and the first match decides, so a type passing several goes to the
        // earliest branch; unmatched types open MaVideoActivity.
        if (DeviceUtil.checkIsAndroidHost(s64DevType)) {
            cls = MaAndroidHostMainActivity.class;
        } else if (DeviceUtil.checkIsHiFiPanel(s64DevType) || DeviceUtil.checkIsHiFiMiniPanel(s64DevType)) {
            // The Hebi and 66/65 settings screens get the id and type as extras instead of the
            // device map.
            cls = HbSettingActivity.class;
            bIsHmData = false;
        } else if (DeviceUtil.checkIsWiFiGsm66Panel(s64DevType) || DeviceUtil.checkIsWiFiGsm65Panel(s64DevType)) {
            cls = Ma66HostSystemSettingActivity.class;
            bIsHmData = false;
        } else if (DeviceUtil.checkIsMaxPanel(s64DevType) || DeviceUtil.checkIsGsm75(s64DevType)
                || DeviceUtil.checkIsFsk(s64DevType)) {
            cls = MaIndexTurkeyActivity.class;
        } else if (DeviceUtil.checkIsPanel(s64DevType) || DeviceUtil.checkIsGsm4C(s64DevType)) {
            cls = MaB2cIndexActivity.class;
        } else if (DeviceUtil.checkIsFishEye(s64DevType)) {
            cls = MaFishEyeExActivity.class;
        } else if (DeviceUtil.checkIsIpc(s64DevType)) {
            // IPCs that pass checkIsH264AndH265 open the easy video screen; other IPCs open the
            // plain one.
            cls = DeviceUtil.checkIsH264AndH265(s64DevType) ? MaIpcVideoEasyActivity.class : MaIpcVideoActivity.class;
        } else {
            cls = MaVideoActivity.class;
        }
        Intent intent = new Intent(m_context, cls);
        if (bIsHmData) {
            // The intent carries a copy of the device map.
            intent.putExtra("IT_HMDATA", new HashMap<>(hmDev));
        } else {
            intent.putExtra("IT_DEV_ID", strDevId);
            intent.putExtra("IT_DEV_TYPE", s64DevType);
        }
        startActivity(intent);
    }

    /** Opens the device of a tapped alarm notification (MaApplication's alarm device id). */
    public void gotoAlarmDevActivity() {
        // Acts only when the notification flag is set and the fragment is attached to an activity.
        if (!MaApplication.isGoToAlarmDevActivity() || getActivity() == null) {
            return;
        }
        // The flag is cleared before the search, so an id not in the list is dropped rather than
        // tried again.
        MaApplication.setIsGoToAlarmDevActivity(false);
        String strDevId = MaApplication.getAlarmDevId();
        for (HashMap<String, Object> hmDev : MaApplication.getCtrlDevList()) {
            if (hmDev.get("DevId") != null && hmDev.get("DevId").equals(strDevId)) {
                gotoDevActivity(hmDev);
                return;
            }
        }
    }

    /** Wi-Fi setup of a panel just added: s32FeaturesType 0 is a blue host, any other a colour host. */
    public void showConfigureWifiDialog(final int s32FeaturesType) {
        View view = View.inflate(m_context, R.layout.dialog_configure_wifi, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialogConfigureWifi.dismiss();
                Class<?> cls;
                if (v.getId() == R.id.tv_smart) {
                    // Type 0 uses MaWifiSmartConfigActivity for smart config; any other type uses
                    // the Esptouch screen.
                    cls = s32FeaturesType == 0 ? MaWifiSmartConfigActivity.class : MaWifiSmartConfigEsptouchActivity.class;
                } else if (v.getId() == R.id.tv_ap) {
                    cls = s32FeaturesType == 0 ? MaApConfigActivity.class : MaApConfigColorHostActivity.class;
                } else {
                    // tv_no_configure only closes the dialog.
                    return;
                }
                startActivity(new Intent(m_context, cls));
            }
        };
        ViewUtil.setViewListener(view, R.id.tv_smart, listener);
        ViewUtil.setViewListener(view, R.id.tv_ap, listener);
        ViewUtil.setViewListener(view, R.id.tv_no_configure, listener);
        m_dialogConfigureWifi = new AlertDialog.Builder(m_context).create();
        // Zero padding lets the custom layout fill the dialog.
        m_dialogConfigureWifi.setView(view, 0, 0, 0, 0);
        m_dialogConfigureWifi.show();
    }

    /** Wi-Fi setup of an H265 doorbell just added, by sound wave. */
    public void showDoorBellConfigureWifiDialog() {
        new AlertDialog.Builder(m_context)
                .setTitle(R.string.all_tips)
                .setMessage(R.string.area_dev_doorbell_wifi)
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(m_context, MaIpcAcousticCommunicationExActivity.class));
                    }
                })
                .setNegativeButton(R.string.all_cancel, null)
                .show();
    }

    /** Tells of devices shared by strAccount; OK fetches the list with them. */
    public void setShareDevDialogAccount(String strAccount) {
        new AlertDialog.Builder(m_context)
                .setTitle(R.string.all_tips)
                .setMessage(getString(R.string.area_dev_share_from_account, strAccount))
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK starts a refresh; if the tab is hidden, it is deferred until shown.
                        reqUpdateDeviceList();
                    }
                })
                .setNegativeButton(R.string.all_cancel, null)
                .show();
    }

    public void setSliderViewGone() {
        if (m_viewSlider != null) {
            m_viewSlider.setVisibility(View.GONE);
        }
    }

    public void setSliderViewVisible() {
        if (m_viewSlider != null) {
            m_viewSlider.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_UPDATE_MAIN_DEV_LIST fetches the lists again; ACTION_UPDATE_ALARM_STATUS only
            // redraws rows from MaApplication's current lists.
            if ("ACTION_UPDATE_MAIN_DEV_LIST".equals(intent.getAction())) {
                reqUpdateDeviceList();
            } else {
                updateListView();
            }
        }
    };

    private class AreaDevAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listRows.size();
        }

        @Override
        public Object getItem(int s32Position) {
            return m_listRows.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled header views apart from device rows, as getView
            // inflates different layouts for each.
            return 2;
        }

        @Override
        public int getItemViewType(int s32Position) {
            return (m_listRows.get(s32Position) instanceof String) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int s32Position) {
            // Header rows cannot be clicked.
            return getItemViewType(s32Position) == 1;
        }

        @Override
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            Object objRow = m_listRows.get(s32Position);
            if (objRow instanceof String) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dev_area, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tv_area_name)).setText((String) objRow);
                return convertView;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(m_context).inflate(R.layout.item_area_dev, parent, false);
            }
            HashMap<String, Object> hmDev = (HashMap<String, Object>) objRow;
            ((TextView) convertView.findViewById(R.id.tv_dev_alias)).setText((String) hmDev.get("DevAlias"));
            ((TextView) convertView.findViewById(R.id.tv_dev_id)).setText((String) hmDev.get("DevId"));
            ((TextView) convertView.findViewById(R.id.tv_dev_state)).setText(getStateText(hmDev));
            return convertView;
        }
    }

    /** "Online" or "Offline", a panel's arm state, and the sharing account of a shared device. */
    private String getStateText(HashMap<String, Object> hmDev) {
        StringBuilder builder = new StringBuilder();
        // DevState "1" reads online; any other value, or none, reads offline.
        builder.append(getString("1".equals(hmDev.get("DevState")) ? R.string.area_dev_online : R.string.area_dev_offline));
        long s64DevType = XmlDevice.changeStrToS64((String) hmDev.get("DevType"));
        if (DeviceUtil.checkIsPanel(s64DevType)) {
            // Panels add their arm state: 1 disarm, 2 stay, 3 arm. Other values, e.g. 0, add
            // nothing.
            switch (XmlDevice.changeStrToS32((String) hmDev.get("AlarmState"))) {
                case 1:
                    builder.append("  ").append(getString(R.string.all_system_disarm));
                    break;
                case 2:
                    builder.append("  ").append(getString(R.string.all_system_stay));
                    break;
                case 3:
                    builder.append("  ").append(getString(R.string.all_system_arm));
                    break;
                default:
                    break;
            }
        }
        // Devices shared from another account name that account after the state.
        if (hmDev.containsKey("FromAccount")) {
            builder.append("  ").append(getString(R.string.area_dev_share_from, (String) hmDev.get("FromAccount")));
        }
        return builder.toString();
    }
}
