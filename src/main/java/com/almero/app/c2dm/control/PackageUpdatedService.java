package com.almero.app.c2dm.control;

import android.content.Context;
import android.content.Intent;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseService;
import com.almero.app.c2dm.util.GCMPreference;
import com.almero.app.c2dm.util.PhoneStatus;
import com.almero.app.c2dm.util.RegisterUtil;

/**
 * GCM drops the registration id when the app is updated: an app that was used before registers
 * again.
 */
public class PackageUpdatedService extends BaseService {
	private final static String NAME = PackageUpdatedService.class.getSimpleName();

	public PackageUpdatedService() {
		super(NAME);
	}

	public static void runIntentInService(Context context, Intent intent) {
		intent.setClass(context, PackageUpdatedService.class);
		context.startService(intent);
	}

	@Override
	protected void onIntent(Intent intent) throws Exception {
		if (GCMPreference.getGlobalValue(this, Global.FEATURE_ENABLE_PACKAGE_UPDATE_LISTENER)
				&& RegisterUtil.isUsedBefore(this)
				&& !RegisterUtil.isRegistered(this)
				&& RegisterUtil.checkDevice(this) == PhoneStatus.DEVICE_AVAILABLE) {
			RegisterUtil.register(this);
		}
	}
}
