/*
 * Drives device-level GCM registration and the per-app registrations kept in a local request
 * table, and reports each outcome to the requesting app by broadcast. saveAppRegistrationRequest
 * checks incoming app intents and queues them. handleAllApplicationRequestToServer later replays
 * the queued rows against the service server, broadcasts results, and passes each outcome to
 * handleServerResultCode, which keeps, promotes or deletes the row. Server calls are built by
 * ServerRequestMSG and sent through startNetwork, which yields null on any caught failure. The
 * sender ID is cached in GCMPreference and fetched from the server on first use, and a failed
 * device-level notification schedules a retry alarm fifteen minutes ahead.
 */
package com.almero.app.c2dm.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gcm.GCMRegistrar;
import com.almero.app.c2dm.C2DMAppIntent;
import com.almero.app.c2dm.C2DMIntent;
import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.providers.RegAppListDb;
import com.almero.app.c2dm.providers.RegAppListDb.RegAppListDbColums;
import com.almero.app.c2dm.providers.RegAppListDbAdapter;
import com.almero.app.c2dm.providers.RegHistoryDbAdapter;
import com.almero.app.c2dm.util.json.JSONDef;
import com.almero.app.c2dm.util.network.C2DMHTTPConnection;
import com.almero.util.log.SLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Calendar;

import org.apache.http.HttpException;

public class RegisterUtil extends Global{

	/**
	 * Outcomes of one server call for an app. SERVER_ERROR_FAIL_TO_GET_SENDERID is sent to pending
	 * apps when no sender ID could be obtained.
	 */
	public static final int SERVER_OK = 1;
	public static final int SERVER_ALREADY_EXIST = 0;
	public static final int SERVER_ERROR_UNKNOWN = -1;
	public static final int SERVER_ERROR_TOO_MANY_REGISTERED = -2;
	public static final int SERVER_ERROR_FAIL_TO_GET_SENDERID = -400;

	/**
	 * Results of checkDevice. DEVICE_FAIL_NETWORK_DISCONNTECT is also reported to apps whose
	 * queued registration is processed while offline.
	 */
	public static final int DEVICE_OK = 0;
    public static final int DEVICE_FAIL_NETWORK_BG_DATE_DISABLED = -4;
    public static final int DEVICE_FAIL_NETWORK_DISCONNTECT = -7;
    public static final int DEVICE_FAIL_GCM_NOT_SUPPORTED = -301;
    public static final int DEVICE_FAIL_MANIFEST_FAIL = -302;

    /**
     * Error codes for app requests and GCM registration. handleServerResultCode deletes a queued
     * registration row for each REGISTRATION_ERROR code.
     */
    public static final int APP_REQUEST_FAIL_INVAILD_EXTRA_DATA = -5;
    public static final int REGISTRATION_ERROR_ACCOUNT_MISSING = -3;
    public static final int REGISTRATION_ERROR_AUTHENTICATION_FAILED = -202;
    public static final int REGISTRATION_ERROR_TOO_MANY_REGISTRATIONS = -203;
    public static final int REGISTRATION_ERROR_INVALID_SENDER = -204;
    public static final int REGISTRATION_ERROR_PHONE_REGISTRATION_ERROR = -205;
    public static final int REGISTRATION_ERROR_INVALID_PARAMETERS = -206;
    public static final int REGISTRATION_ERROR_SERVICE_NOT_AVAILABLE = -10;
    public static final int REGISTRATION_ERROR_UNKNOWN = -255;

	/**
	 * Delay used by setAlarmServerRetry, added to the current wall-clock time.
	 */
	private static final int SERVER_RETRY_INTERVAL_IN_MINITE = 15;
    /**
     * Account type passed to AccountManager in checkPrimaryAccount.
     */
    private static final String GOOGLE_ACCOUNT_TYPE			= "com.google";	
/***************
 * Registration
 ***************/
	public static void register(Context context){
		// A false return means no sender ID could be read from preferences or the server. Every
		// row with state 1 is then told SERVER_ERROR_FAIL_TO_GET_SENDERID and settled with that
		// code.
		if(!sendGCMRegistrationRequest(context, true)){
			RegisterUtil.sendResultToAllApplication(context, SERVER_ERROR_FAIL_TO_GET_SENDERID);
		}
		return;
	}
	
