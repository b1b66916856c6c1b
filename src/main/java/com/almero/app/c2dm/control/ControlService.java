package com.almero.app.c2dm.control;

import android.content.Context;
import android.content.Intent;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseService;
import com.almero.app.c2dm.util.network.GCMFileTransfer;
import com.almero.util.log.SLog;

/**
 * Runs the file transfer that a control message names in its extras "type" and "file".
 */
public class ControlService extends BaseService {
	private final static String NAME = ControlService.class.getSimpleName();

	public ControlService() {
		super(NAME);
	}

	public static void runIntentInService(Context context, Intent intent) {
		intent.setClass(context, ControlService.class);
		context.startService(intent);
	}

	@Override
	protected void onIntent(Intent intent) throws Exception {
		String type = intent.getStringExtra("type");
		GCMFileTransfer transfer = GCMFileTransfer.getInstance(this, type);
		if (transfer != null) {
			transfer.setFile(intent.getStringExtra("file"));
			SLog.d(Global.CONTROL_LOG_TAG, "Transfer(" + type + ") result : " + transfer.excuteTransfer());
		}
	}
}
