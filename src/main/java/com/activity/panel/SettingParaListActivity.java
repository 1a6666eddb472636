/*
 * Loads one parameter group of a device, lists it and saves only the fields the user changed.
 * onCreate reads the subclass fields and sends Get. The handler turns a successful Get reply into
 * rows through getReplyFields and showPara, which also empties m_hmChanged. Every edit, whether
 * from the slider callback or a child screen's result, passes through setRowValue, which updates
 * the row and records the label and value in m_hmChanged. Save sends that map, a successful Set
 * reply clears it, and changeState swaps the spinner and the Save button around each request.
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

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One parameter group X of a device as a list, in the SettingSingleZoneAreaActivity pattern:
 * <second>/Get<X> on open, one AdapterXmlParam row per label of m_s32LabelResId found in the reply
 * (every reply field in reply order when the screen gives no label array), a row edited through
 * SettingEditParaActivity (text), SimpleListActivity (TYP, ENU) or its slider (BOL), and Save sending
 * <second>/Set<X> with the changed fields. Extras: IT_DEV_ID, IT_DEV_TYPE, IT_TITLE (when no m_s32TitleResId).
 * A screen extends it and only sets the fields below before super.onCreate().
 */
public class SettingParaListActivity extends MaBaseActivity {
	protected String m_strCommand;// X of GetX / SetX
	/**
	 * The second path label of both requests. A subclass may replace it, as the network screen
	 * does with Client.
	 */
	protected String m_strSecondLabel = "Host";
	protected int m_s32LabelResId;// XML labels shown, in order (0: all reply fields)
	protected int m_s32OptionResId;// their display names (0: the labels)
	protected int m_s32TitleResId;// title (0: IT_TITLE)
	protected boolean m_bIsReadOnly;// rows not editable, no Save
	/**
	 * Subclasses fill this before super.onCreate. showPara gives each row the array stored under
	 * its label, or null when there is none.
	 */
	protected HashMap<String, String[]> m_hmSelectorNames = new HashMap<String, String[]>();// names of TYP labels

	protected String m_strDevId;
	protected long m_s64DevType;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	/**
	 * Insertion order is kept, and a second edit of the same label replaces its value, so each
	 * label is sent once with its latest value.
	 */
	private LinkedHashMap<String, String> m_hmChanged;// fields edited since the last load or save

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();

		NetManage.getSingleton().registerHandler(m_handler);
		Intent itExtra = getIntent();
		m_strDevId = itExtra.getStringExtra("IT_DEV_ID");
		m_s64DevType = itExtra.getLongExtra("IT_DEV_TYPE", 0);
		String strTitle = itExtra.getStringExtra("IT_TITLE");
		// A subclass title resource wins over the IT_TITLE extra. With neither, the title is left
		// unchanged.
		if (m_s32TitleResId != 0) {
			setTitle(m_s32TitleResId);
		} else if (!TextUtils.isEmpty(strTitle)) {
			setTitle(strTitle);
		}

