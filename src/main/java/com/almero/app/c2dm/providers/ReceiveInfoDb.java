/*
 * Exposes one SQLite table of received push records through a content provider, reached at
 * DB_CONTENT_URI for the whole table or with a numeric row id appended for one row. The static
 * block maps both URI forms to DB_ITEMS and DB_ITEM_ID, fills DB_COLUMN in DB_IDX_* order, and
 * builds the CREATE TABLE statement that the nested helper runs. onCreate has to run before the
 * other callbacks, because it sets the context and helper that query, insert, update and delete
 * share. Each write notifies the content resolver, and query registers the request URI on its
 * cursor so observers see those changes.
 */
package com.almero.app.c2dm.providers;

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
import android.text.TextUtils;

public class ReceiveInfoDb extends ContentProvider {
    /**
     * Its path segment equals DB_APP_NAME, so this URI matches DB_ITEMS; appending a row id, as
     * insert does, gives a URI that matches DB_ITEM_ID.
     */
    public static final Uri DB_CONTENT_URI =
        Uri.parse("content://com.almero.provider.c2dm.receive/ReceiveInfoDb");
    public static final String DB_AUTHORITY = "com.almero.provider.c2dm.receive";
    public static final int DB_ITEMS = 1;
    public static final int DB_ITEM_ID = 2;
    private static final UriMatcher mUriMatcher;
    public static final String DB_TAG_ROW_ID = "_id";
    public static final String DB_TAG_SENDER = "_sender";
    public static final String DB_TAG_NOTITYPE = "_notiType";
    public static final String DB_TAG_SENDERTIMESTAMP = "_senderTimestamp";
    public static final String DB_TAG_RECEIVERTIMESTAMP = "_receiverTimestamp";
    public static final String DB_TAG_EXTRAS = "_extras";
    public static final String DB_TAG_DATA = "_data";
    public static final String DB_TAG_TYPE = "_type";
    public static final String DB_TAG_CATEGORIES = "_categories";
    public static final String DB_TAG_RECEIVERAPPPACKAGE = "_receiverAppPackage";
    public static final String DB_TAG_TITLE = "_title";
    public static final String DB_TAG_BROADCASTFLAG = "_isBroadcasted";
    public static final String DB_TAG_SERVICE = "_service";
    public static final String DB_TAG_GUID = "_guid";
    public static final String DB_TAG_REGNO = "_regno";
    public static final String DB_TAG_UID = "_uid";
    public static final String DB_TAG_RETRY = "_retry";
    /**
     * Column names indexed by the DB_IDX_* constants below, e.g. DB_COLUMN[DB_IDX_GUID] is
     * "_guid"; the array length of 17 has to grow with any new column.
     */
    public static final String[] DB_COLUMN;
    public static final String DB_SORT_ASCEND = " asc";
    public static final String DB_SORT_DESCEND = " desc";
    /**
     * These positions match both DB_COLUMN and the column order in DB_CREATE, which lists _id
     * first and _retry last, so a query with a null projection can be read by these indexes.
     */
    public static final int DB_IDX_ROW_ID = 0;
    public static final int DB_IDX_SENDER = 1;
    public static final int DB_IDX_NOTITYPE = 2;
    public static final int DB_IDX_SENDERTIMESTAMP = 3;
    public static final int DB_IDX_RECEIVERTIMESTAMP = 4;
    public static final int DB_IDX_EXTRAS = 5;
    public static final int DB_IDX_DATA = 6;
    public static final int DB_IDX_TYPE = 7;
    public static final int DB_IDX_CATEGORIES = 8;
    public static final int DB_IDX_RECEIVERAPPPACKAGE = 9;
    public static final int DB_IDX_TITLE = 10;
    public static final int DB_IDX_BROADCASTFLAG = 11;
    public static final int DB_IDX_SERVICE = 12;
    public static final int DB_IDX_GUID = 13;
    public static final int DB_IDX_REGNO = 14;
    public static final int DB_IDX_UID = 15;
    public static final int DB_IDX_RETRY = 16;
    /**
     * Evaluates to "_id asc", giving rows in the order their ids were assigned.
     */
    public static final String DB_SORT_ORDER = DB_TAG_ROW_ID + DB_SORT_ASCEND;
    public static final String DB_TABLE = "ReceiveInfoDb_table";
    /**
     * Raising this number makes the helper run onUpgrade on the next open, which drops the table
     * and recreates it empty.
     */
    public static final int DB_VERSION = 16;
    public static final String DB_CREATE;
    public static final String DB_NAME = "ReceiveInfoDb.db";
    public static final String DB_APP_NAME = "ReceiveInfoDb";

