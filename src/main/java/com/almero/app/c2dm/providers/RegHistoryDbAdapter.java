/*
 * Writes history entries to the RegHistoryDb provider, each with a type label, a data string and
 * the current time in milliseconds. insert first calls isAbleToInsert. When that returns false,
 * nothing is written and insert returns null; otherwise it returns the new row's URI.
 */
package com.almero.app.c2dm.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.almero.app.c2dm.providers.RegHistoryDb.RegHistoryDbColums;

public class RegHistoryDbAdapter {
    /**
     * Labels stored in the TYPE column. Each constant's value equals its own name.
     */
    public static final String TYPE_RECEIVE_REGISTRATION_BROADCAST = 
        "TYPE_RECEIVE_REGISTRATION_BROADCAST";
    
    public static final String TYPE_RECEIVE_APPLICATION_REQUEST =
        "TYPE_RECEIVE_APPLICATION_REQUEST";
    
    public static final String TYPE_SEND_APPLICATION_RESULT =
        "TYPE_SEND_APPLICATION_RESULT";

    public static final String TYPE_SEND_REGISTRATION_REQUEST =
        "TYPE_SEND_REGISTRATION_REQUEST";

    public static final String TYPE_SEND_SKY_SERVER_REQUEST =
        "TYPE_SEND_SKY_SERVER_REQUEST";

    public static final String TYPE_RECEIVE_SKY_SERVER_REPLY =
        "TYPE_RECEIVE_SKY_SERVER_REPLY";

    /**
     * Returns null when recording is off. An insert failure in the provider surfaces as an
     * SQLException.
     */
    public static Uri insert(Context context, String type, String data) {
        if(!isAbleToInsert(context)) {
            return null;
        }
        final ContentResolver cr = context.getContentResolver();
        final ContentValues cv = new ContentValues();

        cv.put(RegHistoryDbColums.TYPE, type);
        cv.put(RegHistoryDbColums.DATA, data);
        // Epoch milliseconds, stored in the INTEGER TIME_STAMP column.
        cv.put(RegHistoryDbColums.TIME_STAMP, System.currentTimeMillis());

        return cr.insert(RegHistoryDbColums.CONTENT_URI, cv);
    }
    
    // History is recorded only for debuggable builds of the package or eng builds
    private static boolean isAbleToInsert(Context context) {
        boolean result = false;
        try {
            // Looks up a fixed package name, not the caller's own package. If that package is
            // missing, the exception is caught and result stays false.
            PackageInfo packageInfo = 
                context.getPackageManager().getPackageInfo("com.almero.app.c2dm", 0);
            int flag = packageInfo.applicationInfo.flags;
            // Tests only the FLAG_DEBUGGABLE bit; the other flag bits are ignored.
            result = (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // The build-type check runs only when the debuggable test did not already succeed.
        if(result == false) 
            result = Build.TYPE.equals("eng");

        return result;
    }
}
