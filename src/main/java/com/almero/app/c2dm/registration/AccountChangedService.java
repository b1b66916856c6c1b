package com.almero.app.c2dm.registration;

import android.content.Intent;

import com.almero.app.c2dm.baseservice.BaseRegistrationService;
import com.almero.app.c2dm.util.PhoneStatus;
import com.almero.app.c2dm.util.RegisterUtil;

public class AccountChangedService extends BaseRegistrationService{

    private final static String NAME = AccountChangedService.class.getSimpleName();

    public AccountChangedService() {
        super(NAME);
    }

    /**
     * The name argument is ignored; the service always uses its class name.
     */
    public AccountChangedService(String name) {
        super(NAME);
    }
    
    @Override
    protected void onIntent(Intent intent) throws Exception {
        // Registers again only when all four hold.
        if(RegisterUtil.checkPrimaryAccount(this) &&  // Check Primary Account Exists
           !RegisterUtil.isRegistered(this) &&        //  Registration ID is not exists
           RegisterUtil.isUsedBefore(this) &&         //  GCM Use history exists 
           (RegisterUtil.checkDevice(this)==PhoneStatus.DEVICE_AVAILABLE) ){     //  Device is available
            RegisterUtil.register(this);
        }
    }
}
