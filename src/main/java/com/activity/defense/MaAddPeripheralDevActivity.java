/*
 * Searches for peripheral devices through a host device and adds chosen ones to an area. Tapping
 * the config area toggles a search: it sends a DevSearch request with START or STOP status through
 * NetManage and starts or stops the radar animation. Replies reach m_handler as XML trees, and the
 * last label picks the branch. NewDev adds a found device to the list unless its address is
 * already listed, DevSearch reports whether the search request succeeded, and AddDev marks the
 * matching row as added. An adapter callback opens a naming dialog that sends AddDev. finish stops
 * a running search and returns RESULT_OK once any add has succeeded.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceEx;
import com.adapter.AdapterCallBackListener;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructAddDevice;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 添加外设设备
 *
 */
public class MaAddPeripheralDevActivity extends MaBaseActivity {

	/**
	 * Set when START is sent. Cleared when STOP is sent or a DevSearch reply reports failure.
	 * finish reads it to decide whether STOP must still be sent.
	 */
	private boolean m_bIsAdding;// 是否正在添加设备
	private RadiationView m_radiationView;// 雷达
	private TextView m_tvStart;// 显示提示搜索或者停止搜索
	private List<StructAddDevice> m_listData;// 搜索到的设备信息
	private AdapterAddSmartDeviceEx m_adapter;
	private String m_strDevId;// 主机的设备号
	private int m_s32AreaNum;// 要添加的设备的区域
	private String[] m_arrayDeviceName;// 设备名称
	/**
	 * Set by any successful AddDev reply and never reset; it decides the activity result in
	 * finish.
	 */
	private boolean m_bIsAdded;// 表示添加设备是成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev_add);
		setBackButton();
		setTitle(R.string.peripheral_dev_code);

		ListView lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_listData = new ArrayList<>();
		m_adapter = new AdapterAddSmartDeviceEx(this, m_listData, m_adapterCallBackListener);
		lvList.setAdapter(m_adapter);

		// 获取主机设备号
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// The area falls back to 1 when the caller passes no IT_DEV_AREA extra.
		m_s32AreaNum = intent.getIntExtra("IT_DEV_AREA", 1);

		ViewUtil.setViewListener(this, R.id.layout_config, m_onClickListener);
		// 初始化雷达
		m_radiationView = (RadiationView) findViewById(R.id.rv_view);
		m_radiationView.setMinRadius(80);// 最小半径
		m_radiationView.setSpeed(5);// 速度

