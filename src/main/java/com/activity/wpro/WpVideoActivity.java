package com.activity.wpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.MaApplication;
import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaIpcVideoEasyActivity;
import com.activity.defense.MaVideoActivity;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.HashMap;

/**
 * The WPRO main screen's camera button: opens the live video of the device IT_DEV_ID in the screen the
 * device list uses for it (MaIpcVideoEasyActivity / MaIpcVideoActivity for a camera, MaVideoActivity for
 * a recorder), with the device's list entry as IT_HMDATA.
 */
public class WpVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, Object> hmDev = getDevInfo(getIntent().getStringExtra("IT_DEV_ID"));
        if (hmDev != null) {
            long s64DevType = XmlDevice.changeStrToS64((String) hmDev.get("DevType"));
            Class<?> cls = MaVideoActivity.class;
            if (DeviceUtil.checkIsIpc(s64DevType)) {
                cls = DeviceUtil.checkIsH264AndH265(s64DevType) ? MaIpcVideoEasyActivity.class : MaIpcVideoActivity.class;
            }
            MaApplication.setCtrlDevId((String) hmDev.get("DevId"));
            Intent intent = new Intent(this, cls);
            intent.putExtra("IT_HMDATA", hmDev);
            startActivity(intent);
        }
        finish();
    }

    /** A copy of the device's entry in the list the main screen shows, or null. */
    static HashMap<String, Object> getDevInfo(String strDevId) {
        for (HashMap<String, Object> hmDev : MaApplication.getCtrlDevList()) {
            if (hmDev.get("DevId") != null && hmDev.get("DevId").equals(strDevId)) {
                return new HashMap<String, Object>(hmDev);
            }
        }
        return null;
    }
}
