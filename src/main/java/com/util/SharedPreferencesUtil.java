/*
 * Keeps the app's settings, login details, server endpoints, push state and per-device options in
 * one SharedPreferences file named after the package. Each setting pairs a private key constant
 * with a static getter and a saver. The getter returns a fixed default when the key is absent. The
 * saver writes one value through its own editor with apply(), which changes the in-memory copy at
 * once and writes to disk later. No SharedPreferences instance is cached: every call opens the
 * file again in multi-process mode. Some entries pack several values into one string (accounts
 * through joinAccountInfo and splitAccountInfo, per-custom-id servers joined with '_'), and
 * initAppData resets a few entries to their starting values.
 */
package com.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.MaApplication;
import com.quatalin.AppDefined;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds no mutable fields and every value lives in the preferences file, so within one process a
 * save made through any method here is seen by the next getter on that key.
 */
public class SharedPreferencesUtil {
    /**
     * Built once, when the class first loads, from whatever MaApplication.getAppPackageName()
     * returns at that moment plus "_preferences". It is never recomputed, and every getter and
     * saver below opens the file by this name.
     */
    private static final String m_strPreferencesName = MaApplication.getAppPackageName() + "_preferences";

    /**
     * Returns the same name all methods here use, so code that opens the file by this name reads
     * and writes the same keys.
     */
    public static String getPreferencesName() { return m_strPreferencesName; }


    /**
     * The key text, not the constant's name, is what is stored on disk. Changing the text leaves
     * values saved under the old text unread, and each getter falls back to its default.
     */
    private static final String SP_P2P_ADDRESS = "SP_P2P_ADDRESS";

