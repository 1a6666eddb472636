/*
 * Reads the old, new and confirm fields, sends a password change request through the shared
 * NetManage singleton, and waits for the XML reply in a Handler registered when the screen is
 * created. The new password is kept in a field between the request and the reply, so savePassword
 * stores the value that was sent. On success the saved password and each saved account entry for
 * the current account are rewritten and the screen closes. Otherwise the server's result text is
 * shown.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Changes the account password on the server (Pat/ChangePsw: Account, OldPsw, NewPsw). On success
 * the new password replaces the saved one, also in the saved account list of the login screen.
 */
public class MaChangePasswordActivity extends MaBaseActivity {
    private EditText m_etOldPwd, m_etNewPwd, m_etConfirmPwd;
    private LoadingDialog m_dialogWait;
    /**
     * Set by reqChangePassword and read by savePassword when the reply comes; a second tap before
     * the reply replaces it.
     */
    private String m_strNewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_change_password);
        setTitle(R.string.change_pwd_title);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        m_etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        m_etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        m_etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        m_dialogWait = new LoadingDialog(this);
        // The singleton hands this handler any XML reply it delivers, so the handler filters by
        // message type and by the reply's last label.
        NetManage.getSingleton().registerHandler(m_handler);
        ButtonUtil.setButtonListener(this, R.id.btn_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqChangePassword();
            }
        });
    }

    /**
     * Fields are trimmed before checking, so a field of only spaces counts as empty and gets the
     * empty hint before the match check runs.
     */
    private void reqChangePassword() {
        String strOldPwd = m_etOldPwd.getText().toString().trim();
        m_strNewPwd = m_etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(strOldPwd) || TextUtils.isEmpty(m_strNewPwd)) {
            ToastUtil.showTips(R.string.register_null_hint);
            return;
        }
        // Both sides are trimmed, so "abc " in one field and "abc" in the other count as the same
        // password.
        if (!m_strNewPwd.equals(m_etConfirmPwd.getText().toString().trim())) {
            ToastUtil.showTips(R.string.change_pwd_not_same);
            return;
        }
        HashMap<String, String> hmLabel = new HashMap<>();
        // The account is the saved login account, not a field on this screen.
        hmLabel.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmLabel.put("OldPsw", XmlDevice.setPwdValue(strOldPwd));
        hmLabel.put("NewPsw", XmlDevice.setPwdValue(m_strNewPwd));
        // The wait dialog stays up until a ChangePsw reply arrives, on success or on failure.
        m_dialogWait.show();
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "ChangePsw", hmLabel), TapDefined.CMD_MODIFY_ACCOUNT_INFO);
    }

    private void savePassword() {
        String strAccount = SharedPreferencesUtil.getAccount();
        SharedPreferencesUtil.savePassword(m_strNewPwd);
        // Entries are "account/password/customId"; a new Set is written so the change is stored.
        Set<String> setAccountInfo = new HashSet<>();
        Set<String> setOld = SharedPreferencesUtil.getAccountSetInfo();
        if (setOld != null) {
            for (String strInfo : setOld) {
                String[] arrayInfo = SharedPreferencesUtil.splitAccountInfo(strInfo);
                // Entries of other accounts are copied unchanged, so only the current account's
                // password changes in the login list.
                if (arrayInfo[0].equals(strAccount)) {
                    arrayInfo[1] = m_strNewPwd;
                    strInfo = SharedPreferencesUtil.joinAccountInfo(arrayInfo[0], arrayInfo[1], arrayInfo[2]);
                }
                setAccountInfo.add(strInfo);
            }
        }
        SharedPreferencesUtil.saveAccountSetInfo(setAccountInfo);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MsgDefined.CMD_XML) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            String[] arrayLabels = structDocument.getArrayLabels();
            // Replies to other commands are left alone and the dialog stays up.
            if (!"ChangePsw".equals(arrayLabels[arrayLabels.length - 1])) {
                return false;
            }
            m_dialogWait.dismiss();
            if (XmlDevice.parseReqIsSuccess(structDocument.getDocument(), arrayLabels)) {
                savePassword();
                ToastUtil.showTips(R.string.change_pwd_success);
                finish();
            } else {
                XmlDevice.showXmlResultToastTips(structDocument.getDocument(), arrayLabels);
            }
            // Returns false even after handling, so the message still reaches the Handler's own
            // handleMessage.
            return false;
        }
    });
}
