/*
 * Filters system broadcasts and starts a matching service only when its condition holds, ignoring
 * any other action. Wi-Fi state, connectivity and background-data changes go to
 * NetworkStateChangedService only once a registration exists; account changes go to
 * BaseRegistrationService only below Jelly Bean and not on release 4.0.4; a package-replaced
 * broadcast goes to PackageUpdatedService only when it names this app.
 */
package com.almero.app.c2dm.receivers;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseRegistrationService;
import com.almero.app.c2dm.control.NetworkStateChangedService;
import com.almero.app.c2dm.control.PackageUpdatedService;
import com.almero.app.c2dm.util.RegisterUtil;
import com.almero.util.log.SLog;

public class ConfigureChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        
        SLog.d(Global.CONTROL_LOG_TAG, "Receive Intent : " + intent.toString());

        String action = intent.getAction();
        if (action.equals (WifiManager.WIFI_STATE_CHANGED_ACTION) ||
            action.equals (ConnectivityManager.CONNECTIVITY_ACTION) || 
            action.equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED) ){
            if(RegisterUtil.isRegistered(context)){
                NetworkStateChangedService.runIntentInService(context, intent);
            }
        }else if (action.equals (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION)){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                if(Build.VERSION.RELEASE.equals("4.0.4")){
                    //do nothing
                }else{
                    BaseRegistrationService.runIntentService(context, intent);
                }
            }
        }else if (action.equals (Intent.ACTION_PACKAGE_REPLACED)){
            // The data URI's scheme-specific part holds the replaced package's name, so updates of
            // other apps are dropped here.
            if(intent.getData().getSchemeSpecificPart().equals(context.getPackageName())){
                PackageUpdatedService.runIntentInService(context, intent);
            }
        }
    }
}