		// The title bar's right image becomes the loading spinner. Its image is cleared to
		// transparent so the animated background shows through.
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_hmChanged = new LinkedHashMap<String, String>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		// Read-only screens set m_bIsReadOnly before super.onCreate, so the adapter is put into
		// edit mode only when editing is allowed.
		m_adapterXmlParam.setContentEditMode(!m_bIsReadOnly);
		ListView lv = (ListView) findViewById(R.id.lv_setting_system);
		lv.setAdapter(m_adapterXmlParam);
		lv.setOnItemClickListener(m_onItemClickListener);
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String strValue) {
				// 0: a BOL row's slider, the value as "BOL|T" / "BOL|F"
				if (nWhat == AdapterXmlParam.CMD_SLBUTTON && strValue != null) {
					setRowValue(s32Position, strValue);
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends only the fields in m_hmChanged. They stay there until a successful Set
				// reply, so a failed save can be repeated with the same edits.
				byte[] data = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, "Set" + m_strCommand, m_hmChanged);
				NetManage.getSingleton().reqTap(data, TapDefined.CMD_SMART_HOME);
				changeState(1);
			}
		});

		reqGetPara();
	}

	private void reqGetPara() {
		byte[] data = XmlDevice.setSimplePara(m_strDevId, m_strSecondLabel, "Get" + m_strCommand);
		NetManage.getSingleton().reqTap(data, TapDefined.CMD_SMART_HOME);
		changeState(1);
	}

	private String[] getLabels() {
		// Null when the subclass gives no label array; showPara then uses the reply's own element
		// names.
		return m_s32LabelResId == 0 ? null : getResources().getStringArray(m_s32LabelResId);
	}

	private void setRowValue(int s32Position, String strValue) {
		// s32Position indexes m_listXmlParam, which showPara rebuilds on every successful Get
		// reply.
		StructXmlParam param = m_listXmlParam.get(s32Position);
		param.setXmlVal(strValue);
		m_hmChanged.put(param.getLabel(), strValue);
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Read-only screens ignore taps, and rows of any unlisted type return below without
			// opening anything.
			if (m_bIsReadOnly) {
				return;
			}
			StructXmlParam param = m_listXmlParam.get(position);
			Intent intent = new Intent();
			intent.putExtra("TITLE", param.getOptionName());
			intent.putExtra("IT_TITLE", param.getOptionName());
			intent.putExtra("PARA", param.getXmlVal());
			// The type is the one the adapter gave the row when it drew it.
			switch (param.getType()) {
			case 1:
			case 15:
			case 18:
			case 21:
				intent.setClass(SettingParaListActivity.this, SettingEditParaActivity.class);
				break;
			case 3:
			case 30:
				// Type 3 takes its names from the per-label selector array, while type 30 derives
				// them from the row's value. Without names, the tap does nothing.
				String[] arrayNames = param.getType() == 3 ? param.getSelectorNames()
						: XmlDevice.getEnumResultArray(param.getXmlVal());
				if (arrayNames == null) {
					return;
				}
				intent.putExtra("POSITION", position);
				intent.putExtra("STRING_LIST", arrayNames);
				intent.setClass(SettingParaListActivity.this, SimpleListActivity.class);
				break;
			default:
				return;
			}
			// The request code is the row, so the result finds its row.
			startActivityForResult(intent, position);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NetManage.getSingleton().registerHandler(m_handler);
		// requestCode is the tapped row. The size check drops a result whose row no longer exists,
		// for example after a reload returned fewer rows.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("PARA") != null
				&& requestCode < m_listXmlParam.size()) {
			setRowValue(requestCode, data.getStringExtra("PARA"));
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/** The reply's fields in document order (Err left out). */
	private LinkedHashMap<String, String> getReplyFields(Document doc) {
		LinkedHashMap<String, String> hmFields = new LinkedHashMap<String, String>();
		// Only the first element named Get plus the command is read. With none, the map stays
		// empty and no rows are shown.
		Node third = doc.getElementsByTagName("Get" + m_strCommand).item(0);
		for (Node node = third == null ? null : third.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Text nodes such as whitespace between elements are skipped. A repeated element name
			// keeps its first position but its last value.
			if (node.getNodeType() == Node.ELEMENT_NODE && !"Err".equals(node.getNodeName())) {
				hmFields.put(node.getNodeName(), node.getTextContent());
			}
		}
		return hmFields;
	}

	private void showPara(LinkedHashMap<String, String> hmFields) {
		String[] arrayLabel = getLabels();
		// Option names pair with labels by index. A missing or shorter option array falls back to
		// the label itself.
		String[] arrayOption = m_s32OptionResId == 0 ? null : getResources().getStringArray(m_s32OptionResId);
		if (arrayLabel == null) {
			arrayLabel = hmFields.keySet().toArray(new String[0]);
		}
		m_listXmlParam.clear();
		// Pending edits are dropped, because the rows now show the device's current values.
		m_hmChanged.clear();
		for (int i = 0; i < arrayLabel.length; i++) {
			// Labels absent from the reply get no row, so row positions can differ from label
			// indexes. Example: labels A, B, C with only A and C returned give row 0 for A and row
			// 1 for C, while C's name still comes from option index 2.
			if (hmFields.get(arrayLabel[i]) != null) {
				StructXmlParam param = new StructXmlParam();
				param.setLabel(arrayLabel[i]);
				param.setOptionName(arrayOption != null && i < arrayOption.length ? arrayOption[i] : arrayLabel[i]);
				param.setXmlVal(hmFields.get(arrayLabel[i]));
				param.setSelectorNames(m_hmSelectorNames.get(arrayLabel[i]));
				param.setEdit(!m_bIsReadOnly);
				m_listXmlParam.add(param);
			}
		}
		m_adapterXmlParam.notifyDataSetChanged();
	}

	/** 1: request pending (spinner, no Save); 2: idle (Save unless read-only). */
	private void changeState(int s32State) {
		// Any state other than 1 or 2 changes nothing.
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(m_bIsReadOnly ? View.INVISIBLE : View.VISIBLE);
			break;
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
			String strWhat = arrayLabels[arrayLabels.length - 1];
			// Replies are matched by their last label, so replies for other commands pass through
			// untouched.
			if (("Get" + m_strCommand).equals(strWhat)) {
				// Both reply kinds end the pending state first, so the Save button returns even
				// when the request failed.
				changeState(2);
				if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
					showPara(getReplyFields(doc));
				} else {
					XmlDevice.showXmlResultToastTips(doc, arrayLabels);
				}
			} else if (("Set" + m_strCommand).equals(strWhat)) {
				changeState(2);
				if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
					// Cleared only on success; after a failure the same edits remain for the next
					// Save.
					m_hmChanged.clear();
					ToastUtil.showTips(R.string.all_ctrl_success);
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			}
			return false;
		}
	});
}
