package com.activity.defense;

import com.activity.panel.SettingEditParaActivity;

/** The same editor as SettingEditParaActivity, under the name the camera screens open. */
public class MaEditParaActivity extends SettingEditParaActivity {
}
