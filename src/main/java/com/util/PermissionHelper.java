package com.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a screen names in its PermissionInterface and reports the outcome
 * back to it.
 */
public class PermissionHelper {
    private final Activity m_activity;
    private final PermissionInterface m_permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        m_activity = activity;
        m_permissionInterface = permissionInterface;
    }

    /** Success at once when everything is granted, otherwise the system dialog is shown. */
    public void requestPermissions() {
        List<String> listMissing = new ArrayList<>();
        String[] astrPermissions = m_permissionInterface.getPermissions();
        if (astrPermissions != null) {
            for (String strPermission : astrPermissions) {
                if (!PermissionUtil.isGranted(m_activity, strPermission)) {
                    listMissing.add(strPermission);
                }
            }
        }
        if (listMissing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            m_permissionInterface.requestPermissionsSuccess();
            return;
        }
        m_activity.requestPermissions(listMissing.toArray(new String[0]),
                m_permissionInterface.getPermissionsRequestCode());
    }

    /**
     * To be called from onRequestPermissionsResult. Returns false when the request code is not
     * this helper's; otherwise reports success (all granted) or failure and returns true.
     */
    public boolean requestPermissionsResult(int s32RequestCode, String[] astrPermissions, int[] as32GrantResults) {
        if (s32RequestCode != m_permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        boolean bIsAllGranted = (as32GrantResults != null && as32GrantResults.length > 0);
        if (bIsAllGranted) {
            for (int s32Result : as32GrantResults) {
                if (s32Result != PackageManager.PERMISSION_GRANTED) {
                    bIsAllGranted = false;
                    break;
                }
            }
        }
        if (bIsAllGranted) {
            m_permissionInterface.requestPermissionsSuccess();
        } else {
            m_permissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
