/*
 * Fetches every zone of a panel page by page, lists one row per zone, and replaces a zone's row
 * with the edited copy its detail screen returns. The handler appends each GetZone page through
 * addZone, then at once requests the next offset until the held count reaches the reply's total.
 * m_listZone and m_listXmlParam stay index-aligned, because addZone writes both at the same
 * position. A tap sends the raw map at that index and uses the row index as both POSITION and
 * request code.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The panel's zones (Host/GetZone, pages chained until Total rows are held): one row "Zone n" with
 * its Name; a row opens SettingSingleZoneAreaActivity for a result and takes back the edited zone.
 * Extras: IT_DEV_ID, IT_DEV_TYPE, IT_TITLE.
 */
public class SettingZoneAreaActivity extends MaBaseActivity {
	private String m_strDevId;
	private long m_s64DevType;
	private List<HashMap<String, String>> m_listZone;// raw rows of GetZone
	/**
	 * Display rows, one for each entry of m_listZone at the same index.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b2c_system_setting);
		setBackButton();
		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		setTitle(intent.getStringExtra("IT_TITLE"));

		m_listZone = new ArrayList<HashMap<String, String>>();
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		ListView lv = (ListView) findViewById(R.id.lv_list);
		lv.setAdapter(m_adapterXmlParam);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(SettingZoneAreaActivity.this, SettingSingleZoneAreaActivity.class);
				it.putExtra("IT_DEV_ID", m_strDevId);
				it.putExtra("IT_DEV_TYPE", m_s64DevType);
				it.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
				it.putExtra("POSITION", position);
				// The detail screen gets both name arrays and a new HashMap copied from the zone,
				// so m_listZone changes only when a result comes back.
				it.putExtra("ZONE_TYPES", getResources().getStringArray(R.array.SensorType));
				it.putExtra("ALARM_TYPES", getResources().getStringArray(R.array.SensorAlarmType));
				it.putExtra("IT_HMDATA", new HashMap<String, String>(m_listZone.get(position)));
				// The request code is the row, which onActivityResult uses when the result carries
				// no POSITION.
				startActivityForResult(it, position);
			}
		});
		reqGetZone(0);
	}

	private void reqGetZone(int s32Offset) {
		NetManage.getSingleton().reqTap(XmlDevice.getList(m_strDevId, s32Offset, "GetZone"), TapDefined.CMD_SMART_HOME);
	}

	private void addZone(int s32Position, HashMap<String, String> hmZone) {
		StructXmlParam param = new StructXmlParam();
		// The Zone field gives the displayed number. Without it, the number is the position plus
		// one, so row 4 shows zone 5.
		int s32Zone = hmZone.get("Zone") == null ? s32Position + 1 : XmlDevice.getS32Value(hmZone.get("Zone"));
		param.setOptionName(getString(R.string.setting_zone_num, s32Zone));
		param.setLabel("Name");
		// A zone with no Name is shown with the value XmlDevice.setStrValue makes from empty text.
		param.setXmlVal(hmZone.get("Name") == null ? XmlDevice.setStrValue("") : hmZone.get("Name"));
		// A position inside the list replaces that zone in both lists. Any other position appends
		// at the end, so callers pass the current size to add.
		if (s32Position < m_listXmlParam.size()) {
			m_listZone.set(s32Position, hmZone);
			m_listXmlParam.set(s32Position, param);
		} else {
			m_listZone.add(hmZone);
			m_listXmlParam.add(param);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NetManage.getSingleton().registerHandler(m_handler);
		if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("IT_HMDATA") != null) {
			// POSITION from the result wins over the request code. A position at or beyond the
			// zone count is ignored.
			int s32Position = data.getIntExtra("POSITION", requestCode);
			if (s32Position < m_listZone.size()) {
				addZone(s32Position, (HashMap<String, String>) data.getSerializableExtra("IT_HMDATA"));
				m_adapterXmlParam.notifyDataSetChanged();
			}
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument structDoc = (StructDocument) msg.obj;
			String[] arrayLabels = structDoc.getArrayLabels();
			if ("GetZone".equals(arrayLabels[arrayLabels.length - 1])) {
				// A null list ends the page chain with a refresh-failure toast; rows already held
				// stay shown.
				StructMutilList list = XmlDevice.parseMultilList(structDoc.getDocument(), "GetZone");
				if (list == null) {
					ToastUtil.showTips(R.string.all_refresh_fail);
					return false;
				}
				for (HashMap<String, String> hmZone : list.getList()) {
					addZone(m_listZone.size(), hmZone);
				}
				m_adapterXmlParam.notifyDataSetChanged();
				// Next page at once until every zone is held.
				if (!list.getList().isEmpty() && m_listZone.size() < list.getTotal()) {
					// The empty-page check stops the chain if the device reports a larger total
					// than it sends. Example: with a total of 40 and pages of 16, offsets 16 and
					// 32 are requested, and holding 40 ends it.
					reqGetZone(m_listZone.size());
				}
			}
			return false;
		}
	});
}