    static {
        // The "#" wildcard matches only a numeric segment, so any URI that reaches DB_ITEM_ID has
        // digits as its second path segment.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(DB_AUTHORITY, DB_APP_NAME, DB_ITEMS);
        mUriMatcher.addURI(DB_AUTHORITY, DB_APP_NAME + "/#", DB_ITEM_ID);
        DB_COLUMN = new String[17];
        DB_COLUMN[DB_IDX_ROW_ID] = DB_TAG_ROW_ID;
        DB_COLUMN[DB_IDX_SENDER] = DB_TAG_SENDER;
        DB_COLUMN[DB_IDX_NOTITYPE] = DB_TAG_NOTITYPE;
        DB_COLUMN[DB_IDX_SENDERTIMESTAMP] = DB_TAG_SENDERTIMESTAMP;
        DB_COLUMN[DB_IDX_RECEIVERTIMESTAMP] = DB_TAG_RECEIVERTIMESTAMP;
        DB_COLUMN[DB_IDX_EXTRAS] = DB_TAG_EXTRAS;
        DB_COLUMN[DB_IDX_DATA] = DB_TAG_DATA;
        DB_COLUMN[DB_IDX_TYPE] = DB_TAG_TYPE;
        DB_COLUMN[DB_IDX_CATEGORIES] = DB_TAG_CATEGORIES;
        DB_COLUMN[DB_IDX_RECEIVERAPPPACKAGE] = DB_TAG_RECEIVERAPPPACKAGE;
        DB_COLUMN[DB_IDX_TITLE] = DB_TAG_TITLE;
        DB_COLUMN[DB_IDX_BROADCASTFLAG] = DB_TAG_BROADCASTFLAG;
        DB_COLUMN[DB_IDX_SERVICE] = DB_TAG_SERVICE;
        DB_COLUMN[DB_IDX_GUID] = DB_TAG_GUID;
        DB_COLUMN[DB_IDX_REGNO] = DB_TAG_REGNO;
        DB_COLUMN[DB_IDX_UID] = DB_TAG_UID;
        DB_COLUMN[DB_IDX_RETRY] = DB_TAG_RETRY;
        StringBuilder createStr = new StringBuilder();
        createStr.append("CREATE TABLE ").append(DB_TABLE).append(" (");
        createStr.append(DB_TAG_ROW_ID).append(" INTEGER PRIMARY KEY, ");
        createStr.append(DB_TAG_SENDER).append(" TEXT, ");
        createStr.append(DB_TAG_NOTITYPE).append(" INTEGER, ");
        createStr.append(DB_TAG_SENDERTIMESTAMP).append(" LONG, ");
        createStr.append(DB_TAG_RECEIVERTIMESTAMP).append(" LONG, ");
        createStr.append(DB_TAG_EXTRAS).append(" TEXT, ");
        createStr.append(DB_TAG_DATA).append(" TEXT, ");
        createStr.append(DB_TAG_TYPE).append(" TEXT, ");
        createStr.append(DB_TAG_CATEGORIES).append(" TEXT, ");
        createStr.append(DB_TAG_RECEIVERAPPPACKAGE).append(" TEXT, ");
        createStr.append(DB_TAG_TITLE).append(" TEXT, ");
        createStr.append(DB_TAG_BROADCASTFLAG).append(" INTEGER, ");
        createStr.append(DB_TAG_SERVICE).append(" TEXT, ");
        // UNIQUE on _guid makes a second insert with an existing guid fail, which insert reports
        // as SQLException; rows with a NULL guid are not constrained, since SQLite treats NULLs as
        // distinct.
        createStr.append(DB_TAG_GUID).append(" TEXT UNIQUE, ");
        createStr.append(DB_TAG_REGNO).append(" TEXT, ");
        createStr.append(DB_TAG_UID).append(" TEXT, ");
        createStr.append(DB_TAG_RETRY).append(" INTEGER");
        createStr.append(");");
        DB_CREATE = createStr.toString();
    }

