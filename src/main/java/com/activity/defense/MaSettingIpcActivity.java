package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.database.MaDataBase;
import com.quatalin.R;

/**
 * Settings screen of a camera opened from its video screen: shows the camera it was opened for
 * (IT_DEV_ID, IT_DEV_CH, IT_DEV_TYPE, IT_DEV_DID).
 */
public class MaSettingIpcActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting_video_dev);
        setTitle(getTitleId());
        setBackButton();

        Intent intent = getIntent();
        String strDevId = intent.getStringExtra("IT_DEV_ID");
        ((TextView) findViewById(R.id.tv_dev_name)).setText(new MaDataBase().getDevAlias(strDevId));
        ((TextView) findViewById(R.id.tv_dev_id)).setText(strDevId);
        ((TextView) findViewById(R.id.tv_dev_ch)).setText(String.valueOf(intent.getIntExtra("IT_DEV_CH", 0)));
        ((TextView) findViewById(R.id.tv_dev_type)).setText(Long.toHexString(intent.getLongExtra("IT_DEV_TYPE", 0)).toUpperCase());
        ((TextView) findViewById(R.id.tv_dev_did)).setText(intent.getStringExtra("IT_DEV_DID"));
    }

    protected int getTitleId() {
        return R.string.setting_ipc;
    }
}
