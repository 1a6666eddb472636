/*
 * Shows a list of settings screens for one device and chooses which screens, labels and icons to
 * offer from the device type passed in the launching intent. initListView pairs each icon and
 * label with an activity class by index, and a tap opens that class with the device id, type and
 * the row's label. The shutdown confirmation dialog sends a host shutdown request through the
 * NetManage singleton and shows the loading dialog. The handler registered in onCreate closes that
 * dialog and shows the result when a reply whose last label is "ShutDown" arrives.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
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
import com.activity.panel.SettingAlarmGprsActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterActivity;
import com.activity.panel.SettingCenterNetActivity;
import com.activity.panel.SettingEmailActivity;
import com.activity.panel.SettingFaultDisplayActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingSystemActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class MaB2cSystemSettingActivity extends MaBaseActivity {

	private ListView m_lvList;
	private ArrayList<B2cIndexInfo> m_listB2nIndexInfos;

	private String 	m_strDevId;
	private long 	m_s64DevType;

	private LoadingDialog 	m_loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b2c_system_setting);

		setTitle(R.string.setting_system);
		setBackButton();
		// m_handler is a field initializer, so it already exists here; registering it lets CMD_XML
		// replies reach this screen.
		NetManage.getSingleton().registerHandler(m_handler);

		m_loadingDialog = new LoadingDialog(this);
		m_lvList = (ListView) findViewById(R.id.lv_list);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// When the extra is absent the type is 0, and that value goes through the same device type
		// checks in initListView.
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE",0);

		initListView();
	}

	private void initListView()
	{
		m_listB2nIndexInfos = new ArrayList<B2cIndexInfo>();

		List<Class<?>> listClasses = new ArrayList<Class<?>>();

		String[] arrayList = null;
		TypedArray arrayIcon = null;

		// Each branch adds classes in display order, and index n of the class list must match
		// index n of the label and icon arrays loaded in the same branch.
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) {
			listClasses.add(0, SettingTimeServerActivity.class);
			listClasses.add(1, SettingAlarmInfoActivity.class);
			listClasses.add(2, SettingSystemActivity.class);
			listClasses.add(3, SettingFaultDisplayActivity.class);
			listClasses.add(4, SettingCenterActivity.class);

			arrayList 	= getResources().getStringArray(R.array.B2cSystemOption7688);
			arrayIcon 	= getResources().obtainTypedArray(R.array.B2cSystemIcon7688);
		} else if (DeviceUtil.checkIsGsm75(m_s64DevType)) {
			listClasses.add(0, SettingTimeServerActivity.class);
			listClasses.add(1, SettingAlarmGprsActivity.class);
			listClasses.add(2, SettingFaultDisplayActivity.class);
			listClasses.add(3, SettingAlarmInfoActivity.class);
			listClasses.add(4, SettingZoneAreaActivity.class);
			listClasses.add(5, SettingSystemActivity.class);
			listClasses.add(6, SettingCenterActivity.class);

			arrayList 	= getResources().getStringArray(R.array.Gsm75SystemOptionWifi);
			arrayIcon 	= getResources().obtainTypedArray(R.array.Gsm75SystemIconWifi);
		} else {
			listClasses.add(0, SettingTimeServerActivity.class);
			listClasses.add(1, SettingRfidActivity.class);
			listClasses.add(2, SettingAlarmGprsActivity.class);
			listClasses.add(3, SettingEmailActivity.class);
			listClasses.add(4, SettingAlarmInfoActivity.class);
			listClasses.add(5, SettingSystemActivity.class);
			// WiFi panels that are not the single WiFi kind get the network center screen at index
			// 6; the others get the plain center screen.
			if (DeviceUtil.checkIsWiFiPanel(m_s64DevType) && !DeviceUtil.checkIsOneWiFiPanel(m_s64DevType)) {
				listClasses.add(6, SettingCenterNetActivity.class);
			} else {
				listClasses.add(6, SettingCenterActivity.class);
			}

			arrayList 	= getResources().getStringArray(R.array.B2cSystemOptionWifi);
			arrayIcon 	= getResources().obtainTypedArray(R.array.B2cSystemIconWifi);
		}

		// The loop runs to the icon array's length, so the label array and the class list need at
		// least as many entries; with five classes in the first branch, a sixth icon would make
		// listClasses.get(5) throw.
		for (int index = 0; index < arrayIcon.length(); index++) {
			B2cIndexInfo info = new B2cIndexInfo();
			info.s32IconId 		= arrayIcon.getResourceId(index, 0);
			info.strMoudle 		= arrayList[index];
			info.clazz 			= listClasses.get(index);

			m_listB2nIndexInfos.add(info);
		}
		// The TypedArray is released once every resource id is read and must not be used after
		// this.
		arrayIcon.recycle();

		AdapterB2cIndex adapterIndex = new AdapterB2cIndex(MaB2cSystemSettingActivity.this,m_listB2nIndexInfos);
		m_lvList.setAdapter(adapterIndex);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int s32Position, long id) {
				// The click position indexes m_listB2nIndexInfos directly because the adapter
				// shows that same list in the same order.
				Intent intent = new Intent(MaB2cSystemSettingActivity.this, m_listB2nIndexInfos.get(s32Position).clazz);
				intent.putExtra("IT_DEV_ID", 	m_strDevId);
				intent.putExtra("IT_DEV_TYPE", 	m_s64DevType);
				// The next screen gets the row's label text under IT_TITLE.
				intent.putExtra("IT_TITLE", 		m_listB2nIndexInfos.get(s32Position).strMoudle);
				startActivity(intent);
			}
		});
	}

	private void showSureShutDownDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_shut_down);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The loading dialog stays up until the handler sees the ShutDown reply.
				m_loadingDialog.show();
				byte[] arrayPara = XmlDevice.hostShutDown(m_strDevId);
				NetManage.getSingleton().reqTap(arrayPara, TapDefined.CMD_SMART_HOME);
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		// The dialog closes only through its two buttons, not by tapping outside it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * One row of the list: icon resource id, label text and the activity class the row opens.
	 */
	public class B2cIndexInfo {
		int 		s32IconId;
		String 		strMoudle;
		Class<?> 	clazz;
	}

	public class AdapterB2cIndex extends BaseAdapter {
		private Context							m_context;
		private LayoutInflater					m_inflater;
		private ArrayList<B2cIndexInfo>			m_listB2nIndexInfos;

		public AdapterB2cIndex(Context context,ArrayList<B2cIndexInfo> listB2nIndexInfos) {
			m_context = context;
			m_inflater = LayoutInflater.from(context);
			m_listB2nIndexInfos = listB2nIndexInfos;
		}

		@Override
		public int getCount() {
			return m_listB2nIndexInfos.size();
		}

		@Override
		public B2cIndexInfo getItem(int s32Position) {
			return m_listB2nIndexInfos.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position) {
			return s32Position;
		}

		@Override
		public View getView(int s32Position, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call and the recycled view passed in is not reused.
			view = m_inflater.inflate(R.layout.item_index_module, null);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);

			ivIcon.setBackgroundResource(getItem(s32Position).s32IconId);
			tvName.setText(getItem(s32Position).strMoudle);

			// Rows carry only an icon and a name, so the description line is hidden.
			tvDescription.setVisibility(View.GONE);

			return view;
		}
	}



	/**
	 * Messages with what MsgDefined.CMD_XML carry a StructDocument; the last label names the command being
	 * answered.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(final Message msg) {
			
			switch (msg.what) {
			case MsgDefined.CMD_XML:

				StructDocument structDocument = (StructDocument) msg.obj;
				Document document = structDocument.getDocument();
				String[] arrayLabels = structDocument.getArrayLabels();
				String strType = arrayLabels[arrayLabels.length - 1];

				if ("ShutDown".equals(strType)) {
					// The check avoids dismissing a dialog that is not showing, for example when
					// another screen asked for the shutdown.
					if (m_loadingDialog.isShowing()) {
						m_loadingDialog.dismiss();
					}
					XmlDevice.showXmlResultToastTips(document, arrayLabels);
				}
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// The loading dialog is closed before the activity goes away so its window is not left
		// attached.
		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
