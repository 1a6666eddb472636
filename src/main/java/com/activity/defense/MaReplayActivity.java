/*
 * Builds twelve one-hour windows, starting with the current hour and going back, and shows one row
 * per window. The video view is created and connected in onResume and stopped, destroyed and
 * removed in onPause. The row, pause and stop handlers act on whichever view is current. Tapping a
 * row asks that view to replay the window from the device on channel 0, through P2P when it is
 * enabled and the database holds a P2P id for the device.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetManageAll;
import com.quatalin.R;
import com.tech.struct.StructNetInfo;
import com.util.SharedPreferencesUtil;
import com.view.VideoBaseView;
import com.view.VideoView;
import com.view.VideoViewEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The camera's recordings (IT_DEV_ID, channel 0): one row per hour of the last 12 hours; a row plays that
 * hour from the device, pause and stop control it.
 */
public class MaReplayActivity extends MaBaseActivity {
    private static final int HOURS = 12;

    private String m_strDevId;
    private FrameLayout m_flVideo;
    private VideoBaseView m_videoView;
    /**
     * Start of each window in seconds, indexed by list position.
     */
    private final List<Long> m_listHourStart = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_replay);
        setTitle(R.string.video_replay);
        setBackButton();
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_flVideo = findViewById(R.id.layout_video);

        // Seconds at the start of the current hour: 7,205,000 ms divides down to 2 hours and
        // becomes 7200.
        long s64Hour = System.currentTimeMillis() / 3600000L * 3600L;
        List<String> listText = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        for (int i = 0; i < HOURS; i++) {
            // Row 0 is the current hour, which runs into the future; row 11 starts 11 hours
            // earlier.
            long s64Start = s64Hour - i * 3600L;
            m_listHourStart.add(s64Start);
            // Times use the default locale and time zone; each row ends where the row above it
            // begins.
            listText.add(format.format(new Date(s64Start * 1000L)) + " - " + format.format(new Date((s64Start + 3600L) * 1000L)));
        }
        ListView lvTime = findViewById(R.id.lv_replay_time);
        lvTime.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listText));
        lvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Narrowed to the int seconds that setWaitReplayTime takes; the end is one hour
                // later.
                int s32Start = (int) (long) m_listHourStart.get(position);
                m_videoView.setWaitReplayTime(m_strDevId, s32Start, s32Start + 3600, (short) 1, (byte) 0, (byte) 0, position);
            }
        });
        findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_videoView.pausePlayback();
            }
        });
        findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_videoView.stopReplay();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh view is made on each resume; connection mode 45 selects VideoViewEx, and any
        // other value selects VideoView.
        m_videoView = (SharedPreferencesUtil.getConnectionMode(m_strDevId) == 45) ? new VideoViewEx(this) : new VideoView(this);
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        netInfo.setName(SharedPreferencesUtil.getAccount());
        MaDataBase dataBase = new MaDataBase();
        String strDid = dataBase.getDevP2pId(m_strDevId);
        // P2P is used only when it is enabled and the database has a P2P id for this device;
        // otherwise only the register server settings are used.
        if (SharedPreferencesUtil.isHaveP2p() && !TextUtils.isEmpty(strDid)) {
            NetManageAll.getSingleton().addDevice(strDid, dataBase.getDevP2pPsw(m_strDevId));
            netInfo.setDid(strDid);
            m_videoView.setNetManageAll(NetManageAll.getSingleton().getManageAll());
        }
        netInfo.setType(SharedPreferencesUtil.getConnectionMode(m_strDevId));
        netInfo.setId(m_strDevId);
        // Replay always uses channel 0.
        netInfo.setCh(0);
        m_videoView.setNetInfo(netInfo);
        m_videoView.setNetManage(NetManage.getSingleton().getManage());
        m_flVideo.addView(m_videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onPause() {
        // Stopped and destroyed before removal, so the next onResume adds its new view to an empty
        // frame.
        m_videoView.stopReplay();
        m_videoView.destroy();
        m_flVideo.removeView(m_videoView);
        super.onPause();
    }
}
