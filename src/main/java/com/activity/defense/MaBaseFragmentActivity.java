package com.activity.defense;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens with fragments: the same foreground tracking, title bar and back
 * view as MaBaseActivity.
 */
public class MaBaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        MaBaseActivity.enterForeground();
        super.onResume();
    }

    @Override
    protected void onStop() {
        MaBaseActivity.leaveForeground();
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        MaBaseActivity.setTitleBar(this, title);
    }

    public void setBackButton() {
        MaBaseActivity.setBackButton(this);
    }
}
