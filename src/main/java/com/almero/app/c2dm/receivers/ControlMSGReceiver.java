/*
 * Logs each received broadcast under the control log tag and forwards the intent, without
 * inspecting its action or extras, to ControlService.runIntentInService for handling.
 */
package com.almero.app.c2dm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.control.ControlService;
import com.almero.util.log.SLog;

public class ControlMSGReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SLog.d(Global.CONTROL_LOG_TAG, "Receive Intent : " + intent.toString());
        
        ControlService.runIntentInService(context, intent);
    }
}
