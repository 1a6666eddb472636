package com.activity.panel;

/** The same picker as SimpleListActivity, under the name some screens open. */
public class SettingSimpleListActivity extends SimpleListActivity {
}
