package com.almero.app.c2dm.util.network;

/**
 * Callbacks of a non-blocking request: onStart first, then exactly one of onError, with the
 * subclass's error code, or onComplete, with the reply.
 */
public interface NetworkManagerListener {
	void onStart();

	void onError(int error);

	void onComplete(Object responseData);
}
