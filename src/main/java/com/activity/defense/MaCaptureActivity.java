/*
 * Takes a typed code instead of a scanned one and acts according to ACTIVITY_CLASS, which defaults
 * to 1. In class 2 the trimmed code is returned at once. Otherwise the code is sent as an AddDev
 * XML request for the logged-in account, a waiting dialog is shown, and the handler registered in
 * onCreate waits for the matching XML reply. A successful reply records the new device's type and
 * features in MaApplication, sets the list-update flag and closes the screen; a failed reply shows
 * its error text.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.MaApplication;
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

/**
 * Code entry in place of a QR scan. ACTIVITY_CLASS 1 (main screen): the device id is added to the
 * account (Pat/AddDev: Account, DevId); the reply's DevType and Features go to MaApplication with
 * the list-update flag, which the main screen reads on resume. ACTIVITY_CLASS 2: the code is
 * handed back as extra WlId with RESULT_OK.
 */
public class MaCaptureActivity extends MaBaseActivity {
    private EditText m_etCode;
    private int m_s32ActivityClass;
    private LoadingDialog m_dialogWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_capture);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        // Any value other than 2, including the default of 1, gives the add-device mode.
        m_s32ActivityClass = getIntent().getIntExtra("ACTIVITY_CLASS", 1);
        setTitle(m_s32ActivityClass == 2 ? R.string.capture_title_code : R.string.capture_title_add_dev);
        m_etCode = (EditText) findViewById(R.id.et_code);
        m_etCode.setHint(m_s32ActivityClass == 2 ? R.string.capture_code_hint : R.string.capture_dev_id_hint);
        m_dialogWait = new LoadingDialog(this);
        // Only the add-device mode waits for replies, so the code-return mode never registers the
        // handler.
        if (m_s32ActivityClass != 2) {
            NetManage.getSingleton().registerHandler(m_handler);
        }
        ButtonUtil.setButtonListener(this, R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCode = m_etCode.getText().toString().trim();
                // Input made only of spaces is empty after trim and is refused with a hint.
                if (TextUtils.isEmpty(strCode)) {
                    ToastUtil.showTips(R.string.register_null_hint);
                } else if (m_s32ActivityClass == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("WlId", strCode);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    reqAddDev(strCode);
                }
            }
        });
    }

    private void reqAddDev(String strDevId) {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmLabel.put("DevId", XmlDevice.setStrValue(strDevId));
        // The dialog stays up until a reply whose last label is AddDev arrives.
        m_dialogWait.show();
        NetManage.getSingleton().reqTap(XmlDevice.setSimplePara("Pat", "AddDev", hmLabel), TapDefined.CMD_ADD_NEW_DEV);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every XML reply that reaches this handler is checked here; returning false leaves
            // replies to other requests alone.
            if (msg.what != MsgDefined.CMD_XML) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            String[] arrayLabels = structDocument.getArrayLabels();
            // Only the last label is compared, so any reply whose label path ends in AddDev is
            // taken as the answer to this request.
            if (!"AddDev".equals(arrayLabels[arrayLabels.length - 1])) {
                return false;
            }
            m_dialogWait.dismiss();
            if (XmlDevice.parseReqIsSuccess(structDocument.getDocument(), arrayLabels)) {
                HashMap<String, String> hmData = XmlDevice.parseThird(structDocument.getDocument());
                // DevType is read as a 64-bit value and Features as a 32-bit value.
                MaApplication.setAddDevType(XmlDevice.getS64Value(hmData.get("DevType")));
                MaApplication.setAddDevFeaturesType(XmlDevice.getS32Value(hmData.get("Features")));
                MaApplication.setIsUpdateAreaDevList(true);
                ToastUtil.showTips(R.string.capture_add_success);
                finish();
            } else {
                // The screen stays open on failure, so the code can be corrected and sent again.
                XmlDevice.showXmlResultToastTips(structDocument.getDocument(), arrayLabels);
            }
            return false;
        }
    });
}
