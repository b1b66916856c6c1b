package com.almero.app.c2dm;

/**
 * Intent action and extra names used with client applications. The string values, not the field
 * names, are what travels in intents, so they must not change.
 */
public interface C2DMAppIntent {
	String ACTION_C2DM_APP_REGI = "almero.c2dm.intent.action.C2DM_APP_REGI";	
	String ACTION_C2DM_APP_UNREGI = "almero.c2dm.intent.action.C2DM_APP_UNREGI";		
	String ACTION_C2DM_IS_APP_REGISTERED = "almero.c2dm.intent.action.C2DM_IS_APP_REGISTERED";

	String ACTION_C2DM_RESULT = "almero.c2dm.intent.action.C2DM_RESULT";

	String ACTION_C2DM_PUSH_RECEIVED = "almero.c2dm.intent.action.C2DM_PUSH_RECEIVED";

	// extras
	String EXTRA_RESULT = "almero.c2dm.intent.extra.C2DM_RESULT";
	String EXTRA_SENDER_APP_PACKAGE = "almero.c2dm.intent.extra.C2DM_SENDER_APP_PACKAGE";	
	String EXTRA_SERVICE_NAME = "almero.c2dm.intent.extra.C2DM_SERVICE_NAME";
	String EXTRA_RECEIVER_ID = "almero.c2dm.intent.extra.C2DM_RECEIVER_ID";
	String EXTRA_APP_REQUEST_CODE = "almero.c2dm.intent.extra.C2DM_APP_REQUEST_CODE";	

	String EXTRA_FLAG_REQUEST_AUTO_INSERTION = "almero.c2dm.intent.extra.flag.AUTO_INSERTION";

}
