/*
 * Keeps one row per application that asked to be registered, as a content provider over a single
 * SQLite table. The nested column interface holds the content URI, authority, file name, table
 * name and column keys used by both this provider and its callers. A static URI matcher sorts each
 * request into either the whole table or a single row picked by a numeric last segment, and each
 * data method branches on that result. onCreate must run first, since it sets the context and open
 * helper that query, insert, update and delete read. Writes notify observers of the URI, and query
 * cursors register for those notifications.
 */
package com.almero.app.c2dm.providers;

import static com.almero.app.c2dm.providers.RegAppListDb.RegAppListDbColums.*;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

// 등록 요청된 사용자 Object를 저장하기 위한 Content Provider이다.

public class RegAppListDb extends ContentProvider {
	/**
	 * Set in onCreate and used only to reach the content resolver for change notifications.
	 */
	private Context mContext;	
	/**
	 * Created in onCreate; every data method opens the database through it on each call.
	 */
	private SQLiteOpenHelper mOpenHelper;
	
	// DB Table Columns
	public interface RegAppListDbColums extends BaseColumns {
		// For Content Provider
		public static final Uri CONTENT_URI =
			Uri.parse("content://" + RegAppListDbColums.AUTHORITY + "/" + RegAppListDbColums.APP_NAME);
		
		/**
		 * The resolver sends content URIs with this authority to the provider registered for it.
		 * CONTENT_URI, the matcher and both MIME types are built from it.
		 */
		public static final String AUTHORITY = "com.almero.provider.c2dm.applist";
		/**
		 * Serves as both the URI path segment and the base of the file and table names, for
		 * example "RegAppListDb.db" and "RegAppListDb_table".
		 */
		public static final String APP_NAME = "RegAppListDb";

		// For Database
		public static final String DB_NAME = APP_NAME + ".db";
		/**
		 * Raising this makes OpenHelper.onUpgrade drop and recreate the table, which loses every
		 * stored row.
		 */
		public static final int DB_VERSION = 1;
		public static final String TABLE_NAME = APP_NAME + "_table";
	
		// Sort order suffixes
		public static final String DB_SORT_ASCEND  = " asc";
		/**
		 * Meant to be appended to a column name, so _ID + DB_SORT_ASCEND gives "_id asc", which is
		 * the default order used in query.
		 */
		public static final String DB_SORT_DESCEND = " desc";

		// String Columns
		public static final String PACKAGE_NAME = "_packageName";
		public static final String SERVICE_NAME = "_serviceName";
		public static final String REQUEST_CODE = "_requestCode";
		/**
		 * All four are TEXT columns. RegAppListDbAdapter.makeContentValues fills them together
		 * with STATE and EXTRA1.
		 */
		public static final String RECEIVER_ID  = "_receiverID";
		
		// Value Columns
		public static final String STATE  = "_state";
		
		// Extra Columns
		public static final String EXTRA1 = "_extra1";		
	}
	
	// Registration states
	public static final int STATE_REQUEST_REGISTRATION   = 1;
	/**
	 * Stored as plain numbers in the integer STATE column. The provider never checks them, so the
	 * meaning of each value is kept only by callers.
	 */
	public static final int STATE_REQUEST_UNREGISTRATION = 2;
	public static final int STATE_REGISTERED             = 3;	
	
	// UriMatcher Indexer
	private static final int URI_MATCH_ITEM     = 1;
	/**
	 * Match codes returned by mUriMatcher: 1 for the table URI, 2 for a URI that ends in a row id.
	 */
	private static final int URI_MATCH_ITEM_ID  = 2;
	
	/**
	 * Built once in the static block and shared by every instance; it is read-only afterwards.
	 */
	private static final UriMatcher mUriMatcher;
	  
	static {
		// A URI that fits no pattern matches as NO_MATCH, which falls into the default branch of
		// each method, and those branches throw.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, APP_NAME, URI_MATCH_ITEM);
		// "#" accepts only digits, so ".../RegAppListDb/5" gives URI_MATCH_ITEM_ID with path
		// segment 1 equal to "5", while ".../RegAppListDb/abc" matches nothing.
		mUriMatcher.addURI(AUTHORITY, APP_NAME + "/#", URI_MATCH_ITEM_ID);
		
	}

