/*
 * Shows a static layout under the recorder title, with a back button and the more icon hidden;
 * nothing is loaded or requested.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;

import com.quatalin.R;

/** Video positioning mode screen, opened from the main screen. */
public class MaRecorderGoogleActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_recorder_google);
        setTitle(R.string.recorder_title);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
    }
}
