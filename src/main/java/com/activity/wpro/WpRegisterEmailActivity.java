/*
 * Registers a new account by email. Once the fields pass the empty and format checks, the button
 * asks AppServerManager for the server info of the current custom id and shows a wait dialog. The
 * answer arrives as an ACTION_UPDATE_SERVER_INFO broadcast; state 100, or states -1 and -2 with a
 * usable stored server string, lead to regSecurityCode, which sends GetSecurityCode to the stored
 * registration address. The reply reaches m_handler, which closes the dialog and, on success or an
 * existing account, saves the credentials locally.
 */
package com.activity.wpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ndk.manage.NetOtManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * 功  能：用户邮箱注册页面
 **/
public class WpRegisterEmailActivity extends Activity {

	private EditText m_etEmail, m_etPassword;

	private LoadingDialog m_dialogWait;
	/**
	 * Client for the registration request; its target is set from the stored registration address
	 * before each send.
	 */
	private NetOtManage m_netOtManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 自定义界面
		setContentView(R.layout.activity_wp_register_email);
		setBackButton();
		((TextView) findViewById(R.id.tv_title)).setText(R.string.register_register);
		initView();
		m_dialogWait = new LoadingDialog(this);
		m_netOtManage = new NetOtManage();
		registerServerInfoBroadcastReceiver();
		findViewById(R.id.ll_title_bar).setBackgroundResource(R.color.transparent);
	}

	private void setBackButton() {
		ViewUtil.setViewListener(this, R.id.tv_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		m_etEmail = (EditText) findViewById(R.id.et_email);
		m_etPassword = (EditText) findViewById(R.id.et_password);
		// Gives the password field the same typeface as the email field.
		m_etPassword.setTypeface(m_etEmail.getTypeface());
		ButtonUtil.setButtonListener(this, R.id.btn_register, m_onClickListener);
	}

	private void registerServerInfoBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
		registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_register:
					String strEmail = m_etEmail.getText().toString().trim();
					String strPassword = m_etPassword.getText().toString().trim();
					if (TextUtils.isEmpty(strEmail) || TextUtils.isEmpty(strPassword))
						ToastUtil.showTips(R.string.register_null_hint);
					else {
						if (checkIsEmail(strEmail)) {
							// Registration continues only when the server-info broadcast arrives;
							// the dialog stays up until the reply or an error closes it.
							AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());
							m_dialogWait.show();
						} else
							ToastUtil.showTips(R.string.register_email_format_error);
					}
					break;
			}
		}
	};

	private boolean checkIsEmail(String email) {
		//匹配邮箱地址
		String regex = "^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_UPDATE_SERVER_INFO".equals(intent.getAction())) {
				// -1 is also the default when the extra is missing, so a broadcast without a state
				// takes the fallback path.
				int state = intent.getIntExtra("IT_ACCESS_TOKEN_UPDATE", -1);
				switch (state) {
					case -1:
					case -2:
						//链接服务器地址
						if (!AppUtil.checkEditAddress()) {
							// Reached only when AppUtil.checkEditAddress() is false. The saved
							// login server for the custom id must split on '_' into exactly four
							// parts: registration address and port, then push address and port.
							// Example: r_1_p_2 saves r, 1, p and 2 and sends the request; any
							// other part count falls through to the error toast.
							String strServer = SharedPreferencesUtil.getLoginServer(SharedPreferencesUtil.getLoginCustomId());
							if (!TextUtils.isEmpty(strServer)) {
								String strArray[] = strServer.split("_");
								if (strArray.length == 4) {
									SharedPreferencesUtil.saveRegAddress(strArray[0]);
									SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(strArray[1]));
									SharedPreferencesUtil.savePushIp(strArray[2]);
									SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(strArray[3]));
									regSecurityCode();
									// Returns so that the error toast below is skipped.
									return;
								}
							}
						}
						m_dialogWait.dismiss();
						ToastUtil.showTips(R.string.register_custom_id_error);
						break;
					case 100:
						regSecurityCode();
						break;
				}
			}
		}
	};

	/**
	 * Reads the registration address and port saved earlier, so it must run after the server info
	 * has been stored. Account and password are read again from the fields; Mode 2 and AreaId 1
	 * are fixed values.
	 */
	private void regSecurityCode() {
		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		netInfo.setPort(SharedPreferencesUtil.getRegPort());
		m_netOtManage.setNetInfo(netInfo);

		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("Account", XmlDevice.setStrValue(m_etEmail.getText().toString().trim()));
		hashMap.put("Psw", XmlDevice.setPwdValue(m_etPassword.getText().toString().trim()));
		hashMap.put("Mode", XmlDevice.setS32Value(2));
		hashMap.put("AreaId", XmlDevice.setS32Value(1));
		byte[] data = XmlDevice.setSimplePara("Pat", "GetSecurityCode", hashMap, R.array.GetSecurityCode);
		m_netOtManage.reqXmlTap(m_handler, data, TapDefined.CMD_GET_SECURITY_CODE);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != MsgDefined.CMD_XML)
				return false;
			StructDocument struct = (StructDocument) msg.obj;
			Document document = struct.getDocument();
			String[] arrayLabels = struct.getArrayLabels();
			String strLabel = arrayLabels[arrayLabels.length - 1];
			// Only the GetSecurityCode reply closes the wait dialog. Err 00 saves the account and
			// shows a dialog that closes the screen on OK; 32 only shows a tip; 34 saves the
			// account and closes the screen at once; any other code shows DeviceUtil's text for
			// it.
			if ("GetSecurityCode".equals(strLabel)) {
				m_dialogWait.dismiss();
				// 字符串解析
				String strErr = XmlDevice.getStrValue((String) XmlDevice.parseThird(document).get("Err"));
				if (strErr.equals("00")) {
					registerSuccess();
					showTipDialog();
				} else if (strErr.equals("32"))
					ToastUtil.showTips(R.string.register_email_verification_finish);
				else if (strErr.equals("34")) {
					//仅已经存在,直接登录成功
					registerSuccess();
					finish();
				} else
					ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
			}
			return false;
		}
	});

	/**
	 * Adds an entry joining account, password and custom id to the saved set, starting a new set
	 * when none is stored. It then saves the account and password as the current login; since this
	 * is a set, registering the same entry again adds no duplicate.
	 */
	private void registerSuccess() {
		ToastUtil.showTips(R.string.register_succeed);
		Set<String> setInfo = SharedPreferencesUtil.getAccountSetInfo();
		String strAccount = m_etEmail.getText().toString().trim();
		String strPassword = m_etPassword.getText().toString().trim();
		if (setInfo == null) {
			setInfo = new HashSet<String>();
		}
		setInfo.add(SharedPreferencesUtil.joinAccountInfo(strAccount, strPassword, SharedPreferencesUtil.getLoginCustomId()));
		SharedPreferencesUtil.saveAccountSetInfo(setInfo);
		SharedPreferencesUtil.saveAccount(strAccount);
		SharedPreferencesUtil.savePassword(strPassword);
	}

	private void showTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.register_email_verification);
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// A dialog left showing would leak its window once the activity is gone.
		if (m_dialogWait.isShowing())
			m_dialogWait.dismiss();
		if (m_broadcastReceiverServerInfo != null)
			unregisterReceiver(m_broadcastReceiverServerInfo);
		super.onDestroy();
	}
}
