/*
 * Manages the gesture lock switch and code by routing every change through
 * SettingGestureLockActivity. Toggling the switch or tapping the change row first asks for the
 * current code. onActivityResult then, by request code, flips the saved enable flag or opens a
 * second screen for a new code. Nothing changes unless the result is RESULT_OK.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.activity.defense.MaBaseActivity;
import com.quatalin.R;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.SharedPreferencesUtil;
import com.view.SlipButton;

/**
 * Gesture lock on/off and its code. Both need the current code first (SettingGestureLockActivity
 * TYPE_INPUT); a new code is then taken with TYPE_SETTING.
 */
public class MaGestureLockManageActivity extends MaBaseActivity {
    /**
     * The request codes tell onActivityResult which flow returned: the switch toggle, the code
     * check before a change, or the new code itself.
     */
    private final int REQ_SWITCH = 1;
    private final int REQ_CHECK_FOR_CHANGE = 2;
    private final int REQ_CHANGE = 3;
    private SlipButton m_sbLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_gesture_lock_manage);
        setTitle(R.string.gesture_lock_manage_title);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        m_sbLock = (SlipButton) findViewById(R.id.sb_gesture_lock);
        m_sbLock.setSelect(SharedPreferencesUtil.isGestureLockEn());
        m_sbLock.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // The switch shows the saved state until the code is confirmed.
                m_sbLock.setSelect(SharedPreferencesUtil.isGestureLockEn());
                startCheck("TYPE_INPUT", REQ_SWITCH);
            }
        });
        ViewUtil.setViewListener(this, R.id.rl_change_gesture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck("TYPE_INPUT", REQ_CHECK_FOR_CHANGE);
            }
        });
    }

    private void startCheck(String strType, int s32RequestCode) {
        Intent intent = new Intent(this, SettingGestureLockActivity.class);
        intent.putExtra("IT_INPUT_TYPE", strType);
        startActivityForResult(intent, s32RequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out or failing the check leaves both the saved setting and the switch as they
        // were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The saved flag is inverted rather than read from the switch, since the switch was reset
        // to the saved value when it was tapped.
        if (requestCode == REQ_SWITCH) {
            SharedPreferencesUtil.saveGestureLockEn(!SharedPreferencesUtil.isGestureLockEn());
            m_sbLock.setSelect(SharedPreferencesUtil.isGestureLockEn());
        } else if (requestCode == REQ_CHECK_FOR_CHANGE) {
            startCheck("TYPE_SETTING", REQ_CHANGE);
        } else if (requestCode == REQ_CHANGE) {
            ToastUtil.showTips(R.string.all_save_success);
        }
    }
}
