/*
 * Persists this library's state in one private SharedPreferences file: the sender ID, a
 * waiting-request flag, a control version number, a saved Wi-Fi MAC address, and boolean feature
 * flags keyed by name. Every setter opens an editor and calls commit(), which writes synchronously
 * and whose success result is ignored. Every getter falls back to a fixed default when the key is
 * absent.
 */
package com.almero.app.c2dm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.almero.app.c2dm.Global;

/**
 * Extends Global so that DEFAULT_GLOBAL_VALUE_MAP can be used unqualified in getGlobalValue.
 */
public class GCMPreference extends Global {
    /**
     * Name of the shared preference file. Every accessor here opens it with mode 0, so all keys
     * share one store, and names passed to getGlobalValue or setGlobalValue must not collide with
     * the fixed keys below.
     */
    private static final String PREFERENCE                  = "com.almero.app.c2dm";
    
    private static final String PREF_SENDER_ID              = "sender_account";
    private static final String PREF_REQUEST_WAITING_ON     = "wait_request";
    private static final String PREF_CONTROL_LIB_VERSION    = "control_version";
    private static final String PREF_WIFI_MAC_ADDRESS       = "wifi_mac_address";

    public static String getWifiMacAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        return sp.getString(PREF_WIFI_MAC_ADDRESS, null);
    }

    public static void setWifiMacAddress(Context context, String wifiMacAddress) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_WIFI_MAC_ADDRESS, wifiMacAddress);
        editor.commit();
    }

    public static String getSenderId(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        return sp.getString(PREF_SENDER_ID, null);
    }
    
    public static void setSenderId(Context context, String SenderId){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SENDER_ID, SenderId);
        editor.commit();
    }

    /**
     * Removes the key instead of storing null, so getSenderId then returns its null default.
     */
    public static void removeSenderId(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PREF_SENDER_ID);
        editor.commit();
    }


    public static boolean getIsWaitingRequest(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        return sp.getBoolean(PREF_REQUEST_WAITING_ON, false);
    }
    
    public static void setIsWaitingRequest(Context context, boolean wait){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_REQUEST_WAITING_ON, wait);
        editor.commit();
    }

    public static long getControlVersion(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        // An absent version reads as 0.
        return sp.getLong(PREF_CONTROL_LIB_VERSION, 0);
    }
    
    public static void setControlVersion(Context context, long version){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PREF_CONTROL_LIB_VERSION, version);
        editor.commit();
    }

    public static boolean getGlobalValue(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        // The default comes from Global's map, falling back to false for unlisted keys; for
        // example, a key mapped to true reads true until setGlobalValue stores false.
        Boolean dValue = DEFAULT_GLOBAL_VALUE_MAP.get(key);
        if(dValue==null){
            dValue = false;
        }
        return sp.getBoolean(key, dValue);
    }
    
    public static void setGlobalValue(Context context, String key, boolean value){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