	public static void unRegister(Context context){
		// The boolean result is ignored because the unregister branch always returns true.
		sendGCMRegistrationRequest(context, false);
		return;
	}
/*********************
 * Registered Action
 *********************/
	public static void updateRegistrationIdToServer(Context context){
        SLog.d(Global.REGI_LOG_TAG, "Send Registration ID Update to Server.");
        // On failure only a retry alarm is set; the failed update is not queued anywhere in this
        // class.
        if(!notifyUpdateRegistrationIDToServiceServer(context)){
            SLog.w(Global.REGI_LOG_TAG, "Fail to Update Registration ID");
            setAlarmServerRetry(context);
        }
        return;
	}
	public static void unregisterToServer(Context context){
        SLog.d(Global.REGI_LOG_TAG, "Send GCM Unregistration Event to Server.");
        // A failed notice schedules a retry, but the steps below still run.
        if(!notifyUnregistrationToServiceServer(context)){
            SLog.w(Global.REGI_LOG_TAG, "Fail to notify GCM Unregistration Event");
            setAlarmServerRetry(context);
        }
        // The sender ID is dropped whether or not the server was reached, so the next getSenderId
        // call asks the server for a fresh one.
        removeSenderId(context);
        return;
	}
	
/***********************************
 * Registration Request To Server
 ***********************************/
	public static void handleAllApplicationRequestToServer(Context context){
		// Kept across rows: a row that is neither register nor unregister reuses the last result.
		int resultCode = SERVER_ERROR_UNKNOWN;
		// The waiting flag is cleared before the pass. handleServerResultCode sets it again
		// whenever an unregistration row fails, so after the loop it reflects only this pass.
		setIsWaitingRequest(context, false);
		
		RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(context);
		// Every row whose state column differs from 3 is replayed, in cursor order.
		Cursor cursor = adapter.getCursor(null, "_state<>3", null, null);
		if(cursor != null && cursor.moveToFirst()){
			do{
				final int id = cursor.getInt(cursor.getColumnIndex(RegAppListDbColums._ID));
				final String pkg = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.PACKAGE_NAME));
				final String service = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.SERVICE_NAME));
				final String reqCode = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.REQUEST_CODE));
				final String receiverID = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.RECEIVER_ID));
				final int requestType = cursor.getInt(cursor.getColumnIndex(RegAppListDbColums.STATE));
				// EXTRA1 is stored as text and parsed here before being passed on to
				// handleServerResultCode.
				final int errorCode = Integer.valueOf(cursor.getString(cursor.getColumnIndex(RegAppListDbColums.EXTRA1)));
				
				// Network state is checked per row, so a connection lost partway through fails
				// only the remaining rows.
				if(PhoneStatus.getNetworkState(context) == PhoneStatus.NETWORK_STATE_CONNECTED){
					if(requestType == RegAppListDb.STATE_REQUEST_REGISTRATION){
						resultCode = requestApplicationRegisterToServiceServer(context, service, receiverID);
						// Only registrations produce a broadcast to the app; unregistrations are
						// settled without one.
						sendResultToApplication(context, pkg, reqCode, resultCode);
					}else if(requestType == RegAppListDb.STATE_REQUEST_UNREGISTRATION){
						resultCode = requestApplicationUnregisterToServiceServer(context, service);
					}
					handleServerResultCode(context, requestType, id, resultCode, errorCode);
				}else{
					// While offline, registration rows are reported and then deleted with
					// DEVICE_FAIL_NETWORK_DISCONNTECT. Unregistration rows fall to the default
					// case instead, so they stay queued and set the waiting flag.
					if(requestType == RegAppListDb.STATE_REQUEST_REGISTRATION){
						RegisterUtil.sendResultToApplication(context, pkg, reqCode, DEVICE_FAIL_NETWORK_DISCONNTECT);
					}
					handleServerResultCode(context, requestType, id, DEVICE_FAIL_NETWORK_DISCONNTECT, errorCode);
				}
			}while(cursor.moveToNext());
		}
		if(cursor != null){
			cursor.close();
		}
		return;
	}
	
