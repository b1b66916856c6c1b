package com.almero.app.c2dm.control;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.almero.app.c2dm.baseservice.BaseService;
import com.almero.app.c2dm.util.GCMPreference;
import com.almero.app.c2dm.util.PhoneStatus;
import com.almero.app.c2dm.util.RegisterUtil;

/**
 * Keeps the Wi-Fi MAC that PhoneStatus.getUID falls back to, and sends the requests that wait for
 * the network once it is connected.
 */
public class NetworkStateChangedService extends BaseService {
	private final static String NAME = NetworkStateChangedService.class.getSimpleName();

	public NetworkStateChangedService() {
		super(NAME);
	}

	public static void runIntentInService(Context context, Intent intent) {
		intent.setClass(context, NetworkStateChangedService.class);
		context.startService(intent);
	}

	@Override
	protected void onIntent(Intent intent) throws Exception {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			String macAddress = PhoneStatus.getWifiMacAddress(this);
			if (macAddress != null) {
				GCMPreference.setWifiMacAddress(this, macAddress);
			}
		}
		if (PhoneStatus.getNetworkState(this) == PhoneStatus.NETWORK_STATE_CONNECTED
				&& RegisterUtil.getIsWaitingRequest(this)) {
			RegisterUtil.handleAllApplicationRequestToServer(this);
		}
	}
}
