/*
 * Shows a panel's event log as a list that grows one page at a time. reqLog asks for the rows from
 * an offset, marks a load as in flight and puts the list footer into its loading state. The
 * handler takes only GetLog replies and appends each returned row. It then stores the reported
 * total and sets the footer state from how many rows are held. onLoad asks for the next page,
 * starting at the current row count, only when no request is pending and the total is not yet
 * reached.
 */
package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The event log of a panel (extra IT_DEV_ID): Host/GetLog pages from offset 0, the next page on
 * each pull-up, shown as AdapterXmlParam log rows (time, event, area, zone).
 */
public class SettingPanelLogActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener {
	/**
	 * The last label of the reply path; the handler ignores any XML reply whose final label
	 * differs.
	 */
	private final String m_strThirdLabel = "GetLog";
	private PullAbleLoadMoreListView m_lvList;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	private String m_strDevId;
	private int m_s32Total;
	/**
	 * True from a request until its GetLog reply arrives, so repeated pull-ups do not send
	 * overlapping page requests.
	 */
	private boolean m_bIsLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.panel_log);
		findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_lvList.setOnLoadListener(this);
		reqLog(0);
	}

	@Override
	protected void onResume() {
		// Registers again on each resume, because other screens register their own handlers on the
		// same NetManage singleton.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	private void reqLog(int s32Offset) {
		NetManage.getSingleton().reqTap(XmlDevice.getList(m_strDevId, s32Offset, m_strThirdLabel), TapDefined.CMD_SMART_HOME);
		m_bIsLoading = true;
		m_lvList.changeState(1);
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		// Example: with 20 rows held and a total of 45, this asks for offset 20. With 45 held, or
		// with a request still pending, nothing is sent.
		if (!m_bIsLoading && m_listXmlParam.size() < m_s32Total) {
			reqLog(m_listXmlParam.size());
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != MsgDefined.CMD_XML) {
				return false;
			}
			StructDocument structDoc = (StructDocument) msg.obj;
			Document doc = structDoc.getDocument();
			String[] arrayLabels = structDoc.getArrayLabels();
			if (!m_strThirdLabel.equals(arrayLabels[arrayLabels.length - 1])) {
				return false;
			}
			// Cleared before parsing, so the next pull-up can try again even when this page is
			// refused.
			m_bIsLoading = false;
			StructMutilList stList = XmlDevice.parseMultilList(doc, m_strThirdLabel);
			if (stList == null) {
				// A refused page can be asked for again.
				XmlDevice.showXmlResultToastTips(doc, arrayLabels);
				m_lvList.changeState(2);
				return false;
			}
			for (HashMap<String, String> hmLog : stList.getList()) {
				StructXmlParam param = new StructXmlParam();
				// Type 19 selects the adapter's log row layout, and the map carries that row's
				// fields.
				param.setType(19);
				param.setMapLabel(hmLog);
				m_listXmlParam.add(param);
			}
			// Each page reports the total, so the latest reply decides when loading stops.
			m_s32Total = stList.getTotal();
			m_adapterXmlParam.notifyDataSetChanged();
			// State 2 while rows remain to fetch, 3 once the held count reaches the total. For
			// example, 40 of 45 gives 2.
			m_lvList.changeState(m_listXmlParam.size() < m_s32Total ? 2 : 3);
			return false;
		}
	});
}
