/*
 * Lets the user pick one area of an Android host and then choose how to add a device to it. The
 * area list arrives as a serialized extra, and each non-null entry becomes one row. Tapping a row
 * opens a two-item dialog: the first item starts the search screen and the second starts the
 * code-entry screen. Both are started for result with the host id, the area's number and the
 * host's channel count. A successful add is passed back to the caller with RESULT_OK, and this
 * screen then closes.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bean.AndroidHostAreaInfo;
import com.quatalin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a device to an Android host (IT_DEV_ID): pick one of its areas (IT_DATA_KEY, the area list
 * with its trailing null), then search and add there (MaAddPeripheralDevActivity) or enter its code
 * (MaAddPeripheralDevEnterActivity, IT_DEV_CH the host's channel count). RESULT_OK once a device was added.
 */
public class MaAndroidHostAddPeripheralDevActivity extends MaBaseActivity {
    /**
     * Both add screens use this one request code, so onActivityResult handles a success from
     * either of them the same way.
     */
    private static final int REQUEST_ADD = 100;
    private String m_strDevId;
    private final List<AndroidHostAreaInfo> m_listArea = new ArrayList<AndroidHostAreaInfo>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.android_host_add_device);
        setBackButton();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        // Unchecked cast of the serialized extra; if the extra is missing, the area list and the
        // rows are simply left empty.
        List<AndroidHostAreaInfo> listArea = (List<AndroidHostAreaInfo>) getIntent().getSerializableExtra("IT_DATA_KEY");
        if (listArea != null) {
            for (AndroidHostAreaInfo areaInfo : listArea) {
                // Null entries are skipped in both lists together, which keeps m_listArea and the
                // adapter rows index-aligned, so a clicked position maps straight to its area.
                if (areaInfo != null) {
                    m_listArea.add(areaInfo);
                    adapter.add(areaInfo.getName());
                }
            }
        }
        ListView lvArea = (ListView) findViewById(R.id.lv_setting_system);
        lvArea.setAdapter(adapter);
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String[] arrayWay = {getString(R.string.peripheral_dev_code), getString(R.string.wireless_enter_code)};
                new AlertDialog.Builder(MaAndroidHostAddPeripheralDevActivity.this).setItems(arrayWay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MaAndroidHostAddPeripheralDevActivity.this,
                                which == 0 ? MaAddPeripheralDevActivity.class : MaAddPeripheralDevEnterActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        intent.putExtra("IT_DEV_AREA", m_listArea.get(position).getNum());
                        // Falls back to one channel when the caller passed no channel count.
                        intent.putExtra("IT_DEV_CH", getIntent().getIntExtra("IT_DEV_CH", 1));
                        startActivityForResult(intent, REQUEST_ADD);
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or a failure in the add screen keeps this screen open, so another area or way
        // can be tried.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
