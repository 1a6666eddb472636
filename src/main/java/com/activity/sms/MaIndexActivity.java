/*
 * Reads a phone number and a message text. When both are non-empty after trimming, it starts a
 * smsto intent carrying the text for the device's messaging app; otherwise it shows a hint toast.
 */
package com.activity.sms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.activity.defense.MaBaseActivity;
import com.quatalin.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;

/**
 * SMS control: a text message to a panel's phone number, handed to the phone's messaging app.
 */
public class MaIndexActivity extends MaBaseActivity {

    private EditText m_etPhone, m_etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_index);
        setBackButton();
        setTitle(R.string.login_sms);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        m_etPhone = (EditText) findViewById(R.id.et_phone);
        m_etContent = (EditText) findViewById(R.id.et_content);
        ButtonUtil.setButtonListener(this, R.id.btn_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPhone = m_etPhone.getText().toString().trim();
                String strContent = m_etContent.getText().toString().trim();
                // Both fields are trimmed first, so text made only of whitespace counts as empty.
                if (TextUtils.isEmpty(strPhone) || TextUtils.isEmpty(strContent)) {
                    ToastUtil.showTips(R.string.register_null_hint);
                    return;
                }
                // ACTION_SENDTO with a smsto URI addresses the number, and sms_body carries the
                // prefilled text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + strPhone));
                intent.putExtra("sms_body", strContent);
                startActivity(intent);
            }
        });
    }
}
