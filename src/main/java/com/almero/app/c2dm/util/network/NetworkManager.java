package com.almero.app.c2dm.util.network;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpException;

/**
 * Holds one request and its reply. sendBlocking runs the subclass's send process on the caller's
 * thread and throws what it throws; sendNonBlocking runs it on a thread of its own and reports
 * through the listener.
 */
public abstract class NetworkManager {
	protected String mUrl;
	protected String mMethod;
	protected Object mRequestData;
	protected Object mResponseData;

	private NetworkManagerListener mListener;

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setMethod(String method) {
		mMethod = method;
	}

	public void setOutputData(Object requestData) {
		mRequestData = requestData;
	}

	public Object getResponseData() {
		return mResponseData;
	}

	public void setListener(NetworkManagerListener listener) {
		mListener = listener;
	}

	public void sendBlocking() throws MalformedURLException, IOException, HttpException {
		getBlockingSendProcess();
	}

	public void sendNonBlocking() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNonBlockingSendProcess();
			}
		}).start();
	}

	protected void callBackStartListener() {
		if (mListener != null) {
			mListener.onStart();
		}
	}

	protected void callBackErrorListener(int error) {
		if (mListener != null) {
			mListener.onError(error);
		}
	}

	protected void callBackCompleteListener(Object responseData) {
		if (mListener != null) {
			mListener.onComplete(responseData);
		}
	}

	protected abstract void getBlockingSendProcess() throws MalformedURLException, IOException, HttpException;

	protected abstract void getNonBlockingSendProcess();

	protected abstract void setRequest() throws MalformedURLException, IOException;

	protected abstract void doConnection() throws IOException, HttpException;

	protected abstract void finishRequest() throws IOException;
}
