/*
 * Checks or sets the gesture lock code typed into one field. The sure button clears the field and
 * passes the text to checkPwd in input mode or to setPwd in setting mode. setPwd is a two-step
 * state machine on m_strFirstPwd that saves only when the second entry matches the first.
 */
package com.activity.panel;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.quatalin.R;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.util.SharedPreferencesUtil;

/**
 * Gesture lock code, entered as the dots 1-9 in order. IT_INPUT_TYPE "TYPE_INPUT" checks the code
 * against the saved one and returns RESULT_OK on a match; "TYPE_SETTING" takes a new code twice,
 * saves it and returns RESULT_OK.
 */
public class SettingGestureLockActivity extends MaBaseActivity {
    /**
     * The minimum length applies to a new code only; a code being checked has no length rule.
     */
    private final int MIN_LENGTH = 4;
    private EditText m_etPwd;
    private TextView m_tvHint;
    private boolean m_bIsInput;
    /** The new code entered once, waiting for the repeat; null before. */
    private String m_strFirstPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gesture_lock);
        setTitle(R.string.gesture_lock_title);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        // Any type other than TYPE_SETTING, including a missing extra, means checking the code.
        m_bIsInput = !"TYPE_SETTING".equals(getIntent().getStringExtra("IT_INPUT_TYPE"));
        m_etPwd = (EditText) findViewById(R.id.et_gesture_pwd);
        m_tvHint = (TextView) findViewById(R.id.tv_hint);
        m_tvHint.setText(m_bIsInput ? R.string.gesture_lock_input : R.string.gesture_lock_new);
        ButtonUtil.setButtonListener(this, R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPwd = m_etPwd.getText().toString().trim();
                // Cleared before handling, so each attempt starts from an empty field, including
                // after a wrong code.
                m_etPwd.setText("");
                if (m_bIsInput) {
                    checkPwd(strPwd);
                } else {
                    setPwd(strPwd);
                }
            }
        });
    }

    private void checkPwd(String strPwd) {
        // A wrong code only shows a toast and leaves the screen open for another try.
        if (strPwd.equals(SharedPreferencesUtil.getGestureLockPwd())) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showTips(R.string.gesture_lock_wrong);
        }
    }

    private void setPwd(String strPwd) {
        if (m_strFirstPwd == null) {
            // Only the first entry is length-checked; the repeat must equal it, so it has the same
            // length anyway.
            if (strPwd.length() < MIN_LENGTH) {
                ToastUtil.showTips(R.string.gesture_lock_too_short);
                return;
            }
            m_strFirstPwd = strPwd;
            m_tvHint.setText(R.string.gesture_lock_again);
        } else if (m_strFirstPwd.equals(strPwd)) {
            SharedPreferencesUtil.saveGestureLockPwd(strPwd);
            setResult(RESULT_OK);
            finish();
        } else {
            // On a mismatch both entries are dropped and setting starts over from a new first
            // entry, e.g. 1234 then 1243 returns to the first step.
            m_strFirstPwd = null;
            m_tvHint.setText(R.string.gesture_lock_new);
            ToastUtil.showTips(R.string.gesture_lock_not_same);
        }
    }
}
