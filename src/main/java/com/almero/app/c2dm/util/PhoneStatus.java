/*
 * Collects device and network facts from Android system services: network state and type,
 * telephony and Wi-Fi identifiers, an MD5 hex helper, build model and type, SIM state, and a Wi-Fi
 * on/off switch. getNetworkState relies on getActiveNetwork on pre-Honeycomb devices. getUID
 * combines getDeviceID, getWifiMacAddress and the MAC saved in GCMPreference into one prefixed
 * identifier. The int constants are the return codes of the network methods, and the services
 * compare DEVICE_AVAILABLE against RegisterUtil.checkDevice results.
 */
package com.almero.app.c2dm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.almero.util.log.SLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PhoneStatus {
    
    private static final String LOG_TAG = "PhoneStatus";

    final public static int NETWORK_TYPE_MOBILE = 0;
    final public static int NETWORK_TYPE_WIFI   = 1;
    final public static int NETWORK_TYPE_NONE   = 2;

    final public static int NETWORK_STATE_CONNECTED         = 0;
    final public static int NETWORK_STATE_DISCONNECTED      = -1;
    final public static int NETWORK_STATE_BG_DATA_DISABLED  = -2;

    final public static int DEVICE_AVAILABLE                = 0;

    public static int getNetworkState(Context context){
        
        int state = NETWORK_STATE_DISCONNECTED;
        int sdk = Build.VERSION.SDK_INT;
        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below Honeycomb, a connected network counts only if the background data setting is on.
        // From Honeycomb on, the setting is not consulted: an active network in any state other
        // than CONNECTED is reported as BG_DATA_DISABLED, and no active network is DISCONNECTED.
        if(sdk<Build.VERSION_CODES.HONEYCOMB){
            if(getActiveNetwork(context)==NETWORK_TYPE_NONE){
                state = NETWORK_STATE_DISCONNECTED;
            }else{
                if(connectivity.getBackgroundDataSetting()){
                    state = NETWORK_STATE_CONNECTED;
                }else{
                    state = NETWORK_STATE_BG_DATA_DISABLED;
                }
            }
        }else{
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if(activeNetwork != null){
                if(activeNetwork.getState().compareTo(NetworkInfo.State.CONNECTED)==0){
                    state = NETWORK_STATE_CONNECTED;
                }else{
                    state = NETWORK_STATE_BG_DATA_DISABLED;
                }
            }else{
                state = NETWORK_STATE_DISCONNECTED;
            }
        }
        return state;
    }

    public static int getActiveNetwork(Context context){

        int result = NETWORK_TYPE_NONE;
        // Any exception inside, such as a null NetworkInfo on a device lacking that network type,
        // is swallowed and leaves NETWORK_TYPE_NONE.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    
    
            // Either mobile or Wi-Fi must report connected; the active network's type name then
            // picks the result, so any type name other than "WIFI" counts as mobile.
            if (!mobile.isConnected() && !wifi.isConnected()) {
                result =  NETWORK_TYPE_NONE;
                SLog.i(LOG_TAG, "Active Network:None");
            } else {
                if (activeNetwork.getTypeName().equals("WIFI")) {
                    SLog.i(LOG_TAG, "Active Network:WIFI");
                    result =  NETWORK_TYPE_WIFI;
                }else{
                    SLog.i(LOG_TAG, "Active Network:Mobile");
                    result =  NETWORK_TYPE_MOBILE;
                }
            }
        } catch (Exception nullPointerException) {
        }
        return result;
    }

    
    public static String getDeviceID(Context context) {
        // Get Device ID
        TelephonyManager telephony = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String imei = telephony.getDeviceId();
        if (imei == null) {
            imei = null;
        } else {
            // An ID made only of zeros is treated as missing: for example, "000000000000000"
            // strips to an empty string and yields null, while "0123" strips to "123" and is kept.
            String temp = imei.replace("0", "");
            if (temp.length() == 0) {
                imei = null;
            }
        }
        return imei;
    }

    public static String getMD5Hash(String string) {
        String encodedPassword = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update((string).getBytes());
            BigInteger bigint = new BigInteger(1, messageDigest.digest());
            // The digest is read as a positive BigInteger and printed in lowercase hex; null is
            // returned if MD5 is unavailable.
            encodedPassword = bigint.toString(16);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        }
        return encodedPassword;
    }

    public static String getModel () {
        return android.os.Build.MODEL;
    }

    public static String getMyPhoneNumber(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String num = tm.getLine1Number();
        // A number starting with "+82" has those three characters replaced by "0", so
        // "+821012345678" becomes "01012345678"; an empty result is then turned into null.
        if(num != null && num.startsWith("+82")){
            num = "0" + num.substring(3);
        }
        if((num!=null && num.length()==0)){
            num =null;
        }else{
            SLog.d(LOG_TAG, "phone number="+num);
        }
        return num;
    }

    
    public static String getUID(Context context){
        String uid = null;

        String auid = null;
        String muid = null;

        String deviceID = PhoneStatus.getDeviceID(context);
        // For one specific model, the ANDROID_ID with prefix "A" is used and no fallback applies.
        // Elsewhere, the order is device ID ("D"), then current Wi-Fi MAC ("M"), then the MAC
        // saved in GCMPreference ("M"), else null.
        if(Build.MODEL.equals("IM-A820L")){
            auid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(auid!=null && auid.length()!=0){
                uid = "A" + auid;
            }
        }else{
            if((deviceID!=null && deviceID.length()!=0)){
                uid = "D" + deviceID;
            }else{
                muid = getWifiMacAddress(context);
                if(muid!=null && muid.length()!=0){
                    uid = "M"+muid;
                }else{
                    // Reached when Wi-Fi is off or reports no MAC, since getWifiMacAddress then
                    // returns null.
                    muid = GCMPreference.getWifiMacAddress(context);
                    if(muid!=null){
                        uid = "M"+muid;
                    }
                }
            }
        }
        return uid;
    }

    public static String getWifiMacAddress(Context context){
        String macAddr = null;
        WifiManager wfManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is disabled or no connection info exists; the MAC is read only
        // while Wi-Fi is enabled.
        if(wfManager != null && wfManager.isWifiEnabled()){
            WifiInfo wifiInfo = wfManager.getConnectionInfo();
            if(wifiInfo != null){
                macAddr = wifiInfo.getMacAddress();
            }
        }
        return macAddr;
    }

    public static boolean isEngMode(){
        // True only for builds whose type string is "eng".
        return android.os.Build.TYPE.equals("eng");
    }
    

    public static boolean isSimAbsent(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (TelephonyManager.SIM_STATE_ABSENT == telephonyManager.getSimState());
    }
    
    public static void setWifi(Context context, boolean set)
    {
    	WifiManager wm = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);
    	// Switches the Wi-Fi radio on or off as given; the returned success flag is ignored.
    	wm.setWifiEnabled (set);
    }
}
