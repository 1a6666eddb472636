/*
 * Edits one alarm zone's settings as a list of rows and sends them to the panel. The caller passes
 * a label-to-value map, and rows are built only for resource labels that the map holds. Tapping a
 * row opens an editor, a list picker or an IPC binding screen, and each result updates the row and
 * the map. Save sends a SetZone request, and m_handler turns the SetZone and GetRelateIpc replies
 * into UI changes through changeState. The GetRelateIpc request at the end of onCreate appends an
 * extra IPC row once its reply arrives.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * @ClassName:  SettingSingleZoneAreaActivity
 * @Description: 单防区设置页面
 */
public class SettingSingleZoneAreaActivity extends MaBaseActivity {
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	/**
	 * Rows shown by the adapter; a row's index is also the request code used when a child screen
	 * is started for it.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_simpleTextAdapter;
	private String[] m_arrayZoneTypeSelectors;// 防区类型
	private String[] m_arrayAlarmTypeSelectors;// 报警类型
	/**
	 * Label to encoded value; row edits are written here, and the map is sent on save and returned
	 * to the caller on success.
	 */
	private HashMap<String, String> m_hmLabel;// xml数据
	private String[] m_arraySendLabel;// 发送labels
	private String[] m_arrayLabel;// 显示labels
	/**
	 * Read by the same index i as m_arrayLabel, so it must be at least as long as that array.
	 */
	private String[] m_arrayOption;// 显示options
	private long m_s64DevType;
	private String m_strDevId;
	// 下级关联设备
	private String m_strBindDevId; // 绑定的IPC ID
	/**
	 * Set to -1 when a binding result is empty, otherwise the channel number shown after "CH".
	 */
	private int m_s32BindDevCh;// 绑定的通道
	/**
	 * Zero-based zone index; it is sent as Pos, but as position+1 (0 becomes zone 1) in
	 * GetRelateIpc and BIND_DEV_ZONE.
	 */
	private int m_s32Position;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();

		// Registered before any request so replies reach m_handler; it is registered again when a
		// child screen returns.
		NetManage.getSingleton().registerHandler(m_handler);
		Intent itExtra = getIntent();
		m_strDevId = itExtra.getStringExtra("IT_DEV_ID");
		m_s64DevType = itExtra.getLongExtra("IT_DEV_TYPE", 0);
		String title = itExtra.getStringExtra("TITLE");
		m_s32Position = itExtra.getIntExtra("POSITION", 0);
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		m_arrayZoneTypeSelectors = itExtra.getStringArrayExtra("ZONE_TYPES");
		m_arrayAlarmTypeSelectors = itExtra.getStringArrayExtra("ALARM_TYPES");
		m_hmLabel = (HashMap<String, String>) itExtra.getSerializableExtra("IT_HMDATA");
		// Without the map there is nothing to build rows from, so the screen closes at once.
		if (m_hmLabel == null) {
			finish();
			return;
		}
		setTitle(title);

