/*
 * Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id is a random
 * UUID made once per process; ad tracking is not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static Info info;

	public static synchronized Info getAdvertisingIdInfo(Context context) {
		if (info == null)
			info = new Info(UUID.randomUUID().toString(), false);
		return info;
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
