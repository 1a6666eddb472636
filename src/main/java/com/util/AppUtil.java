/*
 * Static helpers that read device and app state through the application context: language code,
 * installed version code, process and foreground checks, network availability, server URLs and the
 * choice of push channel. The push helpers depend on isEmuiSystem, which keeps its answer in
 * shared preferences. A stored non-empty version answers later calls at once, while an empty one
 * makes each call read the system property again. exitApp calls PushUtil.destroyPushService,
 * clears two notifications and calls SharedPreferencesUtil.initAppData before finishing the
 * activity.
 */
package com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.text.TextUtils;

import com.MaApplication;
import com.quatalin.AppDefined;
import com.tech.define.LanguageCodeDefined;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class AppUtil {

    /**
     * Languages other than zh, tr and th fall back to English, so de gives LANGUAGE_ENGLISH just
     * as en does.
     */
    public static int getLanguageCode(){
        String strCode = Locale.getDefault().getLanguage();
        if("zh".equals(strCode)){
            return LanguageCodeDefined.LANGUAGE_CHINA;
        }else if("en".equals(strCode)){
            return LanguageCodeDefined.LANGUAGE_ENGLISH;
        }else if("tr".equals(strCode)){
            return LanguageCodeDefined.LANGUAGE_TURKISH;
        }else if("th".equals(strCode)){
            return LanguageCodeDefined.LANGUAGE_THAI;
        }else{
            return LanguageCodeDefined.LANGUAGE_ENGLISH;
        }
    }

    public static int getVersionCode(){
        // Returned unchanged when the package lookup throws NameNotFoundException.
        int verCode = 10000;

        PackageManager packageManager = MaApplication.getContext().getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(MaApplication.getAppPackageName(), 0);
            verCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * True when the stored address matches none of the LOGIN_ADDRESS entries; the first match ends
     * the loop with false, and an empty list gives true. The stored address must not be null.
     */
    public static boolean checkEditAddress(){
        boolean bEdited = true;
        String strAddress = SharedPreferencesUtil.getLoginAddress();
        for (int i =0; i<AppDefined.LOGIN_ADDRESS.length;i++){
            if(strAddress.equals(AppDefined.LOGIN_ADDRESS[i])){
                bEdited = false;
                break;
            }
        }
        return bEdited;
    }

    /**
     * True only for a listed process named exactly as the package with foreground importance, so a
     * suffixed process such as package:remote never matches; a null list counts as not in the
     * foreground.
     */
    public static boolean isAppMainThreadOnForeground() {
        ActivityManager activityManager = (ActivityManager)MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        final String packageName = MaApplication.getContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares pids as well as names, so a call from a secondary process of the same app returns
     * false.
     */
    public static boolean isMainProcess() {
        ActivityManager am = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = MaApplication.getContext().getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as the foreground check but without the importance test: any listed process named
     * as the package counts.
     */
    public static boolean isAppMainThreadAlive() {
        ActivityManager activityManager = (ActivityManager)MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        final String packageName = MaApplication.getContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmuiSystem(){
        if(!TextUtils.isEmpty(SharedPreferencesUtil.getHuaweiEmui())){
            return true;
        }

        String strEmui;
        Class<?> cb;
        try {
            // Reads the EMUI version from the hidden system properties
            cb = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(String) is static, so invoke ignores its target argument; a
            // missing class or method goes to the catch and ends as false.
            Method method = cb.getDeclaredMethod("get", new Class<?>[] { String.class });
            strEmui = (String) method.invoke(cb, new Object[] { "ro.build.version.emui" });
            if(!TextUtils.isEmpty(strEmui)){
                SharedPreferencesUtil.saveHuaweiEmui(strEmui);
                return true;
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        // Reached on an empty property or any failure; the stored empty value keeps the early
        // return above from firing.
        SharedPreferencesUtil.saveHuaweiEmui("");
        return false;
    }

    public static boolean isNetworkConnected() {
        Context context = MaApplication.getContext();
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                if (info.isAvailable()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void exitApp(Activity activity){
        PushUtil.destroyPushService();

        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications with ids 1 and 2 are cancelled.
        manager.cancel(1);
        manager.cancel(2);

        SharedPreferencesUtil.initAppData();
        activity.finish();
    }

    public static String getAdverPath(){
        StringBuilder builder = new StringBuilder();
        builder.append("http://");
        builder.append(SharedPreferencesUtil.getAdSvrIp());
        builder.append(":");
        builder.append(SharedPreferencesUtil.getAdSvrPort());
        // The stored path follows the port directly, so it must start with a slash.
        builder.append(SharedPreferencesUtil.getAdSvrPath());

        return builder.toString();
    }

    public static int getPushNum(){
        // The number and the token use the same isUseHuaweiPush test, so while the stored flags
        // stay unchanged both come from one channel.
        if(isUseHuaweiPush()){
            return AppDefined.APP_PUSH_NUM_HUAWEI;
        }else{
            return AppDefined.APP_PUSH_NUM;
        }
    }

    public static String getPushToken(){
        if(isUseHuaweiPush()){
            return SharedPreferencesUtil.getHuaweiPushToken();
        }else{
            return SharedPreferencesUtil.getPushToken();
        }
    }

    private static boolean isUseHuaweiPush(){
        // All five must hold and are checked in order with short-circuiting; isEmuiSystem runs
        // first and may write its cache before any Huawei flag is read.
        return (isEmuiSystem()
                && !TextUtils.isEmpty(SharedPreferencesUtil.getHuaweiPushToken())
                && SharedPreferencesUtil.isHuaweiPushConnect()
                && SharedPreferencesUtil.isHuaweiPushEn()
                && SharedPreferencesUtil.isHuaweiPushStateOk());
    }
}
