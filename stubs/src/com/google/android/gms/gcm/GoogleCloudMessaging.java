/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM): register hands out this app
 * install's registration id, made once from a random UUID and kept for the life of the process.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private static String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			if (registrationId == null)
				registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
			return registrationId;
		}
	}
}
