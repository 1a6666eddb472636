/*
 * Adapter for simple menu rows backed by a StructEditItem list held as passed. Each row shows the
 * item's title and its content, with null shown as empty. It shows the next arrow only for items
 * of type 7. Views are recycled through convertView.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructEditItem;

import java.util.List;

/**
 * Menu rows: the title, the content (when not null) and, for type 7, the arrow.
 */
public class AdapterSimpleEdit extends BaseAdapter {
	private LayoutInflater m_inflater;
	private List<StructEditItem> m_listItem;

	public AdapterSimpleEdit(Context context, List<StructEditItem> listItem) {
		m_inflater = LayoutInflater.from(context);
		m_listItem = listItem;
	}

	@Override
	public int getCount() {
		return m_listItem.size();
	}

	@Override
	public StructEditItem getItem(int position) {
		return m_listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycling is safe because the title, the content and the arrow are all reset for every
		// row.
		View view = convertView == null ? m_inflater.inflate(R.layout.item_ma_simple_edit, null) : convertView;
		StructEditItem item = getItem(position);
		((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.tv_content)).setText(item.getContent() == null ? "" : item.getContent());
		((ImageView) view.findViewById(R.id.iv_next)).setVisibility(item.getType() == 7 ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
