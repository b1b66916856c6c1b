/*
 * Stand-in for GCMRegistrar of Google's GCM client library, which no registry serves, and for
 * GCM's registration service, which can't be had here. It keeps the registration id as the
 * library does and answers register and unregister at once with GCM's REGISTRATION broadcast.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(packageName);
		if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for action " + ACTION_REGISTRATION);
		}
	}

	/**
	 * GCM sender ids are project numbers: any other sender id is refused with INVALID_SENDER.
	 */
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		if (senderId.matches("[0-9]+")) {
			intent.putExtra(EXTRA_REGISTRATION_ID, "APA91b" + UUID.randomUUID().toString().replace("-", ""));
		} else {
			intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		}
		sendToApplication(context, intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		sendToApplication(context, intent);
	}

	/**
	 * "" when there is none, or when the app's version changed since it was stored.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
			return "";
		}
		return registrationId;
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, registrationId)
				.putInt(PROPERTY_APP_VERSION, getAppVersion(context))
				.commit();
	}

	private static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sendToApplication(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
