/*
 * Reads installed-package data through PackageManager: icon, ApplicationInfo and label for any
 * package name, and version name and code for this app itself. Each lookup catches
 * NameNotFoundException, logs it and returns null, or -1 for the version code, so callers must
 * check for those values.
 */
package com.almero.app.c2dm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.almero.util.log.SLog;

public class AppInfo {
    private static final String LOG_TAG = AppInfo.class.getSimpleName();

    public static Drawable getAppIconDrawable(Context context, String appPackageName) {
        Drawable appIron = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            appIron = packageManager.getApplicationIcon(appPackageName);
        }catch(PackageManager.NameNotFoundException ne){
            SLog.e(LOG_TAG, ne);
        }
        return appIron;
    }

    public static ApplicationInfo getAppInfo(Context context, String appPackageName) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try{
            // GET_META_DATA makes the returned ApplicationInfo carry the manifest metaData bundle.
            appInfo = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
        }catch(PackageManager.NameNotFoundException ne){
            SLog.e(LOG_TAG, ne);
        }
        return appInfo;
    }

    public static String getAppLabel(Context context, String appPackageName) {
        String appLabel = null;
        // Builds on getAppInfo, so an unknown package is logged once there and yields a null
        // label; a null label from the manager also gives null.
        ApplicationInfo appInfo = getAppInfo(context, appPackageName);

        if(appInfo != null) {
            PackageManager packageManager = context.getPackageManager();
            CharSequence appLabelChar = packageManager.getApplicationLabel(appInfo);

            if(appLabelChar != null){
                appLabel = appLabelChar.toString();
            }
        }
        return appLabel;
    }

    public static String getVersionName(Context context) {
        try{
            // Flags 0 requests no extra sections; only versionName is read, which is null if the
            // manifest sets none.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return  pinfo.versionName;
        }catch(PackageManager.NameNotFoundException ne){
            SLog.e(LOG_TAG, ne);
        }
        return null;
    }
    
    public static int getVersionCode(Context context) {
        try{
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionCode;
        }catch(PackageManager.NameNotFoundException ne){
            SLog.e(LOG_TAG, ne);
        }
        return -1;
    }

}
