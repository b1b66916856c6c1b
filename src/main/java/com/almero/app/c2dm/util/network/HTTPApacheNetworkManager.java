/*
 * Prepares an Apache HttpPost for mUrl with fixed timeouts and the Expect: 100-Continue handshake
 * turned off. The send, connection and finish hooks have empty bodies, so setRequest is the only
 * hook here that does any work; the constructor stores the given method in mMethod.
 */
package com.almero.app.c2dm.util.network;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HTTPApacheNetworkManager extends NetworkManager {
	
	/** default connection time-out(milisecond) */
	private static final int CONNECTION_TIME_OUT = 10000;
	/** default read time out(milisecond) */
	private static final int READ_TIME_OUT = 40000;
	
	public HTTPApacheNetworkManager(String method) {
		super();
		mMethod = method;
	}

	@Override
	protected void getBlockingSendProcess(){
	}

	@Override
	protected void getNonBlockingSendProcess(){
	}

	@Override
	protected void doConnection(){
	}

	@Override
	protected void finishRequest() throws IOException {
	}
	@Override
	protected void setRequest(){
		 HttpParams httpParameters;    	 		 
		 if (mUrl != null)
		 {
			 // Connection, Read Timeout 설정
			 httpParameters = new BasicHttpParams();			 
    		 // 10000 ms to connect and 40000 ms per socket read; a null mUrl skips building the
    		 // request altogether.
    		 HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
             HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
             
             /* Expect: 100-Continue handshake 사용 안 함 */
             HttpProtocolParams.setUseExpectContinue(httpParameters, false);
              
    		 HttpPost httppost;
    		 httppost = new HttpPost(mUrl);	
    		 httppost.setParams(httpParameters);    		 
		 }
	}	
}
