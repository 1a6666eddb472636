/*
 * Lists the alarms of the camera on the current video screen, taking the StructAlarmInfo list from
 * the host activity, which the code casts to MaBaseVideoActivity. onViewCreated reads that list
 * and attaches the adapter. setAlarmInfos can also swap in a new list at any time and redraw the
 * rows.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.activity.defense.MaBaseVideoActivity;
import com.quatalin.R;
import com.tech.struct.StructAlarmInfo;

import java.util.ArrayList;

/**
 * The alarms of the camera shown on the alarm video screen: device, zone, alarm and time.
 */
public class MaAlarmVideoInfoFragment extends Fragment {
    /**
     * Starts empty; setAlarmInfos replaces the reference itself, so the adapter reads whatever
     * list was passed last.
     */
    private ArrayList<StructAlarmInfo> m_listAlarmInfo = new ArrayList<StructAlarmInfo>();
    private final BaseAdapter m_adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return m_listAlarmInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listAlarmInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_video_info, parent, false);
            }
            StructAlarmInfo info = m_listAlarmInfo.get(position);
            ((TextView) convertView.findViewById(R.id.tv_alarm_dev)).setText(info.getAlarmDevAlias() + "  " + info.getAlarmSubDevAlias());
            ((TextView) convertView.findViewById(R.id.tv_alarm_info)).setText(info.getAlarmCodeName());
            ((TextView) convertView.findViewById(R.id.tv_alarm_time)).setText(info.getAlarmTime());
            return convertView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_alarm_video_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MaBaseVideoActivity or this cast fails. A null list leaves the empty
        // default in place.
        ArrayList<StructAlarmInfo> listAlarmInfo = ((MaBaseVideoActivity) getActivity()).getAlarmInfos();
        if (listAlarmInfo != null) {
            setAlarmInfos(listAlarmInfo);
        }
        ((ListView) view.findViewById(R.id.lv_alarm_info)).setAdapter(m_adapter);
    }

    /**
     * Works before the view exists, since the adapter is a field; it is attached to the ListView
     * in onViewCreated.
     */
    public void setAlarmInfos(ArrayList<StructAlarmInfo> listAlarmInfo) {
        m_listAlarmInfo = listAlarmInfo;
        m_adapter.notifyDataSetChanged();
    }
}
