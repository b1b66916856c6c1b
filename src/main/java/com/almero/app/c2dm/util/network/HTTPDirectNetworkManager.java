/*
 * Carries out NetworkManager's send steps over java.net.URLConnection: setRequest opens the
 * connection, doConnection writes the body, checks the status and reads a 200 reply, and
 * finishRequest closes the streams and disconnects. The blocking path rethrows failures. The
 * background path reports start, then an error code or the response, to the listener. Subclasses
 * supply body writing, reply reading and the mapping to codes. setRequest must run before
 * doConnection because it creates the connection that both doConnection and finishRequest use.
 */
package com.almero.app.c2dm.util.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpException;

public abstract class HTTPDirectNetworkManager extends NetworkManager {
	protected BufferedOutputStream bufferedOS;
	/** url connection */
	private URLConnection connection;
	/** response length */
	private int responseLength;
	/** Buffered Input Stream */
	protected BufferedInputStream bufferedIS;
	/** target url error message */
	private static final String TARGET_URL_ERROR = "URL is NULL";
	/** Server Error String */
	public static final String SERVER_ERROR = "ServerError";
	
	protected abstract int verifyNetworkError(Exception exception);
	
	@Override
	protected void doConnection() throws IOException, HttpException {
		
		if(connection instanceof HttpURLConnection) {
			HttpURLConnection httpConnection = (HttpURLConnection)connection;
			
			// The body must be written before getResponseCode, which sends the request; doOutput
			// is set only for POST and PUT.
			if(connection.getDoOutput()) {
				bufferedOS = new BufferedOutputStream(httpConnection.getOutputStream());
				writeOutputData(bufferedOS);
			}
			
			int responseCode = httpConnection.getResponseCode();
			switch(responseCode) {
			case HttpURLConnection.HTTP_OK :
				responseLength = connection.getContentLength();
				bufferedIS = new BufferedInputStream(httpConnection.getInputStream());
				readInputData(bufferedIS);

				break;
				
			// These five 5xx codes and 505 get the SERVER_ERROR prefix, for example
			// "ServerError[502] Bad Gateway", so subclasses can tell server faults from other
			// non-200 replies.
			case HttpURLConnection.HTTP_INTERNAL_ERROR : 
			case HttpURLConnection.HTTP_NOT_IMPLEMENTED : 
			case HttpURLConnection.HTTP_BAD_GATEWAY : 
			case HttpURLConnection.HTTP_UNAVAILABLE :
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT :
			case HttpURLConnection.HTTP_VERSION : 
				throw new HttpException(SERVER_ERROR + "[" + responseCode + "] " + httpConnection.getResponseMessage());
			default :
				throw new HttpException("[" + responseCode + "] " + httpConnection.getResponseMessage());
			} 
		}
		else{
			throw new HttpException("Not HttpURLConnection : " + connection.getClass().getSimpleName());
		}			
	}

	protected abstract void readInputData(InputStream stream) throws IOException;

	@Override
	protected void finishRequest() {
		
		// Each stream is nulled after closing, so a repeated call skips it; close failures are
		// only logged, so disconnect still runs.
		if(null != bufferedOS) {
			try {
				bufferedOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bufferedOS = null;
		}
		if(null != bufferedIS) {
			try {
				bufferedIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bufferedIS = null;
		}

		if(connection instanceof HttpsURLConnection)
			((HttpsURLConnection)connection).disconnect();
		else if(connection instanceof HttpURLConnection)
			((HttpURLConnection)connection).disconnect();
	}

	@Override
	protected void getBlockingSendProcess() throws MalformedURLException, IOException, HttpException{
		
		// Any other method does nothing: no request is made and no exception is thrown.
		if(mMethod.equals("POST") || mMethod.equals("GET") || mMethod.equals("PUT")
				|| mMethod.equals("DELETE")) {
			
			try {
				/* Request를 설정한다. */
				setRequest();
				/* Connect 한다. */
				doConnection();
				
			} catch(MalformedURLException e) {
				e.printStackTrace();
				throw e;
			}catch(IOException e) {
				e.printStackTrace();
				throw e;
				
			} catch(HttpException e) {
				e.printStackTrace();
				throw e;
				
			}finally {
				finishRequest();
			}
		}
	}

	@Override
	protected void getNonBlockingSendProcess() {
		
		if(mMethod.equals("POST") || mMethod.equals("GET") || mMethod.equals("PUT")
				|| mMethod.equals("DELETE")) {
			
			Exception exception = null;
			int error;
			// The start callback comes first, then an error or complete callback, and
			// finishRequest only after that, so the listener runs while the connection is still
			// open.
			callBackStartListener();
			
			try {
				/* Request를 설정한다. */
				setRequest();
				/* Connect 한다. */
				doConnection();
				
			} catch(MalformedURLException e) {
				exception = e;
				e.printStackTrace();
				
			} catch(IOException e) {
				exception = e;
				e.printStackTrace();
				
			} catch(HttpException e) {
				exception = e;
				e.printStackTrace();
				
			} finally {				
				if(exception != null) {
					callBackErrorListener(verifyNetworkError(exception));
					
				} else {
					
					error = verifyResponseDataError();
					
					if(error == 0) {
						callBackCompleteListener(mResponseData);						
					} else {
						callBackErrorListener(error);
					}
				}			
				finishRequest();
			}
		} else {
			// Code 2 marks an unsupported method; no start callback is made in that case.
			callBackErrorListener(2);
		}
	}
	
	@Override
	protected void setRequest() throws MalformedURLException, IOException {	
		// A null mUrl throws MalformedURLException, which C2DMHTTPConnection maps to code 3.
		if(mUrl != null)
		{
			URL url = new URL(mUrl);
			connection = url.openConnection();
						
			connection.setDoInput(true);
			connection.setDoOutput(mMethod.equals("POST") || mMethod.equals("PUT"));
			// Turns caching off for this connection and as the default for later URLConnections.
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);

			if(connection instanceof HttpURLConnection) {
				((HttpURLConnection)connection).setRequestMethod(mMethod);
			}
		}
		else
		{
			throw new MalformedURLException(TARGET_URL_ERROR);
		}
	}

	protected abstract void writeOutputData(OutputStream stream) throws IOException;

	protected abstract int verifyResponseDataError();
}