    public static String getP2pAddress() {
        // MODE_MULTI_PROCESS asks the platform to reread the file if another process changed it
        // since the last load. The empty-string default makes "never saved" and "saved as empty"
        // look the same to callers.
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_P2P_ADDRESS, ""));
    }

    public static void saveP2pAddress(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // Editor.putString with null removes the key, so saving null makes getP2pAddress return ""
        // again. The same holds for every String saver in this class.
        editor.putString(SP_P2P_ADDRESS, strValue);
        // apply() returns before the disk write finishes and reports no failure. A getter called
        // right afterwards in the same process already sees the new value.
        editor.apply();
    }


    /**
     * This text is also the prefix of the per-device keys in getConnectionMode and
     * saveConnectionMode, so the plain flag and those entries share one key space.
     */
    private static final String SP_P2P_FLAG = "SP_P2P_FLAG";

    public static String getP2pFlag() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_P2P_FLAG, ""));
    }

    public static void saveP2pFlag(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_P2P_FLAG, strValue);
        editor.apply();
    }


    private static final String SP_PUSH_TOKEN = "SP_PUSH_TOKEN";

    public static String getPushToken() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_PUSH_TOKEN, ""));
    }

    public static void savePushToken(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_PUSH_TOKEN, strValue);
        editor.apply();
    }


    /**
     * The push address and the push port are separate keys read and written independently. An
     * absent address reads as "" and an absent port as 0, so callers need to check both before
     * using them together.
     */
    private static final String SP_PUSH_ADDRESS = "SP_PUSH_ADDRESS";

    public static String getPushIp() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_PUSH_ADDRESS, ""));
    }

    public static void savePushIp(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_PUSH_ADDRESS, strValue);
        editor.apply();
    }


    private static final String SP_AREA_ID = "SP_AREA_ID";

    public static int getAreaId() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Defaults to 1, not 0, when no area id has been saved.
        return (sp.getInt(SP_AREA_ID, 1));
    }

    public static void saveAreaId(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_AREA_ID, intValue);
        editor.apply();
    }


    private static final String SP_PUSH_PORT = "SP_PUSH_PORT";

    public static int getPushPort() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Port 0 stands for "never saved"; a port explicitly saved as 0 reads back the same way.
        return (sp.getInt(SP_PUSH_PORT, 0));
    }

    public static void savePushPort(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_PUSH_PORT, intValue);
        editor.apply();
    }


    /**
     * The registration address and port are stored here as two keys of their own. saveLoginServer
     * separately packs a registration address and port per custom id, and nothing in this class
     * keeps the two in step.
     */
    private static final String SP_REG_ADDRESS = "SP_REG_ADDRESS";

    public static String getRegAddress() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_REG_ADDRESS, ""));
    }

    public static void saveRegAddress(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_REG_ADDRESS, strValue);
        editor.apply();
    }


    private static final String SP_REG_PORT = "SP_REG_PORT";

    public static int getRegPort() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getInt(SP_REG_PORT, 0));
    }

    public static void saveRegPort(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_REG_PORT, intValue);
        editor.apply();
    }


    private static final String SP_LOGIN_ADDRESS = "SP_LOGIN_ADDRESS";

    public static String getLoginAddress() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The default is the first element of AppDefined.LOGIN_ADDRESS. Java evaluates that
        // argument on every call, so the array must be non-empty even when an address has been
        // saved.
        return (sp.getString(SP_LOGIN_ADDRESS, AppDefined.LOGIN_ADDRESS[0]));
    }

    public static void saveLoginAddress(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // Saving null removes the key, so the next read falls back to the first
        // AppDefined.LOGIN_ADDRESS entry rather than returning null.
        editor.putString(SP_LOGIN_ADDRESS, strValue);
        editor.apply();
    }


    private static final String SP_LOGIN_CUSTOM_ID = "SP_LOGIN_CUSTOM_ID";

    public static int getLoginCustomId() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Like the area id, the custom id defaults to 1 when nothing has been saved.
        return (sp.getInt(SP_LOGIN_CUSTOM_ID, 1));
    }

    public static void saveLoginCustomId(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_LOGIN_CUSTOM_ID, intValue);
        editor.apply();
    }


    private static final String SP_LOGIN_PORT = "SP_LOGIN_PORT";

    public static int getLoginPort() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The first element of AppDefined.LOGIN_PORT is read on every call, for the same reason as
        // the login address default, even when a port is stored.
        return (sp.getInt(SP_LOGIN_PORT, AppDefined.LOGIN_PORT[0]));
    }

    public static void saveLoginPort(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_LOGIN_PORT, intValue);
        editor.apply();
    }


    /**
     * The key is SP_P2P_FLAG followed directly by the device id, so id "A1" reads "SP_P2P_FLAGA1"
     * and a null id reads "SP_P2P_FLAGnull". Each device keeps its own entry, returning 45 when
     * none was saved.
     */
    public static int getConnectionMode(String strDevId) {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // With an empty id the key equals the one saveP2pFlag stores a String under.
        // SharedPreferences.getInt throws ClassCastException when the stored value is not an int.
        return (sp.getInt(SP_P2P_FLAG + strDevId, 45));
    }

    public static void saveConnectionMode(String strDevId, int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // Writing here changes only this device's entry; other devices and the plain P2P flag keep
        // their values.
        editor.putInt(SP_P2P_FLAG + strDevId, intValue);
        editor.apply();
    }


    private static final String SP_DECODE_MODE = "SP_DECODE_MODE";

    public static int getDecodeMode(String strDevId) {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Per-device like the connection mode: SP_DECODE_MODE plus the id with no separator, 0
        // when absent. All calls with a null id share the single entry ending in "null".
        return (sp.getInt(SP_DECODE_MODE + strDevId, 0));
    }

    public static void saveDecodeMode(String strDevId, int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_DECODE_MODE + strDevId, intValue);
        editor.apply();
    }


    private static final String SP_ACCOUNT = "SP_ACCOUNT";

    public static String getAccount() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The current account is kept apart from the set of remembered entries under
        // SP_ACCOUNT_SET_INFO; saving one does not update the other.
        return (sp.getString(SP_ACCOUNT, ""));
    }

    public static void saveAccount(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_ACCOUNT, strValue);
        editor.apply();
    }


    private static final String SP_PASSWORD = "SP_PASSWORD";

    public static String getPassword() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_PASSWORD, ""));
    }

    /**
     * Account and password are saved by separate calls, each with its own apply, so another thread
     * reading between the two calls can see a new account next to the old password.
     */
    public static void savePassword(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_PASSWORD, strValue);
        editor.apply();
    }


    private static final String SP_USER_TYPE = "SP_USER_TYPE";

    public static int getUserType() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // User type defaults to 0 when absent.
        return (sp.getInt(SP_USER_TYPE, 0));
    }

    public static void saveUserType(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_USER_TYPE, intValue);
        editor.apply();
    }


    /**
     * The text on disk is SP_RET_MARK_MAIN, and existing saved values are found only under that
     * text. It is read and written beside SP_RET_MARK_SUB, both defaulting to 0.
     */
    private static final String SP_REQ_MARK_MAIN = "SP_RET_MARK_MAIN";

    public static int getMarkMain() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getInt(SP_REQ_MARK_MAIN, 0));
    }

    public static void saveMarkMain(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_REQ_MARK_MAIN, intValue);
        editor.apply();
    }


    private static final String SP_RET_MARK_SUB = "SP_RET_MARK_SUB";

    public static int getMarkSub() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getInt(SP_RET_MARK_SUB, 0));
    }

    public static void saveMarkSub(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_RET_MARK_SUB, intValue);
        editor.apply();
    }


    private static final String SP_FIRST_START_APP = "SP_FIRST_START_APP";

    public static boolean isFirstStartApp() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Defaults to true, so a fresh install, or one whose app data was cleared, reports a first
        // start until saveFirstStartApp(false) is called.
        return (sp.getBoolean(SP_FIRST_START_APP, true));
    }

    public static void saveFirstStartApp(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_FIRST_START_APP, boolValue);
        editor.apply();
    }


    private static final String SP_SHARE_NOTIFICATION = "SP_SHARE_NOTIFICATION";

    public static boolean isUpdateShareNotification() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Both share-notification flags default to false and are independent keys; setting one
        // leaves the other unchanged.
        return (sp.getBoolean(SP_SHARE_NOTIFICATION, false));
    }

    public static void saveUpdateShareNotification(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_SHARE_NOTIFICATION, boolValue);
        editor.apply();
    }


    private static final String SP_OTHER_SHARE_NOTIFICATION = "SP_OTHER_SHARE_NOTIFICATION";

    public static boolean isUpdateOthersShareNotification() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getBoolean(SP_OTHER_SHARE_NOTIFICATION, false));
    }

    public static void saveUpdateOthersShareNotification(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_OTHER_SHARE_NOTIFICATION, boolValue);
        editor.apply();
    }


    private static final String SP_AUTO_LOGIN = "SP_AUTO_LOGIN";

    public static boolean isAutoLogin() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Auto-login stays off until saved as true, and initAppData turns it off again.
        return (sp.getBoolean(SP_AUTO_LOGIN, false));
    }

    public static void saveAutoLogin(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_AUTO_LOGIN, boolValue);
        editor.apply();
    }


    private static final String SP_PUSH_SWITCH = "SP_PUSH_SWITCH";

    public static boolean isPushSwitch() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The push switch defaults to on, and initAppData writes true explicitly. After a reset
        // push is on even if it had been switched off.
        return (sp.getBoolean(SP_PUSH_SWITCH, true));
    }

    public static void savePushSwitch(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_PUSH_SWITCH, boolValue);
        editor.apply();
    }


    private static final String SP_HAVE_P2P = "SP_HAVE_P2P";

    public static boolean isHaveP2p() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // False until saveHaveP2p(true) has been called.
        return (sp.getBoolean(SP_HAVE_P2P, false));
    }

    public static void saveHaveP2p(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_HAVE_P2P, boolValue);
        editor.apply();
    }


    private static final String SP_ACCOUNT_SET_INFO = "SP_ACCOUNT_SET_INFO";

    public static Set<String> getAccountSetInfo() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Returns null, not an empty set, when nothing was saved, so callers must null-check. The
        // set is a copy: callers edit it and pass it to saveAccountSetInfo.
        Set<String> setAccountInfo = sp.getStringSet(SP_ACCOUNT_SET_INFO, null);
        return (setAccountInfo == null ? null : new HashSet<>(setAccountInfo));
    }

    public static void saveAccountSetInfo(Set<String> setAccountInfo) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // Passing null removes the key, after which getAccountSetInfo returns null. Because this
        // is a Set, saving the same joined account, password and id twice keeps one entry, while
        // the same account with a different password gives two distinct strings.
        editor.putStringSet(SP_ACCOUNT_SET_INFO, setAccountInfo);
        editor.apply();
    }

    /** An entry "account/password/customId"; '%' and '/' in the account are escaped, the password may hold '/'. */
    public static String joinAccountInfo(String strAccount, String strPassword, Object customId) {
        // Escaping '%' before '/' stops the '%' added by "%2F" from being escaped again. For
        // example, account "a/b%c", password "p/q" and id 3 give "a%2Fb%25c/p/q/3". A null account
        // throws NullPointerException at replace, while a null password or id becomes the text
        // "null". The id must not contain '/', since splitAccountInfo takes everything after the
        // last '/' as the id.
        return strAccount.replace("%", "%25").replace("/", "%2F") + "/" + strPassword + "/" + customId;
    }

    /** An entry made by joinAccountInfo as its three parts. */
    public static String[] splitAccountInfo(String strAccountInfo) {
        // The account ends at the first '/' because its own slashes are escaped, and the id starts
        // after the last '/'. Any slashes in between belong to the password. For "a%2Fb%25c/p/q/3"
        // the first '/' is at index 9 and the last at 13, giving "a%2Fb%25c", "p/q" and "3".
        int s32First = strAccountInfo.indexOf('/');
        int s32Last = strAccountInfo.lastIndexOf('/');
        // "%2F" is undone before "%25", the reverse of encoding, so account "%2F" (encoded
        // "%252F") comes back as "%2F"; the other order would give "/". With no '/', substring(0,
        // -1) throws. With a single '/', the middle substring's start passes its end and throws.
        return new String[]{strAccountInfo.substring(0, s32First).replace("%2F", "/").replace("%25", "%"), strAccountInfo.substring(s32First + 1, s32Last),
                strAccountInfo.substring(s32Last + 1)};
    }


    private static final String SP_USER_DB_ID = "SP_USER_DB_ID";

    public static int getUserDbId() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Defaults to 0 when no user database id has been saved.
        return (sp.getInt(SP_USER_DB_ID, 0));
    }

    public static void saveUserDbId(int s32UserDbId) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_USER_DB_ID, s32UserDbId);
        editor.apply();
    }


    private static final String SP_GESTRUE_LOCK_EN = "SP_GESTRUE_LOCK_EN";

    public static boolean isGestureLockEn() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // With nothing saved, the gesture lock reads as enabled and getGestureLockPwd returns
        // AppDefined.GESTURE_LOCK_PWD, so both have usable values on a fresh install.
        return (sp.getBoolean(SP_GESTRUE_LOCK_EN, true));
    }

    public static void saveGestureLockEn(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_GESTRUE_LOCK_EN, boolValue);
        editor.apply();
    }



    private static final String SP_GESTRUE_LOCK_PWD = "SP_GESTRUE_LOCK_PWD";

    public static void saveGestureLockPwd(String strPwd) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // Saving null removes the key, so the next read returns AppDefined.GESTURE_LOCK_PWD rather
        // than null or "".
        editor.putString(SP_GESTRUE_LOCK_PWD, strPwd);
        editor.apply();
    }

    public static String getGestureLockPwd() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_GESTRUE_LOCK_PWD, AppDefined.GESTURE_LOCK_PWD));
    }


    private static final String SP_USER_ALIAS = "SP_USER_ALIAS";

    public static void saveUserAlias(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_USER_ALIAS, strValue);
        editor.apply();
    }

    public static String getUserAlias() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The alias, jurisdiction data, wristband MAC and access token are plain strings with ""
        // as their absent value; nothing here checks their format.
        return (sp.getString(SP_USER_ALIAS, ""));
    }


    private static final String SP_JURISDICTION_DATA = "SP_JURISDICTION_DATA";

    public static void saveJurisdictionData(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_JURISDICTION_DATA, strValue);
        editor.apply();
    }

    public static String getJurisdictionData() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_JURISDICTION_DATA, ""));
    }


    private static final String SP_WRISTBAND_MAC = "SP_WRISTBAND_MAC";

    public static void saveWristbandMac(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_WRISTBAND_MAC, strValue);
        editor.apply();
    }

    public static String getWristbandMac() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_WRISTBAND_MAC, ""));
    }

    private static final String SP_ACCESS_TOKEN = "SP_ACCESS_TOKEN";

    public static void saveAccessToken(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_ACCESS_TOKEN, strValue);
        editor.apply();
    }

    public static String getAccessToken() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_ACCESS_TOKEN, ""));
    }

    private static final String SP_WRISTBAND_STEP = "SP_WRISTBAND_STEP";

    public static void saveWristbandStep(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // The step value is kept as a String. A caller needing a number must handle the ""
        // default, which Integer.parseInt rejects with NumberFormatException.
        editor.putString(SP_WRISTBAND_STEP, strValue);
        editor.apply();
    }

    public static String getWristbandStep() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_WRISTBAND_STEP, ""));
    }


    private static final String SP_SERVER_VERSION = "SP_SERVER_VERSION";

    public static int getServerVersion() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Defaults to 0, the same value initAppData writes, so after a reset this cannot be told
        // apart from never saved.
        return (sp.getInt(SP_SERVER_VERSION, 0));
    }

    public static void saveServerVersion(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_SERVER_VERSION, intValue);
        editor.apply();
    }


    private static final String SP_MAIN_LISTVIEW_SELECT = "SP_MAIN_LISTVIEW_SELECT";

    public static int getMainListViewSelect() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Defaults to 0; initAppData resets it together with the list position held through
        // MaApplication.
        return (sp.getInt(SP_MAIN_LISTVIEW_SELECT, 0));
    }

    public static void saveMainListViewSelect(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_MAIN_LISTVIEW_SELECT, intValue);
        editor.apply();
    }


    private static final String SP_TRD_PARTY_SVR_IP = "SP_TRD_PARTY_SVR_IP";

    public static String getTrdPartySvrIp() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The third-party server address and port are separate keys, "" and 0 when absent, saved
        // independently of each other.
        return (sp.getString(SP_TRD_PARTY_SVR_IP, ""));
    }

    public static void saveTrdPartySvrIp(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_TRD_PARTY_SVR_IP, strValue);
        editor.apply();
    }


    private static final String SP_TRD_PARTY_SVR_PORT = "SP_TRD_PARTY_SVR_PORT";

    public static int getTrdPartySvrPort() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getInt(SP_TRD_PARTY_SVR_PORT, 0));
    }

    public static void saveTrdPartySvrPort(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_TRD_PARTY_SVR_PORT, intValue);
        editor.apply();
    }


    private static final String SP_SHOWED_PROMPT_ADD_DEV = "SP_SHOWED_PROMPT_ADD_DEV";

    public static boolean isShowedPromptAddDev() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // False until saveShowedPromptAddDev(true) is called. Nothing in this class resets it,
        // initAppData included.
        return (sp.getBoolean(SP_SHOWED_PROMPT_ADD_DEV, false));
    }

    public static void saveShowedPromptAddDev(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_SHOWED_PROMPT_ADD_DEV, boolValue);
        editor.apply();
    }


    private static final String SP_SET_ENCRYPT = "SP_SET_ENCRYPT";

    public static boolean isSetEncrypt() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Defaults to false when never saved.
        return (sp.getBoolean(SP_SET_ENCRYPT, false));
    }

    public static void saveSetEncrypt(boolean boolValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_SET_ENCRYPT, boolValue);
        editor.apply();
    }


    private static final String SP_PHONE_ID = "SP_PHONE_ID";

    public static String getPhoneId() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Returns "" when no phone id has been saved; no id is generated here.
        return (sp.getString(SP_PHONE_ID, ""));
    }

    public static void savePhoneId(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_PHONE_ID, strValue);
        editor.apply();
    }


    private static final String SP_REGISTER_SERVER = "SP_REGISTER_SERVER";

    /**
     * Reads the entry saveLoginServer writes for the same custom id; for id 2 the key is
     * "SP_REGISTER_SERVER_2". The result is the raw '_'-joined string, or "" when that id was
     * never saved.
     */
    public static String getLoginServer(int intCustomId) {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_REGISTER_SERVER + "_" + intCustomId, ""));
    }

    public static void saveLoginServer(int intCustomId, String strRegIp, int intRegPort, String strPushIp, int intPushPort) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // Joins four fields with '_': host "hostA", port 8000, host "hostB" and port 9000 give
        // "hostA_8000_hostB_9000". Splitting on '_' yields four parts only if neither host text
        // contains '_', and a null host is written as the text "null".
        String strInfo = strRegIp + "_" + intRegPort + "_" + strPushIp + "_" + intPushPort;
        // Each custom id has its own key, so saving for one id leaves the servers stored for other
        // ids unchanged.
        editor.putString(SP_REGISTER_SERVER + "_" + intCustomId, strInfo);
        editor.apply();
    }


    private static final String SP_HUAWEI_EMUI = "SP_HUAWEI_EMUI";

    public static String getHuaweiEmui() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_HUAWEI_EMUI, ""));
    }

    public static void saveHuaweiEmui(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_HUAWEI_EMUI, strValue);
        editor.apply();
    }

    private static final String SP_UPDATE_SVR_IP = "SP_UPDATE_SVR_IP";

    public static String getUpdateSvrIp() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The update server address and port, like the ad server entries below, default to "" and
        // 0 and are saved one key at a time.
        return (sp.getString(SP_UPDATE_SVR_IP, ""));
    }

    public static void saveUpdateSvrIp(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_UPDATE_SVR_IP, strValue);
        editor.apply();
    }


    private static final String SP_UPDATE_SVR_PORT = "SP_UPDATE_SVR_PORT";

    public static int getUpdateSvrPort() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getInt(SP_UPDATE_SVR_PORT, 0));
    }

    public static void saveUpdateSvrPort(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_UPDATE_SVR_PORT, intValue);
        editor.apply();
    }


    private static final String SP_AD_SVR_D_NAME = "SP_AD_SVR_D_NAME";

    public static String getAdSvrIp() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_AD_SVR_D_NAME, ""));
    }

    public static void saveAdSvrIp(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_AD_SVR_D_NAME, strValue);
        editor.apply();
    }


    private static final String SP_AD_SVR_PORT = "SP_AD_SVR_PORT";

    public static int getAdSvrPort() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getInt(SP_AD_SVR_PORT, 0));
    }

    public static void saveAdSvrPort(int intValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putInt(SP_AD_SVR_PORT, intValue);
        editor.apply();
    }


    private static final String SP_AD_SVR_PATH = "SP_AD_SVR_PATH";

    public static String getAdSvrPath() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getString(SP_AD_SVR_PATH, ""));
    }

    public static void saveAdSvrPath(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_AD_SVR_PATH, strValue);
        editor.apply();
    }


    private static final String SP_IS_SHOW_AD = "SP_IS_SHOW_AD";

    public static boolean isShowAd() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // Reads false when nothing has been saved, so no ad is shown until saveIsShowAd records
        // pattern 1.
        return (sp.getBoolean(SP_IS_SHOW_AD, false));
    }

    public static void saveIsShowAd(int intAdPattern) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        // Only an ad pattern of exactly 1 is stored as true; 0, 2 or -1 all store false, so the
        // pattern number itself cannot be read back.
        boolean boolValue = (intAdPattern == 1);
        editor.putBoolean(SP_IS_SHOW_AD, boolValue);
        editor.apply();
    }


    private static final String SP_HUAWEI_PUSH_TOKEN = "SP_HUAWEI_PUSH_TOKEN";

    public static String getHuaweiPushToken() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The Huawei push token is kept apart from the general push token under SP_PUSH_TOKEN;
        // saving one leaves the other unchanged.
        return (sp.getString(SP_HUAWEI_PUSH_TOKEN, ""));
    }

    public static void saveHuaweiPushToken(String strValue) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putString(SP_HUAWEI_PUSH_TOKEN, strValue);
        editor.apply();
    }

    private static final String SP_HUAWEI_PUSH_CONNECT = "SP_HUAWEI_PUSH_CONNECT";

    public static boolean isHuaweiPushConnect() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        // The connect, enable and state-ok flags are three independent keys, each false when
        // absent, and none is derived from another here.
        return (sp.getBoolean(SP_HUAWEI_PUSH_CONNECT, false));
    }

    public static void saveHuaweiPushConnect(boolean bIsConnect) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_HUAWEI_PUSH_CONNECT, bIsConnect);
        editor.apply();
    }


    private static final String SP_HUAWEI_PUSH_EN = "SP_HUAWEI_PUSH_EN";

    public static boolean isHuaweiPushEn() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getBoolean(SP_HUAWEI_PUSH_EN, false));
    }

    public static void saveHuaweiPushEn(boolean bIsEn) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_HUAWEI_PUSH_EN, bIsEn);
        editor.apply();
    }


    private static final String SP_HUAWEI_PUSH_STATE_OK = "SP_HUAWEI_PUSH_STATE_OK";

    public static boolean isHuaweiPushStateOk() {
        SharedPreferences sp = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS);
        return (sp.getBoolean(SP_HUAWEI_PUSH_STATE_OK, false));
    }

    public static void saveHuaweiPushStateOk(boolean bIsOk) {
        SharedPreferences.Editor editor = MaApplication.getContext().getSharedPreferences(m_strPreferencesName, Activity.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(SP_HUAWEI_PUSH_STATE_OK, bIsOk);
        editor.apply();
    }

    /**
     * 初始化程序数据
     */
    public static void initAppData() {
        // Each reset here is a separate edit with its own apply, so another thread reading between
        // them can see some values reset and others not. Accounts, passwords, servers and
        // per-device entries are left unchanged.
        saveAutoLogin(false);
        savePushSwitch(true);
        // Unlike the neighbouring calls, this reset goes through MaApplication rather than an
        // editor in this class.
        MaApplication.setMainListViewPosition(0);
        saveServerVersion(0);
        saveMainListViewSelect(0);
    }
}
