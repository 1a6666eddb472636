package com.activity.defense;

import com.activity.panel.SettingSmartSwitchActivity;

/** The smart-switch screen as the home screen of an FSK panel opens it. */
public class MaHiFiSwitchSettingActivity extends SettingSmartSwitchActivity {
}
