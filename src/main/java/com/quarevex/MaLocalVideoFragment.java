/*
 * Snapshot and record buttons that leave the work to the host MaBaseVideoActivity. The record
 * button only asks the activity; the icon and the recording flag change when the activity later
 * calls startRecord or stopRecord. The flag outlives the view, so setRecordView restores the right
 * icon when the view is built again.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.activity.defense.MaBaseVideoActivity;
import com.quatalin.R;
import com.tech.util.ToastUtil;

/**
 * Local video tab: snapshot and record buttons; the screen takes the picture or starts/stops the
 * recording and tells this tab through startRecord / stopRecord.
 */
public class MaLocalVideoFragment extends Fragment {
    private Button m_btnRecord;
    /**
     * True between startRecord and stopRecord.
     */
    private boolean m_bIsRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_local_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_screenshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MaBaseVideoActivity) getActivity()).videoShotScreen();
            }
        });
        m_btnRecord = view.findViewById(R.id.btn_record);
        m_btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MaBaseVideoActivity) getActivity()).videoRecord();
            }
        });
        setRecordView();
    }

    @Override
    public void onDestroyView() {
        m_btnRecord = null;
        super.onDestroyView();
    }

    public void startRecord() {
        // The flag is set even without a view; the icon follows in onViewCreated.
        m_bIsRecord = true;
        setRecordView();
        ToastUtil.showTips(R.string.video_start_replay_local);
    }

    public void stopRecord() {
        m_bIsRecord = false;
        setRecordView();
        ToastUtil.showTips(R.string.video_take_video_finish);
    }

    public boolean isRecord() {
        return m_bIsRecord;
    }

    private void setRecordView() {
        // The button is null before onViewCreated and after onDestroyView.
        if (m_btnRecord != null) {
            // Shows the stop icon while recording and the record icon otherwise.
            m_btnRecord.setBackgroundResource(m_bIsRecord ? R.drawable.video_ctrl_record_stop : R.drawable.video_ctrl_record);
        }
    }
}
