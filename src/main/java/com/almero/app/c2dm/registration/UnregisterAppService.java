/*
 * Records an app's unregistration request through the same saveAppRegistrationRequest path used
 * for registration, then sends all queued requests to the server. If the save returns no URI, the
 * app receives APP_REQUEST_FAIL_INVAILD_EXTRA_DATA instead and nothing is sent.
 */
package com.almero.app.c2dm.registration;

import android.content.Intent;
import android.net.Uri;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseRegistrationService;
import com.almero.app.c2dm.util.RegisterUtil;
import com.almero.util.log.SLog;

public class UnregisterAppService extends BaseRegistrationService {
    private final static String NAME = UnregisterAppService.class.getSimpleName();
    
    public UnregisterAppService(){
        super(NAME);
    }
    
    @Override
    protected void onIntent(Intent intent) throws Exception {
        Uri recordedUri = RegisterUtil.saveAppRegistrationRequest(this, intent);
        if(recordedUri != null){
            RegisterUtil.handleAllApplicationRequestToServer(this);
        }else{
            SLog.w(Global.REGI_LOG_TAG, "Fail to insert Application Request to DB.");
            RegisterUtil.sendResultToApplication(this, intent, RegisterUtil.APP_REQUEST_FAIL_INVAILD_EXTRA_DATA);
        }
    }

}