/*******************************************
 * Save Receive Application Data to (RegApp)
 *******************************************/
	public static Uri saveAppRegistrationRequest(Context context, Intent intent){
		// Returns the inserted row's Uri. It returns null when the action is unknown, a required
		// extra is missing or blank, or the insert fails.
		Uri uri = null;
		int state;
		int extra1 = 0;
		RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(context);
		String pkg = intent.getStringExtra(C2DMAppIntent.EXTRA_SENDER_APP_PACKAGE);
		String service = intent.getStringExtra(C2DMAppIntent.EXTRA_SERVICE_NAME);
		String reqCode = intent.getStringExtra(C2DMAppIntent.EXTRA_APP_REQUEST_CODE);
		String receiverID = intent.getStringExtra(C2DMAppIntent.EXTRA_RECEIVER_ID);
		if(intent.getAction().equals(C2DMAppIntent.ACTION_C2DM_APP_REGI)){
			state = RegAppListDb.STATE_REQUEST_REGISTRATION;
			if(receiverID == null){// Fall back to the device phone number.
				receiverID = PhoneStatus.getMyPhoneNumber(context);
			}
			// For registration, all four values must be non-null and non-blank after trimming; for
			// example, a service extra of only spaces is rejected and logged.
			if(pkg != null && service != null && reqCode != null && receiverID != null
					&& pkg.trim().length() != 0 && service.trim().length() != 0 && reqCode.trim().length() != 0 && receiverID.trim().length() != 0){
			}else{
				SLog.d(Global.REGI_LOG_TAG, "Fail to save Request : " + pkg+", "+service+", "+reqCode+", "+receiverID);
				return uri;
			}
		}else if(intent.getAction().equals(C2DMAppIntent.ACTION_C2DM_APP_UNREGI)){
			state = RegAppListDb.STATE_REQUEST_UNREGISTRATION;
			if(service != null && service.trim().length() != 0){
				// Unregistration first removes every existing row for that service name, of any
				// package or state, and then queues the unregister row below. Only the service
				// name is required.
				adapter.delete("_serviceName=?", new String[]{service});
			}else{
				SLog.d(Global.REGI_LOG_TAG, "Fail to save Request : Service Name is NULL");
				return uri;
			}
		}else{
			SLog.d(Global.REGI_LOG_TAG, "UKNOWN REQUEST ERROR : fail to save request");
			return uri;
		}
		
		// extra1 is always 0 for new rows. For unregister rows, pkg, reqCode and receiverID are
		// whatever the intent carried and may be null.
		ContentValues cv = adapter.makeContentValues(pkg, service, reqCode, receiverID, state, extra1);
		uri = adapter.insert(cv);
		if(uri != null){
			SLog.d(Global.REGI_LOG_TAG, "Success insert App Request : " 
					+"Saved Data(Package Name = " + pkg
					+", Service Name = " + service
					+", Request Code = " + reqCode
					+", Receiver ID = " + receiverID
					+", State = " + state + ")");
		}
		return uri;
	}
