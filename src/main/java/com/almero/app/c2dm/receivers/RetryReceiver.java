/*
 * Logs each received broadcast under the registration log tag and forwards it unchanged to
 * BaseRegistrationService.runIntentService, the same entry point the app-request receiver uses.
 */
package com.almero.app.c2dm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseRegistrationService;
import com.almero.util.log.SLog;

public class RetryReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        SLog.d(Global.REGI_LOG_TAG, "Receive Intent : " + intent.toString());
        
        BaseRegistrationService.runIntentService(context, intent);
    }
}
