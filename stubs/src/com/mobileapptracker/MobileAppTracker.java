/*
 * Stand-in for the MobileAppTracker (Tune/MAT 3.x) SDK: keeps the device ids it is given and the
 * referral of the launching activity, and logs measured sessions (tag "MobileAppTracker") instead
 * of sending them. No install-referrer broadcast reaches it, so the install referrer is "".
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static MobileAppTracker instance;

	private final String advertiserId;
	private String referralSource = "";
	private String referralUrl = "";
	private String macAddress, deviceId, googleAdvertisingId, androidId;

	private MobileAppTracker(String advertiserId) {
		this.advertiserId = advertiserId;
	}

	public static synchronized void init(Context context, String advertiserId, String conversionKey) {
		instance = new MobileAppTracker(advertiserId);
	}

	public static synchronized MobileAppTracker getInstance() {
		return instance;
	}

	/** The app (package) and deep link that launched the activity, if any. */
	public void setReferralSources(Activity activity) {
		String callingPackage = activity.getCallingPackage();
		if (callingPackage != null)
			referralSource = callingPackage;
		if (activity.getIntent() != null && activity.getIntent().getData() != null)
			referralUrl = activity.getIntent().getData().toString();
	}

	public void measureSession() {
		Log.v("MobileAppTracker", "session of advertiser " + advertiserId + " device " + deviceId
				+ " androidId " + androidId + " gaid " + googleAdvertisingId + " mac " + macAddress);
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
		this.googleAdvertisingId = adId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getInstallReferrer() {
		return "";
	}

	public String getReferralSource() {
		return referralSource;
	}

	public String getReferralUrl() {
		return referralUrl;
	}
}
