/*
 * Shows the logged-in account's name, alias and numeric user id, all read from saved preferences
 * once when the screen is created; nothing here refreshes them while the screen stays open.
 */
package com.activity.defense;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatalin.R;
import com.util.SharedPreferencesUtil;

/** The logged-in account as the login saved it: account, alias and user id. */
public class MaAccountInfoActivity extends MaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_account_info);
        setTitle(R.string.account_info_title);
        setBackButton();
        // INVISIBLE rather than GONE keeps the icon's space in the title bar, so the title does
        // not shift.
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_account)).setText(SharedPreferencesUtil.getAccount());
        ((TextView) findViewById(R.id.tv_user_alias)).setText(SharedPreferencesUtil.getUserAlias());
        ((TextView) findViewById(R.id.tv_user_id)).setText(String.valueOf(SharedPreferencesUtil.getUserDbId()));
    }
}
