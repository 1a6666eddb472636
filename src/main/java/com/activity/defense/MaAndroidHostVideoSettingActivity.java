/*
 * Lists an Android host's saved cameras, using the same storage and row format as the Multimedia
 * tab, and turns the title bar's more icon into an add button. That button opens the LAN search
 * screen for result. The Ip and Path of a returned camera are saved through addVideo, and the list
 * is redrawn.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatalin.R;
import com.tech.util.ViewUtil;

import java.util.ArrayList;

/**
 * Video settings of an Android host (IT_DEV_ID): its cameras; "+" searches the host's LAN
 * (MaAndroidHostSearchVideoActivity) and adds the camera picked there.
 */
public class MaAndroidHostVideoSettingActivity extends MaBaseActivity {
    private static final int REQUEST_SEARCH = 100;
    private String m_strDevId;
    private ArrayAdapter<String> m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.android_host_video_setting);
        setBackButton();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_setting_system)).setAdapter(m_adapter);
        // The list is filled once here; after that, it changes only when onActivityResult redraws
        // it.
        MaAndroidHostVideoActivity.showVideo(this, m_strDevId, m_adapter);

        View ivAdd = ViewUtil.setViewListener(this, R.id.iv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaAndroidHostVideoSettingActivity.this, MaAndroidHostSearchVideoActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });
        ivAdd.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, data must carry the Ip as IT_RESULT_DATA_KEY and the Path as
        // IT_RESULT_DATA_KEY_2; a cancelled search changes nothing.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
            MaAndroidHostVideoActivity.addVideo(this, m_strDevId, data.getStringExtra("IT_RESULT_DATA_KEY"),
                    data.getStringExtra("IT_RESULT_DATA_KEY_2"));
            // The rows are redrawn from storage, so an Ip that addVideo skipped as a duplicate
            // just leaves the same rows.
            MaAndroidHostVideoActivity.showVideo(this, m_strDevId, m_adapter);
        }
    }
}