    private SQLiteOpenHelper mOpenHelper;
    private Context mContext;

    /**
     * Opens ReceiveInfoDb.db at DB_VERSION and creates the table from DB_CREATE on first open.
     */
    private static class openHelper
        extends SQLiteOpenHelper {
        public openHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        switch (mUriMatcher.match(url)) {
            case DB_ITEM_ID:
                // Segment 0 is the table name and segment 1 the numeric row id.
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = DB_TAG_ROW_ID + "=" + segment;
                } else {
                    where = DB_TAG_ROW_ID + "=" + segment + " AND (" + where + ")";
                }
            // The DB_ITEM_ID case only narrows where and then falls through to this shared delete
            // call.
            case DB_ITEMS:
                count = db.delete(DB_TABLE, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        // The notification is sent even when count is zero.
        mContext.getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public String getType(Uri url) {
        String ret = null;

        switch (mUriMatcher.match(url)) {
            case DB_ITEMS:
                ret = "vnd.android.cursor.dir/" + DB_AUTHORITY;
                break;
            case DB_ITEM_ID:
                ret = "vnd.android.cursor.item/" + DB_AUTHORITY;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return ret;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        if (mUriMatcher.match(url) != DB_ITEMS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(DB_TABLE, null, values);

        // SQLiteDatabase.insert reports failure, including a constraint violation, by returning -1
        // instead of throwing, so it is turned into an exception here.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        Uri newUrl = ContentUris.withAppendedId(DB_CONTENT_URI, rowId);
        // Observers are notified on the new row's URI; observers of the table URI registered for
        // descendants also receive it.
        mContext.getContentResolver().notifyChange(newUrl, null);
        return newUrl;
    }

    @Override
    public boolean onCreate() {
        // Opening the database here makes the helper create or upgrade the table at provider start
        // instead of on the first request.
        mContext = getContext();
        mOpenHelper = new openHelper(mContext);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db != null;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sort) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        int urlMatcher = mUriMatcher.match(url);

        switch (urlMatcher) {
            case DB_ITEMS:
                qBuilder.setTables(DB_TABLE);
                break;
            case DB_ITEM_ID:
                String segment = url.getPathSegments().get(1);
                qBuilder.setTables(DB_TABLE);
                qBuilder.appendWhere(DB_TAG_ROW_ID + "=" + segment);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null, sort);

        if (ret != null) {
            // Cursors on the table URI also observe row URIs beneath it, so the notifyChange calls
            // in insert, update and delete reach this cursor.
            ret.setNotificationUri(mContext.getContentResolver(), url);
        }
        return ret;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int urlMatcher = mUriMatcher.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        switch (urlMatcher) {
            case DB_ITEM_ID:
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = DB_TAG_ROW_ID + "=" + segment;
                } else {
                    where = DB_TAG_ROW_ID + "=" + segment + " AND (" + where + ")";
                }
            case DB_ITEMS:
                count = db.update(DB_TABLE, values, where, whereArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        mContext.getContentResolver().notifyChange(url, null);
        return count;
    }
}
