/*
 * Lists an Android host's areas with their arm state, as the host reports them over JSON. onResume
 * registers the handler with NetManage and requests the area list. The handler parses each JSON
 * reply and hands it to onJsonReply. For a successful area-list reply, onJsonReply rebuilds
 * m_listArea and redraws the rows through showRows. reqJson, onJsonReply and showRows are
 * protected, so a subclass can send other commands and show other rows from the same area list.
 */
package com.activity.defense;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bean.AndroidHostAreaInfo;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * "Home" tab of an Android host (IT_HMDATA DevId): its areas and their arm state ({"Cmd":0x21}),
 * read again each time the tab is shown.
 */
public class MaAndroidHostHomeActivity extends Activity {
    protected String m_strDevId;
    protected final List<AndroidHostAreaInfo> m_listArea = new ArrayList<AndroidHostAreaInfo>();
    protected ArrayAdapter<String> m_adapter;
    protected ListView m_lvList;

    /**
     * If a reply's text is not valid JSON or lacks an expected key, the error is printed and the
     * reply is dropped. Returning false lets the Handler's own handleMessage run as well, and that
     * method does nothing here.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MsgDefined.CMD_ANDROID_HOST_JSON) {
                LogUtil.d("CMD_JSON=" + msg.obj);
                try {
                    onJsonReply(new JSONObject((String) msg.obj));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_android_host_tab);
        HashMap<String, Object> hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
        // Without the host data there is no device id, so the screen closes; m_lvList then stays
        // null, which a subclass can check after calling super.onCreate.
        if (hmData == null) {
            finish();
            return;
        }
        m_strDevId = (String) hmData.get("DevId");
        m_lvList = (ListView) findViewById(R.id.lv_list);
        m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        m_lvList.setAdapter(m_adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
        // The list is requested again on each resume, so area changes made while the tab was
        // hidden appear when it returns.
        reqJson(MsgDefined.ANDROID_HOST_CMD_REQ_AREA_LIST, null);
    }

    /** Sends {"Cmd":s32Cmd} plus the given Num/Status (arrayPara: Num, Status) to this host. */
    protected void reqJson(int s32Cmd, int[] arrayPara) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", s32Cmd);
            if (arrayPara != null) {
                // When arrayPara is given it must hold at least two values; a shorter array
                // throws, and the request is then not sent.
                jsonObject.put("Num", arrayPara[0]);
                jsonObject.put("Status", arrayPara[1]);
            }
            // The device id is set on the shared NetManage singleton right before each request, so
            // the request goes to this host.
            NetManage.getSingleton().setDeviceId(m_strDevId);
            NetManage.getSingleton().reqDeviceJson(jsonObject.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onJsonReply(JSONObject jsonObject) throws Exception {
        // Replies to other commands, or replies with a nonzero Ack, leave the list unchanged; a
        // reply missing Cmd or Ack throws, and the handler drops it.
        if (jsonObject.getInt("Cmd") == MsgDefined.ANDROID_HOST_CMD_REQ_AREA_LIST && jsonObject.getInt("Ack") == 0) {
            m_listArea.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("Array");
            for (int i = 0; i < jsonArray.length(); i++) {
                AndroidHostAreaInfo areaInfo = new AndroidHostAreaInfo();
                areaInfo.setName(jsonArray.getJSONObject(i).getString("Name"));
                areaInfo.setNum(jsonArray.getJSONObject(i).getInt("Num"));
                areaInfo.setStatus(jsonArray.getJSONObject(i).getInt("Status"));
                m_listArea.add(areaInfo);
            }
            showRows();
        }
    }

    /** One row per area: its name and arm state. */
    protected void showRows() {
        m_adapter.clear();
        for (AndroidHostAreaInfo areaInfo : m_listArea) {
            m_adapter.add(areaInfo.getName() + ": " + getString(stateText(areaInfo.getStatus())));
        }
    }

    /** Area Status 1 disarmed, 2 armed, 3 stay (as MaAndroidHostSmartHomeActivity sends them). */
    static int stateText(int s32Status) {
        // Any other status value, including an unknown one, shows as disarmed.
        switch (s32Status) {
            case MaAndroidHostSmartHomeActivity.ARM_STATUS_ARM:
                return R.string.all_system_arm;
            case MaAndroidHostSmartHomeActivity.ARM_STATUS_STAY:
                return R.string.all_system_stay;
            default:
                return R.string.all_system_disarm;
        }
    }
}
