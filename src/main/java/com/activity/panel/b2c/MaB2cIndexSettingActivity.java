/*
 * Builds the settings menu from three parallel resource arrays, one row for each entry of
 * m_arrayClass, and opens the screen class at the tapped index. The row count comes from
 * m_arrayClass, so the option, description and icon arrays need at least that many entries. Every
 * opened screen receives the same device id and type, plus the row's name as its title.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.quatalin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings menu of a panel opened from its home screen's settings button (extras IT_DEV_ID,
 * IT_DEV_TYPE): the rows of the B2C home list, each opening its screen with IT_DEV_ID, IT_DEV_TYPE,
 * IT_TITLE and, for the first four, IT_DATA_KEY = the row.
 */
public class MaB2cIndexSettingActivity extends MaBaseActivity {
	/**
	 * The screen each row opens, by index. Its order must match the order of the B2cIndex resource
	 * arrays.
	 */
	private final Class<?>[] m_arrayClass = {SettingWirelessDeviceActivity.class, MaB2cSensorExActivity.class,
			MaAlarmSettingActivity.class, SettingPhoneActivity.class, SettingTimeDefenseActivity.class,
			SettingNetWorkActivity.class, SettingPanelLogActivity.class, MaB2cSystemSettingActivity.class};
	private String m_strDevId;
	private long m_s64DevType;
	private String[] m_arrayOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_list);
		setBackButton();
		setTitle(R.string.panel_settings);
		findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_s64DevType = getIntent().getLongExtra("IT_DEV_TYPE", 0);

		m_arrayOption = getResources().getStringArray(R.array.B2cIndexOption);
		String[] arrayDescription = getResources().getStringArray(R.array.B2cIndexDescription);
		TypedArray typedArray = getResources().obtainTypedArray(R.array.B2cIndexIcon);
		List<HashMap<String, Object>> listRow = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < m_arrayClass.length; i++) {
			HashMap<String, Object> hmRow = new HashMap<String, Object>();
			// An icon entry that is not a resource gives 0.
			hmRow.put("Icon", typedArray.getResourceId(i, 0));
			hmRow.put("Name", m_arrayOption[i]);
			hmRow.put("Description", arrayDescription[i]);
			listRow.add(hmRow);
		}
		// The TypedArray is recycled once its ids have been copied into the rows.
		typedArray.recycle();

		ListView lvList = (ListView) findViewById(R.id.lv_list);
		// Keys map to views by index: Icon to iv_icon, Name to tv_name and Description to
		// tv_description.
		lvList.setAdapter(new SimpleAdapter(this, listRow, R.layout.item_index_module,
				new String[]{"Icon", "Name", "Description"}, new int[]{R.id.iv_icon, R.id.tv_name, R.id.tv_description}));
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MaB2cIndexSettingActivity.this, m_arrayClass[position]);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("IT_TITLE", m_arrayOption[position]);
				// Only rows 0 to 3 get IT_DATA_KEY, equal to their index. For example, row 2 opens
				// MaAlarmSettingActivity with key 2, while row 5 opens the network screen without
				// one.
				if (position < 4) {
					intent.putExtra("IT_DATA_KEY", position);
				}
				startActivity(intent);
			}
		});
	}
}
