package com.almero.app.c2dm;

/**
 * Internal intent names, added on top of the application-facing ones.
 */
public interface C2DMIntent extends C2DMAppIntent {
	String CATEGORY_RETRY = "com.almero.app.c2dm.retry";
	
	String ACTION_C2DM_REGISTER_GOOGLE_ACCOUNT = "almero.c2dm.intent.action.REGISTER_GOOGLE_ACCOUNT";
	String ACTION_C2DM_USE_BACKGROUND_DATA = "almero.c2dm.intent.action.USE_BACKGROUND_DATA";

	/**
	 * These four must match the strings the Google C2DM framework sends and expects.
	 */
	String ACTION_C2DM_REGI_GOOGLE_REQUEST = "com.google.android.c2dm.intent.REGISTER";
	String ACTION_C2DM_REGI_GOOGLE_DELETE = "com.google.android.c2dm.intent.UNREGISTER";	
	String ACTION_C2DM_REGI_RECEIVE = "com.google.android.c2dm.intent.REGISTRATION";	
	String ACTION_C2DM_GOOGLE_PUSH_RECEIVED = "com.google.android.c2dm.intent.RECEIVE";

	String ACTION_C2DM_SKYSERVER_REQUEST_RETRY = "almero.c2dm.intent.action.C2DM_SKYSERVER_REQUEST_RETRY";
	
	// extras
	String EXTRA_URI = "almero.c2dm.intent.extra.C2DM_URI";
	
	// extras from google
	String EXTRA_SENDER = "sender";
}
