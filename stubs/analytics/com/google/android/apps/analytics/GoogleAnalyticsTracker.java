/*
 * Stand-in for the old Google Analytics tracker library, which no registry serves; an analytics
 * service can't be had here. It keeps a session's hits and, on dispatch, writes them to the log
 * and forgets them.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String LOG_TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	private final List<String> hits = new ArrayList<String>();
	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String page) {
		hits.add("pageview " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		hits.add("event " + category + " / " + action + " / " + label + " / " + value);
	}

	public synchronized boolean dispatch() {
		for (String hit : hits) {
			Log.i(LOG_TAG, accountId + " " + hit);
		}
		hits.clear();
		return true;
	}

	public synchronized void stopSession() {
		hits.clear();
		accountId = null;
	}
}
