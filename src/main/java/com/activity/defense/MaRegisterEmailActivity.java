/*
 * The submit button checks the fields, shows the wait dialog and asks AppServerManager for server
 * information. The answer arrives as an ACTION_UPDATE_SERVER_INFO broadcast. The receiver then
 * sends the request at once, falls back to the saved server string, or gives up with an error. The
 * request goes through this screen's own NetOtManage, pointed at the saved register address, and
 * its reply comes back to m_handler. The wait dialog doubles as the in-progress flag, and
 * subclasses change only the mode, the title and the success text.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ndk.manage.NetOtManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.AppUtil;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashSet;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Register by e-mail, as the WPRO register screen does: after the format check the server addresses
 * are fetched (AppServerManager), then the e-mail address and password go to the register server as
 * Pat/GetSecurityCode (Mode 2). 00: registered, the account is kept for the login screen and a dialog
 * asks to confirm the address; 34: the account exists with this password and is kept; 32: the address
 * is registered already. MaForgetEmailActivity sends the same request in the reset mode.
 */
public class MaRegisterEmailActivity extends MaBaseActivity {

    private EditText m_etEmail, m_etPassword;
    private LoadingDialog m_dialogWait;
    /**
     * A per-screen network manager for the register server; unlike the NetManage singleton, it is
     * handed the reply handler with each request.
     */
    private NetOtManage m_netOtManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_register_email);
        setBackButton();
        setTitle(getTitleId());
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        m_etEmail = (EditText) findViewById(R.id.et_email);
        m_etPassword = (EditText) findViewById(R.id.et_password);
        ButtonUtil.setButtonListener(this, R.id.btn_sure, m_onClickListener);
        m_dialogWait = new LoadingDialog(this);
        m_netOtManage = new NetOtManage();
        // Paired with unregisterReceiver in onDestroy; Android throws when unregistering a
        // receiver that was never registered, so both calls must stay together.
        registerReceiver(m_broadcastReceiverServerInfo, new IntentFilter("ACTION_UPDATE_SERVER_INFO"));
    }

    /** Mode of Pat/GetSecurityCode: 2 registers an e-mail account. */
    protected int getMode() {
        return 2;
    }

    /**
     * Overridden by MaForgetEmailActivity, together with getMode and getSucceedId.
     */
    protected int getTitleId() {
        return R.string.register_register;
    }

    protected int getSucceedId() {
        return R.string.register_succeed;
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fields are read again in reqSecurityCode and saveAccount, so edits made while
            // waiting change what is sent and saved.
            String strEmail = m_etEmail.getText().toString().trim();
            String strPassword = m_etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(strEmail) || TextUtils.isEmpty(strPassword)) {
                ToastUtil.showTips(R.string.register_null_hint);
            } else if (!Pattern.compile("^[a-zA-Z0-9._%+-]+@(?!.*\\.\\..*)[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$",
                    Pattern.CASE_INSENSITIVE).matcher(strEmail).matches()) {
                ToastUtil.showTips(R.string.register_email_format_error);
            } else {
                // Showing the dialog also arms the receiver, which ignores broadcasts while the
                // dialog is hidden.
                m_dialogWait.show();
                AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());
            }
        }
    };

    private BroadcastReceiver m_broadcastReceiverServerInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive when no request is pending, or after a reply has dismissed
            // the dialog, are dropped.
            if (!m_dialogWait.isShowing()) {
                return;
            }
            // A missing extra reads as -1 and goes to the fallback, the same as any state other
            // than 100.
            int s32State = intent.getIntExtra("IT_ACCESS_TOKEN_UPDATE", -1);
            if (s32State == 100) {
                reqSecurityCode();
                return;
            }
            // No answer: the register server kept for this custom id ("regIp_regPort_pushIp_pushPort")
            String strServer = SharedPreferencesUtil.getLoginServer(SharedPreferencesUtil.getLoginCustomId());
            // The fallback needs AppUtil.checkEditAddress() to be false and the saved string to
            // split on "_" into exactly four parts; a value such as "x_y_z" gives three parts and
            // ends in the error toast.
            if (!AppUtil.checkEditAddress() && !TextUtils.isEmpty(strServer) && strServer.split("_").length == 4) {
                String[] arrayServer = strServer.split("_");
                SharedPreferencesUtil.saveRegAddress(arrayServer[0]);
                SharedPreferencesUtil.saveRegPort(XmlDevice.changeStrToS32(arrayServer[1]));
                SharedPreferencesUtil.savePushIp(arrayServer[2]);
                SharedPreferencesUtil.savePushPort(XmlDevice.changeStrToS32(arrayServer[3]));
                reqSecurityCode();
                return;
            }
            // No server could be found, so the request is abandoned and the dialog is closed
            // before the error is shown.
            m_dialogWait.dismiss();
            ToastUtil.showTips(R.string.register_custom_id_error);
        }
    };

    /**
     * Register address and port are read from preferences on every call, which is why the fallback
     * branch saves them before calling here.
     */
    private void reqSecurityCode() {
        StructNetInfo netInfo = new StructNetInfo();
        netInfo.setDomain(SharedPreferencesUtil.getRegAddress());
        netInfo.setPort(SharedPreferencesUtil.getRegPort());
        m_netOtManage.setNetInfo(netInfo);

        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Account", XmlDevice.setStrValue(m_etEmail.getText().toString().trim()));
        hmLabel.put("Psw", XmlDevice.setPwdValue(m_etPassword.getText().toString().trim()));
        hmLabel.put("Mode", XmlDevice.setS32Value(getMode()));
        hmLabel.put("AreaId", XmlDevice.setS32Value(1));
        m_netOtManage.reqXmlTap(m_handler, XmlDevice.setSimplePara("Pat", "GetSecurityCode", hmLabel, R.array.GetSecurityCode), TapDefined.CMD_GET_SECURITY_CODE);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MsgDefined.CMD_XML) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            String[] arrayLabels = structDocument.getArrayLabels();
            // Replies to other commands keep the dialog up and are left to other handlers.
            if (!"GetSecurityCode".equals(arrayLabels[arrayLabels.length - 1])) {
                return false;
            }
            // Dismissed for every result code, so server-info broadcasts that arrive later are
            // ignored.
            m_dialogWait.dismiss();
            String strErr = XmlDevice.getStrValue((String) XmlDevice.parseThird(structDocument.getDocument()).get("Err"));
            if ("00".equals(strErr)) {
                saveAccount();
                ToastUtil.showTips(getSucceedId());
                showVerificationDialog();
            } else if ("34".equals(strErr)) {
                saveAccount();
                finish();
            } else if ("32".equals(strErr)) {
                // The screen stays open so another address can be entered.
                ToastUtil.showTips(R.string.register_email_verification_finish);
            } else {
                // Any other code is turned into text by DeviceUtil.
                ToastUtil.showTips(DeviceUtil.getCmdResultString(strErr));
            }
            return false;
        }
    });

    /** Keeps the account ("name/pwd/customId") for the login screen's list and fields. */
    private void saveAccount() {
        String strAccount = m_etEmail.getText().toString().trim();
        String strPassword = m_etPassword.getText().toString().trim();
        // An entry identical to one already saved is not added twice, but the same account with
        // another password or custom id is kept beside the old entry.
        Set<String> setInfo = SharedPreferencesUtil.getAccountSetInfo();
        if (setInfo == null) {
            setInfo = new HashSet<String>();
        }
        setInfo.add(SharedPreferencesUtil.joinAccountInfo(strAccount, strPassword, SharedPreferencesUtil.getLoginCustomId()));
        SharedPreferencesUtil.saveAccountSetInfo(setInfo);
        // The new account also becomes the current login account and password.
        SharedPreferencesUtil.saveAccount(strAccount);
        SharedPreferencesUtil.savePassword(strPassword);
    }

    private void showVerificationDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.all_tips).setMessage(R.string.register_email_verification)
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog closes the screen; the account was saved before
                        // the dialog opened.
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog window does not outlive the activity.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        unregisterReceiver(m_broadcastReceiverServerInfo);
        super.onDestroy();
    }
}
