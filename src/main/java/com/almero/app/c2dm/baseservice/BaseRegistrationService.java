package com.almero.app.c2dm.baseservice;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.almero.app.c2dm.C2DMAppIntent;
import com.almero.app.c2dm.C2DMIntent;
import com.almero.app.c2dm.Global;
import com.almero.util.log.SLog;

import java.util.HashMap;

/**
 * Routes registration-related actions to services in the registration package.
 */
public abstract class BaseRegistrationService extends BaseService {
	private final static String PACKAGE_NAME = "com.almero.app.c2dm.registration";
	
	// intent action -> service class name relative to PACKAGE_NAME
	private static final HashMap<String, String> map = new HashMap<String, String>();

	static {
		map.put(C2DMAppIntent.ACTION_C2DM_APP_REGI, ".RegisterAppService");
		map.put(C2DMAppIntent.ACTION_C2DM_APP_UNREGI, ".UnregisterAppService");
		map.put(C2DMIntent.ACTION_C2DM_SKYSERVER_REQUEST_RETRY, ".ServerRetryService");
		map.put(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION, ".AccountChangedService");	
	}	
	
	public BaseRegistrationService(String name) {
		super(name);
	}

	/**
	 * The intent is modified in place. ACTION_C2DM_APP_REGI gives
	 * com.almero.app.c2dm.registration.RegisterAppService. An action missing from the map appends
	 * the text null.
	 */
	public static void runIntentService(Context context, Intent intent) {
		intent.setClassName(context, PACKAGE_NAME + map.get(intent.getAction()));

		SLog.d(Global.REGI_LOG_TAG, "Start Service : " + intent.toString());

		context.startService(intent);
	}
}
