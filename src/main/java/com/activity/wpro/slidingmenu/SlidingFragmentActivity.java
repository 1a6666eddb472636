/*
 * Hosts the activity's content in a SlidingMenu built in onCreate, so the content slides over the
 * menu. setContentView wraps the layout in the SlidingMenu, and setBehindContentView fills the
 * menu behind it. Both need the menu to exist, so subclasses call them only after super.onCreate.
 */
package com.activity.wpro.slidingmenu;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A FragmentActivity whose content sits in a SlidingMenu: setContentView fills the part above,
 * setBehindContentView the menu behind it.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu m_slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than at field init because a View needs the activity's context,
        // which exists only once onCreate runs.
        m_slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int s32LayoutId) {
        // The SlidingMenu is passed as parent only so the layout's root params are resolved; false
        // keeps it unattached until setContent adds it.
        setContentView(getLayoutInflater().inflate(s32LayoutId, m_slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        m_slidingMenu.setContent(view);
        // The SlidingMenu becomes the window content only on the first call; later calls just swap
        // the content inside it.
        if (m_slidingMenu.getParent() == null) {
            super.setContentView(m_slidingMenu);
        }
    }

    public void setBehindContentView(int s32LayoutId) {
        m_slidingMenu.setMenu(getLayoutInflater().inflate(s32LayoutId, m_slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return m_slidingMenu;
    }
}
