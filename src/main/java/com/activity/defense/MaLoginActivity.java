/*
 * Runs the sign-in screen and chains the server requests a login needs before it opens the main
 * screen. Tapping login shows the wait dialog and asks AppServerManager for server info. The
 * broadcast receiver picks a registration address and calls regLogin. Replies come back to
 * m_handler as CMD_XML messages, keyed by their last label, and move through Login, an optional
 * WeChatSecurityCode step, P2p, GetAreaList and paged GetDevList, for the main list and then, when
 * the user type has one, the sub list. While the wait dialog is showing, a login is in progress;
 * cancelling it runs the shared teardown. Saved accounts come from preferences and are offered in
 * a drop-down.
 */
package com.activity.defense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.view.LongTouchImageView.OnMyLongTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaLoginActivity extends Activity{
    /**
     * m_etWeChatCode is assigned only when showCodeDialog builds the code dialog, so it is null
     * until a Login reply returns error 98.
     */
    private EditText m_etName, m_etPwd,m_etWeChatCode;
    private RelativeLayout m_rlName;
    /**
     * Set to true only in gotoMainActivity; the wait dialog's cancel listener reads it to decide
     * whether to shut down the native net handle.
     */
    private boolean m_bIsLoginSuccess;
    /**
     * The timer and task form a 30 second login timeout; regLogin and regWeChatSecurityCode create
     * a new pair, and stopTimeTask cancels and clears them.
     */
    private Timer m_timer;
    private TimeoutTask m_timeoutTask;
    private MaDataBase m_dataBase;
    /**
     * Holds the same strings as m_setAccountInfos, in a list, because the popup adapter and the
     * delete dialog address entries by position.
     */
    private List<String> m_listAccountInfos;
    private LayoutInflater m_inflater;
    private AccountsAdapter m_accountsAdapter;
    PopupWindow m_popupAccount;
    /**
     * The persisted set of joined account strings; the delete dialog edits it and writes it back
     * to preferences.
     */
    private Set<String> m_setAccountInfos;
    /**
     * Acts as the login-in-progress flag: the receiver, the handler and both AsyncTasks drop their
     * work while it is hidden, and cancelling it runs the teardown set up in initData.
     */
    private LoadingDialog m_waitDialog;
    /**
     * Loaded from preferences in onResume and changed by the address dialog or by picking a saved
     * account; it selects the fallback server and is stored inside each saved account string.
     */
    private int m_s32CustomId;
    /**
     * These four lists collect area and device rows across paged replies; each login tap clears
     * them so a retry does not append to old pages.
     */
    private List<HashMap<String, Object>> m_listMapMainArea;
    private List<HashMap<String, Object>> m_listMapMainDev;
    private List<HashMap<String, Object>> m_listMapSubArea;
    private List<HashMap<String, Object>> m_listMapSubDev;
    /**
     * setUserType sets this to true only for user types 2 and 8; each login tap resets it to
     * false.
     */
    private boolean m_bIsHaveSubList;//是否有子用户列表
    /**
     * True while the main lists are being fetched; the GetDevList task sets it to false once the
     * main devices are complete and a sub list follows.
     */
    private boolean m_bIsMainList;//是否是主用户的列表
    private Dialog m_editIpDialog;
    private Dialog m_codeDialog;
    /**
     * m_s32UserType, m_s32UserDbId, m_strUserAlias and m_s32AreaId are read from the Login reply
     * and persisted by saveUserInfo and gotoMainActivity.
     */
    private int m_s32UserType;
    /**
     * ReqMark values sent with the GetAreaList and GetDevList requests; setUserType chooses them
     * from the user type.
     */
    private int m_s32MarkMain;
    private int m_s32MarkSub;
    private String m_strUserAlias;
    private int m_s32UserDbId;
    private int m_s32AreaId;

    /**
     * Continues a login after the server-info lookup, but only while the wait dialog is showing,
     * so a broadcast with no login pending is ignored.
     */
    private BroadcastReceiver m_broadcastReceiverServerInfo =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (m_waitDialog.isShowing() && "ACTION_UPDATE_SERVER_INFO".equals(intent.getAction())) {
                // A missing extra reads as -1, so it takes the same path as a failed lookup.
                int s32Token = intent.getIntExtra("IT_ACCESS_TOKEN_UPDATE", -1);
                switch (s32Token) {
                case -2:
                case -1:
                    // Server info lookup failed: fall back to the login server saved for this custom id
                    if (!AppUtil.checkEditAddress()) {
                        String strServerInfo = SharedPreferencesUtil.getLoginServer(m_s32CustomId);
                        if (!TextUtils.isEmpty(strServerInfo)) {
                            // The saved value must hold exactly four underscore-separated fields:
                            // registration host, registration port, push host and push port. For
                            // example, "a_8000_b_8001" logs in to a:8000 and stores b:8001 as the
                            // push address.
                            String[] astrInfos = strServerInfo.split("_");
                            if (astrInfos.length  == 4) {
                                String strRegIp = astrInfos[0];
                                int s32RegPort = XmlDevice.changeStrToS32(astrInfos[1]);
                                SharedPreferencesUtil.saveRegAddress(strRegIp);
                                SharedPreferencesUtil.saveRegPort(s32RegPort);
                                SharedPreferencesUtil.savePushIp(astrInfos[2]);
                                SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(astrInfos[3]));
                                regLogin(strRegIp, s32RegPort);
                                // Returning here skips the failure message below, because the
                                // login has now been sent.
                                return;
                            }
                        }
                    }
                    // m_handler treats what 12289 as a login failure: it cancels the wait dialog
                    // and shows the login-failed tip.
                    m_handler.sendEmptyMessage(12289);
                    break;
                case 100:
                    // The login tap clears this preference, so encryption is switched on only if
                    // the preference is set again before this broadcast arrives.
                    if (SharedPreferencesUtil.isSetEncrypt()) {
                        NetManage.getSingleton().setEncrypt(true);
                    }
                    // Uses the registration address and port held in preferences, not the fallback
                    // string.
                    regLogin(SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort());
                    break;
                default:
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_ma_login);
        // The handler must be registered before any request is queued, or NetManage has nowhere to
        // deliver the replies.
        NetManage.getSingleton().registerHandler(m_handler);
        m_etName = (EditText) findViewById(R.id.et_name);
        m_etPwd = (EditText) findViewById(R.id.et_pwd);
        ButtonUtil.setButtonListener(this, R.id.btn_login, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_regist, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_forget, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.tv_sms, m_onClickListener);
        TextView tvAccountManager = (TextView) ViewUtil.setViewListener(this, R.id.tv_account_manager, m_onClickListener);
        m_listAccountInfos  = new ArrayList<>();
        m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView ivSpinner = (ImageView)findViewById(R.id.iv_spinner);
        m_rlName = (RelativeLayout)findViewById(R.id.rl_name);
        // The account-manager link keeps its click listener but is hidden, so it cannot be tapped
        // from this screen.
        tvAccountManager.setVisibility(View.INVISIBLE);
        m_etName.setFocusable(true);
        ivSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        // A long press on the logo is the only way to open the server address and custom id
        // editor.
        LongTouchImageView ivLogo = (LongTouchImageView)findViewById(R.id.iv_logo);
        ivLogo.setMyLongTouchListener(new OnMyLongTouchListener(){

            @Override
            public void onMyLongTouch() {
                showEditAddressDialog();
            }
        });
        // initData must run before the receiver is registered, because onReceive calls
        // m_waitDialog.isShowing() and would fail on a null dialog.
        initData();
        SharedPreferencesUtil.saveFirstStartApp(false);
        registerServerInfoBroadcastReceiver();
    }

    private void initData(){
        m_dataBase = new MaDataBase();
        m_listMapMainArea = new ArrayList<>();
        m_listMapMainDev = new ArrayList<>();
        m_listMapSubArea = new ArrayList<>();
        m_listMapSubDev = new ArrayList<>();
        m_waitDialog = new LoadingDialog(this);
        m_waitDialog.setCanceledOnTouchOutside(false);
        // This is the one teardown path for a failure, a timeout, a user cancel and onDestroy: it
        // closes the server manager, stops the timeout and drops queued tasks.
        m_waitDialog.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                AppServerManager.getInstance().close();
                stopTimeTask();
                TaskDispatcher.getInstance().clear();
                // After gotoMainActivity the flag is true, so the cancel that comes from onDestroy
                // leaves the native handle running for the next screen.
                if (!m_bIsLoginSuccess) {
                    stopLocalNet();
                }
            }
        });
        SharedPreferencesUtil.initAppData();
    }

    private void registerServerInfoBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_SERVER_INFO");
        // On API 33 and later, the not-exported flag means only broadcasts from this app reach the
        // receiver; older versions use plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_broadcastReceiverServerInfo, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_broadcastReceiverServerInfo, filter);
        }
    }

    /**
     * Shows the saved login address and custom id for editing; nothing is written until Save
     * passes validation.
     */
    @SuppressLint("InflateParams") private void showEditAddressDialog() {
        View view = m_inflater.inflate(R.layout.dialog_edit_address, null);
        final EditText etIp = (EditText)view.findViewById(R.id.et_ip);
        final EditText etCode = (EditText)view.findViewById(R.id.et_code);
        etIp.setText(SharedPreferencesUtil.getLoginAddress());
        etCode.setText(String.valueOf(SharedPreferencesUtil.getLoginCustomId()));
        Button btnSave = (Button)view.findViewById(R.id.btn_save);
        Button btnInit = (Button)view.findViewById(R.id.btn_init);
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String strCode = etCode.getText().toString().trim();
                // One to nine digits keeps parseInt within range (999999999 is below 2147483647).
                // Empty or non-numeric input shows a tip and leaves the dialog open.
                if (!strCode.matches("\\d{1,9}")) { ToastUtil.showTips(R.string.all_input); return; }
                SharedPreferencesUtil.saveLoginAddress(etIp.getText().toString().trim());
                int s32CustomId = Integer.parseInt(strCode);
                SharedPreferencesUtil.saveLoginCustomId(s32CustomId);
                // Updating the field as well as the preference makes the next login tap use the
                // new id without waiting for onResume.
                m_s32CustomId = s32CustomId;
                m_editIpDialog.cancel();
                ToastUtil.showTips(R.string.all_save_success);
            }
        });
        btnInit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Init only refills the edit boxes with the first LOGIN_ADDRESS entry and id 1;
                // Save must still be pressed to store them.
                etIp.setText(AppDefined.LOGIN_ADDRESS[0]);
                etCode.setText(String.valueOf(1));
            }
        });
        m_editIpDialog = new Dialog(this, R.style.BaseDialogStyle);
        m_editIpDialog.setContentView(view);
        m_editIpDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from preferences on every resume, so accounts changed while this
        // screen was hidden show up in the popup.
        m_listAccountInfos.clear();
        m_setAccountInfos = SharedPreferencesUtil.getAccountSetInfo();
        if (m_setAccountInfos == null) {
            m_setAccountInfos = new HashSet<>();
        }
        m_listAccountInfos.addAll(m_setAccountInfos);
        String strAccount = SharedPreferencesUtil.getAccount();
        // The saved account fills the fields only when the name box is empty, so text the user has
        // typed survives a return to this screen.
        if (!TextUtils.isEmpty(strAccount) && TextUtils.isEmpty(m_etName.getText().toString().trim())) {
            String strPassword = SharedPreferencesUtil.getPassword();
            m_etName.setText(strAccount);
            m_etPwd.setText(strPassword);
            m_etPwd.setSelection(strPassword.length());
        }
        // Reloading from preferences replaces any in-memory custom id with the stored one.
        m_s32CustomId = SharedPreferencesUtil.getLoginCustomId();
    }

    @Override
    protected void onDestroy() {
        // Cancelling rather than dismissing makes the wait dialog's cancel listener run its
        // teardown.
        if (m_waitDialog.isShowing()) {
            m_waitDialog.cancel();
        }
        if (m_editIpDialog != null && m_editIpDialog.isShowing()) {
            m_editIpDialog.cancel();
        }
        if (m_codeDialog != null && m_codeDialog.isShowing()) {
            m_codeDialog.cancel();
        }
        if (m_broadcastReceiverServerInfo != null) {
            unregisterReceiver(m_broadcastReceiverServerInfo);
        }
        super.onDestroy();
    }

    OnClickListener m_onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_login:
                // With no network, the login shows a tip and stops before any state is changed.
                if (!AppUtil.isNetworkConnected()) {
                    ToastUtil.showTips(R.string.alert_network_connect_fail);
                    return;
                }
                // The dialog must be showing before the lookup starts, because the receiver and
                // handler drop results while it is hidden.
                m_waitDialog.show();
                // A login starts with the main list and no sub list; setUserType may turn the sub
                // list on once the Login reply arrives.
                m_bIsMainList = true;
                m_bIsHaveSubList = false;
                SharedPreferencesUtil.saveSetEncrypt(false);
                m_listMapMainArea.clear();
                m_listMapMainDev.clear();
                m_listMapSubArea.clear();
                m_listMapSubDev.clear();
                // Starts the chain; the login continues only when ACTION_UPDATE_SERVER_INFO
                // reaches the receiver above.
                AppServerManager.getInstance().regServerInfo(m_s32CustomId);
                break;
            case R.id.tv_forget:
                gotoClass(MaForgetEmailActivity.class);
                break;
            case R.id.tv_regist:
                gotoClass(MaRegisterEmailActivity.class);
                break;
            case R.id.tv_account_manager:
                gotoClass(MaAccountManagerActivity.class);
                break;
            //短信功能
            case R.id.tv_sms:
                gotoClass(MaIndexActivity.class);
                break;
            default:
                break;
            }
        }
    };

    class AccountManagerClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            m_popupAccount.dismiss();
            gotoClass(MaAccountManagerActivity.class);
        }
    }

    /**
     * Builds the saved-account drop-down under the name row, matching that row's width, with a new
     * adapter each time.
     */
    private void showPopupWindow(){
        View view = m_inflater.inflate(R.layout.layout_popup_account, null);
        int s32AccountCount = m_listAccountInfos.size();
        m_accountsAdapter = new AccountsAdapter();
        ListView lvAccount = (ListView)view.findViewById(R.id.lv_account);
        lvAccount.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_popupAccount.dismiss();
                // splitAccountInfo returns the fields in joinAccountInfo order: [0] account, [1]
                // password, [2] custom id.
                String strAccount = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position))[0];
                String strPassword = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position))[1];
                m_etName.setText(strAccount);
                m_etPwd.setText(strPassword);
                m_etPwd.setSelection(strPassword.length());
                // Choosing an account also switches to the custom id stored with it and saves that
                // id, so the login goes to that account's server.
                m_s32CustomId = Integer.parseInt(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(position))[2]);
                SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
            }
        });
        lvAccount.setAdapter(m_accountsAdapter);
        // More than four accounts caps the popup at 200dp and lets the list scroll; four or fewer
        // wrap to their content.
        if (s32AccountCount > 4) {
            m_popupAccount = new PopupWindow(view, m_rlName.getWidth(), ViewUtil.dp2px(200), true);
        }else {
            m_popupAccount = new PopupWindow(view, m_rlName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        m_popupAccount.setOutsideTouchable(true);
        // Setting a background drawable lets the outside-touchable setting dismiss the popup when
        // the user taps outside it.
        m_popupAccount.setBackgroundDrawable(new ColorDrawable(0));
        m_popupAccount.showAsDropDown(m_rlName, 0, 0);
    }

    /**
     * Reads m_listAccountInfos directly, so any change to that list needs notifyDataSetChanged.
     */
    class AccountsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return m_listAccountInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listAccountInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView.
            convertView = m_inflater.inflate(R.layout.item_account, null);
            TextView tvAccount = (TextView)convertView.findViewById(R.id.tv_account);
            String strAccountInfo = m_listAccountInfos.get(position);
            tvAccount.setText(SharedPreferencesUtil.splitAccountInfo(strAccountInfo)[0]);
            ImageButton ibtnDel = (ImageButton)convertView.findViewById(R.id.ibtn_delete);
            ibtnDel.setVisibility(View.VISIBLE);
            ibtnDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position is captured here, and the delete goes through a
                    // confirmation dialog.
                    showTipDialog(position);
                }
            });
            return convertView;
        }
    }

    private void showTipDialog(final int s32Position){
        AlertDialog.Builder hints = new AlertDialog.Builder(this);
        hints.setTitle(R.string.all_tips);
        hints.setMessage(R.string.account_del_account);
        hints.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The string is removed from the set before the list entry is removed by index; in
                // the other order the index would point at the wrong account.
                m_setAccountInfos.remove(m_listAccountInfos.get(s32Position));
                m_listAccountInfos.remove(s32Position);
                m_accountsAdapter.notifyDataSetChanged();
                SharedPreferencesUtil.saveAccountSetInfo(m_setAccountInfos);
                // The first remaining entry becomes the current account and fills the fields. The
                // order comes from iterating the set in onResume, so with two accounts, deleting
                // either one promotes the survivor at index 0.
                if (m_listAccountInfos.size() > 0) {
                    String strAccount = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[0];
                    String strPassWord = SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[1];
                    SharedPreferencesUtil.saveAccount(strAccount);
                    SharedPreferencesUtil.savePassword(strPassWord);
                    m_s32CustomId = Integer.parseInt(SharedPreferencesUtil.splitAccountInfo(m_listAccountInfos.get(0))[2]);
                    SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
                    m_etName.setText(strAccount);
                    m_etPwd.setText(strPassWord);
                    m_etPwd.setSelection(strPassWord.length());
                }else {
                    // With no accounts left, the saved account and password are cleared and the
                    // fields emptied.
                    SharedPreferencesUtil.saveAccount("");
                    SharedPreferencesUtil.savePassword("");
                    m_etName.setText("");
                    m_etPwd.setText("");
                    m_etPwd.setSelection(0);
                }
                arg0.cancel();
            }
        });
        hints.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        hints.create().show();
    }

    private void stopLocalNet() {
        // A handle of 0 means no native manager is running, so there is nothing to stop.
        long s64Handle = NetManage.getSingleton().getManageEx();
        if (s64Handle != 0) {
            // NetManage drops its reference before the native loop is stopped and the handle
            // closed.
            NetManage.getSingleton().resetManage();
            NetCore.NMStopRun(s64Handle);
            NetCore.NMCloseHandle(s64Handle);
        }
    }

    private void showSelectRegisterDialog() {
        String[] astrItems = { getString(R.string.register_select_phone), getString(R.string.register_select_email) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.register_title);
        builder.setItems(astrItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int s32Position) {
                switch (s32Position) {
                case 0:
                    startActivity(new Intent(MaLoginActivity.this, MaRegisterActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(MaLoginActivity.this, MaRegisterEmailActivity.class));
                    break;
                default:
                    break;
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void showSelectForgetDialog() {
        String[] astrItems = { getString(R.string.register_select_phone), getString(R.string.register_select_email) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.login_forget);
        builder.setItems(astrItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int s32Position) {
                switch (s32Position) {
                case 0:
                    startActivity(new Intent(MaLoginActivity.this, MaForgetActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(MaLoginActivity.this, MaForgetEmailActivity.class));
                    break;
                default:
                    break;
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Goes through the overridden startActivity, so the slide animation applies.
     */
    public void gotoClass(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Receives every reply and timeout for the login chain. It returns false in all cases, and
     * each branch either queues the next request or cancels the wait dialog.
     */
    @SuppressWarnings("deprecation") private Handler m_handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // A reply that comes after the login was cancelled goes no further.
            if (!m_waitDialog.isShowing()) {
                return false;
            }
            switch (msg.what) {
            case MsgDefined.CMD_XML:
                StructDocument structDocument = (StructDocument) msg.obj;
                Document document = structDocument.getDocument();
                String[] astrLabels = structDocument.getArrayLabels();
                // The last label names the request a reply belongs to; for example, labels ending
                // in "Login" go to the first branch.
                String strThirdLabel = astrLabels[astrLabels.length - 1];
                if ("Login".equals(strThirdLabel)) {
                    HashMap<String, String> hashMap = XmlDevice.parseThird(document);
                    String strErr = XmlDevice.getStrValue(hashMap.get("Err"));
                    // On "00" the user fields are stored, ReqMarks are chosen and the account is
                    // saved before P2p is requested; setUserType must run before saveUserInfo
                    // because saveUserInfo persists the marks.
                    if ("00".equals(strErr)) {
                        m_s32UserType = XmlDevice.getS32Value(hashMap.get("UserType"));
                        m_s32UserDbId = XmlDevice.getS32Value(hashMap.get("UserDbId"));
                        m_strUserAlias = XmlDevice.getStrValue(hashMap.get("UserAlias"));
                        m_s32AreaId = XmlDevice.getS32Value(hashMap.get("AreaId"));
                        setUserType();
                        saveUserInfo();
                        int s32Version = XmlDevice.getS32Value(hashMap.get("Version"));
                        SharedPreferencesUtil.saveServerVersion(s32Version);
                        regP2p();
                    }else if ("98".equals(strErr)){
                        m_s32UserType = XmlDevice.getS32Value(hashMap.get("UserType"));
                        m_s32UserDbId = XmlDevice.getS32Value(hashMap.get("UserDbId"));
                        m_s32AreaId = XmlDevice.getS32Value(hashMap.get("AreaId"));
                        setUserType();
                        saveUserInfo();
                        stopTimeTask();
                        showCodeDialog();
                    }else{
                        // Any other code ends the login through the cancel teardown and shows the
                        // message DeviceUtil maps for it.
                        m_waitDialog.cancel();
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
                    }
                } else if ("P2p".equals(strThirdLabel)) {
                    HashMap<String, String> hashMap = XmlDevice.parseThird(document);
                    String strErr = XmlDevice.getStrValue(hashMap.get("Err"));
                    if ("00".equals(strErr)) {
                        String strAddress = XmlDevice.getStrResult(hashMap.get("Addr"));
                        // An empty Addr records that P2p is unavailable; the GetDevList step later
                        // reads this flag.
                        if (!TextUtils.isEmpty(strAddress)) {
                            SharedPreferencesUtil.saveHaveP2p(true);
                            SharedPreferencesUtil.saveP2pAddress(strAddress);
                            SharedPreferencesUtil.saveP2pFlag(XmlDevice.getStrResult(hashMap.get("Flag")));
                        }else {
                            SharedPreferencesUtil.saveHaveP2p(false);
                        }
                        // The area list is requested with the main ReqMark first, whatever the
                        // user type.
                        regGetAreaList(m_s32MarkMain);
                    }else{
                        m_waitDialog.cancel();
                        ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
                    }
                } else if ("GetAreaList".equals(strThirdLabel)) {
                    // Parsing and database inserts run off the UI thread. onPostExecute checks the
                    // dialog again because the user may have cancelled while the task ran.
                    new AsyncTask<StructDocument, Void, Integer>() {
                        protected Integer doInBackground(StructDocument... params) {
                            StructDocument structDocument = params[0];
                            HashMap<String, Object> hashAreaList = XmlDevice.parseLnListNoType(
                                    structDocument.getDocument(), structDocument.getArrayLabels());
                            String strErr = (String) hashAreaList.get("Err");
                            if (!"00".equals(strErr)) {
                                return -1;
                            }
                            int s32Total = XmlDevice.changeStrToS32((String) hashAreaList.get("Total"));
                            List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hashAreaList.get("Ln");
                            // An area reply must bring the running count to exactly Total; a
                            // shorter count returns -1, which ends the login as a failure.
                            if (m_bIsMainList) {
                                m_listMapMainArea.addAll(listMap);
                                if (m_listMapMainArea.size() == s32Total) {
                                    MaApplication.setMainAreaList(m_listMapMainArea);
                                    m_dataBase.insertAreaInfo(m_listMapMainArea);
                                    // The returned ReqMark is reused to request the matching
                                    // device list.
                                    return m_s32MarkMain;
                                }
                            } else {
                                m_listMapSubArea.addAll(listMap);
                                if (m_listMapSubArea.size() == s32Total) {
                                    MaApplication.setSubAreaList(m_listMapSubArea);
                                    m_dataBase.insertSubAreaInfo(m_listMapSubArea);
                                    return m_s32MarkSub;
                                }
                            }
                            return -1;
                        }

                        protected void onPostExecute(Integer s32ReqMark) {
                            super.onPostExecute(s32ReqMark);
                            if (!m_waitDialog.isShowing()) {
                                return;
                            }
                            if (s32ReqMark != -1) {
                                regGetDevList(s32ReqMark);
                            }else {
                                m_waitDialog.cancel();
                                ToastUtil.showTips(R.string.login_fail);
                            }
                        }
                    }.execute(structDocument);
                } else if ("GetDevList".equals(strThirdLabel)) {
                    new AsyncTask<StructDocument, Void, Integer>() {
                        protected Integer doInBackground(StructDocument... params) {
                            StructDocument structDocument = params[0];
                            HashMap<String, Object> hashAreaList = XmlDevice.parseLnListNoType(
                                    structDocument.getDocument(), structDocument.getArrayLabels());
                            String strErr = (String) hashAreaList.get("Err");
                            if (!"00".equals(strErr)) {
                                return -1;
                            }
                            int s32Total = XmlDevice.changeStrToS32((String) hashAreaList.get("Total"));
                            List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) hashAreaList.get("Ln");
                            // Device rows arrive in pages. When fewer rows than Total have been
                            // collected, the mark is returned so another page is requested. For
                            // example, Total 25 with 10 rows collected returns m_s32MarkMain, and
                            // the next request sends OffPos 10.
                            if (m_bIsMainList) {
                                m_listMapMainDev.addAll(listMap);
                                if (m_listMapMainDev.size() >= s32Total) {
                                    MaApplication.setMainDevList(m_listMapMainDev);
                                    m_dataBase.insertDeviceInfo(m_listMapMainDev);
                                    // When the main list is complete and a sub list exists, the
                                    // lists switch to sub and 101 tells onPostExecute to fetch the
                                    // sub areas.
                                    if (m_bIsHaveSubList) {
                                        m_bIsMainList = false;
                                        return 101;
                                    }else {
                                        // Without P2p, every device in the list is saved with
                                        // connection mode 5 before the main screen opens.
                                        if (!SharedPreferencesUtil.isHaveP2p()) {
                                            for (int i = 0; i < m_listMapMainDev.size(); i++) {
                                                String strDevId = (String) m_listMapMainDev.get(i).get("DevId");
                                                SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                                            }
                                        }
                                        return 100;
                                    }
                                }
                                return m_s32MarkMain;
                            } else {
                                m_listMapSubDev.addAll(listMap);
                                if (m_listMapSubDev.size() >= s32Total) {
                                    MaApplication.setSubDevList(m_listMapSubDev);
                                    m_dataBase.insertSubDeviceInfo(m_listMapSubDev);
                                    if (!SharedPreferencesUtil.isHaveP2p()) {
                                        for (int i = 0; i < m_listMapSubDev.size(); i++) {
                                            String strDevId = (String) m_listMapSubDev.get(i).get("DevId");
                                            SharedPreferencesUtil.saveConnectionMode(strDevId, 5);
                                        }
                                    }
                                    return 100;
                                }
                                return m_s32MarkSub;
                            }
                        }

                        protected void onPostExecute(Integer s32ReqMark) {
                            super.onPostExecute(s32ReqMark);
                            if (!m_waitDialog.isShowing()) {
                                return;
                            }
                            // The marks setUserType can produce are 0 to 4, so they never collide
                            // with -1, 100 or 101, and any other value means "request the next
                            // page with this mark".
                            switch (s32ReqMark) {
                            case -1:
                                m_waitDialog.cancel();
                                ToastUtil.showTips(R.string.login_fail);
                                break;
                            case 100:
                                gotoMainActivity();
                                break;
                            case 101:
                                regGetAreaList(m_s32MarkSub);
                                break;
                            default:
                                regGetDevList(s32ReqMark);
                                break;
                            }
                        }
                    }.execute(structDocument);
                }else if ("WeChatSecurityCode".equals(strThirdLabel)) {
                    // The request came from the code dialog's button, so m_codeDialog exists here;
                    // success closes it and continues with P2p.
                    if (XmlDevice.parseReqIsSuccess(document, astrLabels)) {
                        if (m_codeDialog != null) {
                            m_codeDialog.cancel();
                        }
                        regP2p();
                    }else {
                        // On a wrong code the timeout is stopped and the same dialog, with its
                        // typed text, is shown again for another try while the wait dialog stays
                        // up.
                        stopTimeTask();
                        m_codeDialog.show();
                        ToastUtil.showTips(R.string.register_security_code_error);
                    }
                }
                break;
            case MsgDefined.CMD_TIME_OUT:
                // The timeout cancels the wait dialog, which runs the teardown and stops any
                // further replies from being handled.
                m_waitDialog.cancel();
                ToastUtil.showTips(R.string.all_network_timeout);
                break;
            case 12289:
                m_waitDialog.cancel();
                ToastUtil.showTips(R.string.login_fail);
                break;

            default:
                break;
            }
            return false;
        }

    });

    /**
     * Runs on the Timer's own thread, so it only posts a message; the UI work happens in
     * m_handler.
     */
    class TimeoutTask extends TimerTask {
        public void run() {
            m_handler.sendEmptyMessage(MsgDefined.CMD_TIME_OUT);
        }
    }

    /**
     * Asks for the areas of the given ReqMark; the reply comes back to m_handler under the label
     * GetAreaList.
     */
    private void regGetAreaList(int s32ReqMark) {
        HashMap<String, String> hashArgThirdLabel = new HashMap<String, String>();
        hashArgThirdLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        hashArgThirdLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        StructTask structTask = new StructTask();
        structTask.setCmd(2);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("GetAreaList");
        structTask.setMapLabel(hashArgThirdLabel);
        structTask.setResId(R.array.GetAreaList);
        structTask.setTapDef(TapDefined.CMD_GET_AREA_LIST);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    private void regGetDevList(int s32ReqMark) {
        HashMap<String, String> hashArgThirdLabel = new HashMap<String, String>();
        hashArgThirdLabel.put("Account", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        hashArgThirdLabel.put("ReqMark", XmlDevice.setS32Value(s32ReqMark));
        List<HashMap<String, Object>> listMapDev;
        if (m_bIsMainList) {
            listMapDev = m_listMapMainDev;
        }else {
            listMapDev = m_listMapSubDev;
        }
        // OffPos is the number of rows already collected for the current list (0 on the first
        // request), so each page continues where the last one ended.
        hashArgThirdLabel.put("OffPos", XmlDevice.setS32Value(listMapDev.size()));
        StructTask structTask = new StructTask();
        structTask.setCmd(2);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("GetDevList");
        structTask.setMapLabel(hashArgThirdLabel);
        structTask.setResId(R.array.GetDevList);
        structTask.setTapDef(TapDefined.CMD_GET_DEV_LIST);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    /**
     * Sends the code typed into the code dialog. A new 30 second timeout starts because the
     * earlier one was stopped when the dialog appeared.
     */
    private void regWeChatSecurityCode(String strCode){
        HashMap<String, String> mapArgThirdLabel = new HashMap<>();
        mapArgThirdLabel.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString().trim()));
        mapArgThirdLabel.put("SecurityCode", XmlDevice.setStrValue(strCode));
        mapArgThirdLabel.put("IdentityId", XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid()));
        StructTask structTask = new StructTask();
        structTask.setCmd(3);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("WeChatSecurityCode");
        m_timer = new Timer();
        m_timeoutTask = new TimeoutTask();
        m_timer.schedule(m_timeoutTask, 30000L);
        structTask.setMapLabel(mapArgThirdLabel);
        structTask.setTapDef(TapDefined.CMD_WE_CHAT_SECURITY_CODE);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    /**
     * Requests the P2p address after a successful Login or security-code reply; the reply's Err
     * decides whether the area list is requested next.
     */
    private void regP2p() {
        HashMap<String, String> hashArgThirdLabel = new HashMap<String, String>();
        hashArgThirdLabel.put("Token", XmlDevice.setStrValue("APP"));
        hashArgThirdLabel.put("ReqAccount", XmlDevice.setStrValue(m_etName.getText().toString()));
        StructTask structTask = new StructTask();
        structTask.setCmd(2);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("P2p");
        structTask.setMapLabel(hashArgThirdLabel);
        structTask.setResId(R.array.P2p);
        structTask.setTapDef(TapDefined.CMD_P2P);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    private void regLogin(String strRegIp, int s32RegPort) {
        // The 30 second timeout starts before the request is queued, so a silent server still ends
        // in CMD_TIME_OUT.
        m_timer = new Timer();
        m_timeoutTask = new TimeoutTask();
        m_timer.schedule(m_timeoutTask, 30000L);

        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(strRegIp);
        netInfo.setPort(s32RegPort);
        // The network target has to be set before the task is queued so that the Login request
        // goes to this host and port.
        NetManage.getSingleton().setNetInfo(netInfo);

        String strName = m_etName.getText().toString().trim();
        String strPassWord = m_etPwd.getText().toString().trim();
        // The credentials are saved before the reply arrives, so the fields are refilled on the
        // next visit even if this login fails.
        SharedPreferencesUtil.saveAccount(strName);
        SharedPreferencesUtil.savePassword(strPassWord);
        String strIdentyId = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());
        // 封装请求信息
        HashMap<String, String> hashArgThirdLabel = new HashMap<String, String>();
        hashArgThirdLabel.put("Account", XmlDevice.setStrValue(strName));
        // The password is encoded through setPwdValue rather than setStrValue.
        hashArgThirdLabel.put("Psw", XmlDevice.setPwdValue(strPassWord));
        hashArgThirdLabel.put("RegType", XmlDevice.setStrValue("android"));
        hashArgThirdLabel.put("IdentityId", strIdentyId);
        hashArgThirdLabel.put("Pem", XmlDevice.setS32Value(AppUtil.getPushNum()));
        hashArgThirdLabel.put("Uuid", XmlDevice.setStrValue(AppUtil.getPushToken()));
        hashArgThirdLabel.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));
        hashArgThirdLabel.put("LangCode", XmlDevice.setS32Value(AppUtil.getLanguageCode()));
        StructTask structTask = new StructTask();
        structTask.setCmd(1);
        structTask.setSecondLabel("Pat");
        structTask.setThirdLabel("Login");
        structTask.setMapLabel(hashArgThirdLabel);
        structTask.setResId(R.array.Login);
        TaskDispatcher.getInstance().addTask(structTask);
    }

    /**
     * The dialog cannot be cancelled by a touch or the back key, so only its two buttons close it.
     * Sure sends the code and keeps the wait dialog up; Cancel closes both, and the wait dialog's
     * cancel runs the teardown.
     */
    @SuppressLint("InflateParams") private void showCodeDialog(){
        View viewCode = m_inflater.inflate(R.layout.dialog_code, null);
        m_etWeChatCode = (EditText)viewCode.findViewById(R.id.et_code);
        viewCode.findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String strCode = m_etWeChatCode.getText().toString();
                regWeChatSecurityCode(strCode);
                m_codeDialog.cancel();
            }
        });
        viewCode.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                m_codeDialog.cancel();
                m_waitDialog.cancel();
            }
        });
        m_codeDialog = new Dialog(this,R.style.BaseDialogStyle);
        m_codeDialog.setContentView(viewCode);
        m_codeDialog.setCanceledOnTouchOutside(false);
        m_codeDialog.setCancelable(false);
        m_codeDialog.show();
    }

    private void gotoMainActivity() {
        // The flag has to be set before finish(), so the teardown that follows from onDestroy
        // keeps the native handle alive.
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
        // Finishing removes the login screen, so back from the main screen does not return here.
        finish();
    }

    /**
     * Maps the user type to ReqMarks. Types 1, 3 and 5 give main 2; types 4, 6 and 7 give main 0;
     * type 9 and unknown types give main 1. Only types 2 and 8 set a sub mark (3 and 4) together
     * with the sub list flag. For example, type 8 fetches the main lists with mark 0 and then the
     * sub lists with mark 4.
     */
    private void setUserType() {
        switch (m_s32UserType) {
        case 1:
        case 3:
        case 5:
            m_s32MarkMain = 2;
            break;
        case 2:
            m_s32MarkMain = 0;
            m_s32MarkSub = 3;
            m_bIsHaveSubList = true;
            break;
        case 4:
            m_s32MarkMain = 0;
            break;
        case 6:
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

    /**
     * Called on the Login reply and again in gotoMainActivity. The account goes into the set as
     * one joined string, so an identical entry collapses, but the same account with a new password
     * or custom id adds a second entry.
     */
    private void saveUserInfo() {
        String strName = m_etName.getText().toString().trim();
        String strPassWord = m_etPwd.getText().toString().trim();
        String strAccountInfo = SharedPreferencesUtil.joinAccountInfo(strName, strPassWord, m_s32CustomId);
        Set<String> setAccountInfo = SharedPreferencesUtil.getAccountSetInfo();
        if (setAccountInfo == null) {
            setAccountInfo = new HashSet<>();
        }
        setAccountInfo.add(strAccountInfo);
        SharedPreferencesUtil.saveAccountSetInfo(setAccountInfo);
        SharedPreferencesUtil.saveAccount(strName);
        SharedPreferencesUtil.savePassword(strPassWord);
        SharedPreferencesUtil.saveLoginCustomId(m_s32CustomId);
        SharedPreferencesUtil.saveUserType(m_s32UserType);
        SharedPreferencesUtil.saveMarkMain(m_s32MarkMain);
        SharedPreferencesUtil.saveMarkSub(m_s32MarkSub);
        SharedPreferencesUtil.saveUserDbId(m_s32UserDbId);
        SharedPreferencesUtil.saveUserAlias(m_strUserAlias);
    }

    public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
        // Only the first back press, with repeat count 0, shuts down NetProcess and NetManage and
        // closes the screen; this key is consumed, and other keys return false.
        if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            NetProcess.destroy();
            NetManage.getSingleton().close();
        	finish();
        	return true;
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies the slide transition to every activity started from this screen, including those
        // started through gotoClass.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Cancels and clears both the task and the timer; a second call finds them null and does
     * nothing.
     */
    private void stopTimeTask() {
        if (m_timeoutTask != null) {
            m_timeoutTask.cancel();
            m_timeoutTask = null;
        }
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }
}