/******************************
 * Intent Request Check Methods
 ******************************/
	public static boolean isRegisteredRequest(Context context, Intent intent){
		// True only if a row matches all four extras exactly and is in STATE_REGISTERED. Any
		// missing extra gives false without a query.
		boolean result = false;
		String senderPkg = intent.getStringExtra(C2DMAppIntent.EXTRA_SENDER_APP_PACKAGE);
		String service = intent.getStringExtra(C2DMAppIntent.EXTRA_SERVICE_NAME);
		String reqCode = intent.getStringExtra(C2DMAppIntent.EXTRA_APP_REQUEST_CODE);
		String receiverID = intent.getStringExtra(C2DMAppIntent.EXTRA_RECEIVER_ID);
		if(senderPkg != null && service != null && reqCode != null && receiverID != null){
			
		}else{
			return result;
		}
		
		RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(context);
		Cursor cursor = adapter.getCursor(null
										, "_packageName=? and _serviceName=? and _requestCode=? and _receiverID=? and _state=?"
										, new String[]{senderPkg, service, reqCode, receiverID, String.valueOf(RegAppListDb.STATE_REGISTERED)}
										, null);
		if(cursor != null){
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}
	
	public static boolean isDuplicateActiveRequest(Context context, Intent intent){
		// Uses the same four-way match as isRegisteredRequest, but against rows still in
		// STATE_REQUEST_REGISTRATION, which handleServerResultCode has not yet settled.
		boolean result = false;
		String senderPkg = intent.getStringExtra(C2DMAppIntent.EXTRA_SENDER_APP_PACKAGE);
		String service = intent.getStringExtra(C2DMAppIntent.EXTRA_SERVICE_NAME);
		String reqCode = intent.getStringExtra(C2DMAppIntent.EXTRA_APP_REQUEST_CODE);
		String receiverID = intent.getStringExtra(C2DMAppIntent.EXTRA_RECEIVER_ID);
		if(senderPkg != null && service != null && reqCode != null && receiverID != null){
			
		}else{
			return result;
		}
		
		RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(context);
		Cursor cursor = adapter.getCursor(null
										, "_packageName=? and _serviceName=? and _requestCode=? and _receiverID=? and _state=?"
										, new String[]{senderPkg, service, reqCode, receiverID, String.valueOf(RegAppListDb.STATE_REQUEST_REGISTRATION)}
										, null);
		// moveToNext on a fresh cursor succeeds only when at least one row exists, so the count
		// test that follows is then always true.
		if(cursor != null && cursor.moveToNext()){
			result = cursor.getCount() > 0;
		}
		if(cursor != null){
			cursor.close();
		}
		return result;
	}

	public static boolean isUsedBefore(Context context){
		// True when any row has state column 3.
		boolean result = false;
		RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(context);
		Cursor cursor = adapter.getCursor(null, "_state=3", null, null);
		if(cursor != null){
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}
	
/*******************************
 * Device Preference Check
 *******************************/
	public static boolean isRegistered(Context context){
		// GCMRegistrar returns an empty string when no registration id is stored, so an empty id
		// counts as unregistered.
		String regID = GCMRegistrar.getRegistrationId(context);
        if ("".equals(regID)) {
        	return false;
        }else{
        	return true;
        }
	}
	
	public static int checkDevice(Context context){
		// Checks run in order: GCM support, then manifest, then network. The first exception
		// decides the code, and a connected network leaves DEVICE_OK.
		int result = DEVICE_OK;
		try{
			// GCMRegistrar throws UnsupportedOperationException here when the device lacks GCM
			// support.
			GCMRegistrar.checkDevice(context);
			// GCMRegistrar throws IllegalStateException here when the manifest lacks the required
			// GCM declarations.
			GCMRegistrar.checkManifest(context);	
	
			// Network states other than the two listed leave result at DEVICE_OK.
			switch(PhoneStatus.getNetworkState(context)){
			case PhoneStatus.NETWORK_STATE_BG_DATA_DISABLED:
				result = DEVICE_FAIL_NETWORK_BG_DATE_DISABLED; 
				break;
			case PhoneStatus.NETWORK_STATE_DISCONNECTED:
				result = DEVICE_FAIL_NETWORK_DISCONNTECT; 
				break;
			}
		}catch(UnsupportedOperationException e){
			result = DEVICE_FAIL_GCM_NOT_SUPPORTED;
		}catch(IllegalStateException e){
			result = DEVICE_FAIL_MANIFEST_FAIL;
		}catch(Throwable e){
			
		}
		return result;
	}
	
	public static boolean checkPrimaryAccount(Context context){
        AccountManager accountManager = AccountManager.get(context);
        Account accounts[] = null;
        accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        
        // Only the first Google account is inspected; true needs at least one account with a
        // non-null name.
        if(accounts != null && accounts.length > 0){
            if(accounts[0] == null || accounts[0].name == null){
                return false;
            }else{
                return true;
            }
        }else{
            return false;
        }
	}
/*****************************
 * Send Message to Application
 *****************************/
	public static void sendResultToAllApplication(Context context, int resultCode){
		// Broadcasts resultCode to every row in state 1, then settles each of those rows with the
		// same code.
		RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(context);
		Cursor cursor = adapter.getCursor(null, "_state=1", null, null);
		if(cursor != null && cursor.moveToFirst()){
			do{
				final int id = cursor.getInt(cursor.getColumnIndex(RegAppListDbColums._ID));
				final String pkg = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.PACKAGE_NAME));
				final String reqCode = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.REQUEST_CODE));
				final int errorCode = Integer.valueOf(cursor.getString(cursor.getColumnIndex(RegAppListDbColums.EXTRA1)));
				
				sendResultToApplication(context, pkg, reqCode, resultCode);
				// Rows are settled as registrations whatever their stored state. For example,
				// SERVER_ERROR_FAIL_TO_GET_SENDERID (-400) has no case in handleServerResultCode,
				// so it reaches default and the row is deleted.
				handleServerResultCode(context, RegAppListDb.STATE_REQUEST_REGISTRATION, id, resultCode, errorCode);
			}while(cursor.moveToNext());
		}
		if(cursor != null){
			cursor.close();
		}
		
		return;
	}
    public static void sendResultToApplication(Context context, Intent intent, int resultCode){
    	// Reads the package and request code from the app's own intent. Either may be null, and is
    	// then left out of the broadcast.
    	String packageName = intent.getStringExtra(C2DMAppIntent.EXTRA_SENDER_APP_PACKAGE);
    	String reqCode = intent.getStringExtra(C2DMAppIntent.EXTRA_APP_REQUEST_CODE);
        sendResultToApplication(context, packageName, reqCode, resultCode);
        return;
    }

    public static void sendResultToApplication(Context context, String packageName, String reqCode, int resultCode){
        SLog.d(Global.REGI_LOG_TAG, "Result(code : " + resultCode 
                +") To Application(Package : " + packageName 
                +", Request Code : "+reqCode
                +").");

        Intent resultIntent = new Intent(C2DMAppIntent.ACTION_C2DM_RESULT);
        if(packageName != null){
            // The package name is used as a category, so only receivers whose filter declares that
            // category receive this broadcast.
            resultIntent.addCategory(packageName);
        }
        if(reqCode != null){
            resultIntent.putExtra(C2DMAppIntent.EXTRA_APP_REQUEST_CODE, reqCode);
        }
        resultIntent.putExtra(C2DMAppIntent.EXTRA_RESULT, resultCode);
        // Lets the broadcast reach packages that are in the stopped state.
        resultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(resultIntent);
        // Every result sent is also appended to the history table as package, request code and
        // result, separated by commas.
        RegHistoryDbAdapter.insert(context, RegHistoryDbAdapter.TYPE_SEND_APPLICATION_RESULT, packageName + ", " + reqCode + ", " + resultCode);
        return;
    }	

