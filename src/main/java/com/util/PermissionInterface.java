package com.util;

/**
 * What a screen hands to PermissionHelper: the permissions it needs, its request code, and
 * what to do when they are granted or refused.
 */
public interface PermissionInterface {
    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
