package com.activity.defense;

import androidx.fragment.app.FragmentActivity;

import android.view.View;
import android.widget.TextView;

import com.MaApplication;
import com.ndk.manage.NetProcess;
import com.quatalin.R;
import com.util.AppUtil;

/**
 * Base of the app's screens with fragments: keeps MaApplication's foreground flag current and brings the
 * device links up when the app comes to the foreground and down when it leaves it.
 */
public class MaBaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        if (!MaApplication.isAppForeground() && AppUtil.isAppMainThreadOnForeground()) {
            MaApplication.setIsAppForeground(true);
            NetProcess.setup();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (MaApplication.isAppForeground() && !AppUtil.isAppMainThreadOnForeground()) {
            MaApplication.setIsAppForeground(false);
            NetProcess.destroy();
        }
        super.onStop();
    }

    /** Shows the title in the screen's title bar (tv_title). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /** The title bar's back view (tv_back) closes the screen. */
    public void setBackButton() {
        View vBack = findViewById(R.id.tv_back);
        if (vBack != null) {
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