/*******************
 * Server Retry
 *******************/
    public static void setAlarmServerRetry(Context context){
        Intent retryIntent = new Intent(C2DMIntent.ACTION_C2DM_SKYSERVER_REQUEST_RETRY);
        retryIntent.addCategory(C2DMIntent.CATEGORY_RETRY);
        // Request code 0, flags 0, and the same action and category yield a PendingIntent matching
        // the one built in cancelAlarmServerRetry, which is how that method can cancel this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, a call at 10:00 schedules the alarm for 10:15 wall-clock time, and
        // RTC_WAKEUP wakes the device if it is asleep.
        calendar.add(Calendar.MINUTE, SERVER_RETRY_INTERVAL_IN_MINITE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Keeps at most one retry alarm pending; each call restarts the fifteen-minute wait
        // instead of adding another alarm.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        SLog.d(Global.REGI_LOG_TAG, "Set Server Retry Procedure Schedule on " + calendar.getTime().toString());
        return;
    }
    
    public static void cancelAlarmServerRetry(Context context){
        Intent serverRetryIntent = new Intent(C2DMIntent.ACTION_C2DM_SKYSERVER_REQUEST_RETRY);
        serverRetryIntent.addCategory(C2DMIntent.CATEGORY_RETRY);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serverRetryIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        SLog.d(Global.REGI_LOG_TAG, "Cancel Server Retry Procedure.");
        return;
    }
/*****************
 * Preference
 *****************/
	public static boolean getIsWaitingRequest(Context context){
		return GCMPreference.getIsWaitingRequest(context);
	}
	public static void setIsWaitingRequest(Context context, boolean waitFlag){
		GCMPreference.setIsWaitingRequest(context, waitFlag);
		return;
	}
	
	public static String getSenderId(Context context){
		// Serves the cached sender ID when present. Otherwise it asks the server and caches a
		// non-null answer, so a failed fetch is tried again on the next call.
		String senderID = GCMPreference.getSenderId(context);
		if(senderID == null){
			senderID = requestSenderIdFromServiceServer(context);
			if(senderID != null){
				setSenderId(context, senderID);
			}
	    }
		return senderID;
	}
	public static void setSenderId(Context context, String regid){
		GCMPreference.setSenderId(context, regid);
		return;
	}
	public static void removeSenderId(Context context){
		GCMPreference.removeSenderId(context);
		return;
	}
	
	public static String getRegistrationId(Context context){
		return GCMRegistrar.getRegistrationId(context);
	}
	
/***************
 * Util
 ***************/
    private static void handleServerResultCode(Context context, int requestType, int id, int resultCode, int errorCode){
        // Settles one queued row after a server attempt. For registration rows, errors delete the
        // row, SERVER_OK promotes it to STATE_REGISTERED, and SERVER_ALREADY_EXIST keeps it only
        // if no other row has the same service and receiver. For unregistration rows, success
        // deletes the row and any failure leaves it queued and sets the waiting flag. Other
        // request types change nothing.
        RegAppListDbAdapter adapter = RegAppListDbAdapter.getAdapter(context);
        if(requestType == RegAppListDb.STATE_REQUEST_REGISTRATION){
	        switch(resultCode){
            case REGISTRATION_ERROR_ACCOUNT_MISSING:
	        case REGISTRATION_ERROR_AUTHENTICATION_FAILED:
            case REGISTRATION_ERROR_TOO_MANY_REGISTRATIONS:
            case REGISTRATION_ERROR_INVALID_SENDER:
            case REGISTRATION_ERROR_PHONE_REGISTRATION_ERROR:
            case REGISTRATION_ERROR_INVALID_PARAMETERS:
            case REGISTRATION_ERROR_SERVICE_NOT_AVAILABLE:
            case REGISTRATION_ERROR_UNKNOWN:
            case DEVICE_FAIL_NETWORK_DISCONNTECT:
            case SERVER_ERROR_TOO_MANY_REGISTERED:
            case SERVER_ERROR_UNKNOWN:
                adapter.delete(id);
	            break;
            case SERVER_OK:
	            ContentValues cv = new ContentValues();
	            cv.put(RegAppListDbColums.STATE, RegAppListDb.STATE_REGISTERED);
	            adapter.update(id, cv);
            	break;
            case SERVER_ALREADY_EXIST:
                // Reads this row's service and receiver to look for other rows with the same pair.
                // For example, if a row with a different _id already holds that pair, this one is
                // deleted as a duplicate.
                Cursor cursor = adapter.getCursor(id);
                if(cursor != null && cursor.moveToFirst()){
                    String serviceName = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.SERVICE_NAME));
                    String rcvID = cursor.getString(cursor.getColumnIndex(RegAppListDbColums.RECEIVER_ID));
    
                    // The row id is an int concatenated into the selection, while the service and
                    // receiver are bound as arguments.
                    Cursor tempCursor = adapter.getCursor(null
														, "_id<>" + id + " and _serviceName=? and _receiverID=?"
														, new String[]{serviceName, rcvID}
														, null);
                    if(tempCursor != null && tempCursor.moveToFirst()){
                        adapter.delete(id);
                        if(tempCursor != null){
                            tempCursor.close();
                        }
                    }else{
                        ContentValues cv2 = new ContentValues();
                        cv2.put(RegAppListDbColums.STATE, RegAppListDb.STATE_REGISTERED);
                        adapter.update(id, cv2);
                        if(tempCursor != null){
                            tempCursor.close();
                        }
                    }
                }
                if(cursor != null){
                    cursor.close();
                }
            	break;
            // Any unlisted code also deletes the row, so the explicit error list above has the
            // same effect as default.
            default:
                adapter.delete(id);
	        }
        }else if(requestType == RegAppListDb.STATE_REQUEST_UNREGISTRATION){
	        switch(resultCode){
	        case SERVER_OK:
	            adapter.delete(id);
	            break;
	        default:
	            // The row stays in the table for the next pass of
	            // handleAllApplicationRequestToServer, which clears this flag at its start.
	            setIsWaitingRequest(context, true);
	            break;
	        }
        }
		return;
    }

    
    private static boolean sendGCMRegistrationRequest(Context context, boolean isReg){
        // Returns false only when registering and no sender ID is available. GCMRegistrar register
        // and unregister start asynchronous work, so true means the request was issued, not that
        // it succeeded.
        boolean result = false;
        
        if(isReg){
	        String senderId = getSenderId(context);
	        
	        if(senderId == null){
	            SLog.d(Global.REGI_LOG_TAG, "Fail to get Sender ID from Server.");
	            return result;
	        }else{
	            SLog.d(Global.REGI_LOG_TAG, "Request GCM register with SenderID : " + senderId);
	            GCMRegistrar.register(context, senderId);
	        }
        }else{
        	SLog.d(Global.REGI_LOG_TAG, "Request GCM unregister");
            GCMRegistrar.unregister(context);
        }
        result = true;
        
        return result;
    }
    
