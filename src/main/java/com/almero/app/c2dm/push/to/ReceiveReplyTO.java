/*
 * Builds the reply to the server for one received message. executeNetwork posts the toString body,
 * which holds msg plus the record's guid and regno, to URL_REPLY_PUSH and returns the raw response
 * text.
 */
package com.almero.app.c2dm.push.to;

import android.content.Context;

import com.almero.app.c2dm.util.network.C2DMHTTPConnection;

public class ReceiveReplyTO implements INetTO {
	
	public final static String OK = "OK";
	public final static String E_DUPLICATE_MSG = "E_DUPLICATE_MSG";
	public final static String E_UNKNOWN = "E_UNKNOWN";
	public final static String E_INVALID_DEVICE_ID = "E_INVALID_DEVICE_ID";
	
	private Context context;
	private ReceiveProviderTO to;
	/**
	 * Sent as msg; it stays OK unless setError replaces it before executeNetwork.
	 */
	private String error = OK;
	
	public ReceiveReplyTO(Context context, ReceiveProviderTO to) {
		this.context = context;
		this.to = to;
	}
	
	@Override
	public String executeNetwork() throws Exception {
		C2DMHTTPConnection connection = new C2DMHTTPConnection(context, C2DMHTTPConnection.URL_REPLY_PUSH, toString());
		String response = connection.execute();
		return response;
	}

	@Override
	public String executeParser(String jsonString) {
		// Returns the text unchanged; parsing is done by JSONPushReplyParser in
		// PushReceiveRetryService.
		return jsonString;
	}	
	
	public void setError(String error) {
		this.error = error;
	}
	
	@Override
	public String toString() {
		// Form-style body, e.g. msg=OK&guid=abc&regno=0.
		StringBuilder b = new StringBuilder();
		b.append(MSG)
		.append("=").append(error)
		.append("&").append(GUID)
		.append("=").append(to.getGUID())
		.append("&").append(REGNO)
		.append("=").append(to.getRegNO());
		return b.toString();
	}
}
