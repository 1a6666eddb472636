/*
 * Hosts MaAlarmInfoFragment in fl_alarm_info and routes the title bar's right button to the
 * fragment's time dialog. onCreate creates and adds the fragment, registers its handler and asks
 * it for alarm data, and onResume registers the handler again.
 */
package com.activity.wpro;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.activity.defense.MaBaseFragmentActivity;
import com.quarevex.MaAlarmInfoFragment;
import com.quatalin.R;

/**
 * The WPRO main screen's alarm info: the alarm records of MaAlarmInfoFragment under a title bar whose
 * right button picks the day shown.
 */
public class WpAlarmInfoActivity extends MaBaseFragmentActivity {

    private MaAlarmInfoFragment m_alarmInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wp_alarm_info);
        setBackButton();
        setTitle(R.string.title_alarm_info);
        ImageView ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setImageResource(R.drawable.select_time);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_alarmInfoFragment.showSelectTimeDialog();
            }
        });
        // Created before any tap can reach the listener above, since clicks arrive only after
        // onCreate returns.
        m_alarmInfoFragment = new MaAlarmInfoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_alarm_info, m_alarmInfoFragment).commit();
        m_alarmInfoFragment.registerHandler();
        m_alarmInfoFragment.updateAlarmData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, after other screens may have registered their own
        // handlers.
        m_alarmInfoFragment.registerHandler();
    }
}
