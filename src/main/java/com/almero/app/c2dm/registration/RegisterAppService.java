/*
 * Handles one app's registration request. It answers at once when the request is already known;
 * otherwise it checks the device, queues the request, and then either sends the queued requests to
 * the server or starts GCM registration first.
 */
package com.almero.app.c2dm.registration;

import android.content.Intent;
import android.os.Build;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseRegistrationService;
import com.almero.app.c2dm.util.GCMPreference;
import com.almero.app.c2dm.util.PhoneStatus;
import com.almero.app.c2dm.util.RegisterUtil;
import com.almero.util.log.SLog;

public class RegisterAppService extends BaseRegistrationService {

    private final static String NAME = RegisterAppService.class.getSimpleName();

    public RegisterAppService() {
        super(NAME);
    }
    
    @Override
    protected void onIntent(Intent intent) throws Exception {
        
        // Answer at once if the request is already registered
        if(GCMPreference.getGlobalValue(this, Global.FEATURE_ENABLE_PRE_SERVICE_CHECK_ON_DB)
           && RegisterUtil.isRegisteredRequest(this, intent)){
            RegisterUtil.sendResultToApplication(this, intent, RegisterUtil.SERVER_ALREADY_EXIST);
        }else{
            // With the global pre-check flag off, or for an unknown request, the device is checked
            // first; any code other than DEVICE_AVAILABLE is a failure code passed back to the
            // app.
            int result = RegisterUtil.checkDevice(this);
            if(result == PhoneStatus.DEVICE_AVAILABLE){
                // A duplicate active request is not saved again; a failed save reports the failure
                // but does not stop the method, so registration or forwarding below still runs.
                if( !RegisterUtil.isDuplicateActiveRequest(this, intent)
                        && RegisterUtil.saveAppRegistrationRequest(this, intent) == null ){
                    SLog.w(Global.REGI_LOG_TAG, "Fail to insert Application Request to DB.");
                    RegisterUtil.sendResultToApplication(this, intent, RegisterUtil.APP_REQUEST_FAIL_INVAILD_EXTRA_DATA);
                }
                
                if(RegisterUtil.isRegistered(this)){
                    SLog.d(Global.REGI_LOG_TAG, "GCM Registration ID found.");
                    RegisterUtil.handleAllApplicationRequestToServer(this);
                }else{
                    SLog.d(Global.REGI_LOG_TAG, "GCM Registration ID not found, Start GCM Registration procedure.");
                    RegisterUtil.register(this);
                }
            }else{
                // Only these two codes are also raised through onException, with the model and
                // device ID attached; other failures are just returned to the app.
                if(result==RegisterUtil.DEVICE_FAIL_GCM_NOT_SUPPORTED || result==RegisterUtil.DEVICE_FAIL_MANIFEST_FAIL){
                    onException(intent, new Exception("Device Not Available" + ". Code : " + result
                            + ", Model : " + Build.MODEL + "("+PhoneStatus.getDeviceID(this)+")"));
                }
                SLog.d(Global.REGI_LOG_TAG, "Device Not Available to Register, Delete Request from DB");
                RegisterUtil.sendResultToApplication(this, intent, result);
            }
        }

    }
}
