/*
 * Reprocesses a stored incoming message whose content Uri arrives in the EXTRA_URI string extra.
 * onIntent loads the row, bumps and saves its retry count, and posts a reply to the server. It
 * then copies the parsed response into the row, broadcasts the row's intent and purges old rows.
 * The loaded row is kept in the field to, which onException reads to schedule another attempt 30
 * seconds later through AlarmManager while the retry count is below MAX_RETRY.
 */
package com.almero.app.c2dm.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

import com.almero.app.c2dm.C2DMIntent;
import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.baseservice.BaseService;
import com.almero.app.c2dm.push.to.ReceiveProviderTO;
import com.almero.app.c2dm.push.to.ReceiveReplyTO;
import com.almero.util.log.SLog;

import java.util.Calendar;

public class PushReceiveRetryService extends BaseService {
	private final static String NAME = PushReceiveRetryService.class.getSimpleName();
	private static final int MAX_RETRY = 3;
	
	public PushReceiveRetryService() {
		super(NAME);
	}

	/**
	 * Set by onIntent and read by onException to decide whether to retry.
	 */
	protected ReceiveProviderTO to;
	
	@Override
	protected void onException(Intent intent, Exception e) {
		if (to != null) {
			try {
				// The count checked is the already incremented one, so with MAX_RETRY 3 a new
				// alarm follows a failure only while the stored count is 1 or 2, not 3.
				if (to.getRetry() < MAX_RETRY) {
					setReceiveRetryAlarm(to.getUri());
				}
			} catch (Exception e1) {
				SLog.e(Global.PUSH_LOG_TAG, e1);
				// If the retry alarm cannot be scheduled, the row is removed.
				to.delete(this);
			}
		}
	}

	@Override
	protected void onIntent(Intent intent) throws Exception {
		SLog.v(Global.PUSH_LOG_TAG, intent.toString());
		
		Uri uri = Uri.parse(intent.getStringExtra(C2DMIntent.EXTRA_URI));
		to = new ReceiveProviderTO(this, uri);
		// The count is saved before the network call, so an attempt that fails still counts toward
		// MAX_RETRY.
		to.setRetry(to.getRetry() + 1);
		to.update(this);
		ReceiveReplyTO replyTO = new ReceiveReplyTO(this, to);
		String json = replyTO.executeNetwork();
		
		updateTO(json);
		sendBroadcast(to.getIntent());
		to.deleteOld(this);
	}
	
	private void updateTO(String json) {
		JSONPushReplyParser jp = new JSONPushReplyParser(json);
		jp.executeParser();
		
		to.setCategories(jp.getIntentCategories());
		to.setData(jp.getIntentData());
		to.setExtras(jp.getIntentExtras());
		to.setNotiType(jp.getNotiType());
		to.setReceiverAppPackage(jp.getReceiverPackage());
		// The receive time comes from the device clock; deleteOld compares it against its 72-hour
		// cutoff.
		to.setReceiverTimestamp(System.currentTimeMillis());
		to.setSender(jp.getSender());
		
		to.setSenderTimestamp(jp.getTimestamp());
		to.setService(jp.getService());
		to.setTitle(jp.getTitle());
		to.setType(jp.getIntentType());
		// Marking the row as broadcast makes it eligible for deleteOld once it is old enough.
		to.setBroadcast(true);

		to.update(this);
	}
	
	private void setReceiveRetryAlarm(Uri uri) {
		Intent i = new Intent(this, PushReceiveRetryService.class);
		i.putExtra(C2DMIntent.EXTRA_URI, uri.toString());
		
		// Using the row id as the request code gives each message its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras.
		PendingIntent pi = PendingIntent.getService(this, (int) ContentUris.parseId(uri), i, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 30);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancel then set keeps at most one pending retry alarm for this message.
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		
		SLog.d(Global.PUSH_LOG_TAG, "Set Retry Procedure for Receive Message");
	}
}