		ListView lv = (ListView) findViewById(R.id.lv_setting_system);
		// Max panels use the Ex label, display and option arrays; other panels use the plain ones.
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaExLabel);
			m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaExLabel);
			m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaExOption);
		} else {
			m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaLabel);
			m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaLabel);
			m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaOption);
		}
		m_listXmlParam = new ArrayList<StructXmlParam>();
		for (int i = 0; i < m_arrayLabel.length; i++) {
			// Labels missing from the map or mapped to null get no row, so row positions need not
			// match array indices.
			if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
				StructXmlParam parm = new StructXmlParam();
				parm.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
				parm.setOptionName(m_arrayOption[i]);
				parm.setLabel(m_arrayLabel[i]);
				// Type and Voice rows get picker names from the intent; Bell gets type 2, which
				// the click handler below has no case for.
				if (m_arrayLabel[i].equals("Type")) {
					parm.setSelectorNames(m_arrayZoneTypeSelectors);
				} else if (m_arrayLabel[i].equals("Voice")) {
					parm.setSelectorNames(m_arrayAlarmTypeSelectors);
				} else if (m_arrayLabel[i].equals("Bell")) {
					parm.setType(2);
				}
				m_listXmlParam.add(parm);
			}
		}

		m_simpleTextAdapter = new AdapterXmlParam(this, m_listXmlParam);
		lv.setAdapter(m_simpleTextAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// Types 1 and 21 open the text editor (or the bind screen for the IPC row), type 3
				// opens the list picker, and other types do nothing.
				switch (m_listXmlParam.get(position).getType()) {
				case 1:
				case 21:
					if (m_listXmlParam.get(position).getLabel().equals("IPC")) {
						Intent it = new Intent(SettingSingleZoneAreaActivity.this, MaBindDevActivity.class);
						it.putExtra("BIND_DEV_ID", m_strBindDevId);
						it.putExtra("BIND_DEV_CH", m_s32BindDevCh);
						it.putExtra("BIND_DEV_ZONE", m_s32Position + 1);
						it.putExtra("IT_DEV_ID", m_strDevId);
						it.putExtra("IT_DEV_TYPE", m_s64DevType);
						startActivityForResult(it, position);
					} else {
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSingleZoneAreaActivity.this, SettingEditParaActivity.class);
						startActivityForResult(intent, position);
					}
					break;
				case 3:
					intent.putExtra("POSITION", position);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSingleZoneAreaActivity.this, SimpleListActivity.class);
					startActivityForResult(intent, position);
					break;
				}

			}
		});

		// A callback with nWhat 0 stores cause under the label of row s32Value; a null cause is
		// ignored.
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int s32Value, String cause) {
				switch (nWhat) {
				case 0:
					if (cause != null) {
						m_hmLabel.put(m_listXmlParam.get(s32Value).getLabel(), cause);
					}
					break;
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Drops any Err entry so it is neither sent nor handed back to the caller.
				if (m_hmLabel.containsKey("Err")) {
					m_hmLabel.remove("Err");
				}
				// Pos is added only for this request and removed right after, so the map returned
				// on success does not contain it.
				m_hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
				byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetZone", m_hmLabel, m_arraySendLabel);
				NetManage.getSingleton().reqTap(data, TapDefined.CMD_SMART_HOME);
				m_hmLabel.remove("Pos");
				// Shows the spinner and hides Save until the SetZone reply calls changeState(2).
				changeState(1);
			}
		});
		reqGetRelateIpc(m_s32Position + 1);
	}

	/**
	 * Asks for the IPC bound to this one-based zone; the reply is handled in the GetRelateIpc
	 * branch of m_handler.
	 */
	private void reqGetRelateIpc(int s32Zone) {
		changeState(1);
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Token", XmlDevice.setStrValue("APP"));
		hmLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		hmLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		hmLabel.put("Zone", XmlDevice.setS32Value(s32Zone));
		byte[] data = XmlDevice.setSimplePara("Pat", "GetRelateIpc", hmLabel);
		NetManage.getSingleton().reqTap(data, TapDefined.CMD_GET_RELATE_IPC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NetManage.getSingleton().registerHandler(m_handler);
		// Cancelled screens leave the rows unchanged.
		if (resultCode == RESULT_OK) {
			// The IPC row's result is only shown and kept in the bound fields; it is never put
			// into m_hmLabel, so SetZone does not carry it.
			String strVal = data.getExtras().getString("PARA");
			if (m_listXmlParam.get(requestCode).getLabel().equals("IPC")) {
				String strResult = XmlDevice.getStrResult(strVal);
				// An empty result means unbound: the id is cleared, the channel becomes -1 and the
				// row shows the unbounded text.
				if (TextUtils.isEmpty(strResult)) {
					m_strBindDevId = "";
					m_s32BindDevCh = -1;
					m_listXmlParam.get(requestCode).setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
				} else {
					m_listXmlParam.get(requestCode).setXmlVal(strVal);
					// A result like "ABC-CH3" splits into id "ABC" and channel 3; any other number
					// of parts leaves the bound fields unchanged.
					String[] strResults = strResult.split("-");
					if (strResults.length == 2) {
						m_strBindDevId = strResults[0];
						m_s32BindDevCh = Integer.parseInt(strResults[1].replace("CH", ""));
					}
				}
			} else {
				// Other rows take the value as returned and copy it into the map under the row's
				// label.
				m_listXmlParam.get(requestCode).setXmlVal(strVal);
				m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strVal);
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 1 means busy (spinner running, Save hidden), 2 means idle; other values change nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML: {
				StructDocument structDoc = (StructDocument) msg.obj;
				Document doc = structDoc.getDocument();
				String[] arrayLabels = structDoc.getArrayLabels();
				// The last label names the reply type, which picks the branch below.
				String whatXml = arrayLabels[arrayLabels.length - 1];
				// On success the position and edited map go back to the caller and the screen
				// closes; on failure it stays open with Save visible again.
				if ("SetZone".equals(whatXml)) {
					changeState(2);
					if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_s32Position);
						intent.putExtra("IT_HMDATA", m_hmLabel);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				} else if ("GetRelateIpc".equals(whatXml)) {
					changeState(2);
					if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
						HashMap<String, String> maps = XmlDevice.parseThird(doc);
						m_strBindDevId = XmlDevice.getStrResult(maps.get("IpcId"));
						m_s32BindDevCh = XmlDevice.getS32Value(maps.get("Channel"));
						// The reply's channel is raised by one for display, so channel 0 shows as
						// CH1.
						m_s32BindDevCh++;
						StructXmlParam parm = new StructXmlParam();
						parm.setOptionName(getResources().getString(R.string.setting_bind_device));
						parm.setLabel("IPC");
						if (TextUtils.isEmpty(m_strBindDevId)) {
							parm.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
						} else {
							parm.setXmlVal(XmlDevice.setStrValue(m_strBindDevId + "-CH" + m_s32BindDevCh));
						}
						// The IPC row is appended after the setting rows; when the reply fails, no
						// IPC row is added but the spinner still stops.
						m_listXmlParam.add(parm);
						m_simpleTextAdapter.notifyDataSetChanged();
					}
				}
			}
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
