package com.activity.panel;

import com.quatalin.R;

/** Smart configuration of a colour host: MaWifiSmartConfigActivity under its own title. */
public class MaWifiSmartConfigEsptouchActivity extends MaWifiSmartConfigActivity {

    @Override
    protected int getTitleId() {
        return R.string.wifi_config_smart_color;
    }
}
