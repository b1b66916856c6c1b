/*
 * Wraps a ContentResolver with shorthand calls on RegAppListDb's CONTENT_URI. Callers can query,
 * insert, update and delete registration rows by id, by where clause, or by a full URI. One shared
 * instance is created lazily by getAdapter and kept in a static field. Its resolver comes from the
 * context passed on the first call, and contexts passed later are ignored. Each method hands its
 * arguments straight to the resolver, so URI matching, default ordering and change notification
 * all happen in the provider.
 */
package com.almero.app.c2dm.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.almero.app.c2dm.providers.RegAppListDb.RegAppListDbColums;

/*
 * Interface of Registration Applications List DB
 * This interface provides method for update and query to
 * user requested application object of DB.
 */

public class RegAppListDbAdapter {
    /////////////////////////////////////////////////////////
    // Members
    /////////////////////////////////////////////////////////
    private ContentResolver cr;     // Content Resolver for access Provider and DB
    /**
     * Null until the first getAdapter call, then reused for the life of the process.
     */
    private static RegAppListDbAdapter singleton = null;

    public static RegAppListDbAdapter getAdapter(Context cx) {
        if(singleton == null)
            singleton = new RegAppListDbAdapter(cx);
        return singleton;
    }

    /**
     * Private so that instances come only from getAdapter.
     */
    private RegAppListDbAdapter(Context cx)
    {
        cr = cx.getContentResolver();
    }
 
    /**
     * Returns every column of every row, in the provider's default "_id asc" order.
     */
    public Cursor getCursor()
    {
        Cursor c = cr.query(RegAppListDbColums.CONTENT_URI, null, null, null, null);
        return c;
    }

    /**
     * Each argument may be null. A null order falls back to the provider's default sort.
     */
    public Cursor getCursor(String projection[], String where, String[] args, String order)
    {
        Cursor c = cr.query(RegAppListDbColums.CONTENT_URI, projection, where, args, order);
        return c;
    }

    /**
     * The URI decides the scope: a row URI returns at most that row, and a table URI returns them
     * all.
     */
    public Cursor getCursor(Uri uri)
    {
        Cursor c = cr.query(uri, null, null, null, null);
        return c;
    }

    /**
     * Filters by id through the table URI rather than a row URI. For example, index 4 gives the
     * selection "_id=4", and since _id is the primary key the result has zero or one row.
     */
    public Cursor getCursor(int index)
    {
        Cursor c = cr.query(
                RegAppListDbColums.CONTENT_URI, 
                null, 
                BaseColumns._ID + "=" + index, 
                null, 
                null);
        return c;
    }

    /**
     * Uses the same "_id=<index>" form as getCursor(int) and returns 0 when no such row exists.
     */
    public int delete(int index)
    {
        String whereClause = BaseColumns._ID + "=" + index;
        int affectedRows = cr.delete(RegAppListDbColums.CONTENT_URI, 
                whereClause, 
                null);
        return affectedRows;
    }

    /**
     * A null where removes every row, the same as deleteAll.
     */
    public int delete(String where, String[] args)
    {
        int affectedRows = cr.delete(RegAppListDbColums.CONTENT_URI, 
                                     where, 
                                     args);
        return affectedRows;
    }

    /**
     * A row URI removes that one row. The table URI removes all rows.
     */
    public int delete(Uri uri)
    {
        int affectedRows = cr.delete(
                uri, 
                null, 
                null);
        return affectedRows;
    }

    public int deleteAll()
    {
        int affectedRows = 
                    cr.delete(RegAppListDbColums.CONTENT_URI, null, null);
        return affectedRows;
    }

    // Insert new row in Registration Application List
    public Uri insert(ContentValues contentValue)
    {
        // Returns the new row's item URI. When the database insert fails, the provider throws
        // SQLException instead of returning.
        Uri uri = cr.insert(RegAppListDbColums.CONTENT_URI, contentValue);
        return uri;
    }

    // Make ContentValues Object for update or insert on Registration Application List
    public ContentValues makeContentValues(String pkgName, String srvcName, String reqCode,
            String receiverId, int state, int uniqueID)
    {
        ContentValues c = new ContentValues();
        c.put(RegAppListDbColums.PACKAGE_NAME, pkgName);
        c.put(RegAppListDbColums.SERVICE_NAME, srvcName);
        c.put(RegAppListDbColums.REQUEST_CODE, reqCode);
        c.put(RegAppListDbColums.RECEIVER_ID, receiverId);
        c.put(RegAppListDbColums.STATE, state);
        // Stored as decimal text in EXTRA1, so 42 becomes "42".
        c.put(RegAppListDbColums.EXTRA1, Integer.toString(uniqueID));
        return c;
    }
    
    /**
     * Only the columns present in contentValue change. Returns 0 when no row has that id.
     */
    public int update(int index, ContentValues contentValue)
    {
        String whereClause = BaseColumns._ID + "=" + index;
        int affectedRows = cr.update(RegAppListDbColums.CONTENT_URI, 
                contentValue, 
                whereClause, null);
        return affectedRows;
    }

    public int update(String where, String[] args, ContentValues contentValues) {
        int affectedRows = cr.update(RegAppListDbColums.CONTENT_URI, 
                contentValues, 
                where, args);
        return affectedRows;
    }

    /**
     * With a row URI the provider limits the update to that id. With the table URI every row is
     * updated.
     */
    public int update(Uri uri, ContentValues contentValues) {
        int affectedRows = cr.update(uri, 
                contentValues, 
                null, null);
        return affectedRows;
    }

}
