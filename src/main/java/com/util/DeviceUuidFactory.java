package com.util;

import android.text.TextUtils;

import java.util.UUID;

/**
 * Per-install identity ("IdentityId"): made once, kept in the app's preferences (SP_PHONE_ID),
 * so both processes and every later start see the same value.
 */
public class DeviceUuidFactory {
    public static synchronized String getDeviceUuid() {
        String strUuid = SharedPreferencesUtil.getPhoneId();
        if (TextUtils.isEmpty(strUuid)) {
            // 32 hex digits, so the value fits a STR,32 field.
            strUuid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.savePhoneId(strUuid);
        }
        return strUuid;
    }
}
