/*
 * Retries the server update: when the network is connected and a registration ID exists, it
 * resends that ID through RegisterUtil; when not connected, it schedules the retry alarm again.
 */
package com.almero.app.c2dm.registration;

import android.content.Intent;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseRegistrationService;
import com.almero.app.c2dm.util.PhoneStatus;
import com.almero.app.c2dm.util.RegisterUtil;
import com.almero.util.log.SLog;

public class ServerRetryService extends BaseRegistrationService{
    private final static String NAME = ServerRetryService.class.getSimpleName();
    
    public ServerRetryService(){
        super(NAME);
    }
    
    @Override
    protected void onIntent(Intent intent) throws Exception {
        
        if(PhoneStatus.getNetworkState(this)==PhoneStatus.NETWORK_STATE_CONNECTED){
            if(RegisterUtil.isRegistered(this)){
                SLog.d(Global.REGI_LOG_TAG, "Retry to Registration ID Update & Application Register");
                RegisterUtil.updateRegistrationIdToServer(this);
            }
        }else{
            // Background-data-disabled counts as not connected here, so it also reschedules;
            // connected but unregistered does nothing and sets no alarm.
            SLog.d(Global.REGI_LOG_TAG, "Retry Fail, Network Disconnected. Set Retry procedure again.");
            RegisterUtil.setAlarmServerRetry(this);
        }
    }
}
