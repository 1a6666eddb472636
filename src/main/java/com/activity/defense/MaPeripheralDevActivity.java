/*
 * Asks the host for its peripheral list one page at a time, starting at offset 0, and appends each
 * returned entry as a row to an adapter-backed list. The handler is registered with the NetManage
 * singleton at creation and takes only replies labelled GetPeripheralDev. After each page it asks
 * for the next one, starting at the current row count. A reply that fails to parse shows a refresh
 * error and ends the chain.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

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
 * The host's peripheral devices (Host/GetPeripheralDev, pages chained until Total rows are held),
 * one read-only row each: Name and Type. Extras: IT_DEV_ID, IT_DEV_TYPE.
 */
public class MaPeripheralDevActivity extends MaBaseActivity {
	private String m_strDevId;
	/**
	 * Shared with the adapter; rows appear in the order the replies add them.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b2c_system_setting);
		setTitle(R.string.peripheral_dev);
		setBackButton();
		NetManage.getSingleton().registerHandler(m_handler);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		((ListView) findViewById(R.id.lv_list)).setAdapter(m_adapterXmlParam);
		reqGetPeripheralDev(0);
	}

	private void reqGetPeripheralDev(int s32Offset) {
		// The offset is the number of rows already held, so each page starts after the last row
		// received.
		NetManage.getSingleton().reqTap(XmlDevice.getList(m_strDevId, s32Offset, "GetPeripheralDev"), TapDefined.CMD_SMART_HOME);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument structDoc = (StructDocument) msg.obj;
			String[] arrayLabels = structDoc.getArrayLabels();
			if ("GetPeripheralDev".equals(arrayLabels[arrayLabels.length - 1])) {
				StructMutilList list = XmlDevice.parseMultilList(structDoc.getDocument(), "GetPeripheralDev");
				if (list == null) {
					ToastUtil.showTips(R.string.all_refresh_fail);
					return false;
				}
				for (HashMap<String, String> hmDev : list.getList()) {
					StructXmlParam param = new StructXmlParam();
					param.setOptionName(XmlDevice.getStrValue(hmDev.get("Name")));
					param.setXmlVal("NEA|" + XmlDevice.getStrValue(hmDev.get("Type")));
					m_listXmlParam.add(param);
				}
				m_adapterXmlParam.notifyDataSetChanged();
				// If pages hold 10 rows and Total is 25, the row counts go 10, 20, 25 and the
				// third reply stops the chain. The empty-page check ends it when the host returns
				// fewer rows than its Total.
				if (!list.getList().isEmpty() && m_listXmlParam.size() < list.getTotal()) {
					reqGetPeripheralDev(m_listXmlParam.size());
				}
			}
			return false;
		}
	});
}
