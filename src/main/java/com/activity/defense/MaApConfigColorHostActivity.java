package com.activity.defense;

import com.activity.panel.MaWifiSmartConfigActivity;
import com.quatalin.R;

/** AP configuration of a colour host: MaWifiSmartConfigActivity under its own title. */
public class MaApConfigColorHostActivity extends MaWifiSmartConfigActivity {

    @Override
    protected int getTitleId() {
        return R.string.wifi_config_ap_color;
    }
}
