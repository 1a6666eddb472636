package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bean.AndroidHostAreaInfo;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.util.ToastUtil;

import org.json.JSONObject;

/**
 * "Scenes" tab of an Android host: Away, Stay and Home scenes, each putting every area of the host
 * into one state: the areas are read ({"Cmd":0x21}), then {"Cmd":0x24,"Num","Status"} goes to each;
 * the toast tells whether all took.
 */
public class MaAndroidHostScenesActivity extends MaAndroidHostHomeActivity {
    private static final int[] SCENE_STATUS = {MaAndroidHostSmartHomeActivity.ARM_STATUS_ARM,
            MaAndroidHostSmartHomeActivity.ARM_STATUS_STAY, MaAndroidHostSmartHomeActivity.ARM_STATUS_DISARM};
    private int m_s32Scene; // Status of the scene being applied, 0 when none
    private int m_s32Wait;  // 0x24 replies still to come
    private boolean m_bIsFail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_lvList == null) {
            return;
        }
        showRows();
        m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_s32Scene == 0) {
                    m_s32Scene = SCENE_STATUS[position];
                    reqJson(MsgDefined.ANDROID_HOST_CMD_REQ_AREA_LIST, null);
                }
            }
        });
    }

    @Override
    protected void onJsonReply(JSONObject jsonObject) throws Exception {
        super.onJsonReply(jsonObject);
        int s32Cmd = jsonObject.getInt("Cmd");
        if (s32Cmd == MsgDefined.ANDROID_HOST_CMD_REQ_AREA_LIST && m_s32Scene != 0 && m_s32Wait == 0) {
            if (jsonObject.getInt("Ack") != 0 || m_listArea.isEmpty()) {
                m_s32Scene = 0;
                ToastUtil.showTips(R.string.all_ctrl_fail);
                return;
            }
            m_s32Wait = m_listArea.size();
            m_bIsFail = false;
            for (AndroidHostAreaInfo areaInfo : m_listArea) {
                reqJson(MsgDefined.ANDROID_HOST_CMD_REQ_EDIT_AREA, new int[]{areaInfo.getNum(), m_s32Scene});
            }
        } else if (s32Cmd == MsgDefined.ANDROID_HOST_CMD_REQ_EDIT_AREA && m_s32Wait > 0) {
            m_bIsFail |= jsonObject.getInt("Ack") != 0;
            if (--m_s32Wait == 0) {
                m_s32Scene = 0;
                ToastUtil.showTips(m_bIsFail ? R.string.all_ctrl_fail : R.string.all_ctrl_success);
            }
        }
    }

    /** The scene rows, whatever the areas are. */
    @Override
    protected void showRows() {
        m_adapter.clear();
        m_adapter.add(getString(R.string.android_host_scene_away));
        m_adapter.add(getString(R.string.android_host_scene_stay));
        m_adapter.add(getString(R.string.android_host_scene_disarm));
    }
}
