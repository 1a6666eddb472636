/*
 * Shows a prompt to add a first device and records in preferences that it was shown; its Add
 * button opens the capture screen and closes this one.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quatalin.R;
import com.tech.util.ButtonUtil;
import com.util.SharedPreferencesUtil;

/** Shown once to an account without devices: Add opens the device-id entry (MaCaptureActivity). */
public class MaPromptAddDevActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_prompt_add_dev);
        setTitle(R.string.prompt_add_dev_title);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        // Recorded on creation, so the prompt counts as shown even if the user leaves with back
        // without adding a device.
        SharedPreferencesUtil.saveShowedPromptAddDev(true);
        ButtonUtil.setButtonListener(this, R.id.btn_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaPromptAddDevActivity.this, MaCaptureActivity.class);
                intent.putExtra("ACTIVITY_CLASS", 1);
                startActivity(intent);
                // Closing here keeps back on the capture screen from returning to this prompt.
                finish();
            }
        });
    }
}