/*******************************
 * Server Request
 *******************************/
	//	Request Sender ID
	private static String requestSenderIdFromServiceServer(Context context){
		String senderID = null;
		SLog.d(Global.REGI_LOG_TAG, "Send Request Sender ID to VEGAPush Server.");
		
		// Sends an empty body to the sender-ID URL. The raw reply string, or null on failure, is
		// taken as the ID.
		ServerRequestMSG requestMSG = ServerRequestMSG.getRequestSenderIdMSG(context);
		senderID = startNetwork(context, requestMSG);
		SLog.d(Global.REGI_LOG_TAG, "Receive ID from Server. ID = " + senderID);
		return senderID;
    }
	//	Notify RegID changed to Server
    private static boolean notifyUpdateRegistrationIDToServiceServer(Context context){
        boolean result = false;
        SLog.d(Global.REGI_LOG_TAG, "Send to VEGAPush Server that Registration ID updated.");
        
        ServerRequestMSG requestMSG = ServerRequestMSG.getRegistrationIdUpdateMSG(context);
        String response = startNetwork(context, requestMSG);

        // Calling equals on the constant first treats a null reply from startNetwork as failure
        // instead of throwing.
        if(JSONDef.RESULT_OK.equals(response)){
            SLog.d(Global.REGI_LOG_TAG, "Server reply : OK");
            result = true;
        }else{
            SLog.d(Global.REGI_LOG_TAG, "Server reply : Fail");
            result = false;
        }
        return result;
    }
    //	Notify to Server that Device unregistered GCM Service.
    private static boolean notifyUnregistrationToServiceServer(Context context){
        boolean result = false;
        
        SLog.d(Global.REGI_LOG_TAG, "Send to VEGAPush Server that Device unregistered GCM Service.");
        
        ServerRequestMSG requestMSG = ServerRequestMSG.getNotifyUnRegisteredMSG(context);
        String response = startNetwork(context, requestMSG);
        
        if(JSONDef.RESULT_OK.equals(response)){
            SLog.d(Global.REGI_LOG_TAG, "Server reply : OK");
            result = true;
        }else{
            SLog.d(Global.REGI_LOG_TAG, "Server reply : Fail");
            result = false;
        }
        return result;
    }
    //	Request Registration Event
    private static int requestApplicationRegisterToServiceServer(Context context, String serviceName, String receiverID){
        int serverResultCode;
        
        SLog.d(Global.REGI_LOG_TAG, "Register Application to Server.(Service:"+serviceName+", Receiver ID:"+receiverID+")");
        
        ServerRequestMSG requestMSG = ServerRequestMSG.getAppRegisterMSG(context, serviceName, receiverID);
        String response = startNetwork(context, requestMSG);
        
        // Only the three known replies are told apart. A null reply or any other text becomes
        // SERVER_ERROR_UNKNOWN, which deletes the queued row.
        if(JSONDef.RESULT_OK.equals(response)){
            serverResultCode = RegisterUtil.SERVER_OK;
        }else if(JSONDef.RESULT_OK_EXIST.equals(response)){
            serverResultCode = RegisterUtil.SERVER_ALREADY_EXIST;
        }else if(JSONDef.RESULT_ERR_TOO_MANY_REGI.equals(response)){
            serverResultCode = RegisterUtil.SERVER_ERROR_TOO_MANY_REGISTERED;
        }else{
            serverResultCode = RegisterUtil.SERVER_ERROR_UNKNOWN;
        }
		return serverResultCode;
    }
    //	Request UnRegistration Event
    private static int requestApplicationUnregisterToServiceServer(Context context, String serviceName){
        int serverResultCode;
        
        SLog.d(Global.REGI_LOG_TAG, "UnRegister Application to Server.(Service:"+serviceName+")");
        
        ServerRequestMSG requestMSG = ServerRequestMSG.getAppUnRegisterMSG(context, serviceName);
        String response = startNetwork(context, requestMSG);
        
        // Only an exact OK counts as success; any other reply keeps the unregistration queued
        // through the waiting flag.
        if(JSONDef.RESULT_OK.equals(response)){
            serverResultCode = RegisterUtil.SERVER_OK;
        }else{
            serverResultCode = RegisterUtil.SERVER_ERROR_UNKNOWN;
        }
		return serverResultCode;
    }
        
    private static String startNetwork(Context context, ServerRequestMSG requestMSG){
    	String receiveMgs = null;
        // Builds one connection per call from the message's URL and form body, and returns the
        // reply text from execute unchanged.
        C2DMHTTPConnection connection = new C2DMHTTPConnection(context, requestMSG.getUrl(), requestMSG.getData());
        
        try {
			receiveMgs = connection.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (C2DMHTTPConnection.C2DMResponseException e) {
			// Every caught exception yields null. Only response errors are also written to the
			// history table, with the exception text.
			RegHistoryDbAdapter.insert(context, RegHistoryDbAdapter.TYPE_RECEIVE_SKY_SERVER_REPLY, e.toString());
			e.printStackTrace();
		} catch (C2DMHTTPConnection.C2DMRequestException e) {
			e.printStackTrace();
		}
        
        return receiveMgs;
    }

}
