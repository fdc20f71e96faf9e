/*
 * Stand-in for the New Relic Android agent: start only logs (tag "NewRelic") that the agent would
 * be running; nothing is measured or sent.
 */
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public class NewRelic {
	private final String applicationToken;

	private NewRelic(String applicationToken) {
		this.applicationToken = applicationToken;
	}

	public static NewRelic withApplicationToken(String applicationToken) {
		return new NewRelic(applicationToken);
	}

	public void start(Context context) {
		Log.v("NewRelic", "agent started for " + context.getPackageName()
				+ (applicationToken == null ? " without a token" : ""));
	}
}