	// SQLite Creation 
	private static class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet.
			db.execSQL(DB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Discards all rows on any version change, then rebuilds the empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
	
	/**
	 * Because _ID is an INTEGER PRIMARY KEY, it aliases the SQLite rowid, so the id that insert
	 * returns is the row's _ID.
	 */
	private static final String DB_CREATE =
			"CREATE TABLE " + TABLE_NAME + " (" + 
			_ID + " INTEGER PRIMARY KEY, " +
			PACKAGE_NAME + " TEXT, " +
			SERVICE_NAME + " TEXT, " +
			REQUEST_CODE + " TEXT, " +
			RECEIVER_ID + " TEXT, " +
			STATE + " INTEGER, " +
			EXTRA1 + " TEXT);";
	
	// Default sort order
	private static final String DEFAULT_SORT_ORDER = _ID + DB_SORT_ASCEND;
	
	/**
	 * A table URI passes the caller's where clause through unchanged, so a null where deletes
	 * every row. A row URI ANDs its id with any extra clause: ".../7" with "_state=1" becomes
	 * "_id=7 AND (_state=1)". Returns the number of rows removed.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String segment = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                 int ret;                 
		switch (mUriMatcher.match(uri)) {
		case URI_MATCH_ITEM:
			ret = db.delete(TABLE_NAME, where, whereArgs);
			break;
		case URI_MATCH_ITEM_ID:
			// Segment 0 is APP_NAME, so index 1 holds the numeric id that the matcher has already
			// checked.
			segment = uri.getPathSegments().get(1);
			if (TextUtils.isEmpty(where)) {
		               ret = db.delete(TABLE_NAME, _ID + "=" + segment, whereArgs);
			} else {
			    ret = db.delete(TABLE_NAME, _ID + "=" + segment
		                       + " AND (" + where + ")", whereArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		// Sent after every matched delete, even when no row was removed, and sent for the request
		// URI rather than for each row.
		mContext.getContentResolver().notifyChange(uri, null);
		return ret;
	}

	/**
	 * A table URI maps to a directory MIME type and a row URI maps to a single-item type. Both are
	 * derived from AUTHORITY.
	 */
	@Override
	public String getType(Uri uri) {
		String MIME_TYPE = null;
		
		switch (mUriMatcher.match(uri)) {
		case URI_MATCH_ITEM:
			MIME_TYPE = "vnd.android.cursor.dir/" + AUTHORITY;
			break;
		case URI_MATCH_ITEM_ID:
			MIME_TYPE = "vnd.android.cursor.item/" + AUTHORITY;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		return MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the table URI is accepted. Inserting at a row URI throws before any database
		// access.
		if (mUriMatcher.match(uri) != URI_MATCH_ITEM) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			// Writes go to a copy, so the caller's ContentValues object is left as it was.
			values = new ContentValues(initialValues);
		}
		else {
			values = new ContentValues();
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert reports failure with -1, and that is turned into an SQLException
		// for the caller.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// Row id 12 gives ".../RegAppListDb/12". This new item URI, not the table URI, is the one
		// that gets notified and returned.
		Uri ret = ContentUris.withAppendedId(CONTENT_URI, rowId);
		mContext.getContentResolver().notifyChange(ret, null);
		return ret;
	}

	/**
	 * Opens a writable database right away so that OpenHelper creates or upgrades the table at
	 * startup. It returns false only when no database comes back.
	 */
	@Override
	public boolean onCreate() {
		mContext = getContext();
		mOpenHelper = new OpenHelper(mContext);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return (db == null) ? false : true;
	}

	/**
	 * For a row URI, appendWhere adds "_id=<segment>", and the builder ANDs that with the caller's
	 * selection. An empty or null sort falls back to "_id asc".
	 */
	@Override
	public Cursor query(Uri uri, String[] projectionIn, String selection,
			String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String segment = null;
		switch (mUriMatcher.match(uri)) {
		case URI_MATCH_ITEM:
		    qb.setTables(TABLE_NAME);			
			break;
		case URI_MATCH_ITEM_ID:
			segment = uri.getPathSegments().get(1);
			qb.setTables(TABLE_NAME);
			qb.appendWhere(_ID + "=" + segment);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		String orderBy;
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, orderBy);
		if(ret != null) {
			// The cursor watches the request URI, so the notifyChange calls made by writes tell
			// its observers to reload.
			ret.setNotificationUri(mContext.getContentResolver(), uri);
		}
		return ret;
	}

	/**
	 * Builds the where clause the same way delete does. An unmatched URI raises
	 * UnsupportedOperationException here, not the IllegalArgumentException that delete raises.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int ret;
		String segment = null;

		switch (mUriMatcher.match(uri)) {
		case URI_MATCH_ITEM:
	        ret = db.update(TABLE_NAME, values, selection, selectionArgs);
			break;
		case URI_MATCH_ITEM_ID:
			segment = uri.getPathSegments().get(1);
			if (TextUtils.isEmpty(selection)) {
            	ret = db.update(TABLE_NAME, values, _ID + "=" + segment, selectionArgs);
			} else {
				ret = db.update(TABLE_NAME, values, _ID + "=" + segment
	                       + " AND (" + selection + ")", selectionArgs);
			}
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		mContext.getContentResolver().notifyChange(uri, null);
		return ret;
	}
}
