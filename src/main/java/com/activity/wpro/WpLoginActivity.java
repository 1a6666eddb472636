/*
 * Runs the account login screen. A login click shows the wait dialog and asks AppServerManager for
 * server info. The "ACTION_UPDATE_SERVER_INFO" broadcast then sends a Login request through
 * TaskDispatcher. Each reply reaches m_handler and queues the next request in a fixed chain:
 * Login, an optional security-code step, P2p, then GetAreaList and paged GetDevList for the main
 * lists, and for some user types the same again for the sub lists, ending in gotoMainActivity.
 * While m_waitDialog is showing, a login attempt is in progress: the receiver, the handler and
 * both AsyncTask result callbacks drop their input once it is hidden. Cancelling the dialog runs
 * the cleanup. Saved accounts live in SharedPreferences and are offered in a drop-down popup.
 */
package com.activity.wpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaAccountManagerActivity;
import com.activity.defense.MaForgetEmailActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaRegisterEmailActivity;
import com.activity.sms.MaIndexActivity;
import com.database.MaDataBase;
import com.ndk.api.NetCore;
import com.ndk.manage.NetManage;
import com.ndk.manage.NetProcess;
import com.ndk.manage.TaskDispatcher;
import com.quatalin.AppDefined;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTask;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;
import com.view.LongTouchImageView;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class WpLoginActivity extends Activity
{
	private EditText m_etName, m_etPwd, m_etWeChatCode;
	private SlipButton m_sbtnRememberPwd;
	private LayoutInflater m_inflater;
	/**
	 * m_bIsMainList chooses which list pair (main or sub) incoming area and device pages are added
	 * to. m_bIsHaveSubList is set by setUserType. m_bIsLoginSuccess keeps the native net handle
	 * alive when the wait dialog is cancelled after a successful login.
	 */
	private boolean m_bIsMainList, m_bIsHaveSubList, m_bIsLoginSuccess;

	/**
	 * The set holds joined account strings that SharedPreferencesUtil.splitAccountInfo splits into
	 * name [0], password [1] and custom id [2]. The list copies the set so popup positions can
	 * index it.
	 */
	private List<String> m_listAccountInfos;
	private Set<String> m_setAccountInfos;
	/**
	 * Accumulators for paged list replies. They are cleared at each login click and added to from
	 * AsyncTask background threads.
	 */
	private List<HashMap<String, Object>> m_listMapMainArea, m_listMapMainDev, m_listMapSubArea, m_listMapSubDev;
	private AccountsAdapter m_accountsAdapter;
	PopupWindow m_popupAccount;
	private RelativeLayout m_rlName;
	private LoadingDialog m_waitDialog;
	private Dialog m_editIpDialog, m_codeDialog;
	private MaDataBase m_dataBase;

	/**
	 * m_s32MarkMain and m_s32MarkSub are the ReqMark values sent with list requests, picked by
	 * setUserType from the user type in the Login reply.
	 */
	private int m_s32UserType, m_s32MarkMain, m_s32MarkSub, m_s32UserDbId;
	private String m_strUserAlias;
	/**
	 * m_s32CustomId is read from preferences in onResume and replaced by popup picks and the
	 * address dialog. It selects the stored login server and is saved with each account.
	 */
	private int m_s32AreaId, m_s32CustomId;
	/**
	 * The 30-second timeout timer, replaced by regLogin and regWeChatSecurityCode and cleared by
	 * stopTimeTask.
	 */
	private Timer m_timer;
	private TimeoutTask m_timeoutTask;

	/**
	 * Receives the outcome of AppServerManager.regServerInfo and decides which server the Login
	 * request goes to.
	 */
	private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast that arrives after the attempt was cancelled or timed out starts no new
			// login.
			if (!m_waitDialog.isShowing())
			{
				return;
			}

			String strAction = intent.getAction();
			if ("ACTION_UPDATE_SERVER_INFO".equals(strAction))
			{
				// A missing extra reads as -1 and takes the failure path below.
				int s32AccessToken = intent.getIntExtra("IT_ACCESS_TOKEN_UPDATE", -1);
				if (s32AccessToken == -2 || s32AccessToken == -1)
				{
					// Fall back to the stored login server ("ip_port_pushIp_pushPort")
					if (!AppUtil.checkEditAddress())
					{
						String strLoginServer = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
						if (!TextUtils.isEmpty(strLoginServer))
						{
							// Example: "host_8000_push_9000" gives registration host and port
							// 8000, then push host and port 9000. Any other part count falls
							// through to the failure message.
							String[] strLoginServerInfos = strLoginServer.split("_");
							if (strLoginServerInfos.length == 4)
							{
								SharedPreferencesUtil.saveRegAddress(strLoginServerInfos[0]);
								SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(strLoginServerInfos[1]));
								
								SharedPreferencesUtil.savePushIp(strLoginServerInfos[2]);
								SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(strLoginServerInfos[3]));
								regLogin(strLoginServerInfos[0], XmlDevice.changeStrToS32(strLoginServerInfos[1]));
								return;
							}
						}
					}

					// 12289 is handled below as a login failure: the wait dialog is cancelled and
					// login_fail is shown.
					m_handler.sendEmptyMessage(12289);
				}
				else if (s32AccessToken == 100)
				{
					// Token 100 applies the stored encryption choice before logging in to the
					// stored registration address. Values other than -2, -1 and 100 do nothing
					// here.
					if (SharedPreferencesUtil.isSetEncrypt())
					{
						NetManage.getSingleton().setEncrypt(true);
					}

					regLogin(SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort());
				}
			}
		}
	};

	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.btn_login:
				// The network check comes before showing the wait dialog, so an offline tap starts
				// no attempt and needs no cleanup.
				if (!AppUtil.isNetworkConnected())
				{
					ToastUtil.showTips(R.string.alert_network_connect_fail);
					return;
				}

				m_waitDialog.show();

				// Resets state a previous attempt may have left: start with the main lists, no sub
				// list until setUserType says so, and encryption off until a token of 100 turns it
				// back on.
				m_bIsMainList = true;
				m_bIsHaveSubList = false;
				SharedPreferencesUtil.saveSetEncrypt(false);

				m_listMapMainArea.clear();
				m_listMapMainDev.clear();
				m_listMapSubArea.clear();
				m_listMapSubDev.clear();

				// Login continues asynchronously in m_broadcastReceiverServerInfo.
				AppServerManager.getInstance().regServerInfo(m_s32CustomId);
				break;
			case R.id.tv_regist:
				gotoClass(MaRegisterEmailActivity.class);
				break;
			case R.id.tv_sms:
				gotoClass(MaIndexActivity.class);
				break;
			case R.id.tv_forget:
				gotoClass(MaForgetEmailActivity.class);
				break;
			case R.id.tv_account_manager:
				gotoClass(MaAccountManagerActivity.class);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The handler is built in a field initializer, so it uses the looper of the thread that
	 * creates the activity. Replies therefore touch dialogs and views directly.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// A reply that comes after the login was cancelled goes no further.
			if (!m_waitDialog.isShowing())
			{
				return false;
			}
			switch (msg.what)
			{
			case MsgDefined.CMD_XML: // response received
			{
				StructDocument structDocument = (StructDocument) msg.obj;
				Document document = structDocument.getDocument();
				String[] strLabels = structDocument.getArrayLabels();
				// The last label names the request a reply answers. Each branch below issues the
				// next request in the chain or ends the attempt.
				String strThirdLabel = strLabels[strLabels.length - 1];

				if ("Login".equals(strThirdLabel))
				{
					HashMap<String, String> mapLoginInfo = XmlDevice.parseThird(document);
					String strCmdResult = XmlDevice.getStrValue(mapLoginInfo.get("Err"));
					// Err "00" is success. Any other code is turned into a message by
					// DeviceUtil.getCmdResultString.
					if ("00".equals(strCmdResult))
					{
						m_s32UserType = XmlDevice.getS32Value(mapLoginInfo.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(mapLoginInfo.get("UserDbId"));
						m_strUserAlias = XmlDevice.getStrValue(mapLoginInfo.get("UserAlias"));

						m_s32AreaId = XmlDevice.getS32Value(mapLoginInfo.get("AreaId"));

						// setUserType must run before saveUserInfo so the chosen marks are stored,
						// and before regP2p, whose reply requests areas with m_s32MarkMain.
						setUserType();
						saveUserInfo();

						SharedPreferencesUtil.saveServerVersion(XmlDevice.getS32Value(mapLoginInfo.get("Version")));

						// The timeout started by regLogin keeps running through P2p and the list
						// requests, so the whole chain must finish within 30 seconds.
						regP2p();
					}
					else if ("98".equals(strCmdResult))
					{
						// A security code is required before continuing
						m_s32UserType = XmlDevice.getS32Value(mapLoginInfo.get("UserType"));
						m_s32UserDbId = XmlDevice.getS32Value(mapLoginInfo.get("UserDbId"));
						m_s32AreaId = XmlDevice.getS32Value(mapLoginInfo.get("AreaId"));

						setUserType();
						saveUserInfo();

						// The timer stops while the user types the code. regWeChatSecurityCode
						// starts a new one when the code is sent.
						stopTimeTask();
						showCodeDialog();
					}
					else
					{
						// cancel() fires the wait dialog's OnCancelListener, which closes the
						// server manager, stops the timer and clears queued tasks.
						m_waitDialog.cancel();
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strCmdResult));
					}
				}
				else if ("P2p".equals(strThirdLabel))
				{
					HashMap<String, String> mapP2pInfo = XmlDevice.parseThird(document);
					String strCmdResult = XmlDevice.getStrValue(mapP2pInfo.get("Err"));
					if ("00".equals(strCmdResult))
					{
						String strP2pAddr = XmlDevice.getStrResult(mapP2pInfo.get("Addr"));
						// An empty Addr records the account as having no P2p. When the device
						// lists finish, connection mode 5 is then stored for every loaded device.
						if (!TextUtils.isEmpty(strP2pAddr))
						{
							SharedPreferencesUtil.saveHaveP2p(true);
							SharedPreferencesUtil.saveP2pAddress(strP2pAddr);
							SharedPreferencesUtil.saveP2pFlag(XmlDevice.getStrResult(mapP2pInfo.get("Flag")));
						}
						else
						{
							SharedPreferencesUtil.saveHaveP2p(false);
						}

						// A successful P2p reply starts the list phase with the main area list.
						regGetAreaList(m_s32MarkMain);
					}
					else
					{
						m_waitDialog.cancel();
						ToastUtil.showTips(DeviceUtil.getCmdResultString(strCmdResult));
					}
				}
				else if ("GetAreaList".equals(strThirdLabel))
				{
					// XML parsing and database inserts run off the main thread. The result is the
					// mark to request devices for, or -1 to fail the login.
					new AsyncTask<StructDocument, Void, Integer>()
					{
						@Override
						protected Integer doInBackground(StructDocument... params)
						{
							StructDocument structDoc = params[0];
							HashMap<String, Object> mapLnList = XmlDevice.parseLnListNoType(structDoc.getDocument(), structDoc.getArrayLabels());
							String strCmdResult = (String) mapLnList.get("Err");
							if ("00".equals(strCmdResult))
							{
								int s32Total = XmlDevice.changeStrToS32((String) mapLnList.get("Total"));
								List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) mapLnList.get("Ln");
								if (m_bIsMainList)
								{
									m_listMapMainArea.addAll(listMap);
									// Areas count as complete only when the accumulated size
									// equals Total. With Total 5 and 3 received, -1 is returned
									// and the login fails; no further area page is requested.
									if (m_listMapMainArea.size() == s32Total)
									{
										MaApplication.setMainAreaList(m_listMapMainArea);

										m_dataBase.insertAreaInfo(m_listMapMainArea);

										return m_s32MarkMain;
									}
									else
									{
										return -1;
									}
								}
								else
								{
									m_listMapSubArea.addAll(listMap);
									if (m_listMapSubArea.size() == s32Total)
									{
										MaApplication.setSubAreaList(m_listMapSubArea);

										m_dataBase.insertSubAreaInfo(m_listMapSubArea);
										return m_s32MarkSub;
									}
									else
									{
										return -1;
									}
								}
							}
							else
							{
								return -1;
							}
						}

						@Override
						protected void onPostExecute(Integer result)
						{
							super.onPostExecute(result);
							// If the user cancelled while parsing ran, the result is dropped and
							// no further request is sent.
							if (!m_waitDialog.isShowing())
							{
								return;
							}
							if (result != -1)
							{
								// regGetDevList reads m_bIsMainList to pick which device list size
								// becomes OffPos.
								regGetDevList(result);
							}
							else
							{
								m_waitDialog.cancel();
								ToastUtil.showTips(R.string.login_fail);
							}
						}
					}.execute(structDocument);

				}
				else if ("GetDevList".equals(strThirdLabel))
				{
					new AsyncTask<StructDocument, Void, Integer>()
					{
						// Returns -1 on failure, 100 when all lists are loaded, 101 when the sub areas are next, otherwise the next request mark
						@Override
						protected Integer doInBackground(StructDocument... params)
						{
							StructDocument structDoc = params[0];
							HashMap<String, Object> mapLnList = XmlDevice.parseLnListNoType(structDoc.getDocument(), structDoc.getArrayLabels());
							String strCmdResult = (String) mapLnList.get("Err");
							if ("00".equals(strCmdResult))
							{
								int s32Total = XmlDevice.changeStrToS32((String) mapLnList.get("Total"));
								List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) mapLnList.get("Ln");
								if (m_bIsMainList)
								{
									m_listMapMainDev.addAll(listMap);
									// Device lists are paged. At or past Total the list is
									// finished; otherwise the same mark is returned and another
									// page is requested. Example: Total 120 and a first page of 50
									// gives a second request with OffPos 50.
									if (m_listMapMainDev.size() >= s32Total)
									{
										MaApplication.setMainDevList(m_listMapMainDev);

										m_dataBase.insertDeviceInfo(m_listMapMainDev);
										if (m_bIsHaveSubList)
										{
											// The flag is switched here, on the background thread,
											// so the sub area reply that follows is added to the
											// sub lists.
											m_bIsMainList = false;
											return 101;
										}
										else
										{
											// Without P2p, connection mode 5 is stored for each
											// main device before the main screen opens.
											if (!SharedPreferencesUtil.isHaveP2p())
											{
												for (int i = 0; i < m_listMapMainDev.size(); i++)
												{
													SharedPreferencesUtil.saveConnectionMode((String) m_listMapMainDev.get(i).get("DevId"), 5);
												}
											}
											return 100;
										}
									}
									else
									{
										return m_s32MarkMain;
									}
								}
								else
								{
									m_listMapSubDev.addAll(listMap);
									if (m_listMapSubDev.size() >= s32Total)
									{
										MaApplication.setSubDevList(m_listMapSubDev);

										m_dataBase.insertSubDeviceInfo(m_listMapSubDev);

										if (!SharedPreferencesUtil.isHaveP2p())
										{
											for (int i = 0; i < m_listMapSubDev.size(); i++)
											{
												SharedPreferencesUtil.saveConnectionMode((String) m_listMapSubDev.get(i).get("DevId"), 5);
											}
										}
										return 100;
									}
									else
									{
										return m_s32MarkSub;
									}
								}
							}
							else
							{
								return -1;
							}
						}

						@Override
						protected void onPostExecute(Integer result)
						{
							super.onPostExecute(result);
							if (!m_waitDialog.isShowing())
							{
								return;
							}
							if (result != -1)
							{
								if (result == 100)
								{
									// 100 means every needed list is loaded.
									gotoMainActivity();
								}
								else if (result == 101)
								{
									// 101 starts the sub phase with an area request for
									// m_s32MarkSub. The device requests after it use OffPos
									// counted from the empty sub device list.
									regGetAreaList(m_s32MarkSub);
								}
								else
								{
									regGetDevList(result);
								}
							}
							else
							{
								m_waitDialog.cancel();
								ToastUtil.showTips(R.string.login_fail);
							}
						}

					}.execute(structDocument);
				}
				else if ("WeChatSecurityCode".equals(strThirdLabel))
				{
					// Reply to the code entered in showCodeDialog.
					boolean bIsSuccess = XmlDevice.parseReqIsSuccess(document, strLabels);
					if (bIsSuccess)
					{
						if (m_codeDialog != null)
						{
							m_codeDialog.cancel();
						}

						// An accepted code resumes the chain at P2p, as a Login reply of "00"
						// would.
						regP2p();
					}
					else
					{
						// On rejection the timer stops and the same code dialog is shown again.
						// The wait dialog stays up, so the attempt stays live.
						stopTimeTask();
						m_codeDialog.show();
						ToastUtil.showTips(R.string.register_security_code_error);
					}
				}
				break;
			}
			// Posted from the Timer thread by TimeoutTask. The cancel runs the same cleanup as
			// every other failure.
			case MsgDefined.CMD_TIME_OUT: // timeout
				m_waitDialog.cancel();
				ToastUtil.showTips(R.string.all_network_timeout);
				break;
			case 12289: // login failed
				m_waitDialog.cancel();
				ToastUtil.showTips(R.string.login_fail);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_wp_login);
		// Registered before any request can be queued, so every reply reaches m_handler.
		NetManage.getSingleton().registerHandler(m_handler);

		m_etName = (EditText) findViewById(R.id.et_name);
		m_etPwd = (EditText) findViewById(R.id.et_pwd);

		ButtonUtil.setButtonListener(this, R.id.btn_login, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_regist, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_forget, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.tv_sms, m_onClickListener);
		TextView tvAccountManager = (TextView) ViewUtil.setViewListener(this, R.id.tv_account_manager, m_onClickListener);
		m_listAccountInfos = new ArrayList<String>();

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageView ivSpinner = (ImageView) findViewById(R.id.iv_spinner);
		m_rlName = (RelativeLayout) findViewById(R.id.rl_name);

		// The account manager link gets a click listener but is hidden on this screen.
		tvAccountManager.setVisibility(View.INVISIBLE);

		m_etName.setFocusable(true);

		ivSpinner.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				showPopupWindow();
			}
		});

		LongTouchImageView ltivLogo = (LongTouchImageView) findViewById(R.id.iv_logo);
		// A long press on the logo opens the server address dialog.
		ltivLogo.setMyLongTouchListener(new LongTouchImageView.OnMyLongTouchListener()
		{
			@Override
			public void onMyLongTouch()
			{
				showEditAddressDialog();
			}
		});

		// Must run before registerServerInfoBroadcastReceiver, because the receiver and the
		// handler read m_waitDialog.
		initData();

		SharedPreferencesUtil.saveFirstStartApp(false);

		registerServerInfoBroadcastReceiver();

		m_sbtnRememberPwd = (SlipButton) findViewById(R.id.sbtn_remember_pwd);
		m_sbtnRememberPwd.setSelect(true);

		findViewById(R.id.iv_pwd_visible).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int inputType = m_etPwd.getInputType();
				// Class and variation flags occupy separate bits, so their sum equals the combined
				// input type the field reports. Any type other than visible-password switches to
				// visible.
				if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT)
				{
					m_etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
				}
				else
				{
					m_etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT);
				}
			}
		});
	}

	private void initData()
	{
		m_dataBase = new MaDataBase();
		m_listMapMainArea = new ArrayList<HashMap<String, Object>>();
		m_listMapMainDev = new ArrayList<HashMap<String, Object>>();
		m_listMapSubArea = new ArrayList<HashMap<String, Object>>();
		m_listMapSubDev = new ArrayList<HashMap<String, Object>>();

		m_waitDialog = new LoadingDialog(this);
		m_waitDialog.setCanceledOnTouchOutside(false);
		// This listener is the one place an attempt is torn down. Error branches, the timeout, the
		// code dialog's Cancel button and onDestroy all reach it by cancelling the wait dialog.
		m_waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				AppServerManager.getInstance().close();
				stopTimeTask();
				TaskDispatcher.getInstance().clear();
				// After a successful login the native net handle is kept for the main screen.
				if (m_bIsLoginSuccess == false)
				{
					stopLocalNet();
				}
			}
		});

		SharedPreferencesUtil.initAppData();
	}

	private void registerServerInfoBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_SERVER_INFO");
		// RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from this
		// app. Older versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(m_broadcastReceiverServerInfo, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(m_broadcastReceiverServerInfo, intentFilter);
		}
	}

	private void showEditAddressDialog()
	{
		View inflate = m_inflater.inflate(R.layout.dialog_edit_address, null);
		final EditText etIp = (EditText) inflate.findViewById(R.id.et_ip);
		final EditText etCode = (EditText) inflate.findViewById(R.id.et_code);
		etIp.setText(SharedPreferencesUtil.getLoginAddress());
		etCode.setText(String.valueOf(SharedPreferencesUtil.getLoginCustomId()));

		Button btnSave = (Button) inflate.findViewById(R.id.btn_save);
		Button btnInit = (Button) inflate.findViewById(R.id.btn_init);

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strIp = etIp.getText().toString().trim();
				String strCode = etCode.getText().toString().trim();
				// Only 1 to 9 digits are accepted, so Integer.parseInt cannot overflow or throw;
				// "999999999" fits in an int. The address is saved as typed.
				if (!strCode.matches("\\d{1,9}")) { ToastUtil.showTips(R.string.all_input); return; }
				SharedPreferencesUtil.saveLoginAddress(strIp);
				int s32Code = Integer.parseInt(strCode);
				SharedPreferencesUtil.saveLoginCustomId(s32Code);
				m_s32CustomId = s32Code;

				m_editIpDialog.cancel();
				ToastUtil.showTips(R.string.all_save_success);
			}
		});

		btnInit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reset fills the fields with the first default address and custom id 1, but
				// nothing is stored until Save is pressed.
				etIp.setText(AppDefined.LOGIN_ADDRESS[0]);
				etCode.setText(String.valueOf(1));
			}
		});

		m_editIpDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_editIpDialog.setContentView(inflate);
		m_editIpDialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Saved accounts are reloaded on every resume, so changes made in other screens show up in
		// the popup.
		m_listAccountInfos.clear();
		m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if (m_setAccountInfos == null)
		{
			m_setAccountInfos = new HashSet<>();
		}

		m_listAccountInfos.addAll(m_setAccountInfos);

		String strAccount = SharedPreferencesUtil.getAccount();
		if (!TextUtils.isEmpty(strAccount))
		{
			// The saved account fills the fields only when the name field is empty, so text the
			// user already typed is not overwritten.
			if (TextUtils.isEmpty(m_etName.getText().toString().trim()))
			{
				String strPwd = SharedPreferencesUtil.getPassword();
				m_etName.setText(strAccount);
				m_etPwd.setText(strPwd);
				m_etPwd.setSelection(strPwd.length());
			}
		}

		// The custom id is re-read on each resume, replacing any value picked before leaving the
		// screen.
		m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling, rather than dismissing, makes a pending attempt run its OnCancelListener
		// cleanup before the activity goes away.
		if (m_waitDialog.isShowing())
		{
			m_waitDialog.cancel();
		}

		if (m_editIpDialog != null && m_editIpDialog.isShowing())
		{
			m_editIpDialog.cancel();
		}

		if (m_codeDialog != null && m_codeDialog.isShowing())
		{
			m_codeDialog.cancel();
		}

		if (m_broadcastReceiverServerInfo != null)
		{
			unregisterReceiver(m_broadcastReceiverServerInfo);
		}

		super.onDestroy();
	}

	private void showPopupWindow()
	{
		View contentView = m_inflater.inflate(R.layout.layout_popup_account, null);

		int size = m_listAccountInfos.size();
		m_accountsAdapter = new AccountsAdapter();

		ListView listView = (ListView) contentView.findViewById(R.id.lv_account);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				m_popupAccount.dismiss();

				// Picking an account fills both fields and makes its custom id the current and
				// saved one.
				String strName = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position))[0];

				String strPwd = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position))[1];

				m_etName.setText(strName);
				m_etPwd.setText(strPwd);
				m_etPwd.setSelection(strPwd.length());
				m_s32CustomId = Integer.parseInt(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position))[2]);
				SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
			}
		});

		listView.setAdapter(m_accountsAdapter);
		// More than 4 saved accounts caps the popup at 200dp, so the list scrolls; fewer wrap
		// their content. The width always matches the name row.
		if (size > 4)
		{
			m_popupAccount = new PopupWindow(contentView, m_rlName.getWidth(), ViewUtil.dp2px(200), true);
		}
		else
		{
			m_popupAccount = new PopupWindow(contentView, m_rlName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		m_popupAccount.setOutsideTouchable(true);

		// A background drawable is set so touches outside the popup dismiss it, as
		// setOutsideTouchable expects.
		m_popupAccount.setBackgroundDrawable(new ColorDrawable(0x0000));

		m_popupAccount.showAsDropDown(m_rlName, 0, 0);
	}

	private void showTipDialog(final int s32Position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);

		builder.setMessage(R.string.account_del_account);

		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The string is read from the list before the list entry is removed; swapping
				// these lines would remove the wrong entry from the set.
				m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
				m_listAccountInfos.remove(s32Position);
				m_accountsAdapter.notifyDataSetChanged();
				SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);

				// After a delete, the first remaining account becomes the stored current one. With
				// none left, the stored account, password and both fields are emptied.
				if (m_listAccountInfos.size() > 0)
				{
					String strName = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[0];

					String strPwd = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[1];

					SharedPreferencesUtil.saveAccount(strName);
					SharedPreferencesUtil.savePassword(strPwd);
					m_s32CustomId = Integer.parseInt(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[2]);
					SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);

					m_etName.setText(strName);
					m_etPwd.setText(strPwd);
					m_etPwd.setSelection(strPwd.length());
				}
				else
				{
					SharedPreferencesUtil.saveAccount("");
					SharedPreferencesUtil.savePassword("");

					m_etName.setText("");
					m_etPwd.setText("");
					m_etPwd.setSelection(0);
				}
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	private void stopLocalNet()
	{
		long s64Net = NetManage.getSingleton().getManageEx();
		// 0 means no native handle exists. The manager is reset before the handle is stopped and
		// closed.
		if (s64Net != 0)
		{
			NetManage.getSingleton().resetManage();

			NetCore.NMStopRun(s64Net);
			NetCore.NMCloseHandle(s64Net);
		}
	}

	/**
	 * Backs the account popup. Positions index m_listAccountInfos directly.
	 */
	class AccountsAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return m_listAccountInfos.size();
		}

		@Override
		public Object getItem(int s32Position)
		{
			return m_listAccountInfos.get(s32Position);
		}

		@Override
		public long getItemId(int s32Position)
		{
			return s32Position;
		}

		@Override
		public View getView(final int s32Position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated for every position; convertView is not reused.
			View inflate = m_inflater.inflate(R.layout.item_account, null);

			TextView tvName = (TextView) inflate.findViewById(R.id.tv_account);
			tvName.setText(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(s32Position))[0]);

			ImageButton ibDelete = (ImageButton) inflate.findViewById(R.id.ibtn_delete);
			ibDelete.setVisibility(View.VISIBLE);
			ibDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The position captured when the row was built is passed to the delete
					// confirmation.
					showTipDialog(s32Position);
				}
			});
			return inflate;
		}

	}

	/**
	 * Every launch goes through the overridden startActivity and gets its slide animation.
	 */
	public void gotoClass(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	private void regGetAreaList(int s32ReqMark)
	{
		HashMap<String, String> mapReqContent = new HashMap<String, String>();
		mapReqContent.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
		// The request carries the trimmed account name and the mark chosen by setUserType.
		mapReqContent.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));

		StructTask task = new StructTask();
		task.setCmd(2);
		task.setSecondLabel("Pat");
		task.setThirdLabel("GetAreaList");
		task.setMapLabel(mapReqContent);
		task.setResId(R.array.GetAreaList);
		task.setTapDef(TapDefined.CMD_GET_AREA_LIST);
		TaskDispatcher.getInstance().addTask(task);
	}

	private void regGetDevList(int s32ReqMark)
	{
		HashMap<String, String> mapReqContent = new HashMap<String, String>();
		mapReqContent.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
		mapReqContent.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
		// OffPos is the number of devices already held for the list being filled, so the first
		// page of each list asks from 0.
		mapReqContent.put("OffPos", XmlDevice.setS32Value(m_bIsMainList ? m_listMapMainDev.size() : m_listMapSubDev.size()));

		StructTask task = new StructTask();
		task.setCmd(2);
		task.setSecondLabel("Pat");
		task.setThirdLabel("GetDevList");
		task.setMapLabel(mapReqContent);
		task.setResId(R.array.GetDevList);
		task.setTapDef(TapDefined.CMD_GET_DEV_LIST);
		TaskDispatcher.getInstance().addTask(task);
	}

	private void regWeChatSecurityCode(String strCode)
	{
		HashMap<String, String> mapReqContent = new HashMap<String, String>();
		mapReqContent.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
		mapReqContent.put("SecurityCode", XmlDevice.setStrValue(strCode));
		// The code is sent as typed, with the device UUID as identity.
		mapReqContent.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
		
		StructTask task = new StructTask();
		task.setCmd(3);
		task.setSecondLabel("Pat");
		task.setThirdLabel("WeChatSecurityCode");
		// A new 30-second timer starts here, because the Login reply stopped the previous one
		// before showing the code dialog.
		m_timer = new Timer();
		m_timeoutTask = new TimeoutTask();
		m_timer.schedule(m_timeoutTask, 30000);
		task.setMapLabel(mapReqContent);
		task.setTapDef(TapDefined.CMD_WE_CHAT_SECURITY_CODE);
		TaskDispatcher.getInstance().addTask(task);
	}

	private void regP2p()
	{
		HashMap<String, String> mapReqContent = new HashMap<String, String>();
		mapReqContent.put("Token", XmlDevice.setStrValue("APP"));
		mapReqContent.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));

		StructTask task = new StructTask();
		task.setCmd(2);
		task.setSecondLabel("Pat");
		task.setThirdLabel("P2p");
		task.setMapLabel(mapReqContent);
		task.setResId(R.array.P2p);
		task.setTapDef(TapDefined.CMD_P2P);
		TaskDispatcher.getInstance().addTask(task);
	}

	private void regLogin(final String strRegIp, final int s32RegPort)
	{
		// The timeout starts before the request is queued, so a server that never answers still
		// ends the attempt after 30 seconds.
		m_timer = new Timer();
		m_timeoutTask = new TimeoutTask();
		m_timer.schedule(m_timeoutTask, 30000);

		StructNetInfo structNetInfo = new StructNetInfo();
		structNetInfo.setDomain(strRegIp);
		structNetInfo.setPort(s32RegPort);
		// The target server is set on NetManage before the Login task is queued.
		NetManage.getSingleton().setNetInfo(structNetInfo);

		String strAccount = m_etName.getText().toString().trim();
		String strPassword = m_etPwd.getText().toString().trim();
		// Credentials are stored before any reply arrives, so even a failed attempt replaces the
		// saved account and password.
		SharedPreferencesUtil.saveAccount(strAccount);
		SharedPreferencesUtil.savePassword(strPassword);

		String strIdentityId = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());

		HashMap<String, String> mapReqContent = new HashMap<String, String>();
		mapReqContent.put("Account", XmlDevice.setStrValue(strAccount));
		// The password goes through setPwdValue, unlike the other fields, which use setStrValue or
		// the number and boolean setters.
		mapReqContent.put("Psw", XmlDevice.setPwdValue(strPassword));
		mapReqContent.put("RegType", XmlDevice.setStrValue("android"));
		mapReqContent.put("IdentityId", strIdentityId);
		mapReqContent.put("Pem", XmlDevice.setS32Value(AppUtil.getPushNum()));
		mapReqContent.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));
		mapReqContent.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
		mapReqContent.put("LangCode", XmlDevice.setS32Value(AppUtil.getLanguageCode()));

		StructTask task = new StructTask();
		task.setCmd(1);
		task.setSecondLabel("Pat");
		task.setThirdLabel("Login");
		task.setMapLabel(mapReqContent);
		task.setResId(R.array.Login);
		TaskDispatcher.getInstance().addTask(task);
	}

	private void showCodeDialog()
	{
		View inflate = m_inflater.inflate(R.layout.dialog_code, null);
		m_etWeChatCode = (EditText) inflate.findViewById(R.id.et_code);

		View btnSure = inflate.findViewById(R.id.btn_sure);

		View btnCancel = inflate.findViewById(R.id.btn_cancel);

		btnSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strWeChatCode = m_etWeChatCode.getText().toString();
				regWeChatSecurityCode(strWeChatCode);

				m_codeDialog.cancel();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_codeDialog.cancel();
				// Cancel also ends the login attempt through the wait dialog's cleanup.
				m_waitDialog.cancel();
			}
		});

		m_codeDialog = new Dialog(this, R.style.BaseDialogStyle);
		m_codeDialog.setContentView(inflate);
		m_codeDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by Back or an outside touch, so only Sure or Cancel
		// leaves it.
		m_codeDialog.setCancelable(false);
		m_codeDialog.show();
	}

	private void gotoMainActivity()
	{
		// Set before finish(): onDestroy then cancels the still-showing wait dialog, and this flag
		// stops onCancel from closing the net handle the main screen needs.
		m_bIsLoginSuccess = true;
		
		NetCore.NCSdkInit();

		saveUserInfo();

		MaApplication.reqPushEnable();
		MaApplication.reqJurisdiction();
		
		SharedPreferencesUtil.saveAreaId(m_s32AreaId);
		SharedPreferencesUtil.saveAutoLogin(true);

		MaApplication.setIsAppForeground(true);
		MaApplication.setIsUpdateAreaDevList(false);

		PushUtil.setupPushService();
		NetProcess.initP2P();

		gotoClass(MaMainActivity.class);
		finish();
	}

	private void setUserType()
	{
		// Maps the user type to the ReqMark values. Types 2 and 8 also load sub lists, with marks
		// 3 and 4. Unlisted types use main mark 1. Example: type 8 gives main 0, then sub area and
		// device requests with mark 4.
		switch (m_s32UserType)
		{
		case 1:
			m_s32MarkMain = 2;
			break;
		case 2:
			m_s32MarkMain = 0;
			m_s32MarkSub = 3;
			m_bIsHaveSubList = true;
			break;
		case 3:
			m_s32MarkMain = 2;
			break;
		case 4:
			m_s32MarkMain = 0;
			break;
		case 5:
			m_s32MarkMain = 2;
			break;
		case 6:
			m_s32MarkMain = 0;
			break;
		case 7:
			m_s32MarkMain = 0;
			break;
		case 8:
			m_s32MarkMain = 0;
			m_s32MarkSub = 4;
			m_bIsHaveSubList = true;
			break;
		case 9:
			m_s32MarkMain = 1;
			break;
		default:
			m_s32MarkMain = 1;
			break;
		}
	}

	private void saveUserInfo()
	{
		String strName = m_etName.getText().toString().trim();
		String strPwd = m_etPwd.getText().toString().trim();

		String strAccount = SharedPreferencesUtil.joinAccountInfo(strName, strPwd, m_s32CustomId);
		Set<String> setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
		if (setAccountInfos == null)
		{
			setAccountInfos = new HashSet<>();
		}

		// As a set, the same name, password and custom id combination is stored once. A changed
		// password makes a new string, stored beside the old entry.
		setAccountInfos.add(strAccount);
		SharedPreferencesUtil.saveAccountSetInfo(setAccountInfos);

		SharedPreferencesUtil.saveAccount(strName);
		SharedPreferencesUtil.savePassword(strPwd);

		SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
		SharedPreferencesUtil.saveUserType(m_s32UserType);
		SharedPreferencesUtil.saveMarkMain(m_s32MarkMain);
		SharedPreferencesUtil.saveMarkSub(m_s32MarkSub);
		SharedPreferencesUtil.saveUserDbId(m_s32UserDbId);
		SharedPreferencesUtil.saveUserAlias(m_strUserAlias);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back without auto-repeat shuts down NetProcess and NetManage and closes the screen.
		// Other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			NetProcess.destroy();
			NetManage.getSingleton().close();

			WpLoginActivity.this.finish();
			return true;
		}

		return false;
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);

		// Every activity started from here, including the main screen, slides in from the right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * Runs on the Timer thread and only posts CMD_TIME_OUT, leaving the dialog work to m_handler.
	 */
	class TimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			m_handler.sendEmptyMessage(MsgDefined.CMD_TIME_OUT);
		}
	}

	private void stopTimeTask()
	{
		// Fields are nulled after cancelling, so a later call with no timer running does nothing.
		if (m_timeoutTask != null)
		{
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}

		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
	}
}
