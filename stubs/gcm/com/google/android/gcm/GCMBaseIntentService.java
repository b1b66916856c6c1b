/*
 * Stand-in for GCMBaseIntentService of Google's GCM client library, which no registry serves:
 * turns GCM's REGISTRATION and RECEIVE broadcasts into the callbacks, keeping the registration
 * id through GCMRegistrar.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				String oldId = GCMRegistrar.getRegistrationId(this);
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, oldId);
			} else if (error != null) {
				onError(this, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			// Every RECEIVE broadcast goes to onMessage in this stub, while the GCM library sends
			// a message_type of deleted_messages to onDeletedMessages instead.
			onMessage(this, intent);
		}
	}
}
