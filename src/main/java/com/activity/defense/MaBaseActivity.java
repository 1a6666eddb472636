package com.activity.defense;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.MaApplication;
import com.ndk.manage.NetProcess;
import com.quatalin.R;
import com.util.AppUtil;

/**
 * Base of the app's screens: keeps MaApplication's foreground flag current and brings the
 * device links up when the app comes to the foreground and down when it leaves it.
 */
public class MaBaseActivity extends Activity {

    @Override
    protected void onResume() {
        enterForeground();
        super.onResume();
    }

    @Override
    protected void onStop() {
        leaveForeground();
        super.onStop();
    }

    /** Shows the title in the screen's title bar (tv_title). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleBar(this, title);
    }

    /** The title bar's back view (tv_back) closes the screen. */
    public void setBackButton() {
        setBackButton(this);
    }

    static void enterForeground() {
        if (!MaApplication.isAppForeground() && AppUtil.isAppMainThreadOnForeground()) {
            MaApplication.setIsAppForeground(true);
            NetProcess.setup();
        }
    }

    static void leaveForeground() {
        if (MaApplication.isAppForeground() && !AppUtil.isAppMainThreadOnForeground()) {
            MaApplication.setIsAppForeground(false);
            NetProcess.destroy();
        }
    }

    static void setTitleBar(Activity activity, CharSequence title) {
        TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    static void setBackButton(final Activity activity) {
        View vBack = activity.findViewById(R.id.tv_back);
        if (vBack != null) {
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }
}
