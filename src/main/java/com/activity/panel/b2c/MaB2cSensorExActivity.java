/*
 * Lists a panel's wireless sensors, loading them page by page with GetSensorEx requests that start
 * at the count already loaded. Each reply is appended to two lists kept in step:
 * m_stMutlHashMapList holds the raw item maps with the total and offset, and m_listXmlParam holds
 * the display rows. m_bIsLoading blocks a new page request until the previous reply has been
 * processed. Clicking a row opens the single-sensor editor with that row's raw map. An OK result
 * replaces the map and the shown name at the same position.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaB2cSensorExActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener{
	/**
	 * Third label of both the list request and its reply. m_handler only handles replies whose
	 * last label equals it.
	 */
	private final String m_thirdLabelGet="GetSensorEx";
	private PullAbleLoadMoreListView m_lvList;
	/**
	 * True while a page request has no processed reply yet. onLoad refuses to send another request
	 * while it is set.
	 */
	private boolean m_bIsLoading;
	private StructMutilHashMapList m_stMutlHashMapList;
	/**
	 * Display rows, one per raw map, so an index into either list refers to the same sensor.
	 */
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterSimpleXml;
	private String m_strDevId;
	private long m_s64DevType;
	private boolean m_bIsMaxHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.wireless_title_sensor);
		NetManage.getSingleton().registerHandler(m_handler);
		Intent intent=getIntent();
		m_strDevId=intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_lvList=(PullAbleLoadMoreListView) findViewById(R.id.lv_list);
		m_stMutlHashMapList=new StructMutilHashMapList();
		m_listXmlParam=new ArrayList<StructXmlParam>();
		m_adapterSimpleXml=new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterSimpleXml);
		m_lvList.setOnLoadListener(this);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(MaB2cSensorExActivity.this, SettingSingleB2cSensorExActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				// The row position indexes both m_listXmlParam and the raw map list, which hold one
				// entry per received item.
				intent.putExtra("IT_HMDATA", m_stMutlHashMapList.getList().get(position));
				intent.putExtra("IT_TITLE", m_listXmlParam.get(position).getOptionName());
				intent.putExtra("POSITION", position);
				String strDevArea = m_listXmlParam.get(position).getDevArea();
				// The area is only passed for Max panels and only when the row kept a 4-character
				// area.
				if(!TextUtils.isEmpty(strDevArea) && m_bIsMaxHost){
					intent.putExtra("AREA", strDevArea);
				}
				// The row position doubles as the request code, and onActivityResult uses it when
				// the result has no POSITION extra.
				startActivityForResult(intent, position);
			}
		});
		
		// This flag is set before the first request is sent, so every reply is parsed with the
		// right panel kind.
		if(DeviceUtil.checkIsMaxPanel(m_s64DevType)){
			m_bIsMaxHost = true;
		}
		//获取无线设备列表
		byte[] bSendBuff=XmlDevice.getList(m_strDevId, 0, m_thirdLabelGet);
		// The first page starts at offset 0.
		NetManage.getSingleton().reqTap(bSendBuff, TapDefined.CMD_SMART_HOME);
		m_bIsLoading=true;
	}
	
	private Handler m_handler=new Handler(new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			int s32MsgId = msg.what;
			switch (s32MsgId) {
			case MsgDefined.CMD_XML:
				StructDocument stResp=(StructDocument)msg.obj;
				Document document = stResp.getDocument();
				String[] arrayLabels = stResp.getArrayLabels();
				String strLabelLast=arrayLabels[arrayLabels.length-1];
				if(m_thirdLabelGet.equals(strLabelLast)){
					processSensorType(document);
				}
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler is registered again on return, so later list replies reach this screen.
		NetManage.getSingleton().registerHandler(m_handler);
		if(resultCode==RESULT_OK){
			int s32Position = data.getIntExtra("POSITION", requestCode);
			
			HashMap<String, String> hashMap=(HashMap<String, String>) data.getSerializableExtra("IT_HMDATA");
			if(hashMap==null){
				return;
			}
			// Both lists are updated at the same index, which keeps them in step. The row shows
			// the edited map's Name.
			m_stMutlHashMapList.getList().set(s32Position, hashMap);
			m_listXmlParam.get(s32Position).setXmlVal(hashMap.get("Name"));
			m_adapterSimpleXml.notifyDataSetChanged();
		}
	}
	
	/**
	 * Turns one page reply into rows and appends it to the loaded data. A reply that cannot be
	 * parsed marks the list as having nothing more to load.
	 */
	private void processSensorType(Document doc){
		StructMutilList stSimpleList=XmlDevice.parseMultilList(doc, m_thirdLabelGet);
		if(stSimpleList==null){
			// 3: no more data to load
			m_lvList.changeState(3);
			return;
		}
		int s32CurAddNewSensorIndex;
		// Every item gets a row, one without a Name an empty one, so a row's position is its item's
		// index here and its Pos on the device.
		for(int loop=0;loop<stSimpleList.getList().size();loop++){
			HashMap<String, String> hashMap=stSimpleList.getList().get(loop);
			StructXmlParam structXmlParam=new StructXmlParam();
			structXmlParam.setXmlVal(hashMap.get("Name"));
			s32CurAddNewSensorIndex=1;
			// The number counts across pages because the raw list still holds only the earlier
			// pages here (addAll comes after this loop). For example, with 20 loaded, the first
			// item of the next page is labelled sensor 21.
			s32CurAddNewSensorIndex+=loop+m_stMutlHashMapList.getList().size();
			structXmlParam.setOptionName(getString(R.string.wireless_sensor)+" "+s32CurAddNewSensorIndex);
			structXmlParam.setLabel("Name");
			if(m_bIsMaxHost){
				//获取防区区域号
				String strDefenceArea=XmlDevice.getStrResult(hashMap.get("Area"));
				// Any other length leaves the row without an area, so the editor gets no AREA
				// extra for it.
				if(strDefenceArea.length()==4){
					structXmlParam.setDevArea(strDefenceArea);
				}
			}
			m_listXmlParam.add(structXmlParam);
		}
		m_stMutlHashMapList.getList().addAll(stSimpleList.getList());
		m_stMutlHashMapList.setTotal(stSimpleList.getTotal());
		m_stMutlHashMapList.setOffset(stSimpleList.getOffset());
		
		m_adapterSimpleXml.notifyDataSetChanged();
		// 2: waiting for load more
		m_lvList.changeState(2);
		m_bIsLoading=false;
		// Once the loaded count equals the device's total, the footer switches to the no-more
		// state.
		if(m_stMutlHashMapList.getTotal()==m_stMutlHashMapList.getList().size()){
			m_lvList.changeState(3);
		}
	}

	@Override
	public void onLoad(PullAbleLoadMoreListView pullableListView) {
		// The next offset is the number of items already loaded. For example, with 20 of 25
		// loaded, the request asks from 20. Nothing is sent once the loaded count reaches the
		// total.
		int s32Offset=m_stMutlHashMapList.getList().size();
		if(m_bIsLoading||(s32Offset>=m_stMutlHashMapList.getTotal())){
			return;
		}
		byte[] bSendBuff=XmlDevice.getList(m_strDevId, s32Offset, m_thirdLabelGet);
		NetManage.getSingleton().reqTap(bSendBuff, TapDefined.CMD_SMART_HOME);
		m_bIsLoading=true;
		// 1: loading
		m_lvList.changeState(1);
	}
}
