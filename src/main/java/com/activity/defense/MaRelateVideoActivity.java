/*
 * Asks the panel for its sensors one page at a time through the NetManage singleton. Each sensor
 * becomes a row whose label holds its zone number; the row starts unbound, and a GetRelateIpc
 * request for that zone is sent at once. GetRelateIpc replies find rows by zone label and fill in
 * the camera id and channel. Tapping a row passes its binding to MaBindDevActivity with the row
 * position as request code, and the returned result rewrites that row; the handler is registered
 * again whenever a result arrives.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.panel.b2c.MaBindDevActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * The cameras linked to a panel's zones (extras IT_DEV_ID, IT_DEV_TYPE): one row per sensor of
 * Host/GetSensorEx (all pages) showing Pat/GetRelateIpc of its zone; a row opens MaBindDevActivity
 * and shows the binding it returns.
 */
public class MaRelateVideoActivity extends MaBaseActivity {
	private String m_strDevId;
	/**
	 * Not used here; passed on to the binding screen.
	 */
	private long m_s64DevType;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Counts sensors received across all pages; it serves as the next page offset and as the zone
	 * number for a sensor without Zone. For example, after 10 sensors the next one without Zone
	 * becomes zone 11.
	 */
	private int m_s32SensorCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_list);
		setBackButton();
		setTitle(R.string.panel_relate_video);
		findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
		NetManage.getSingleton().registerHandler(m_handler);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_s64DevType = getIntent().getLongExtra("IT_DEV_TYPE", 0);

		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		ListView lvList = (ListView) findViewById(R.id.lv_list);
		lvList.setAdapter(m_adapterXmlParam);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Filled by setBind: an unbound row holds IpcId "" and Channel "-1".
				HashMap<String, String> hmBind = m_listXmlParam.get(position).getMapLabel();
				Intent intent = new Intent(MaRelateVideoActivity.this, MaBindDevActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("BIND_DEV_ID", hmBind.get("IpcId"));
				// Passed as stored in the row, which counts from 1.
				intent.putExtra("BIND_DEV_CH", XmlDevice.changeStrToS32(hmBind.get("Channel")));
				intent.putExtra("BIND_DEV_ZONE", XmlDevice.changeStrToS32(m_listXmlParam.get(position).getLabel()));
				// The row position is the request code, so onActivityResult knows which row to
				// rewrite.
				startActivityForResult(intent, position);
			}
		});
		reqSensor(0);
	}

	private void reqSensor(int s32Offset) {
		NetManage.getSingleton().reqTap(XmlDevice.getList(m_strDevId, s32Offset, "GetSensorEx"), TapDefined.CMD_SMART_HOME);
	}

	/**
	 * One request per zone; the reply is matched back by its Zone value, not by the order of
	 * replies.
	 */
	private void reqGetRelateIpc(int s32Zone) {
		HashMap<String, String> hmPara = new HashMap<String, String>();
		hmPara.put("Token", XmlDevice.setStrValue("APP"));
		hmPara.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		hmPara.put("DevId", XmlDevice.setStrValue(m_strDevId));
		hmPara.put("Zone", XmlDevice.setS32Value(s32Zone));
		NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "GetRelateIpc", hmPara), TapDefined.CMD_GET_RELATE_IPC);
	}

	/** Row text "<id>-CH<n>" (n 1-based) or the unbound text; the binding kept in the row's map. */
	private void setBind(StructXmlParam param, String strIpcId, int s32Ch) {
		HashMap<String, String> hmBind = new HashMap<String, String>();
		hmBind.put("IpcId", strIpcId);
		hmBind.put("Channel", String.valueOf(s32Ch));
		param.setMapLabel(hmBind);
		// For id "X" on channel 2 the row shows "X-CH2"; an empty id shows the unbound text
		// whatever the channel.
		param.setXmlVal(XmlDevice.setStrValue(TextUtils.isEmpty(strIpcId) ? getString(R.string.setting_unbounded)
				: strIpcId + "-CH" + s32Ch));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registered again each time a result comes back from the binding screen.
		NetManage.getSingleton().registerHandler(m_handler);
		// A cancelled result leaves the row as it was, and the size check keeps a stale request
		// code from indexing past the list.
		if (resultCode == RESULT_OK && data != null && requestCode < m_listXmlParam.size()) {
			// PARA is "<id>-CH<n>", or empty when the zone was unbound.
			String[] arrayBind = XmlDevice.getStrValue(data.getStringExtra("PARA")).split("-CH");
			// "X-CH3" splits into "X" and "3", so the row is bound to channel 3; an empty PARA
			// gives one part and the row becomes unbound with channel -1.
			setBind(m_listXmlParam.get(requestCode), arrayBind.length == 2 ? arrayBind[0] : "",
					arrayBind.length == 2 ? XmlDevice.changeStrToS32(arrayBind[1]) : -1);
			m_adapterXmlParam.notifyDataSetChanged();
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
			// The last label names the command the reply answers.
			String strLabel = arrayLabels[arrayLabels.length - 1];
			if ("GetSensorEx".equals(strLabel)) {
				StructMutilList stList = XmlDevice.parseMultilList(doc, strLabel);
				// A page that fails to parse shows the server's result text and stops the paging.
				if (stList == null) {
					XmlDevice.showXmlResultToastTips(doc, arrayLabels);
					return false;
				}
				for (HashMap<String, String> hmSensor : stList.getList()) {
					m_s32SensorCount++;
					int s32Zone = hmSensor.containsKey("Zone") ? XmlDevice.getS32Value(hmSensor.get("Zone")) : m_s32SensorCount;
					String strName = XmlDevice.getStrValue(hmSensor.get("Name"));
					StructXmlParam param = new StructXmlParam();
					param.setLabel(String.valueOf(s32Zone));
					// A sensor without a name is shown as the wireless sensor text followed by its
					// zone.
					param.setOptionName(TextUtils.isEmpty(strName) ? getString(R.string.wireless_sensor) + " " + s32Zone : strName);
					// Shown as unbound until its GetRelateIpc reply arrives.
					setBind(param, "", -1);
					m_listXmlParam.add(param);
					reqGetRelateIpc(s32Zone);
				}
				m_adapterXmlParam.notifyDataSetChanged();
				// Paging stops on an empty page or once the count reaches Total, as on the
				// peripheral list.
				if (!stList.getList().isEmpty() && m_s32SensorCount < stList.getTotal()) {
					reqSensor(m_s32SensorCount);
				}
			} else if ("GetRelateIpc".equals(strLabel) && XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
				HashMap<String, String> hmRelate = XmlDevice.parseThird(doc);
				// The zone goes through an int and back to text so it compares equal to labels
				// written with String.valueOf.
				String strZone = String.valueOf(XmlDevice.getS32Value(hmRelate.get("Zone")));
				// Every row with that zone is updated, so duplicate zones all show the same
				// camera.
				for (StructXmlParam param : m_listXmlParam) {
					if (strZone.equals(param.getLabel())) {
						// The reply's channel counts from 0, the row's from 1.
						setBind(param, XmlDevice.getStrValue(hmRelate.get("IpcId")), XmlDevice.getS32Value(hmRelate.get("Channel")) + 1);
					}
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
			return false;
		}
	});
}
