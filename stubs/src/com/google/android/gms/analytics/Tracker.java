/*
 * Stand-in for Google Play services' analytics Tracker: a sent hit is only written to the log
 * (tag "Tracker"); nothing is recorded outside the process.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void send(Map<String, String> params) {
		Log.v("Tracker", trackingId + " hit " + params);
	}
}
