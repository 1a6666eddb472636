package com.activity.defense;

import com.activity.panel.MaWifiSmartConfigActivity;
import com.quatalin.R;

/** AP configuration of a blue host: MaWifiSmartConfigActivity under its own title. */
public class MaApConfigActivity extends MaWifiSmartConfigActivity {

    @Override
    protected int getTitleId() {
        return R.string.wifi_config_ap_blue;
    }
}
