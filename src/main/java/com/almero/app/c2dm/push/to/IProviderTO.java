/*
 * Contract for records kept in a content provider: conversion to ContentValues, insert, update and
 * delete through a Context, and the row's Uri. It also holds shared result code strings.
 */
package com.almero.app.c2dm.push.to;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public interface IProviderTO {
	ContentValues toContentValues();
	Uri insert(Context context);
	int update(Context context);
	int delete(Context context);
	Uri getUri();
	
	
	///* Response RESULT
	public final static String RESULT_OK             = "OK";
	public final static String RESULT_NOT_RECEIVED   = "NOT_RECEIVED";
	public final static String RESULT_NO_USIM        = "ERR_NO_USIM";
	public final static String RESULT_NO_MSG         = "ERR_NO_MSG";
	public final static String RESULT_INVALID_MIN    = "ERR_INVALID_MIN";
	public final static String ERR_UNKNOWN           = "ERR_UNKNOWN";
}
