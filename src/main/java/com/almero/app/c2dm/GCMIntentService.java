package com.almero.app.c2dm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;
import com.almero.app.c2dm.push.JSONPushReplyParser;
import com.almero.app.c2dm.push.PushReceiveRetryService;
import com.almero.app.c2dm.push.to.ReceiveProviderTO;
import com.almero.app.c2dm.push.to.ReceiveReplyTO;
import com.almero.app.c2dm.util.RegisterUtil;
import com.almero.util.log.SLog;

import java.util.Calendar;
import java.util.HashMap;

/**
 * GCM callbacks. Registration results go to RegisterUtil and client apps. Each push is stored,
 * confirmed to the server, filled in from the reply, then rebroadcast.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * GCM error strings mapped to numeric result codes; unmapped errors become
	 * REGISTRATION_ERROR_UNKNOWN.
	 */
	private static final HashMap<String, Integer> errorMap = new HashMap<String, Integer>();
	
	protected ReceiveProviderTO to;
	
	static {
		errorMap.put("SERVICE_NOT_AVAILABLE", RegisterUtil.REGISTRATION_ERROR_SERVICE_NOT_AVAILABLE);
		errorMap.put("ACCOUNT_MISSING", RegisterUtil.REGISTRATION_ERROR_ACCOUNT_MISSING);
		errorMap.put("AUTHENTICATION_FAILED", RegisterUtil.REGISTRATION_ERROR_AUTHENTICATION_FAILED);
		errorMap.put("TOO_MANY_REGISTRATIONS", RegisterUtil.REGISTRATION_ERROR_TOO_MANY_REGISTRATIONS);
		errorMap.put("INVALID_SENDER", RegisterUtil.REGISTRATION_ERROR_INVALID_SENDER);
		errorMap.put("PHONE_REGISTRATION_ERROR", RegisterUtil.REGISTRATION_ERROR_PHONE_REGISTRATION_ERROR);
		errorMap.put("INVALID_PARAMETERS", RegisterUtil.REGISTRATION_ERROR_INVALID_PARAMETERS);
	}
	
	@Override
	protected String[] getSenderIds(Context context) {
		// A missing sender id aborts with IllegalStateException instead of registering with none.
		String sId = RegisterUtil.getSenderId(context);
		if (sId == null)
			throw new IllegalStateException();
		
		return new String[] { sId };
	}

	@Override
	protected void onError(Context context, String error) {
		try {
			SLog.d(Global.REGI_LOG_TAG, "GCM Registration message : " +
					"Error(Code : " + error + ")");

			Integer errorCode = errorMap.get(error);

			if (errorCode != null) {
				switch (errorCode.intValue()) {
				// An invalid sender drops the stored sender id.
				case RegisterUtil.REGISTRATION_ERROR_INVALID_SENDER:
					RegisterUtil.removeSenderId(this);
					break;
				}
			} else {
				// unknown error
				errorCode = RegisterUtil.REGISTRATION_ERROR_UNKNOWN;
			}

			// Every client application receives the code, known or unknown.
			RegisterUtil.sendResultToAllApplication(this, errorCode);
		} catch (Exception e) {
			onException(e);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			SLog.v(Global.PUSH_LOG_TAG, intent.toString());

			// Kept in a field so onReceiveException can act on the stored record.
			to = new ReceiveProviderTO(this, intent);
			// A SQLException anywhere in this block is reported to the server as a duplicate
			// message.
			to.insert(this); // receive push 을 로컬디비에 기록
			
			ReceiveReplyTO replyTO = new ReceiveReplyTO(this, to);
			String json = replyTO.executeNetwork();
			updateTO(json);
			// Broadcast only after updateTO has filled in the reply data; old records are pruned
			// last.
			sendBroadcast(to.getIntent());
			to.deleteOld(this);
		} catch (Exception e) {
			onReceiveException(e);
		}
	}

	@Override
	protected void onRegistered(Context context, String id) {
		try {
			SLog.d(Global.REGI_LOG_TAG, "GCM Registration message : " +
					"Registered(ID : " + id + ")");

			if (RegisterUtil.isUsedBefore(this)) {
				RegisterUtil.updateRegistrationIdToServer(this);
			}

			RegisterUtil.handleAllApplicationRequestToServer(this);
		} catch (Exception e) {
			onException(e);
		}
	}

	@Override
	protected void onUnregistered(Context context, String id) {
		try {
			SLog.d(Global.REGI_LOG_TAG, "GCM Registration message : " +
					"Unregistered(ID : " + id + ")");
			
			RegisterUtil.unregisterToServer(this);	
			RegisterUtil.removeSenderId(this);
		} catch (Exception e) {
			onException(e);
		}
	}
	
	private void onException(Exception e) {
		SLog.e(Global.REGI_LOG_TAG, e);
	}
	
	/**
	 * A SQLException sends E_DUPLICATE_MSG, and any other failure schedules a retry in 30 seconds.
	 * If that handling fails too, the stored record is deleted when it has an id.
	 */
	private void onReceiveException(Exception e) {
		if (to != null) {
			try {
				ReceiveReplyTO replyTO = new ReceiveReplyTO(this, to);

				if (e instanceof SQLException) {
					// DB 삽입후 서버에 중복레코드 명시
					replyTO.setError(ReceiveReplyTO.E_DUPLICATE_MSG);
					replyTO.executeNetwork();
				} else {
					setReceiveRetryAlarm(to.getUri());
				}				
			} catch (Exception e1) {
				SLog.e(Global.PUSH_LOG_TAG, e1);
				if (to.getId() != null) {
					to.delete(this);
				}
			}
		}
	}

	/**
	 * Receiver timestamp is local time; the sender timestamp comes from the reply.
	 */
	private void updateTO(String json) {
		JSONPushReplyParser p = new JSONPushReplyParser(json);
		p.executeParser();

		to.setCategories(p.getIntentCategories());
		to.setData(p.getIntentData());
		to.setExtras(p.getIntentExtras());
		to.setNotiType(p.getNotiType());
		to.setReceiverAppPackage(p.getReceiverPackage());
		to.setReceiverTimestamp(System.currentTimeMillis());
		to.setSender(p.getSender());
		to.setSenderTimestamp(p.getTimestamp());
		to.setService(p.getService());
		to.setTitle(p.getTitle());
		to.setType(p.getIntentType());
		to.setBroadcast(true);
		to.update(this);
	}
	
	private void setReceiveRetryAlarm(Uri uri) {
		Intent i = new Intent(this, PushReceiveRetryService.class);
		i.putExtra(C2DMIntent.EXTRA_URI, uri.toString());
		PendingIntent pi = PendingIntent.getService(this, (int) ContentUris.parseId(uri), i, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 30);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancel before set keeps at most one retry alarm for this message; RTC_WAKEUP
		// fires even while the device sleeps.
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

		SLog.d(Global.PUSH_LOG_TAG, "Set Retry Procedure for Receive Message");
	}	
}
