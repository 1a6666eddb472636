package com.activity.panel;

/** The network screen as the home screen of a Wi-Fi panel opens it. */
public class SettingNetConfigActivity extends SettingNetWorkActivity {
}