		m_tvStart = (TextView) findViewById(R.id.tv_start);
		m_arrayDeviceName = getResources().getStringArray(R.array.SmartDeviceText);
		// From here on, XML replies from NetManage are delivered to m_handler.
		NetManage.getSingleton().registerHandler(m_handler);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int s32Id = v.getId();
			switch (s32Id) {
			case R.id.layout_config:
				if (m_bIsAdding) {
					m_radiationView.stopRadiate();
					m_tvStart.setText(R.string.all_start);
					stopDevSearch();
				} else {
					m_radiationView.startRadiate();
					m_tvStart.setText(R.string.all_stop);
					// Starting a search clears earlier results, so NewDev replies rebuild the list
					// from empty.
					m_listData.clear();
					m_adapter.notifyDataSetChanged();
					startDevSearch();
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MsgDefined.CMD_XML:// XML树消息
				StructDocument structXmlTree = (StructDocument) msg.obj;
				Document document = structXmlTree.getDocument();
				String[] arrayLabels = structXmlTree.getArrayLabels();
				// The last label names the request that a reply answers; for example, labels
				// ending in "DevSearch" take the search branch.
				String strLabel = arrayLabels[arrayLabels.length - 1];
				if ("NewDev".equals(strLabel)) {
					addListViewDev(document);// 添加列表条目
				} else if ("DevSearch".equals(strLabel)) {
					// 判断控制是否成功
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						HashMap<String, String> hmData = XmlDevice.parseThird(document);
						int s32Status = XmlDevice.getS32Value(hmData.get("Status"));
						// Only status 0 shows a tip; other statuses in a successful reply are
						// ignored.
						if (s32Status == 0) {// 开始配置
							ToastUtil.showTips(R.string.peripheral_dev_start_config);
						}
					} else {
						// A failed search request resets the radar, the button text and
						// m_bIsAdding, as a manual stop does, but sends no STOP.
						ToastUtil.showTips(R.string.all_ctrl_fail);
						m_radiationView.stopRadiate();
						m_tvStart.setText(R.string.all_start);
						m_bIsAdding = false;
					}
				} else if ("AddDev".equals(strLabel)) {
					if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
						m_bIsAdded = true;
						HashMap<String, String> hmData = XmlDevice.parseThird(document);
						markDeviceAdded(hmData);// 标记已经添加

					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(int s32Msg, int s32Arg1, int s32Arg2, int s32Arg3) {
			switch (s32Msg) {
			// Message 1 carries a list index in s32Arg1; other messages are ignored.
			case 1:
				dialogAddDevice(s32Arg1);// 显示添加设备对话框
				break;

			default:
				break;
			}
		}
	};

	// 开始搜索设备，设置设备搜索状态为：开始搜索
	private void startDevSearch() {
		HashMap<String, String> hmData = new HashMap<>();
		hmData.put("Status", "TYP,START|0");
		hmData.put("WlType", "TYP,ASK|0");
		hmData.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
		byte[] bArrayData = XmlDevice.setSimplePara(m_strDevId, "Home", "DevSearch", hmData);
		// The request is addressed to the host id as a smart-home command. m_bIsAdding is set
		// without waiting for the reply, and a failing DevSearch reply clears it again.
		NetManage.getSingleton().reqTap(bArrayData, TapDefined.CMD_SMART_HOME);
		m_bIsAdding = true;
	}

	// 停止搜索设备，设置设备搜索状态为：停止搜索
	private void stopDevSearch() {
		HashMap<String, String> hmData = new HashMap<>();
		hmData.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
		hmData.put("WlType", "TYP,ASK|0");
		hmData.put("Status", "TYP,STOP|1");
		byte[] bArrayData = XmlDevice.setSimplePara(m_strDevId, "Home", "DevSearch", hmData);
		NetManage.getSingleton().reqTap(bArrayData, TapDefined.CMD_SMART_HOME);
		// The flag is cleared at once, whatever the host replies.
		m_bIsAdding = false;
	}

	/**
	 * @method:markDeviceAdded
	 * @description:根据XML数据查找对应的设备，并将该设备标记为已经添加完毕
	 * @param hmData:设备的XML数据
	 */
	private void markDeviceAdded(HashMap<String, String> hmData) {
		// The wireless type picks which field identifies a device. Type 1 uses ZgbAddr, 2 and 8
		// use Mac, 6, 7 and 9 use WiredAddr, and any other type uses WlId. addListViewDev repeats
		// this mapping, so both must change together.
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		String strLabel = "WlId";
		switch (s32WlType) {
		case 1:// zigbee
			strLabel = "ZgbAddr";
			break;
		case 2:
		case 8:// WiFi
			strLabel = "Mac";
			break;
		case 6:
		case 7:
		case 9:// 有线
			strLabel = "WiredAddr";
			break;
		default:
			break;
		}
		String strAddList = XmlDevice.getStrValue(hmData.get(strLabel));
		// A reply with no value in the chosen field cannot be matched to a row, so it is ignored.
		if (TextUtils.isEmpty(strAddList)) {// 设备地址异常，退出
			return;
		}
		for (int i = 0; i < m_listData.size(); i++) {
			HashMap<String, String> mapData = m_listData.get(i).getMapData();
			String strLabelValue = XmlDevice.getStrValue(mapData.get(strLabel));
			// Only the first row with the same address is marked. It takes the Name value exactly
			// as carried in the reply.
			if (strAddList.equals(strLabelValue)) {
				m_listData.get(i).setAdd(true);
				m_listData.get(i).getMapData().put("Name", hmData.get("Name"));
				m_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	// 添加一个设备到列表
	private void addListViewDev(Document xmlDoc) {
		HashMap<String, String> hmData = XmlDevice.parseThird(xmlDoc);
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		String strLabel = "WlId";
		switch (s32WlType) {
		case 1:// zigbee
			strLabel = "ZgbAddr";
			break;
		case 2:
		case 8:// WiFi
			strLabel = "Mac";
			break;
		case 6:
		case 7:
		case 9:// 有线
			strLabel = "WiredAddr";
			break;
		default:
			break;
		}
		// A found device is dropped when any listed row holds the same value in the chosen field,
		// so repeated NewDev replies for one device give a single row.
		String strAddList = XmlDevice.getStrResult(hmData.get(strLabel));
		for (int i = 0; i < m_listData.size(); i++) {
			HashMap<String, String> mapData = m_listData.get(i).getMapData();
			// Rows without the chosen field, or with a null value for it, never count as
			// duplicates.
			if (mapData.containsKey(strLabel) && mapData.get(strLabel) != null) {
				String strLabelValue = XmlDevice.getStrResult(mapData.get(strLabel));
				if (strAddList.equals(strLabelValue)) {
					return;// 表示已经包含了，直接退出
				}
			}
		}
		StructAddDevice newDevice = new StructAddDevice();
		newDevice.setMapData(hmData);
		m_listData.add(newDevice);
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * @method:dialogAddDevice
	 * @description:显示一个添加设备的对话框
	 * @param s32Index:该设备在数据集列表里面的下标
	 */
	private void dialogAddDevice(final int s32Index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		View viewAddDev = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);

		final EditText etDevice = (EditText) viewAddDev.findViewById(R.id.edt_deviceName);
		int s32Type = XmlDevice.getS32Value(m_listData.get(s32Index).getMapData().get("DevType"));
		// DevType indexes the SmartDeviceText array for a default name; a type at or beyond the
		// array's length falls back to the generic sensor string.
		etDevice.setText(s32Type < m_arrayDeviceName.length ? m_arrayDeviceName[s32Type] : getString(R.string.all_sensor));

		builder.setTitle(R.string.all_input);
		builder.setView(viewAddDev);
		// 添加“确定”按钮
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				String strNewName = etDevice.getText().toString().trim();
				// An empty name sends nothing; the dialog just closes.
				if (!TextUtils.isEmpty(strNewName)) {
					HashMap<String, String> hmAddData = m_listData.get(s32Index).getMapData();
					// Name and area are written into the row's own map, which is then sent with
					// AddDevLabel choosing the fields. The row therefore keeps these values even
					// if the add fails.
					hmAddData.put("Name", XmlDevice.setStrValue(strNewName));
					hmAddData.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));

					byte[] bArrayData = XmlDevice.setSimplePara(m_strDevId, "Home", "AddDev", hmAddData, R.array.AddDevLabel);
					NetManage.getSingleton().reqTap(bArrayData, TapDefined.CMD_SMART_HOME);
				}
			}
		});
		// 添加“取消”按钮
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// 生成并显示对话框
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	public void finish() {
		if (m_bIsAdding) {
			// A search still running is stopped before the screen closes.
			stopDevSearch();
		}
		if (m_bIsAdded) {
			// The caller gets RESULT_OK with an empty intent only when at least one add succeeded.
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}
}
