/*
 * Adapter that shows a device log, one StructLogEvent.LogEvent per row, from a list passed in
 * unchecked. Each row is numbered from 1 and shows the formatted time and the event text looked up
 * from the CID code. Its last column depends on the mode fixed at construction: the operator in
 * mode 2, the zone number otherwise. updateData swaps in a new list.
 */
package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructLogEvent;
import com.util.AlarmUtil;
import com.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a device log (StructLogEvent.LogEvent): number, time, the event text of its CID code and,
 * in mode 2 (system log, Type SYSTEM 2), the operator; in the other modes the zone number.
 */
public class AdapterLogXml extends BaseAdapter {
	private LayoutInflater m_inflater;
	private List<StructLogEvent.LogEvent> m_listLog;
	private int m_s32Mode;

	@SuppressWarnings("unchecked")
	public AdapterLogXml(Context context, List<?> listLog, int s32Mode) {
		m_inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount is 0 rather than throwing; the list is
		// held as passed, not copied.
		m_listLog = listLog == null ? new ArrayList<StructLogEvent.LogEvent>() : (List<StructLogEvent.LogEvent>) listLog;
		m_s32Mode = s32Mode;
	}

	@SuppressWarnings("unchecked")
	public void updateData(List<?> listLog) {
		// Only replaces the list; this method does not call notifyDataSetChanged itself.
		m_listLog = listLog == null ? new ArrayList<StructLogEvent.LogEvent>() : (List<StructLogEvent.LogEvent>) listLog;
	}

	@Override
	public int getCount() {
		return m_listLog.size();
	}

	@Override
	public StructLogEvent.LogEvent getItem(int position) {
		return m_listLog.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are safe because every text view below is set on each call.
		View view = convertView == null ? m_inflater.inflate(R.layout.item_log_xml, null) : convertView;
		StructLogEvent.LogEvent log = getItem(position);
		((TextView) view.findViewById(R.id.tv_log_id)).setText(String.valueOf(position + 1));
		((TextView) view.findViewById(R.id.tv_log_time)).setText(StringUtil.formatDateTime(log.getTime()));
		String strEvent = AlarmUtil.getAlarmString(log.getCid());
		((TextView) view.findViewById(R.id.tv_log_event)).setText(TextUtils.isEmpty(strEvent) ? log.getCid() : strEvent);
		// String.valueOf never gives null for the int zone, so only a null operator in mode 2
		// becomes "".
		String strMore = m_s32Mode == 2 ? log.getOperator() : String.valueOf(log.getNum());
		((TextView) view.findViewById(R.id.tv_log_area)).setText(strMore == null ? "" : strMore);
		return view;
	}
}
