package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.struct.StructEditItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings menu of a camera opened from its video screen (IT_DEV_ID, IT_DEV_TYPE): each row opens one of
 * the device's setting screens with its id and type.
 */
public class MaSettingIpcActivity extends MaBaseActivity {
    private final List<StructEditItem> m_listItem = new ArrayList<StructEditItem>();
    // Parallel to m_listItem: the click position indexes both.
    private final List<Class<?>> m_listClass = new ArrayList<Class<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dev);
        setTitle(getTitleId());
        setBackButton();
        final String strDevId = getIntent().getStringExtra("IT_DEV_ID");
        final long s64DevType = getIntent().getLongExtra("IT_DEV_TYPE", 0L);
        // The Wi-Fi screen asks for the device that NetManage names.
        NetManage.getSingleton().setDeviceId(strDevId);
        addRow(R.string.setting_dev_net_basic, MaSettingNetActivity.class);
        addDeviceRows();
        addRow(R.string.setting_video_stream_mode, MaSettingStreamModeActivity.class);
        addRow(R.string.setting_dev_log_sys, MaLogSystemActivity.class);
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting);
        lvSetting.setAdapter(new AdapterSimpleEdit(this, m_listItem));
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                Intent intent = new Intent(MaSettingIpcActivity.this, m_listClass.get(s32Position));
                intent.putExtra("IT_DEV_ID", strDevId);
                intent.putExtra("IT_DEV_TYPE", s64DevType);
                startActivity(intent);
            }
        });
    }

    protected void addRow(int s32TitleId, Class<?> cls) {
        m_listItem.add(new StructEditItem(getString(s32TitleId), null, 7));
        m_listClass.add(cls);
    }

    /** The rows only this kind of device has: a camera's Wi-Fi. */
    protected void addDeviceRows() {
        addRow(R.string.setting_dev_net_wifi, MaSettingIpcWifiNetActivity.class);
    }

    protected int getTitleId() {
        return R.string.setting_ipc;
    }
}
