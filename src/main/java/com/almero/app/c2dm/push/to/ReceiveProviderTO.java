/*
 * Persistent record of one incoming push message, stored through a ContentResolver at
 * ReceiveInfoDb.DB_CONTENT_URI, with fields inherited from ReceiveInfoDbAdapter. It is built from
 * a delivery Intent, a bare guid or an existing row Uri, then written with insert or update. The
 * id, set by insert or loaded from a row, drives getUri, update and delete, none of which touch
 * the provider without it. It also checks for duplicates by guid, checks that the receiver app is
 * installed and can take the broadcast, and purges broadcast rows older than 72 hours.
 */
package com.almero.app.c2dm.push.to;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.c2dm.C2DMAppIntent;
import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.providers.ReceiveInfoDb;
import com.almero.app.c2dm.providers.ReceiveInfoDbAdapter;
import com.almero.app.c2dm.util.json.JSONSerializer;
import com.almero.util.log.SLog;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ReceiveProviderTO extends ReceiveInfoDbAdapter implements IProviderTO {

	/**
	 * The intent must carry the GUID extra, which is trimmed; a missing regno or uid defaults to
	 * "0".
	 */
	public ReceiveProviderTO(Context context, Intent intent) {
		guid       = intent.getStringExtra(INetTO.GUID).trim();
		regNo      = intent.getStringExtra(INetTO.REGNO);
		uid        = intent.getStringExtra(INetTO.UID);
		
		if (regNo == null) regNo = "0";
		if (uid == null) uid = "0";
	}
	
	/**
	 * Used when only the guid is known; regNo and uid become "0", as in the Intent constructor.
	 */
	public ReceiveProviderTO(Context context, String guid) {
		this.guid = guid.trim();
		regNo     = "0";
		uid       = "0";
	}

	/**
	 * Loads the first row for the Uri; if the query returns no cursor or no rows, nothing is
	 * loaded.
	 */
	public ReceiveProviderTO(Context context, Uri uri) {
		Cursor c = context.getContentResolver().query(
				uri, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				
				initFromCursor(c);
			}
			c.close();
		}
	}

	@Override
	public int delete(Context context) {
		if (getUri() != null) {
			return context.getContentResolver().delete(getUri(), null, null);
		} else {
			return 0;
		}
	}
	
	public int deleteOld(Context context) {
		// The cutoff is now minus 259,200,000 ms (72 h), a product that fits in int. Only rows
		// already broadcast and received before the cutoff are deleted, and the count of deleted
		// rows is returned.
		long l = System.currentTimeMillis() - (72 * 60 * 60 * 1000);
		return context.getContentResolver().delete(ReceiveInfoDb.DB_CONTENT_URI
				,ReceiveInfoDb.DB_TAG_RECEIVERTIMESTAMP + "<" + l + " and " 
				+ ReceiveInfoDb.DB_TAG_BROADCASTFLAG + "=1"
				, null);
	}

	@Override
	public Uri getUri() {
		if (id != null) {
			return ContentUris.withAppendedId(ReceiveInfoDb.DB_CONTENT_URI, id);
		} else {
			return null;
		}
	}

	@Override
	public Uri insert(Context context) {
		Uri uri = context.getContentResolver().insert(ReceiveInfoDb.DB_CONTENT_URI, this.toContentValues());
		if (uri != null) {
			// The provider's returned Uri ends in the new row id, so .../42 gives id 42, which
			// update and delete then use.
			this.id = Integer.valueOf(uri.getLastPathSegment());
		}
		return uri;
	}
	
	public boolean isDuplicate(Context context) {
		boolean result = false;
		// The guid is bound as a selection argument, and any existing row with the same guid
		// counts as a duplicate.
		String selection = String.format("%s=?", ReceiveInfoDb.DB_TAG_GUID);
		Cursor c = context.getContentResolver().query(ReceiveInfoDb.DB_CONTENT_URI
				, null, selection, new String[] { guid }, null);
		if (c != null) {
			if (c.getCount() > 0) {
				result = true;
			}
			c.close();
		}
		return result;
	}

	public boolean isValid(Context context) {
		boolean resolve = false;
		boolean exist = false;
		
		PackageManager pm = context.getPackageManager();
		Intent i = new Intent(C2DMAppIntent.ACTION_C2DM_PUSH_RECEIVED);
		// The receiver package is added as a category, so only receivers whose filters declare it
		// can match.
		i.addCategory(receiverAppPackage);
		if (categories != null) {
			for (String cat : categories) {
				i.addCategory(cat);
			}
		}
		
		// setDataAndType is used when both are present because setData clears the type and setType
		// clears the data.
		if (data != null && type != null) {
			i.setDataAndType(data, type);
		} else if (data != null) {
			i.setData(data);
		} else if (type != null) {
			i.setType(type);
		}
		
		
		List<ResolveInfo> filters = pm.queryBroadcastReceivers(i, 0);
		if (filters.size() > 0) {
			resolve = true;
		}
		
		List<PackageInfo> pkgList = pm.getInstalledPackages(PackageManager.GET_RECEIVERS);
		for (PackageInfo p : pkgList) {
			if (p.packageName.equals(receiverAppPackage)) {
				exist = true;
			}
		}
		
		if (!resolve) {
			SLog.w(Global.PUSH_LOG_TAG, "Can't Resolve:" + i);
		}
		
		if (!exist) {
			SLog.w(Global.PUSH_LOG_TAG, "Not Exist:" + receiverAppPackage);
		}
		
		// The message is valid only when some receiver resolves the intent and the package is
		// installed; each failed check is logged above.
		return resolve & exist;
	}

	/**
	 * Debug dump of all rows, newest received first, logging each row's receive time and broadcast
	 * flag.
	 */
	public void printAll(Context context) {
		Cursor c = context.getContentResolver().query(ReceiveInfoDb.DB_CONTENT_URI,
				null, null, null, ReceiveInfoDb.DB_TAG_RECEIVERTIMESTAMP + ReceiveInfoDb.DB_SORT_DESCEND);
		if (c != null) {
			SLog.v(Global.PUSH_LOG_TAG, "count=" + c.getCount());
			c.moveToFirst();
			while(!c.isAfterLast()) {
				long ts = c.getLong(c.getColumnIndex(ReceiveInfoDb.DB_TAG_RECEIVERTIMESTAMP));
				Date d = new Date();
				d.setTime(ts);
				int broadcst = c.getInt(c.getColumnIndex(ReceiveInfoDb.DB_TAG_BROADCASTFLAG));
				
				SLog.v(Global.PUSH_LOG_TAG, d.toLocaleString() + "/" + (broadcst == 1));
				c.moveToNext();
			}
			c.close();
		}
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		
		// Null fields are left out, so update keeps those columns as stored, while notiType,
		// retry, both timestamps and the broadcast flag are always written.
		if (guid != null) values.put(ReceiveInfoDb.DB_TAG_GUID, guid);
		if (regNo != null) values.put(ReceiveInfoDb.DB_TAG_REGNO, regNo);
		if (uid != null) values.put(ReceiveInfoDb.DB_TAG_UID, uid);
		
		if (service != null) values.put(ReceiveInfoDb.DB_TAG_SERVICE, service);
		if (sender != null) values.put(ReceiveInfoDb.DB_TAG_SENDER, sender);
		if (type != null) values.put(ReceiveInfoDb.DB_TAG_TYPE, type);
		
		values.put(ReceiveInfoDb.DB_TAG_NOTITYPE, notiType);
		values.put(ReceiveInfoDb.DB_TAG_RETRY, retry);
		values.put(ReceiveInfoDb.DB_TAG_SENDERTIMESTAMP, senderTimestamp);
		values.put(ReceiveInfoDb.DB_TAG_RECEIVERTIMESTAMP, receiverTimestamp);
		
		if (extras != null) {
			try {
				// Extras and categories are stored as JSON text; a serialization failure is logged
				// and rethrown as RuntimeException.
				values.put(ReceiveInfoDb.DB_TAG_EXTRAS, JSONSerializer.executeSerializer(extras));
			} catch (JSONException e) {
				SLog.e(Global.PUSH_LOG_TAG, e);
				throw new RuntimeException("JSON Serializer Exception");
			}
		}
		if (data != null) values.put(ReceiveInfoDb.DB_TAG_DATA, data.toString());
		if (categories != null) {
			try {
				values.put(ReceiveInfoDb.DB_TAG_CATEGORIES, JSONSerializer.executeSerializer(categories));
			} catch (JSONException e) {
				SLog.e(Global.PUSH_LOG_TAG, e);
				throw new RuntimeException("JSON Serializer Exception");
			}
		}
		
		if(receiverAppPackage != null) values.put(ReceiveInfoDb.DB_TAG_RECEIVERAPPPACKAGE, receiverAppPackage);
		if(title != null) values.put(ReceiveInfoDb.DB_TAG_TITLE, title);
		values.put(ReceiveInfoDb.DB_TAG_BROADCASTFLAG, broadcast ? 1 : 0);
		
		return values;
	}

	@Override
	public int update(Context context) {
		ContentValues values = this.toContentValues();
		// The row id key is removed if present, so the update never rewrites the primary key; the
		// row is addressed by id in the Uri instead.
		if (values.containsKey(ReceiveInfoDb.DB_TAG_ROW_ID)) {
			values.remove(ReceiveInfoDb.DB_TAG_ROW_ID);
		}
		
		if (id != null) {
			return context.getContentResolver().update(
					ContentUris.withAppendedId(ReceiveInfoDb.DB_CONTENT_URI, id)
					, values, null, null);
		} else {
			// Without an id nothing is written and 0 is returned.
			return 0;
		}
	}
}
