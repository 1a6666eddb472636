/*
 * Shows one alarm panel's arm state and a menu of settings screens, and sends arm, stay, disarm
 * and clear commands to the panel. The screen needs the panel's data map in the starting intent;
 * without it the screen closes. A button click stores the state it asks for in
 * m_s32AlarmStateTemp, sends a SetAlarmStatus request through NetManage and starts the loading
 * spinner. The reply arrives in m_handler, which stops the spinner and, on success, makes the
 * pending state the shown state. An ACTION_UPDATE_ALARM_STATUS broadcast for the same device can
 * also replace the shown state at any time.
 */
package com.activity.panel.b2c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingFskWirelessConfigActivity;
import com.activity.panel.SettingNetConfigActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MaB2cIndexActivity extends MaBaseActivity{
	private ImageView m_ivLeaveDefense;
	private ImageView m_ivStayDefense;
	private ImageView m_ivCancelDefense;
	private ImageView m_ivLoading;
	private TextView m_tvStatus;
	private ListView m_lvList;
	private String m_strDevId;
	/**
	 * State drawn on screen in setDevStateUI's codes (1 disarmed, 2 stay, 3 armed). It is set from
	 * the intent, from a successful SetAlarmStatus reply, or from a matching broadcast.
	 */
	private int m_s32AlarmState;
	/**
	 * State asked for by the last button press. It only becomes m_s32AlarmState when the reply
	 * reports success.
	 */
	private int m_s32AlarmStateTemp;
	private HashMap<String, Object> m_hmData;
	private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;
	private AnimationDrawable m_loadAnim;
	/**
	 * Maps each of the four buttons to a DevStatus string and a pending state. Any other view id
	 * returns before anything is sent.
	 */
	View.OnClickListener m_onClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int s32ViewId = v.getId();
			String strSendData=null;
			switch (s32ViewId) {
			case R.id.ll_leaveDefense:
				// The requested state waits here; the display takes it only when the
				// SetAlarmStatus reply reports success.
				m_s32AlarmStateTemp=3;
				strSendData="TYP,ARM|0";
				break;
			case R.id.ll_stayDefense:
				m_s32AlarmStateTemp=2;
				strSendData="TYP,STAY|2";
				break;
			case R.id.ll_cancelDefense:
				m_s32AlarmStateTemp=1;
				strSendData="TYP,DISARM|1";
				break;
			case R.id.ll_clearAlarm:
				// Clearing does not change the arm state, so the current value is kept as pending
				// and a successful reply redraws the same state.
				m_s32AlarmStateTemp=m_s32AlarmState;
				strSendData="TYP,CLEAR|3";
				break;
			default:
				break;
			}
			
			if(strSendData==null){
				return;
			}
			
			HashMap<String, String> mapParam=new HashMap<String, String>();
			mapParam.put("DevStatus", strSendData);
			// The request names this device, the Host and SetAlarmStatus labels, and the single
			// DevStatus parameter. Its reply comes back to m_handler with SetAlarmStatus as its
			// last label.
			byte[] bSendBuff=XmlDevice.setSimplePara(m_strDevId, 
					"Host", "SetAlarmStatus", mapParam);
			NetManage.getSingleton().reqTap(bSendBuff, TapDefined.CMD_SMART_HOME);
			changeState(1);
		}
	};
	/**
	 * Replies arrive as message MsgDefined.CMD_XML carrying a StructDocument. The last label tells which request
	 * the reply answers.
	 */
	private Handler m_handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int s32MsgId=msg.what;
			switch (s32MsgId) {
			case MsgDefined.CMD_XML:
				StructDocument stResp=(StructDocument)msg.obj;
				Document document=stResp.getDocument();
				String[] arrayLabels=stResp.getArrayLabels();
				// Only the last label is compared. A reply for any other request falls through to
				// the break, so this handler ignores it.
				String strLabelLast = arrayLabels[arrayLabels.length-1];
				if ("GetAlarmStatus".equals(strLabelLast)) {
					boolean bSuccess=XmlDevice.parseReqIsSuccess(document, arrayLabels);
					if(!bSuccess){
						// A failed status query leaves the current display as it is.
						break;
					}
					
					HashMap<String, String> mapDevStatus = XmlDevice.parseThird(document);
					String strAlarmStatus=mapDevStatus.get("DevStatus");
					int AlarmStatus=XmlDevice.getS32Value(strAlarmStatus);
					// The device codes 0 armed, 1 stay, 2 disarmed; the screen 3, 2, 1.
					if(AlarmStatus>=0&&AlarmStatus<=2) setDevStateUI(3-AlarmStatus);
				}else if("SetAlarmStatus".equals(strLabelLast)){
					// The spinner is stopped before the success check, so it hides whether the
					// command worked or failed.
					changeState(2);
					boolean bSuccess=XmlDevice.parseReqIsSuccess(document, arrayLabels);
					if(bSuccess){
						ToastUtil.showTips(R.string.all_ctrl_success);
						m_s32AlarmState=m_s32AlarmStateTemp;
						setDevStateUI(m_s32AlarmState);
					}else{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);
		NetManage.getSingleton().registerHandler(m_handler);
		m_ivLeaveDefense=(ImageView)findViewById(R.id.iv_leaveDefense);
		m_ivStayDefense=(ImageView)findViewById(R.id.iv_stayDefense);
		m_ivCancelDefense=(ImageView)findViewById(R.id.iv_cancelDefense);
		m_ivLoading=(ImageView)findViewById(R.id.iv_loading);
		// The image is cleared so that the loading animation, set as the background, is what
		// shows.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim=(AnimationDrawable)m_ivLoading.getBackground();
		m_tvStatus=(TextView)findViewById(R.id.tv_status);
		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);
		m_lvList=(ListView)findViewById(R.id.lv_module);
		setBackButton();
		// The screen cannot work without this map. Returning here also skips
		// registerBroadcastReceiver, which is why onDestroy checks m_hmData before it unregisters.
		m_hmData=(HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
		if(m_hmData==null){
			finish();
			return;
		}
		m_strDevId=(String) m_hmData.get("DevId");
		String strTitle=(String)m_hmData.get("DevAlias");
		setTitle(strTitle);
		initListView(XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
		int s32DevStatus=XmlDevice.changeStrToS32((String)m_hmData.get("DevState"));
		m_s32AlarmState=XmlDevice.changeStrToS32((String)m_hmData.get("AlarmState"));
		// For example, DevState "0" shows offline even if AlarmState holds 3. Any other DevState
		// draws AlarmState, which is already in screen codes.
		if(s32DevStatus==0){
			// 9: device offline
			setDevStateUI(9);
		}else{
			setDevStateUI(m_s32AlarmState);
		}
		registerBroadcastReceiver();
	}
	
	/**
	 * Builds one menu row per icon, pairing each icon with the option text, the description and
	 * the screen class at the same index.
	 */
	private void initListView(long s64DevType){
		m_listB2cIndexInfos=new ArrayList<MaB2cIndexActivity.B2cIndexInfo>();
		ArrayList<Class<?>> listClass=new ArrayList<Class<?>>();
		String[] arrayOption;
		String[] arrayDescription;
		TypedArray typedArray;
		// The two panel kinds get different menus: 6 target screens for WiFi panels and 8 for the
		// others. Each menu has its own resource arrays.
		if(DeviceUtil.checkIsWiFiPanel(s64DevType)){
			listClass.add(0, SettingFskWirelessConfigActivity.class);
			listClass.add(1, SettingPhoneActivity.class);
			listClass.add(2, SettingTimeDefenseActivity.class);
			listClass.add(3, SettingNetConfigActivity.class);
			listClass.add(4, SettingPanelLogActivity.class);
			listClass.add(5, MaB2cSystemSettingActivity.class);
			
			arrayOption=getResources().getStringArray(R.array.B2cIndexOptionWifi);
			arrayDescription=getResources().getStringArray(R.array.B2cIndexDescriptionWifi);
			typedArray=getResources().obtainTypedArray(R.array.B2cIndexIconWifi);
		}else{
			listClass.add(0, SettingWirelessDeviceActivity.class);
			listClass.add(1, MaB2cSensorExActivity.class);
			listClass.add(2, MaAlarmSettingActivity.class);
			listClass.add(3, SettingPhoneActivity.class);
			listClass.add(4, SettingTimeDefenseActivity.class);
			listClass.add(5, SettingNetWorkActivity.class);
			listClass.add(6, SettingPanelLogActivity.class);
			listClass.add(7, MaB2cSystemSettingActivity.class);
			
			arrayOption=getResources().getStringArray(R.array.B2cIndexOption);
			arrayDescription=getResources().getStringArray(R.array.B2cIndexDescription);
			typedArray=getResources().obtainTypedArray(R.array.B2cIndexIcon);
		}
		// The loop runs once per icon. The option array, the description array and listClass must
		// each have at least that many entries, or the lookups throw.
		for(int loop=0;loop<typedArray.length();loop++){
			B2cIndexInfo msb2cIndexInfo=new B2cIndexInfo();
			msb2cIndexInfo.s32IconId=typedArray.getResourceId(loop, 0);
			msb2cIndexInfo.strMoudle=arrayOption[loop];
			msb2cIndexInfo.strMoudleDescription=arrayDescription[loop];
			msb2cIndexInfo.clazz=listClass.get(loop);
			m_listB2cIndexInfos.add(msb2cIndexInfo);
		}
		// The TypedArray is recycled once the ids are copied into the rows, since later code never
		// reads it again.
		typedArray.recycle();
		AdapterB2cIndex adapterB2cIndex=new AdapterB2cIndex(MaB2cIndexActivity.this);
		m_lvList.setAdapter(adapterB2cIndex);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The target screen is the class stored for the clicked row. It always gets the
				// device id and the device type parsed again from the data map.
				Intent intent=new Intent(MaB2cIndexActivity.this, m_listB2cIndexInfos.get(position).clazz);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", XmlDevice.changeStrToS64((String)m_hmData.get("DevType")));
				// Rows 0 to 3 pass IT_DATA_KEY equal to their position. Later rows pass no
				// IT_DATA_KEY.
				switch (position) {
				case 0:
					intent.putExtra("IT_DATA_KEY", 0);
					break;
				case 1:
					intent.putExtra("IT_DATA_KEY", 1);
					break;
				case 2:
					intent.putExtra("IT_DATA_KEY", 2);
					break;
				case 3:
					intent.putExtra("IT_DATA_KEY", 3);
					break;
				default:
					break;
				}
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sets the status text and enlarges the icon of the active mode. Offline (9) and unknown codes
	 * show all three icons at normal size.
	 */
	private void setDevStateUI(int s32DevState){
		String strStatus=null;
		switch (s32DevState) {
		case 1:
			strStatus=getString(R.string.all_system_disarm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 2:
			strStatus=getString(R.string.all_system_stay);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
			break;
		case 3:
			strStatus=getString(R.string.all_system_arm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 9:
			strStatus=getString(R.string.all_dev_offline);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		default:
			strStatus=getString(R.string.all_state_unknow);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		}
		
		// The shown text is the status label followed by the state name, for example the label
		// plus the disarm text when the code is 1.
		m_tvStatus.setText(getString(R.string.video_index_status)+strStatus);
	}
	
	/**
	 * Serves the rows of m_listB2cIndexInfos to the menu list. Positions are used directly as item
	 * ids.
	 */
	public class AdapterB2cIndex extends BaseAdapter{
		private LayoutInflater m_inflater;
		
		public AdapterB2cIndex(Context context) {
			m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_listB2cIndexInfos.size();
		}

		@Override
		public B2cIndexInfo getItem(int position) {
			return m_listB2cIndexInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and fills it from the B2cIndexInfo at that position.
			View view=m_inflater.inflate(R.layout.item_index_module, null);
			ImageView ivIcon=(ImageView)view.findViewById(R.id.iv_icon);
			TextView tvOption=(TextView)view.findViewById(R.id.tv_name);
			TextView tvDescription=(TextView)view.findViewById(R.id.tv_description);
			ivIcon.setBackgroundResource(getItem(position).s32IconId);
			tvOption.setText(getItem(position).strMoudle);
			tvDescription.setText(getItem(position).strMoudleDescription);
			return view;
		}
		
	}
	/**
	 * Holds one menu row: an icon drawable id, a title, a description and the activity class that
	 * a click opens.
	 */
	public class B2cIndexInfo{
		 int s32IconId;
		 String strMoudle;
		 String strMoudleDescription;
		 Class<?> clazz;
	}
	private BroadcastReceiver m_broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction=intent.getAction();
			if(strAction.equals("ACTION_UPDATE_ALARM_STATUS")){
				String strDevId=intent.getStringExtra("IT_DEV_ID");
				int s32AlarmStatus=intent.getIntExtra("AlarmStatus", -1);
				// A missing AlarmStatus extra reads as -1 and is ignored, as are broadcasts for
				// other devices. The value is drawn as is, so senders must use screen codes.
				if(m_strDevId.equals(strDevId)&&s32AlarmStatus!=-1){
					m_s32AlarmState=s32AlarmStatus;
					setDevStateUI(m_s32AlarmState);
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume, so replies reach this screen after a row screen has closed.
		NetManage.getSingleton().registerHandler(m_handler);
	}
	
	@Override
	protected void onDestroy() {
		// A null m_hmData means onCreate returned before the receiver was registered.
		// Unregistering a receiver that was never registered would throw IllegalArgumentException.
		if(m_broadcastReceiver!=null&&m_hmData!=null){
			unregisterReceiver(m_broadcastReceiver);
		}
		super.onDestroy();
	}
	
	public void registerBroadcastReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_ALARM_STATUS");
		// On API 33 and later, a runtime receiver must declare whether it is exported. This one
		// only accepts broadcasts from inside the app.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
			registerReceiver(m_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(m_broadcastReceiver, intentFilter);
		}
	}
	
	/**
	 * 1 shows the spinner and starts its animation, and 2 stops and hides it. Other values do
	 * nothing.
	 */
	private void changeState(int s32State){
		switch (s32State) {
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
