package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.MaApplication;

public class PermissionUtil {
    /** True when the permission is granted (always true below Android 6). */
    static boolean isGranted(Context context, String strPermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From Android 11 the app keeps its files in its own folder (FileUtil), which needs no
        // storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStoragePermission(strPermission)) {
            return true;
        }
        return context.checkSelfPermission(strPermission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isStoragePermission(String strPermission) {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(strPermission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(strPermission);
    }

    public static boolean isHasAudioPermission() {
        return isGranted(MaApplication.getContext(), Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isHasStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
