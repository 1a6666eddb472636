/*
 * Shows the About screen, with a back view in the title bar and the more icon hidden, and displays
 * the installed package's version name with a V in front.
 */
package com.activity.defense;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatalin.R;

/** The app's name and version. */
public class MaAboutActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_about);
        setTitle(R.string.about_title);
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        // Stays empty if the package manager cannot find this package, so the version line is then
        // blank.
        String strVersion = "";
        try {
            strVersion = "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(strVersion);
    }
}
