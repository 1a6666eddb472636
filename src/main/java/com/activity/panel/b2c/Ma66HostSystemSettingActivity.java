/*
 * Shows the host system settings menu for one device, whose id and type arrive as intent extras
 * and are passed on to each screen opened from it. Row labels go to the adapter and row screen
 * classes go to m_listClass in step, so a click position indexes both. Most rows start another
 * screen, while the last three send a command instead: reboot and factory reset after a confirm
 * dialog, and update check at once. Each command is built by XmlDevice and sent through the
 * NetManage singleton with CMD_SMART_HOME while the loading dialog shows. m_handler takes the
 * replies, and a CheckUpdate reply of T leads to the update offer and then the Update request.
 */
package com.activity.panel.b2c;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaDeviceInfoActivity;
import com.activity.panel.MaSettingVolumeActivity;
import com.activity.panel.Setting66SystemActivity;
import com.activity.panel.SettingAlarmInfoActivity;
import com.activity.panel.SettingCenterNetActivity;
import com.activity.panel.SettingTimeServerActivity;
import com.adapter.AdapterSimpleEdit;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/** 主机系统设置（B2C） */
public class Ma66HostSystemSettingActivity extends MaBaseActivity {
	/**
	 * Device id from the IT_DEV_ID extra; it goes into every request built here and is forwarded
	 * to each screen opened from a row.
	 */
	private String m_strDevId;
	/**
	 * Device type from IT_DEV_TYPE, 0 when the extra is absent; it is only forwarded to the opened
	 * screens.
	 */
	private long   m_s64DevType;
	/**
	 * Screen class for each row, at the same index as that row's label in the adapter list;
	 * onItemClick reads it by click position.
	 */
	private List<Class<?>> m_listClass;
	/**
	 * One loading dialog for all three commands, shown when a request is sent and dismissed by the
	 * matching reply branch in m_handler.
	 */
	private LoadingDialog m_loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_dev);
		setTitle(R.string.title_setting);
		setBackButton();

		// Registered before any request can go out, so replies to this screen's commands reach
		// m_handler.
		NetManage.getSingleton().registerHandler(m_handler);
		ListView listView = (ListView) findViewById(R.id.lv_setting);

		Intent intent = getIntent();

		m_strDevId    = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		// Each label added here is paired with one class added to m_listClass, so both lists stay
		// the same length and a row position is a valid index into m_listClass.
		List<StructEditItem> listString = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();

		listString.add(new StructEditItem(getString(R.string.setting_time),
				null, 7));
		m_listClass.add(SettingTimeServerActivity.class);

		listString.add(new StructEditItem(getString(R.string.alarm_system),
				null, 7));
		m_listClass.add(SettingAlarmInfoActivity.class);

		listString.add(new StructEditItem(getString(R.string.setting_volume),
				null, 7));
		m_listClass.add(MaSettingVolumeActivity.class);

		listString.add(new StructEditItem(getString(R.string.setting_center),
				null, 7));
		m_listClass.add(SettingCenterNetActivity.class);

		listString.add(new StructEditItem(getString(R.string.setting_host_system),
				null, 7));
		m_listClass.add(Setting66SystemActivity.class);

		listString.add(new StructEditItem(getString(R.string.setting_version_info),
				null, 7));
		m_listClass.add(MaDeviceInfoActivity.class);

		// onItemClick matches the last three rows by counting back from the end of m_listClass, so
		// reboot, factory reset and update must stay last in this order; a new screen row belongs
		// before this one. The classes added for these three rows are not started.
		listString.add(new StructEditItem(getString(R.string.setting_reboot),
				null, 7));
		m_listClass.add(SettingCenterNetActivity.class);

		listString.add(new StructEditItem(getString(R.string.open_event_factory_def),
				null, 7));
		m_listClass.add(SettingCenterNetActivity.class);

		listString.add(new StructEditItem(getString(R.string.setting_dev_update),
				null, 7));
		m_listClass.add(SettingCenterNetActivity.class);

		listView.setAdapter(new AdapterSimpleEdit(this, listString));
		listView.setOnItemClickListener(m_onItemClickListener);

		// Created here so the dialogs and onDestroy can call show, isShowing and dismiss on it at
		// any later point.
		m_loadingDialog = new LoadingDialog(this);
	}

	// Back from a row's screen, the command replies (reboot, reset, update) come here again.
	@Override
	protected void onResume() {
		super.onResume();
		NetManage.getSingleton().registerHandler(m_handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replies that come after this screen is gone no longer reach it.
		NetManage.getSingleton().unregisterHandler(m_handler);

		if (m_loadingDialog.isShowing()) {
			m_loadingDialog.dismiss();
		}
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With the nine rows built in onCreate, position 8 checks for an update, 7 asks for
			// factory reset, 6 asks for reboot, and 0 to 5 start m_listClass.get(position) with
			// the device id and type.
			if (position == m_listClass.size() - 1) {
				reqDetectDevUpdate(m_strDevId);
			} else if (position == m_listClass.size() - 2) {
				showFactoryResetDialog();
			} else if (position == m_listClass.size() - 3) {  // 重启主机
				showResetDevDialog();
			} else {
				Intent intent = new Intent(Ma66HostSystemSettingActivity.this, m_listClass.get(position));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				startActivity(intent);
			}
		}
	};

	/** 显示主机重启对话框 */
	private void showResetDevDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_reboot_check);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm dialog closes before the request goes out, and the loading dialog
				// then covers the screen until the Reset reply.
				dialog.cancel();
				reqResetDev(m_strDevId);
				m_loadingDialog.show();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/** 显示恢复出厂设置对话框 */
	private void showFactoryResetDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_factory_reset);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same order as reboot: close the confirm dialog, send FactoryReset, then wait on
				// the loading dialog.
				dialog.cancel();
				reqFactoryReset(m_strDevId);
				m_loadingDialog.show();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/** 主机重启 */
	private void reqResetDev(String sDevId) {
		m_loadingDialog.show();
		HashMap<String, String> pairs = new HashMap<String, String>();
		// Ret carries true in the form made by XmlDevice.setBolValue; the request path Host/Reset
		// makes the reply's last label Reset.
		pairs.put("Ret", XmlDevice.setBolValue(true));
		byte[] msg = XmlDevice.setSimplePara(sDevId, "Host", "Reset", pairs);
		NetManage.getSingleton().reqTap(msg, TapDefined.CMD_SMART_HOME);
	}

	/** 请求主机恢复出厂设置 */
	private void reqFactoryReset(String sDevId) {
		m_loadingDialog.show();
		// FactoryReset carries no parameters; its reply is matched by the last label FactoryReset.
		byte[] msg = XmlDevice.setSimplePara(sDevId, "Host", "FactoryReset");
		NetManage.getSingleton().reqTap(msg, TapDefined.CMD_SMART_HOME);
	}

	/** 请求检测主机版本升级 */
	private void reqDetectDevUpdate(String sDevId) {
		m_loadingDialog.show();
		// Asks the host for its Update value; the reply's Update field, T or F, decides whether
		// the update offer appears.
		String arrayLabels[] = {"Update"};
		byte[] msg = XmlDevice.setSimpleParaOrderly(sDevId, "Client",
				"CheckUpdate", arrayLabels);
		NetManage.getSingleton().reqTap(msg, TapDefined.CMD_SMART_HOME);
	}

	/** 请求主机版本升级 */
	private void reqDevUpdate(String sDevId) {
		m_loadingDialog.show();
		HashMap<String, String> pairs = new HashMap<String, String>();
		// Sent only from the update-now button after CheckUpdate returned T; the pair map is
		// empty, so only the Client/Update path is sent.
		byte[] msg = XmlDevice.setSimplePara(sDevId, "Client", "Update", pairs);
		NetManage.getSingleton().reqTap(msg, TapDefined.CMD_SMART_HOME);

	}

	/** 显示提示主机在更新版本对话框 */
	private void showPromptDevUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_prompt_dev_update);
		// Neither back nor an outside touch closes this prompt; only the OK button does.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/** 显示版本升级对话框 */
	private void showDialog() {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);

		// Shown only after CheckUpdate returns T; update now sends the Update request, and later
		// just closes the dialog.
		mDialog.setMessage(R.string.setting_dev_detected_latest_version)
				.setCancelable(false)
				.setPositiveButton(R.string.setting_dev_update_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								reqDevUpdate(m_strDevId);
							}
						})
				.setNegativeButton(R.string.setting_dev_update_later,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = mDialog.create();
		// An outside touch closes this offer the same way as the later button.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	/**
	 * All host replies arrive as what MsgDefined.CMD_XML and are routed by their last label. Each known branch
	 * hides the loading dialog first, so a failed or odd reply never leaves it spinning.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MsgDefined.CMD_XML: {
					StructDocument structDocument = (StructDocument) msg.obj;
					Document document = structDocument.getDocument();
					String arrayLabels[] = structDocument.getArrayLabels();
					// The last label names the command answered, e.g. labels ending in CheckUpdate
					// pick the first branch; any other last label is ignored here.
					String sLastLabel = arrayLabels[arrayLabels.length - 1];
					if ("CheckUpdate".equals(sLastLabel)) {
						if (m_loadingDialog.isShowing()) {
							m_loadingDialog.dismiss();
						}
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
							Map<String, String> map =
									XmlDevice.parseThird(document);

							// T shows the update offer, F shows the already-latest tip, and any
							// other value, missing included, shows the failure tip.
							String sUpdate = XmlDevice.getStrValue(map.get("Update"));

							if ("T".equals(sUpdate)) { // 需要升级
								showDialog();
							} else if ("F".equals(sUpdate)) { // 不需要升级
								ToastUtil.showTips(R.string.setting_dev_already_latest_version);
							} else {
								ToastUtil.showTips(R.string.all_ctrl_fail);
							}
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else if ("Update".equals(sLastLabel)) { // 升级
						if (m_loadingDialog.isShowing()) {
							m_loadingDialog.dismiss();
						}
						if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
							showPromptDevUpdateDialog();
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else if ("Reset".equals(sLastLabel)) { // 重启
						if (m_loadingDialog.isShowing()) {
							m_loadingDialog.dismiss();
						}
						// Reboot and factory reset replies are not parsed here; XmlDevice shows
						// its own success or failure tip from the document.
						XmlDevice.showXmlResultToastTips(document, arrayLabels);
					} else if ("FactoryReset".equals(sLastLabel)) { // 恢复出厂设置
						if (m_loadingDialog.isShowing()) {
							m_loadingDialog.dismiss();
						}
						XmlDevice.showXmlResultToastTips(document, arrayLabels);
					}

					break;
				}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
