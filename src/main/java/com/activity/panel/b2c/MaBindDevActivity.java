/*
 * Picks which non-panel device, and which channel, is linked to one zone of the panel named in the
 * intent, then sends a SetRelateIpc request. Rows come from the local database with panel types
 * dropped, plus a final row with an empty id that stands for unbinding. When a channel is known,
 * the row's "DevId" text is rewritten in place with a "-CHn" suffix. reqSetRelateIpc later splits
 * that text on "-" to get the id and channel back, so the list entries also hold the current
 * selection. After a successful reply the handler returns the bound id and channel as "PARA" in
 * the result and finishes.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaBindDevActivity extends MaBaseActivity {

	private String 						m_strDevId;
	private int 						m_s32BindPosition;		//默认显示板子列表的位置
	private int 						m_s32BindDevZone;		//板子的防区号
	private int 						m_s32BindDevCh;			//绑定外设的通道号
	private String 						m_strBindDevId;			//绑定外设的设备ID
	private long 						m_s64DevType;	

	private Button 						m_btnSave;
	private ListView					m_lvBindDev;
	private ImageView					m_ivLoading;
	private AnimationDrawable 			m_loadAnim;

	private AdapterBindDev				m_adapter;
	private List<HashMap<String,Object>> m_listMapDev; 			//过滤主机设备后的列表


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_bind_dev);
		setBackButton();
		setTitle(R.string.setting_bind_dev);

		NetManage.getSingleton().registerHandler(m_handler);

		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		// Setting the animation as the background is what makes getBackground return an
		// AnimationDrawable, which the cast on the next line depends on.
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_lvBindDev = (ListView) findViewById(R.id.lv_bind_dev);
		Intent intent = getIntent();
		m_strDevId 			= intent.getStringExtra("IT_DEV_ID");			// 设备ID
		m_s64DevType 		= intent.getLongExtra("IT_DEV_TYPE",0);	// 设备类型
		m_strBindDevId 		= intent.getStringExtra("BIND_DEV_ID");		// 已绑定的设备ID
		m_s32BindDevZone 	= intent.getIntExtra("BIND_DEV_ZONE",-1);	// 防区号
		m_s32BindDevCh 		= intent.getIntExtra("BIND_DEV_CH",-1);		// 已绑定的通道号

		// finish() does not end onCreate, so the rest of setup still runs before the activity
		// closes.
		if (m_s32BindDevZone == -1) {
			ToastUtil.showTips(R.string.all_unknown_data);
			finish();
		}

		m_s32BindPosition = -1; // 默认未定位

		m_listMapDev = new ArrayList<HashMap<String,Object>>();
		// initDevData must fill the list before initSelectData searches it for the bound id.
		initDevData();		// 初始化设备数据
		initSelectData();	// 初始化需要选中的项

		m_adapter = new AdapterBindDev(MaBindDevActivity.this, m_listMapDev);
		m_lvBindDev.setAdapter(m_adapter);

		// The row for the device already bound starts checked, so saving without touching the list
		// resends the current binding.
		if (m_s32BindPosition != -1) {
			m_lvBindDev.setItemChecked(m_s32BindPosition,true);
		}

		m_lvBindDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				String strDevId = (String) m_listMapDev.get(position).get("DevId");
				// An empty id marks the unbind row, which sets the channel to -1 in the else
				// branch.
				if (!TextUtils.isEmpty(strDevId)) {
					long s64DevType = XmlDevice.changeStrToS64((String) m_listMapDev.get(position).get("DevType"));
					int s32Channels = XmlDevice.changeStrToS32((String) m_listMapDev.get(position).get("Channels"));
					
					// Devices that are not IPCs ask for a channel, while IPCs are fixed to channel
					// 1.
					if(!DeviceUtil.checkIsIpc(s64DevType)) {		// 排除 IPC
						showSelectChDialog(position,s32Channels);	// 选择通道
					} else {
						m_s32BindDevCh = 1;
						// 已带通道后缀时不再追加
						if (!strDevId.contains("-")) {
							// For example, id "ABC" becomes "ABC-CH1".
							String strInfo = strDevId + "-CH" + m_s32BindDevCh;
							m_listMapDev.get(position).put("DevId", strInfo);
						}
					}
					
				} else {
					m_s32BindDevCh = -1;
				}

			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);

		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				reqSetRelateIpc();
			}
		});

		// State 2 starts with the save button visible and the loading animation stopped.
		changeState(2);
	}


	/**
	 * Channel starts at 1 to match the preselected first item. A channel count of 0 gives an empty
	 * list, which OK closes like back; a negative count throws when the array is made.
	 */
	protected void showSelectChDialog(final int position, final int s32Channels) {
		m_s32BindDevCh = 1;
		// For example, 4 channels give CH1, CH2, CH3 and CH4, shown in that order.
		final String[] arrayChannel = new String[s32Channels];

		for (int index = 0; index < s32Channels; index++) {
			arrayChannel[index] = "CH" + (index + 1);
		}

		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.setting_bind_device_ch)
		.setSingleChoiceItems(arrayChannel, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is zero-based, so the first item gives channel 1.
				m_s32BindDevCh = which + 1;
			}
		})
		.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no channel to bind, OK withdraws the row as back does.
				if (arrayChannel.length == 0) {
					dialog.cancel();
					return;
				}
				// Rebuilding from the database removes suffixes that earlier picks left on any
				// row, so only this row is tagged and it never gets two suffixes; position must
				// point to the same device in the rebuilt list.
				m_listMapDev.clear();
				initDevData();

				String strInfo = String.valueOf(m_listMapDev.get(position).get("DevId"));
				// The channel number is turned back into an array index, for example channel 3
				// reads arrayChannel[2].
				String strCH = arrayChannel[m_s32BindDevCh - 1];
				m_listMapDev.get(position).put("DevId", strInfo + "-" + strCH);
				m_adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Back leaves no channel on the row, so it is not left checked for save to send
				// as an unbind.
				m_lvBindDev.setItemChecked(position, false);
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public class AdapterBindDev extends BaseAdapter {

		/**
		 * A DevState value of 1 is shown as online; any other value is shown as offline.
		 */
		private final int					DEV_STATE_ONLINE = 1;
		private Context						m_context;
		private List<HashMap<String,Object>> m_listMapDev;

		public AdapterBindDev(Context context, List<HashMap<String, Object>> listMapDev) {
			m_context = context;
			m_listMapDev = listMapDev;
		}

		@Override
		public int getCount() {
			return m_listMapDev.size();
		}

		@Override
		public HashMap<String, Object> getItem(int s32Position) {
			return m_listMapDev.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View view, ViewGroup parent) {
			int s32DevState;
			long s64DevType;
			// Each call builds a new row view and ignores the recycled view passed in.
			CheckableLinearLayout layoutDevItem = new CheckableLinearLayout(m_context);

			HashMap<String, Object> item = getItem(s32Position);
			String strDevId 	= (String) item.get("DevId");
			String strDevAlias 	= (String) item.get("DevAlias");

			// The empty-id row is the unbind choice and gets a close icon and the offline
			// background.
			if (TextUtils.isEmpty(strDevId)) {
				layoutDevItem.setBindDevIdGone();
				layoutDevItem.setBindDevAlias(getResources().getString(R.string.setting_unbind_dev));
				layoutDevItem.setImageResource(R.drawable.all_close_big);
				layoutDevItem.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
			} else {
				layoutDevItem.setBindDevId(strDevId);

				if (!TextUtils.isEmpty(strDevAlias)) {
					layoutDevItem.setBindDevAlias(strDevAlias);
				}

				s32DevState = XmlDevice.changeStrToS32((String)	item.get("DevState"));		// 本地数据获取设备状态
				s64DevType 	= XmlDevice.changeStrToS64((String) item.get("DevType"));

				// Fish-eye and IPC devices share the IPC icon; every other device gets the other
				// icon.
				if (!DeviceUtil.checkIsFishEye(s64DevType) && !DeviceUtil.checkIsIpc(s64DevType)) { // 排除 IPC
					layoutDevItem.setImageResource(R.drawable.ic_evas);
				} else {
					layoutDevItem.setImageResource(R.drawable.ic_ipc);					
				}

				if (s32DevState == DEV_STATE_ONLINE) {
					layoutDevItem.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
				} else {
					layoutDevItem.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
				}
			}

			return layoutDevItem;
		}

	}

	/**
	 * 初始化数据
	 ******************************************************************************************
	 */

	/**
	 * 作用: 读取数据库中所有设备，过滤掉主机设备
	 */
	private void initDevData() {
		// Rows are appended to m_listMapDev without clearing it, so callers must start from an
		// empty list, as onCreate does and the channel dialog ensures by clearing first.
		MaDataBase database 	= new MaDataBase();
		List<HashMap<String,Object>> listMapDev = database.fetchDeviceAllData();	// 从数据库获取设备
		long s64DevType 		= 0;
		
		for (HashMap<String, Object> hashMap : listMapDev) {

			s64DevType = XmlDevice.changeStrToS64((String) hashMap.get("DevType"));	// 本地数据获取设备类型
			
			if (!DeviceUtil.checkIsPanel(s64DevType)) { 	// 不显示主机设备
				m_listMapDev.add(hashMap);
			}

		}
		
		// 默认添加一项 清空绑定
		HashMap<String, Object> mapInitData = new HashMap<String,Object>();
		mapInitData.put("DevState", "");
		mapInitData.put("DevId", 	"");
		mapInitData.put("DevType", 	"");
		// The unbind row has an empty id, so its channel count is never read by the click handler.
		mapInitData.put("Channels", "-1");
		m_listMapDev.add(mapInitData);
	}

	/**
	 * 作用: 初始化选择绑定项
	 */
	private void initSelectData() {
		for (int index = 0; index < m_listMapDev.size(); index++) {
			String strDevId = (String) m_listMapDev.get(index).get("DevId");
			// The match uses the plain id before any suffix, and only the first match is tagged;
			// for example, "ABC" with channel 2 becomes "ABC-CH2".
			if (!TextUtils.isEmpty(m_strBindDevId) && m_strBindDevId.equals(strDevId)) {
				m_s32BindPosition = index;
				String strInfo = strDevId + "-CH" + m_s32BindDevCh;
				m_listMapDev.get(m_s32BindPosition).put("DevId", strInfo);
				break;
			}
		}
	}

	/**
	 * 作用: 发送设置命令
	 */
	private void reqSetRelateIpc() {
		// The loading state is entered first and undone at once when no row is checked.
		changeState(1);

		int s32Position = m_lvBindDev.getCheckedItemPosition();
		if (s32Position < 0 || s32Position >= m_listMapDev.size()) {
			// 未选中任何项
			changeState(2);
			return;
		}
		String strSelectDevInfo = (String) m_listMapDev.get(s32Position).get("DevId");
		// For example, "ABC-CH2" splits into "ABC" and "CH2", giving id ABC and channel 2, while
		// the empty unbind row yields one part and takes the else branch.
		String[] arrayTemp = strSelectDevInfo.split("-");

		if (arrayTemp.length == 2) {
			m_strBindDevId = arrayTemp[0];
			String strCH = arrayTemp[1].replace("CH", "");
			m_s32BindDevCh = Integer.parseInt(strCH);

		} else {
			m_strBindDevId = "";
			// 255 marks unbinding here; -1 marks it in the click handler, and both are handled as
			// unbinding below.
			m_s32BindDevCh = 255;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Token", 		XmlDevice.setStrValue("APP"));
		map.put("ReqAccount", 	XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		map.put("DevId", 		XmlDevice.setStrValue(m_strDevId));
		map.put("Zone", 		XmlDevice.setS32Value(m_s32BindDevZone));
		map.put("IpcId", 		XmlDevice.setStrValue(m_strBindDevId));

		// The request channel is zero-based, so CH2 is sent as 1, and both unbind markers send 0.
		int s32Channel = (m_s32BindDevCh == -1 || m_s32BindDevCh == 255) ? 0 : m_s32BindDevCh - 1;
		map.put("Channel", XmlDevice.setS32Value(s32Channel));

		byte[] arrayPara = XmlDevice.setSimplePara("Pat", "SetRelateIpc", map);
		NetManage.getSingleton().reqTap(arrayPara, TapDefined.CMD_SET_RELATE_IPC);
	}

	/**
	 * 作用: 命令发起的状态
	 */
	private void changeState(int s32State) {

		switch (s32State) {
		case 1: {					// 正在提交修改
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
		}
		break;

		case 2: {					// 完成修改
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
		}
		break;

		default:
			break;
		}
	}


	/**
	 * 收到解码后的回复
	 ***************************************************************************
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument doc = (StructDocument) msg.obj;
				Document document = doc.getDocument();
				String[] arrayLabels = doc.getArrayLabels();
				String strValueName = arrayLabels[arrayLabels.length - 1];

				// Any CMD_XML reply restores the save button, even one that answers another
				// command.
				changeState(2);
				if ("SetRelateIpc".equals(strValueName)) {
					boolean isReqSuccess = XmlDevice.parseReqIsSuccess(document, arrayLabels);
					if (isReqSuccess) {
						ToastUtil.showTips(R.string.all_ctrl_success);

						HashMap<String, String> map = XmlDevice.parseThird(document);
						String strIpcId = XmlDevice.getStrResult(map.get("IpcId"));
						// The reply's channel is zero-based, so 1 in the reply becomes CH2 in the
						// result text.
						int s32CH = XmlDevice.getS32Value(map.get("Channel")) + 1;

						Intent intent = new Intent();

						// An empty IpcId in the reply means the zone is now unbound, and the
						// caller gets an empty PARA.
						if (TextUtils.isEmpty(strIpcId)) {
							intent.putExtra("PARA", XmlDevice.setStrValue(""));
						} else {
							intent.putExtra("PARA", XmlDevice.setStrValue(strIpcId + "-CH" + s32CH));
						}

						setResult(RESULT_OK, intent);
						finish();

					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;

			default:
				break;
			}
			// Returning false leaves the message for the Handler's own handleMessage as well.
			return false;
		}
	});
}
