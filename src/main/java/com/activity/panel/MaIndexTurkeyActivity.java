/*
 * Shows one alarm panel's defense state as three icons plus a status line, and sends away-arm,
 * stay-arm, disarm and clear-alarm commands as XML through the NetManage singleton. Replies come
 * back on m_handler, which stops the spinner and redraws the icons. Two fields carry the state:
 * m_s32AlarmStateTemp holds the state a pending command asks for, and m_s32AlarmState holds the
 * state last confirmed by a reply or by an ACTION_UPDATE_ALARM_STATUS broadcast for this device. A
 * list of module rows opens sub-screens, with the target class looked up by row position, while
 * the settings button may first pass through a gesture-lock check.
 */
package com.activity.panel;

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
import com.activity.defense.MaHiFiSwitchSettingActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.defense.SettingTalkbackActivity;
import com.activity.panel.b2c.MaB2cIndexSettingActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaIndexTurkeyActivity extends MaBaseActivity {

	/**
	 * Sent as IT_INPUT_TYPE so the gesture-lock screen verifies a pattern instead of setting one.
	 */
	private final String TYPE_INPUT = "TYPE_INPUT";
	private String m_strDevId;
	private long m_s64DevType;
	/**
	 * Device record from the IT_HMDATA extra; DevId, DevType, DevAlias, AlarmState and FromAccount
	 * are read from it, and it is forwarded as it is to every module screen.
	 */
	private HashMap<String, Object> m_hmData;
	/**
	 * Keys are list row positions, so they must line up with the rows the adapter builds from the
	 * string array it picks for this device type.
	 */
	private HashMap<Integer, Class<?>> m_hmGoToClass;
	private TextView m_tvStatus;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * Uses setDevStateUI's numbering (0 unknown, 1 disarmed, 2 stay, 3 armed, 9 offline), not the
	 * device's DevStatus numbering.
	 */
	private int m_s32AlarmState;
	/**
	 * True when the record holds a FromAccount key; such devices get no settings button.
	 */
	private boolean m_bIsShareDev;
	/**
	 * Lets onDestroy skip unregistering when onCreate finished early and never registered the
	 * receiver.
	 */
	private boolean m_bIsReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index);
		// Network replies for this screen reach m_handler only while it is registered, so onResume
		// and onActivityResult register it again when the screen comes back.
		NetManage.getSingleton().registerHandler(m_handler);
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");
		// Without a device record nothing can be shown, so the screen closes before any view or
		// the receiver is set up.
		if (m_hmData == null) {
			finish();
			return ;
		}
		m_bIsShareDev = m_hmData.containsKey("FromAccount");
		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		m_ivLeaveDefense = (ImageView) findViewById(R.id.iv_leaveDefense); // 离家布防
		m_ivStayDefense = (ImageView) findViewById(R.id.iv_stayDefense); // 在家布防
		m_ivCancelDefense = (ImageView) findViewById(R.id.iv_cancelDefense); // 撤防
		// The foreground is cleared so the animation-list background shows; changeState starts and
		// stops that AnimationDrawable.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_tvStatus = (TextView) findViewById(R.id.tv_status); // 设备状态

		ImageView ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
		ivMore.setImageResource(R.drawable.index_setting);
		ivMore.setVisibility(!m_bIsShareDev ? View.VISIBLE : View.INVISIBLE);
		setBackButton();
		m_strDevId = (String) m_hmData.get("DevId");
		// DevType arrives as a string and is turned into a long for the DeviceUtil type checks
		// here and in the adapter.
		m_s64DevType = XmlDevice.changeStrToS64((String) m_hmData.get("DevType"));
		setTitle((String) m_hmData.get("DevAlias"));

		ViewUtil.setViewListener(this, R.id.ll_leaveDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_stayDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_cancelDefense, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.ll_clearAlarm, m_onClickListener);

		// 初始化Module
		ListView lvModule = (ListView) findViewById(R.id.lv_module);
		// Rows 0 to 3 exist for every type, row 1's target depends on the Fsk check, row 4 is
		// added for MaxPanel or Gsm75, and row 5 only for Gsm75.
		m_hmGoToClass = new HashMap<Integer, Class<?>>();
		m_hmGoToClass.put(0, SettingBypassActivity.class);
		if (DeviceUtil.checkIsFsk(m_s64DevType)) {
			m_hmGoToClass.put(1, MaHiFiSwitchSettingActivity.class);
		} else {
			m_hmGoToClass.put(1, SettingSmartSwitchActivity.class);
		}
		m_hmGoToClass.put(2, SettingPanelLogActivity.class);
		m_hmGoToClass.put(3, MaRelateVideoActivity.class);
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			m_hmGoToClass.put(4, SettingPartitionStatusActivity.class); //分区管理
		}
		if (DeviceUtil.checkIsGsm75(m_s64DevType)) {
			m_hmGoToClass.put(4, SettingPartitionStatusActivity.class); //分区管理
			m_hmGoToClass.put(5, SettingTalkbackActivity.class);
		}

		AdapterIndexModule adapterIndexModule = new AdapterIndexModule(this);
		lvModule.setAdapter(adapterIndexModule);
		lvModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				// Every row gets the same extras, including the same IT_TITLE and IT_DATA_KEY;
				// POSITION tells the target which row opened it.
				Intent intent = new Intent(MaIndexTurkeyActivity.this, m_hmGoToClass.get(s32Position));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				intent.putExtra("IT_DATA_KEY", 2);
				intent.putExtra("IT_HMDATA", m_hmData);
				intent.putExtra("IT_TITLE", getString(R.string.wireless_title_switch));
				intent.putExtra("POSITION",s32Position);
				MaIndexTurkeyActivity.this.startActivity(intent);
			}
		});

		// The state stored in the record is drawn straight away, before any reply arrives.
		m_s32AlarmState = XmlDevice.changeStrToS32((String) m_hmData.get("AlarmState"));
		setDevStateUI(m_s32AlarmState);
		// Registered last, so the views the receiver redraws already exist.
		registerBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Also copies the state into m_s32AlarmStateTemp, so after a redraw the pending value equals
	 * what is shown; the active mode's icon is the big one, e.g. 2 enlarges the stay icon and
	 * shows the stay text, while 0, 9 and unknown codes leave all three small and differ only in
	 * text.
	 */
	private void setDevStateUI(int s32State) {
		String strText = "";
		m_s32AlarmStateTemp = s32State;
		switch (s32State) {
		case 0:
			strText = getString(R.string.all_state_unknow);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 1:
			strText = getString(R.string.all_system_disarm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel_big);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 2:
			strText = getString(R.string.all_system_stay);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay_big);
			break;
		case 3:
			strText = getString(R.string.all_system_arm);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense_big);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		case 9:
			strText = getString(R.string.all_dev_offline);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		default:
			strText = getString(R.string.all_state_unknow);
			m_ivLeaveDefense.setImageResource(R.drawable.index_safety_defense);
			m_ivCancelDefense.setImageResource(R.drawable.index_safety_cancel);
			m_ivStayDefense.setImageResource(R.drawable.index_safety_stay);
			break;
		}
		m_tvStatus.setText(getString(R.string.video_index_status) + strText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		NetManage.getSingleton().registerHandler(m_handler);
		// Request 100 is the gesture-lock check; only RESULT_OK opens settings, so a cancelled
		// check stays here.
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			gotoSettingActivity();
		}
	}

	/**
	 * Only the device id and type go to the settings screen, not the full record.
	 */
	private void gotoSettingActivity() {
		Intent intent = new Intent(MaIndexTurkeyActivity.this, MaB2cIndexSettingActivity.class);
		intent.putExtra("IT_DEV_ID", m_strDevId);
		intent.putExtra("IT_DEV_TYPE", m_s64DevType);
		startActivity(intent);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			// The string stays null for settings and unknown ids, which returns before any request
			// is sent.
			String str = null;
			switch (view.getId()) {
			case R.id.ll_leaveDefense: // 离家布防
				// The pending state is set before sending and becomes confirmed only when a
				// SetAlarmStatus reply reports success.
				m_s32AlarmStateTemp = 3;
				str = "TYP,ARM|0";
				break;
			case R.id.ll_stayDefense: // 在家布防
				m_s32AlarmStateTemp = 2;
				str = "TYP,STAY|2";
				break;
			case R.id.ll_cancelDefense: // 撤防
				m_s32AlarmStateTemp = 1;
				str = "TYP,DISARM|1";
				
				break;
			case R.id.ll_clearAlarm: // 消警
				// Clear-alarm sets no pending state, so a successful reply redraws whatever
				// setDevStateUI last stored.
				str = "TYP,CLEAR|3";
				break;
			case R.id.iv_more: // 设置
				if (SharedPreferencesUtil.isGestureLockEn()) {
					Intent intent = new Intent(MaIndexTurkeyActivity.this, SettingGestureLockActivity.class);
					intent.putExtra("IT_INPUT_TYPE", TYPE_INPUT); // 手势锁：验证
					startActivityForResult(intent, 100);
				} else {
					gotoSettingActivity();
				}
				break;
			default:
				break;
			}
			if (str == null) {
				return;
			}
			
			// The command goes as a single DevStatus parameter of a Host/SetAlarmStatus XML
			// request, and the spinner runs until a reply labelled SetAlarmStatus or
			// GetAlarmStatus stops it.
			HashMap<String, String> hmReqest = new HashMap<String, String>();
			hmReqest.put("DevStatus", str);
			byte[] byXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetAlarmStatus",hmReqest);
			NetManage.getSingleton().reqTap(byXml,TapDefined.CMD_SMART_HOME);
			changeState(1);
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Only parsed XML messages are handled; returning false leaves the message unconsumed.
			switch (msg.what)
			{
				case MsgDefined.CMD_XML: // 解析后的数据
					StructDocument objStructDocument = (StructDocument) msg.obj;
					Document document = objStructDocument.getDocument();
					String[] arrayLabels = objStructDocument.getArrayLabels();
					// The last label names the request this reply answers.
					String strLabel = arrayLabels[arrayLabels.length - 1];
					if (strLabel.equals("GetAlarmStatus")) { //设备报警状态
						changeState(2);
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
							// A status outside 0 to 2 matches no case, so the icons stay as they
							// are.
							int s32State = XmlDevice.getS32Value((String) XmlDevice.parseThird(document).get("DevStatus"));
							// Device status codes map onto the UI states: 0 -> armed, 1 -> stay, 2 -> disarmed
							switch (s32State) {
							case 0:
								setDevStateUI(3);
								break;
							case 1:
								setDevStateUI(2);
								break;
							case 2:
								setDevStateUI(1);
								break;
							}
						}
					} else if (strLabel.equals("SetAlarmStatus")) {
						changeState(2);
						// On success, e.g. stay tapped, pending 2 becomes the confirmed state and
						// the stay icon grows.
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
							ToastUtil.showTips(R.string.all_ctrl_success);
							m_s32AlarmState = m_s32AlarmStateTemp;
							setDevStateUI(m_s32AlarmState);
						} else {
							// A refused command leaves the shown state as the one a later clear-alarm redraws.
							m_s32AlarmStateTemp = m_s32AlarmState;
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
					break;
			}
			return false;
		}
	});
	/**
	 * State a sent command asks for; see m_s32AlarmState for the confirmed one.
	 */
	private int m_s32AlarmStateTemp;

	/**
	 * Row names and icons come from one of three string and icon array pairs, chosen by the same
	 * MaxPanel-then-Gsm75 checks as m_hmGoToClass.
	 */
	public class AdapterIndexModule extends BaseAdapter {

		private int[] m_arrayIconIds;

		private String[] m_arrayMoudle;

		private LayoutInflater m_inflater;

		AdapterIndexModule(Context context) {
			m_inflater = LayoutInflater.from(context);
			
			TypedArray typedArray ;
			if (DeviceUtil.checkIsMaxPanel(m_s64DevType)){
				m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkey7688);
				typedArray = context.getResources().obtainTypedArray(R.array.IndexIconTurkey7688);
			}else if (DeviceUtil.checkIsGsm75(m_s64DevType)){
				m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkeyNew75);
				typedArray = context.getResources().obtainTypedArray(R.array.IndexIconTurkeyNew75);
			}else {
				m_arrayMoudle = context.getResources().getStringArray(R.array.IndexOptionTurkey);
				typedArray = context.getResources().obtainTypedArray(R.array.IndexIconTurkey);
			}
			
			// Icon ids are copied out with 0 for a missing entry, since the TypedArray must be
			// recycled once read.
			m_arrayIconIds = new int[typedArray.length()];
			for (int i = 0; i < typedArray.length(); i++) {
				m_arrayIconIds[i] = typedArray.getResourceId(i, 0);
			}
			typedArray.recycle();
		}

		@Override
		public int getCount() {
			return m_arrayMoudle.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; position indexes both arrays, so the icon array
			// needs at least as many entries as the name array.
			View result = m_inflater.inflate(R.layout.item_index_module_turkey, null);
			ImageView ivIcon = (ImageView) result.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) result.findViewById(R.id.tv_name);
			ivIcon.setBackgroundResource(m_arrayIconIds[position]);
			tvName.setText(m_arrayMoudle[position]);
			return result;
		}
	}

	private ImageView m_ivLeaveDefense;
	private ImageView m_ivStayDefense;
	private ImageView m_ivCancelDefense;
	
	@Override
	protected void onDestroy() {
		if (m_broadcastReceiver!=null && m_bIsReceiverRegistered){
			unregisterReceiver(m_broadcastReceiver);
			m_bIsReceiverRegistered = false;
		}
		super.onDestroy();
	}
	
	/**
	 * 1 shows and starts the spinner, 2 stops and hides it, and other values do nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 2:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}
	
	private BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// onReceive acts only on alarm-status updates that name this device and carry an
			// AlarmStatus extra; -1 marks a missing one.
			if ("ACTION_UPDATE_ALARM_STATUS".equals(action)) {
				String strDevId = intent.getStringExtra("IT_DEV_ID");
				int s32Status = intent.getIntExtra("AlarmStatus", -1);
				if (m_strDevId.equals(strDevId) && s32Status != -1) {
					// The pushed value is stored and drawn as it is, in setDevStateUI's numbering.
					m_s32AlarmState = s32Status;
					setDevStateUI(m_s32AlarmState);
				}
			}
		}
	};
	
	public void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE_ALARM_STATUS");
		filter.addAction("ACTION_UPDATE_MAIN_DEV_LIST");
		// From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_broadcastReceiver, filter);
		}
		m_bIsReceiverRegistered = true;
	}
}
