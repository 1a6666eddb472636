/*
 * Lets the user manage the areas and peripheral devices of one host reached through NetManage. It
 * sends JSON command requests and rebuilds two lists from the JSON replies that arrive at
 * m_handler. Every request method first calls changeState(1), which sets the target device id and
 * shows the wait dialog; each reply dismisses it before being parsed. An area-list reply triggers
 * a device-list request. Devices are grouped by area number, and the selected area's group is
 * copied into the list on screen. Both lists end with a null entry, which the adapters draw as an
 * "add" cell and the listeners treat as the add action.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.AndroidHostAreaInfo;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaAndroidHostSmartHomeActivity extends Activity {

	private LoadingDialog					m_dialogWait;
	private final int						LOADING_ANIM_DISMISS	= 0;
	/**
	 * Every request method passes the literal 1, which equals LOADING_ANIM_SHOW; the reply handler
	 * passes the literal 2, which dismisses the dialog.
	 */
	private final int						LOADING_ANIM_SHOW		= 1;

	/**
	 * Read from the intent map's "DevId". It is set on NetManage before each request and passed on
	 * to the add-peripheral screen.
	 */
	private String							m_strDevId;

	/**
	 * Received under the "IT_HMDATA" extra; only its "DevId" and "Channels" entries are read here.
	 */
	private HashMap<String, Object>			m_hmData;

	private HorizontalListViewAdapter		m_horizontalListViewAdapterArea;
	/**
	 * Areas in reply order plus one trailing null. Code that loops up to size() - 1 relies on that
	 * null being last.
	 */
	private ArrayList<AndroidHostAreaInfo>	m_listArea;

	/**
	 * Rebuilt from scratch on every device-list reply, keyed by each device's "Area" value.
	 */
	private Map<Integer, List<AndroidHostAreaDev>>	m_hmListAreaDev;
	private AreaDevAdapter					m_areaDevAdapter;
	/**
	 * Devices of the selected area followed by one null add cell; this is the data behind the
	 * device ListView.
	 */
	private List<AndroidHostAreaDev>		m_listAreaDevTemp;

	private AlertDialog						m_addAreaDialog, m_editAreaDialog;

	/**
	 * Holds an area number ("Num"), not a list position. Because it starts at 0, only an area
	 * numbered 0 counts as selected until the user taps one.
	 */
	private int								m_s32SelectArea	= 0;

	/**
	 * Status codes sent as "Status" and compared with each area's status to pick its icon.
	 */
	public final static int					ARM_STATUS_DISARM	= 1;
	public final static int					ARM_STATUS_ARM		= 2;
	public final static int					ARM_STATUS_STAY		= 3;
	/**
	 * Can be sent, but the area adapter has no icon for it, so an area reporting this value shows
	 * no arm icon.
	 */
	private final int						ARM_STATUS_CLEAR	= 4;

	/**
	 * Maps one of the four buttons to a status and sends it for the selected area number. It sends
	 * nothing unless that number matches a real area. Example: with areas numbered 1 and 3 and the
	 * initial selection 0, tapping arm falls through to the failure tip.
	 */
	private View.OnClickListener			m_onClickListenerArm	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int s32Id = v.getId();

			int s32Status = -1;
			switch (s32Id) {
				case R.id.ll_clear:
					s32Status = ARM_STATUS_CLEAR;
					break;

				case R.id.ll_arm:
					s32Status = ARM_STATUS_ARM;
					break;

				case R.id.ll_stay:
					s32Status = ARM_STATUS_STAY;
					break;

				case R.id.ll_disarm:
					s32Status = ARM_STATUS_DISARM;
					break;
			}

			if (s32Status != -1) {
				for (AndroidHostAreaInfo areaInfo : m_listArea) {
					// the list ends with a null placeholder for the "add" item
					if (areaInfo != null && areaInfo.getNum() == m_s32SelectArea) {
						reqSetAreaAlarmState(m_s32SelectArea, s32Status);
						return;
					}
				}
			}

			ToastUtil.showTips(R.string.all_ctrl_fail);
		}
	};

	/**
	 * Handles the buttons of the area menu dialog. The edit and delete views carry the area's list
	 * position in their tag. m_editAreaDialog is always set here, because these views exist only
	 * inside that dialog.
	 */
	private View.OnClickListener			m_onClickListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_delete_area:
					m_editAreaDialog.dismiss();
					int s32Index = (Integer) v.getTag();

					showSureDeleteAreaDialog(s32Index);
					break;

				case R.id.tv_edit_area:
					m_editAreaDialog.dismiss();
					s32Index = (Integer) v.getTag();
					showEditAreaInfoDialog(s32Index);
					break;

				case R.id.tv_cancel:
					m_editAreaDialog.dismiss();
					break;
			}
		}
	};

	/**
	 * Position size()-1 is the trailing null, so tapping it opens the add dialog. Any other tap
	 * stores the area number, moves the highlight, and redraws the devices from the cached map
	 * without sending a request.
	 */
	AdapterView.OnItemClickListener			m_onItemClickListenerArea	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (m_listArea.size() == position + 1) {
				showAddAreaDialog();
			}

			else {
				m_s32SelectArea = m_listArea.get(position).getNum();
				m_horizontalListViewAdapterArea.setSelectIndex(position);
				updateAreaDevList();
			}
		}
	};

	/**
	 * Returning true consumes the long press, so the item's click listener does not also fire. The
	 * add cell ignores long presses.
	 */
	AdapterView.OnItemLongClickListener		m_onItemLongClickListenerArea	= new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			if (m_listArea.size() != position + 1) {
				showEditAreaDialog(position);
			}

			return true;
		}
	};

	/**
	 * Only the trailing add cell responds. The area list is passed with its trailing null
	 * included, and "Channels" is parsed to an int. The result arrives in onActivityResult, which
	 * ignores the request code 100.
	 */
	AdapterView.OnItemClickListener			m_onItemClickListenerAreaDev	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (m_listAreaDevTemp.size() == position + 1) {
				Intent intent = new Intent(MaAndroidHostSmartHomeActivity.this, MaAndroidHostAddPeripheralDevActivity.class);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DATA_KEY", m_listArea);
				intent.putExtra("IT_DEV_CH", XmlDevice.changeStrToS32((String) m_hmData.get("Channels")));
				MaAndroidHostSmartHomeActivity.this.startActivityForResult(intent, 100);
			}
		}
	};

	/**
	 * Deletion goes by the device id string, not by list position.
	 */
	AdapterView.OnItemLongClickListener		m_onItemLongClickListenerAreaDev	= new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			if (m_listAreaDevTemp.size() != position + 1) {
				showSureDeleteAreaDevDialog(m_listAreaDevTemp.get(position).id);
			}

			return true;
		}
	};

	/**
	 * Acts only on CMD_ANDROID_HOST_JSON messages whose obj is a JSON string, and dispatches on
	 * its "Cmd" field. Any parse or field error is caught and printed, leaving both lists as they
	 * were. Returns false in every case.
	 */
	private Handler							m_handler	= new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case MsgDefined.CMD_ANDROID_HOST_JSON:
						LogUtil.d("CMD_JSON=" + msg.obj);
						// Dismissing before parsing means the wait dialog closes even when "Ack"
						// is nonzero or the JSON is malformed.
						changeState(2);

						JSONObject jsonObject = new JSONObject((String) msg.obj);
						switch (jsonObject.getInt("Cmd")) {
							case MsgDefined.ANDROID_HOST_CMD_REQ_AREA_LIST:
								// 获取防区列表
								if (jsonObject.getInt("Ack") == 0) {
									m_listArea.clear();

									JSONArray jsonArray = jsonObject.getJSONArray("Array");
									JSONObject jsonObjectTemp = null;
									for (int s32Index = 0; s32Index < jsonArray.length(); s32Index++) {
										AndroidHostAreaInfo areaInfo = new AndroidHostAreaInfo();
										jsonObjectTemp = jsonArray.getJSONObject(s32Index);
										areaInfo.setName(jsonObjectTemp.getString("Name"));
										areaInfo.setNum(jsonObjectTemp.getInt("Num"));
										areaInfo.setStatus(jsonObjectTemp.getInt("Status"));
										areaInfo.setType(jsonObjectTemp.getInt("Type"));
										m_listArea.add(areaInfo);
									}

									// The null is appended after the real areas so the add cell
									// always comes last.
									m_listArea.add(null);

									m_horizontalListViewAdapterArea.notifyDataSetChanged();
									// Positions may shift after a refresh, so the highlight is
									// found again by area number. If no area has that number,
									// setSelectIndex is not called and the adapter keeps its
									// earlier index.
									for (int s32Index = 0; s32Index < m_listArea.size() - 1; s32Index++) {
										if (m_listArea.get(s32Index).getNum() == m_s32SelectArea) {
											m_horizontalListViewAdapterArea.setSelectIndex(s32Index);
										}
									}

									// Devices are fetched only after the areas, so the selected
									// area can be checked against the fresh area list in the
									// device reply.
									reqAllAreaDevList();
								}
								break;

							// Add, remove and edit replies all share this case. Arm-state changes
							// use the edit command too. On success the area list is fetched again,
							// which in turn fetches the devices.
							case MsgDefined.ANDROID_HOST_CMD_REQ_ADD_AREA:
								// 增加防区
							case MsgDefined.ANDROID_HOST_CMD_REQ_REMORE_AREA:
								// 删除防区
							case MsgDefined.ANDROID_HOST_CMD_REQ_EDIT_AREA:
								// 编辑防区，防区状态控制
								if (jsonObject.getInt("Ack") == 0) {
									reqAreaList();
								}
								break;

							case MsgDefined.ANDROID_HOST_CMD_REQ_REMORE_AREA_DEV:
								// 删除设备
								if (jsonObject.getInt("Ack") == 0) {
									reqAllAreaDevList();
								}
								break;

							case MsgDefined.ANDROID_HOST_CMD_REQ_AREA_DEV_LIST:
								// 获取所有设备
								if (jsonObject.getInt("Ack") == 0) {
									// Example: entries with Area 1, 2, 1 give {1: [first, third],
									// 2: [second]}, keeping reply order within each area.
									m_hmListAreaDev.clear();

									JSONArray jsonArray = jsonObject.getJSONArray("Array");
									JSONObject jsonObjectTemp = null;
									AndroidHostAreaDev areaDev = null;
									List<AndroidHostAreaDev> listAreaDev = null;
									int s32Area;
									for (int s32Index = 0; s32Index < jsonArray.length(); s32Index++) {
										areaDev = new AndroidHostAreaDev();
										jsonObjectTemp = jsonArray.getJSONObject(s32Index);
										s32Area = jsonObjectTemp.getInt("Area");
										areaDev.area = s32Area;
										areaDev.id = jsonObjectTemp.getString("Id");
										areaDev.name = jsonObjectTemp.getString("Name");
										areaDev.en = jsonObjectTemp.getBoolean("En");
										areaDev.type = jsonObjectTemp.getInt("Type");

										if (m_hmListAreaDev.containsKey(s32Area)) {
											m_hmListAreaDev.get(s32Area).add(areaDev);
										} else {
											listAreaDev = new ArrayList<AndroidHostAreaDev>();
											listAreaDev.add(areaDev);
											m_hmListAreaDev.put(s32Area, listAreaDev);
										}
									}

									// The shown list is rebuilt only if the selected number still
									// matches an area in m_listArea. Otherwise the old contents
									// stay on screen even though the map has changed.
									for (int s32Index = 0; s32Index < m_listArea.size() - 1; s32Index++) {
										if (m_listArea.get(s32Index).getNum() == m_s32SelectArea) {
											updateAreaDevList();
										}
									}
								}
								break;
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_android_host);

		// Without this map the screen has no device id, so it closes before any view or request is
		// set up.
		m_hmData = (HashMap<String, Object>) getIntent().getSerializableExtra("IT_HMDATA");

		if (m_hmData == null) {
			MaAndroidHostSmartHomeActivity.this.finish();
			return;
		}

		m_strDevId = (String) m_hmData.get("DevId");

		m_dialogWait = new LoadingDialog(this);

		ViewUtil.setViewListener(MaAndroidHostSmartHomeActivity.this, R.id.ll_arm, m_onClickListenerArm);
		ViewUtil.setViewListener(MaAndroidHostSmartHomeActivity.this, R.id.ll_stay, m_onClickListenerArm);
		ViewUtil.setViewListener(MaAndroidHostSmartHomeActivity.this, R.id.ll_disarm, m_onClickListenerArm);
		ViewUtil.setViewListener(MaAndroidHostSmartHomeActivity.this, R.id.ll_clear, m_onClickListenerArm);

		HorizontalListView listView = (HorizontalListView) findViewById(R.id.hls_area);
		m_listArea = new ArrayList<AndroidHostAreaInfo>();
		// The area list is empty until the first reply arrives, so the adapter draws nothing, not
		// even the add cell.
		listView.setAdapter(m_horizontalListViewAdapterArea = new HorizontalListViewAdapter());
		listView.setOnItemClickListener(m_onItemClickListenerArea);
		listView.setOnItemLongClickListener(m_onItemLongClickListenerArea);

		ListView listViewDev = (ListView) findViewById(R.id.lv_dev);
		listViewDev.setOnItemClickListener(m_onItemClickListenerAreaDev);
		listViewDev.setOnItemLongClickListener(m_onItemLongClickListenerAreaDev);
		m_hmListAreaDev = new HashMap<Integer, List<AndroidHostAreaDev>>();
		m_listAreaDevTemp = new ArrayList<AndroidHostAreaDev>();
		listViewDev.setAdapter(m_areaDevAdapter = new AreaDevAdapter());

		// Registering before reqAreaList ensures the first reply reaches m_handler.
		NetManage.getSingleton().registerHandler(m_handler);

		reqAreaList();
	}

	@Override
	protected void onResume() {
		// Registers m_handler again every time the screen returns to the foreground.
		NetManage.getSingleton().registerHandler(m_handler);
		super.onResume();
	}

	/**
	 * Must run after m_hmListAreaDev is filled. If the selected area has no devices, the list
	 * holds only the null add cell.
	 */
	private void updateAreaDevList() {
		if (m_hmListAreaDev.containsKey(m_s32SelectArea)) {
			m_listAreaDevTemp.clear();
			m_listAreaDevTemp.addAll(m_hmListAreaDev.get(m_s32SelectArea));
		} else {
			m_listAreaDevTemp.clear();
		}

		m_listAreaDevTemp.add(null);

		m_areaDevAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The handler is registered again before the refresh request, so the reply comes back
		// here.
		NetManage.getSingleton().registerHandler(m_handler);
		switch (resultCode) {
			case RESULT_OK:
				reqAllAreaDevList();
				break;
		}
	}

	// 获取防区列表
	private void reqAreaList() {
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", MsgDefined.ANDROID_HOST_CMD_REQ_AREA_LIST);
			// getBytes() with no argument uses the platform default charset, which is UTF-8 on
			// Android.
			byte[] buBuffer = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(buBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 防区状态控制，布防 撤防 在家
	private void reqSetAreaAlarmState(int s32Area, int s32Status) {
		// Uses the same edit command as reqEditArea, but sends "Status" instead of "Name" and
		// "Type", so its reply goes through the same refresh case.
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", MsgDefined.ANDROID_HOST_CMD_REQ_EDIT_AREA);
			jsonObject.put("Num", s32Area);
			jsonObject.put("Status", s32Status);
			byte[] buBuffer = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(buBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 增加防区
	private void reqAddArea(String strName, int s32Type) {
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", MsgDefined.ANDROID_HOST_CMD_REQ_ADD_AREA);
			jsonObject.put("Name", strName);
			jsonObject.put("Type", s32Type);
			byte[] buBuffer = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(buBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除防区
	private void reqRemoveArea(int s32Num) {
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", MsgDefined.ANDROID_HOST_CMD_REQ_REMORE_AREA);
			jsonObject.put("Num", s32Num);
			byte[] buBuffer = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(buBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 编辑防区
	private void reqEditArea(int s32Num, String strName, int s32Type) {
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", MsgDefined.ANDROID_HOST_CMD_REQ_EDIT_AREA);
			jsonObject.put("Num", s32Num);
			jsonObject.put("Name", strName);
			jsonObject.put("Type", s32Type);
			byte[] buBuffer = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(buBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取设备列表
	private void reqAllAreaDevList() {
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", MsgDefined.ANDROID_HOST_CMD_REQ_AREA_DEV_LIST);
			byte[] buBuffer = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(buBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除设备
	private void reqRemoveAreaDev(String strDevId) {
		changeState(1);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Cmd", MsgDefined.ANDROID_HOST_CMD_REQ_REMORE_AREA_DEV);
			jsonObject.put("Id", strDevId);
			byte[] buBuffer = jsonObject.toString().getBytes();
			NetManage.getSingleton().reqDeviceJson(buBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only id, name, en, area and type are filled from the device-list reply; the other fields
	 * keep their default of 0.
	 */
	public class AndroidHostAreaDev {
		public String	id;
		public String	name;
		public boolean	en;
		public int		area;
		public int		type;
		// 状态
		public int		status;
		public int		arg;
		// 电池
		public int		battery;
		// 信号
		public int		signal;
		// 副型码
		public int		subtype;
		public int		switchtype;
	}

	/**
	 * Both action views are tagged with the list position. The dialog is kept in m_editAreaDialog
	 * so that m_onClickListener can dismiss it before opening the next dialog.
	 */
	private void showEditAreaDialog(int s32Index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAndroidHostSmartHomeActivity.this);

		View view = View.inflate(MaAndroidHostSmartHomeActivity.this, R.layout.dialog_android_host_area_edit, null);

		TextView tvEdit = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
		TextView tvDelete = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
		tvEdit.setTag(s32Index);
		tvDelete.setTag(s32Index);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);

		m_editAreaDialog = builder.create();
		m_editAreaDialog.setView(view, 0, 0, 0, 0);
		m_editAreaDialog.setCanceledOnTouchOutside(false);
		m_editAreaDialog.show();
	}

	/**
	 * Only the type is checked. The name is trimmed but may be empty.
	 */
	private void showAddAreaDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAndroidHostSmartHomeActivity.this);

		View view = View.inflate(MaAndroidHostSmartHomeActivity.this, R.layout.dialog_android_host_area_add, null);

		final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
		final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);

		builder.setTitle(R.string.android_host_add_area).setView(view);

		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strAreaName = etAreaName.getText().toString().trim();
				String strAreaType = etAreaType.getText().toString().trim();

				// One to nine digits keeps Integer.parseInt below 2147483647. For example "12"
				// passes, while "", "-1" and "1234567890" show the input tip instead.
				if (!strAreaType.matches("\\d{1,9}")) { ToastUtil.showTips(R.string.all_input); return; }
				reqAddArea(strAreaName, Integer.parseInt(strAreaType));
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		m_addAreaDialog = builder.create();
		m_addAreaDialog.setCanceledOnTouchOutside(false);
		m_addAreaDialog.show();
	}

	private void showEditAreaInfoDialog(int s32Index) {
		// The area object is captured when the dialog opens, so a list refresh while it is shown
		// does not change which area number is sent.
		final AndroidHostAreaInfo areaInfo = m_listArea.get(s32Index);

		AlertDialog.Builder builder = new AlertDialog.Builder(MaAndroidHostSmartHomeActivity.this);

		View view = View.inflate(MaAndroidHostSmartHomeActivity.this, R.layout.dialog_android_host_area_add, null);

		final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
		final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);

		etAreaName.setText(areaInfo.getName());
		// Reuses the add layout, filled in with the current name and type.
		etAreaType.setText(areaInfo.getType() + "");

		builder.setTitle(R.string.android_host_edit_area).setView(view);

		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strAreaName = etAreaName.getText().toString().trim();
				String strAreaType = etAreaType.getText().toString().trim();

				if (!strAreaType.matches("\\d{1,9}")) { ToastUtil.showTips(R.string.all_input); return; }
				// The area number is sent unchanged; only the name and type come from the fields,
				// with the same digit check as in the add dialog.
				reqEditArea(areaInfo.getNum(), strAreaName, Integer.parseInt(strAreaType));
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Shares the m_addAreaDialog field with the add dialog; the reference is not read anywhere
		// else.
		m_addAreaDialog = builder.create();
		m_addAreaDialog.setCanceledOnTouchOutside(false);
		m_addAreaDialog.show();
	}

	private void showSureDeleteAreaDialog(int s32Index) {
		// The position comes from the long-pressed item, which is never the trailing null, so
		// areaInfo is not null here.
		final AndroidHostAreaInfo areaInfo = m_listArea.get(s32Index);
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAndroidHostSmartHomeActivity.this);
		builder.setTitle(R.string.all_tips);
		// The prompt is the localized delete text followed directly by the area name.
		builder.setMessage(getString(R.string.android_host_delete) + areaInfo.getName());
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reqRemoveArea(areaInfo.getNum());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	private void showSureDeleteAreaDevDialog(final String strDevId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaAndroidHostSmartHomeActivity.this);
		builder.setTitle(R.string.all_tips);
		// The prompt shows the device id, because that is what the device list displays.
		builder.setMessage(getString(R.string.android_host_delete) + strDevId);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				reqRemoveAreaDev(strDevId);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Draws each area as an icon, an arm-state badge and a name. The last position is drawn as the
	 * add cell.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {

		/**
		 * -1 means no area is highlighted until setSelectIndex is first called.
		 */
		private int	m_s32SelectIndex	= -1;

		private class ViewHolder {
			private ImageView	iv_icon, iv_arm;
			private TextView	tv_name;
		}

		@Override
		public int getCount() {
			return m_listArea.size();
		}

		@Override
		public AndroidHostAreaInfo getItem(int position) {
			return m_listArea.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectIndex(int s32Index) {
			m_s32SelectIndex = s32Index;
			// Calls notifyDataSetChanged so the highlight change is redrawn at once.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are recycled through a ViewHolder kept in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MaAndroidHostSmartHomeActivity.this).inflate(R.layout.item_area_android_host, null);
				holder = new ViewHolder();
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AndroidHostAreaInfo areaInfo = getItem(position);

			// The add cell's item is null and is never dereferenced. Both branches set the name
			// and badge visibility, because a recycled view may have come from the other kind of
			// cell.
			if (m_listArea.size() == position + 1) {
				holder.iv_icon.setImageResource(R.drawable.all_add);
				holder.tv_name.setVisibility(View.GONE);
				holder.iv_arm.setVisibility(View.INVISIBLE);
			} else {
				if (m_s32SelectIndex == position) {
					holder.iv_icon.setImageResource(R.drawable.area_hall_sel);
				} else {
					holder.iv_icon.setImageResource(R.drawable.area_hall);
				}

				holder.iv_arm.setVisibility(View.VISIBLE);

				switch (areaInfo.getStatus()) {
					case MaAndroidHostSmartHomeActivity.ARM_STATUS_DISARM:
						holder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
						break;
					case MaAndroidHostSmartHomeActivity.ARM_STATUS_ARM:
						holder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
						break;
					case MaAndroidHostSmartHomeActivity.ARM_STATUS_STAY:
						holder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
						break;
					// ARM_STATUS_CLEAR and any unknown status hide the badge.
					default:
						holder.iv_arm.setVisibility(View.INVISIBLE);
						break;
				}

				holder.tv_name.setVisibility(View.VISIBLE);
				holder.tv_name.setText(areaInfo.getName());
			}

			return convertView;
		}
	}

	/**
	 * State 1 targets NetManage at this host before a request goes out; state 2 hides the wait
	 * dialog when a reply arrives.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
			case LOADING_ANIM_DISMISS:
				break;
			case LOADING_ANIM_SHOW:
				NetManage.getSingleton().setDeviceId(m_strDevId);
				m_dialogWait.show();
				break;

			case 2:// 正常
				m_dialogWait.dismiss();
				break;
		}
	}

	/**
	 * Inflates a fresh row on every call and does not reuse convertView. The last row is the add
	 * cell; every other row shows the device id.
	 */
	class AreaDevAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_listAreaDevTemp.size();
		}

		@Override
		public AndroidHostAreaDev getItem(int position) {
			return m_listAreaDevTemp.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(MaAndroidHostSmartHomeActivity.this, R.layout.item_android_host_area_dev, null);

			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvCode = (TextView) view.findViewById(R.id.tv_code);

			if (m_listAreaDevTemp.size() == position + 1) {
				ivIcon.setImageResource(R.drawable.all_add);
				tvCode.setVisibility(View.GONE);
			} else {
				ivIcon.setImageResource(R.drawable.device_probe_on);

				tvCode.setVisibility(View.VISIBLE);
				tvCode.setText(getItem(position).id);
			}

			return view;
		}
	}
}
