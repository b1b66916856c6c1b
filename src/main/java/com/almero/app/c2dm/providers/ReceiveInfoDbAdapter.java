/*
 * Reaches the received-push table in two ways. Static helpers send query, insert, update and
 * delete requests through the ContentResolver to the table URI, and the single-row ones express
 * the row as an "_id=<id>" selection rather than a row URI. An instance holds one row:
 * initFromCursor copies each column the cursor has into a field, decoding the JSON text stored for
 * extras and categories, and getIntent turns those fields into the broadcast intent for the
 * receiving app. Setters fill the same fields when an instance is built without a cursor.
 */
package com.almero.app.c2dm.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.c2dm.C2DMAppIntent;
import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.util.json.JSONParser;
import com.almero.util.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ReceiveInfoDbAdapter {

    /**
     * Returns every row with all columns in ascending _id order; the caller owns the cursor and
     * closes it. ContentResolver.query returns null when the provider cannot be reached.
     */
    public static Cursor receiveInfoDbCursor(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor mCursor = resolver.query(ReceiveInfoDb.DB_CONTENT_URI,
                                        null,
                                        null,
                                        null,
                                        ReceiveInfoDb.DB_SORT_ORDER);
        return mCursor;
    }

    /**
     * Queries "_id=<id>", e.g. "_id=7", and deletes only if a row is found, so an absent id is a
     * no-op; the cursor is closed on both paths.
     */
    public static void receiveInfoDbDelete(Context context, int id) {
        String strCondition = ReceiveInfoDb.DB_TAG_ROW_ID + "=" + id;
        ContentResolver resolver = context.getContentResolver();
        Cursor mCursor = resolver.query(ReceiveInfoDb.DB_CONTENT_URI,
                                        null,
                                        strCondition,
                                        null,
                                        ReceiveInfoDb.DB_SORT_ORDER);
        if (mCursor != null && mCursor.moveToFirst()) {
            resolver.delete(ReceiveInfoDb.DB_CONTENT_URI, strCondition, null);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return;
    }

    /**
     * A null where on the table URI makes the provider delete every row.
     */
    public static void receiveInfoDbDeleteAll(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(ReceiveInfoDb.DB_CONTENT_URI, null, null);
        return;
    }

    public static void receiveInfoDbInsert(Context context, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        // The row URI that the provider returns is discarded.
        resolver.insert(ReceiveInfoDb.DB_CONTENT_URI, values);
        return;
    }

    /**
     * Runs the same existence check as receiveInfoDbDelete, then updates the matching row with
     * values; an absent id changes nothing.
     */
    public static void receiveInfoDbUpdate(Context context, int id, ContentValues values) {
        String strCondition = ReceiveInfoDb.DB_TAG_ROW_ID + "=" + id;
        ContentResolver resolver = context.getContentResolver();
        Cursor mCursor = resolver.query(ReceiveInfoDb.DB_CONTENT_URI,
                                        null,
                                        strCondition,
                                        null,
                                        ReceiveInfoDb.DB_SORT_ORDER);
        if (mCursor != null && mCursor.moveToFirst()) {
            resolver.update(ReceiveInfoDb.DB_CONTENT_URI, values, strCondition, null);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return;
    }

    /**
     * Null when the cursor had no _id column.
     */
    protected Integer id;
    protected String sender;
    protected int notiType;
    protected int retry;
    protected long senderTimestamp;
    protected long receiverTimestamp;
    /**
     * Decoded from the JSON text stored in _extras; getIntent copies each entry into an intent
     * extra.
     */
    protected HashMap<String, Object> extras;
    protected Uri data;
    protected String type;
    protected ArrayList<String> categories;
    protected String receiverAppPackage;
    protected String title;
    protected String service;
    protected String guid;
    protected String regNo;
    protected String uid;
    /**
     * Read from _isBroadcasted, where only the stored value 1 means true.
     */
    protected boolean broadcast;

    /**
     * Leaves every field at its default, so the fields have to be filled through the setters.
     */
    protected ReceiveInfoDbAdapter() {
    }

    /**
     * Reads the cursor's current row, so the cursor has to be positioned on a row first, e.g. by
     * moveToFirst.
     */
    public ReceiveInfoDbAdapter(Cursor cursor) {
        initFromCursor(cursor);
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getService() {
        return service;
    }

    public String getGUID() {
        return guid;
    }

    public String getRegNO() {
        return regNo;
    }

    public String getUID() {
        return uid;
    }

    public Uri getData() {
        return data;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public Integer getId() {
        return id;
    }

    public int getRetry() {
        return retry;
    }

    /**
     * Builds an ACTION_C2DM_PUSH_RECEIVED intent with receiverAppPackage as a category, so only
     * receivers whose filter lists that category match. setFlags replaces all flags and sets
     * FLAG_INCLUDE_STOPPED_PACKAGES so apps in the stopped state still receive it.
     */
    public Intent getIntent() {
        Intent intent = new Intent(C2DMAppIntent.ACTION_C2DM_PUSH_RECEIVED);
        intent.addCategory(receiverAppPackage);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // When both exist they are set in one call, because setData and setType each clear the
        // other.
        if (data != null && type != null) {
            intent.setDataAndType(data, type);
        } else if (data != null) {
            intent.setData(data);
        } else if (type != null) {
            intent.setType(type);
        }
        if (categories != null) {
            for (String category : categories) {
                intent.addCategory(category);
            }
        }
        // Each extra keeps its runtime type: String, Integer and Boolean are put directly,
        // ArrayList and HashMap as Serializable values, and any other value type makes the whole
        // call throw IllegalArgumentException.
        if (extras != null) {
            for (Map.Entry<String, Object> es : extras.entrySet()) {
                String key = es.getKey();
                Object value = es.getValue();
                if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                    continue;
                }
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                    continue;
                }
                if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                    continue;
                }
                if (value instanceof ArrayList<?>) {
                    intent.putExtra(key, (ArrayList<?>) value);
                    continue;
                }
                if (value instanceof HashMap<?, ?>) {
                    intent.putExtra(key, (HashMap<?, ?>) value);
                    continue;
                }
                throw new IllegalArgumentException(value.getClass().getName() + " is not supported");
            }
        }
        return intent;
    }

    public int getNotiType() {
        return notiType;
    }

    public String getReceiverAppPackage() {
        return receiverAppPackage;
    }

    public long getReceiverTimestamp() {
        return receiverTimestamp;
    }

    public String getSender() {
        return sender;
    }

    public long getSenderTimestamp() {
        return senderTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setSender(String value) {
        this.sender = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setRegNO(String value) {
        this.regNo = value;
    }

    public void setUID(String value) {
        this.uid = value;
    }

    public void setRetry(int value) {
        this.retry = value;
    }

    public void setReceiverAppPackage(String value) {
        this.receiverAppPackage = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setService(String value) {
        this.service = value;
    }

    public void setNotiType(int value) {
        this.notiType = value;
    }

    public void setBroadcast(boolean value) {
        this.broadcast = value;
    }

    public void setSenderTimestamp(long timestamp) {
        this.senderTimestamp = timestamp;
    }

    public void setReceiverTimestamp(long timestamp) {
        this.receiverTimestamp = timestamp;
    }

    public void setExtras(HashMap<String, Object> value) {
        this.extras = value;
    }

    public void setData(Uri value) {
        this.data = value;
    }

    public void setCategories(ArrayList<String> values) {
        this.categories = values;
    }

    /**
     * Each field is assigned only when its column is present in the cursor, so a projection that
     * leaves a column out keeps that field at its current value. Columns are found by name, not by
     * DB_IDX_* position.
     */
    protected void initFromCursor(Cursor cursor) {

        int idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_ROW_ID);
        if (idx != -1) {
            id = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_SENDER);
        if (idx != -1) {
            sender = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_NOTITYPE);
        if (idx != -1) {
            notiType = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_RETRY);
        if (idx != -1) {
            retry = cursor.getInt(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_SENDERTIMESTAMP);
        if (idx != -1) {
            senderTimestamp = cursor.getLong(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_RECEIVERTIMESTAMP);
        if (idx != -1) {
            receiverTimestamp = cursor.getLong(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_EXTRAS);
        String strExtras = null;
        try {
            if (idx != -1) {
                strExtras = cursor.getString(idx);
                if (strExtras != null) {
                    // The parsed result is cast to a map; a JSONException is logged and rethrown
                    // unchecked, so one malformed row aborts construction.
                    extras = (HashMap<String, Object>) JSONParser.executeParser(strExtras);
                }
            }
        } catch (JSONException e) {
            SLog.e(Global.PUSH_LOG_TAG, e);
            throw new RuntimeException("JSON Parser Exception");
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_DATA);
        String strData = null;
        if (idx != -1) {
            strData = cursor.getString(idx);
            if (strData != null) {
                // A NULL column leaves data null, and getIntent then sets no data.
                data = Uri.parse(strData);
            }
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_TYPE);
        if (idx != -1) {
            type = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_CATEGORIES);
        String strCategories = null;
        if (idx != -1) {
            strCategories = cursor.getString(idx);
            if (strCategories != null) {
                try {
                    // Decoded in the same way as extras, with the result cast to the list of
                    // category strings that getIntent adds.
                    categories = (ArrayList<String>) JSONParser.executeParser(strCategories);
                } catch (JSONException e) {
                    SLog.e(Global.PUSH_LOG_TAG, e);
                    throw new RuntimeException("JSON Parser Exception");
                }
            }
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_RECEIVERAPPPACKAGE);
        if (idx != -1) {
            receiverAppPackage = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_TITLE);
        if (idx != -1) {
            title = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_BROADCASTFLAG);
        if (idx != -1) {
            // Any stored value other than 1 gives false.
            this.broadcast = cursor.getInt(idx) == 1;
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_SERVICE);
        if (idx != -1) {
            this.service = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_GUID);
        if (idx != -1) {
            this.guid = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_REGNO);
        if (idx != -1) {
            this.regNo = cursor.getString(idx);
        }

        idx = cursor.getColumnIndex(ReceiveInfoDb.DB_TAG_UID);
        if (idx != -1) {
            this.uid = cursor.getString(idx);
        }

        return;
    }

    public boolean isBroadcast() {
        return broadcast;
    }
}
