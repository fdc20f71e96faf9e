/*
 * Stand-in for the Facebook Android SDK 3 Session: a Facebook sign-in with no login screen and no
 * network. The Facebook account signed in on the "device" is whatever a run or a test sets with
 * setSignedInUser(...); with none set, opening a session fails as a cancelled login does
 * (CLOSED_LOGIN_FAILED). Like the SDK, the status callback is posted to the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {

	/** Graph "me" object of the signed-in user (all fields), null when nobody is signed in. */
	private static JSONObject signedInUser;
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private JSONObject user;
	private String accessToken;
	private Date expirationDate;

	/**
	 * Signs a Facebook user in on this stand-in. Null fields are left out of the Graph answers,
	 * as Facebook leaves out what a user did not share.
	 */
	public static synchronized void setSignedInUser(String id, String firstName, String lastName,
			String email, String birthday, String location, String pictureUrl, String coverUrl,
			int coverOffsetY) {
		try {
			JSONObject me = new JSONObject();
			me.put("id", id);
			me.put("first_name", firstName);
			me.put("last_name", lastName);
			me.put("name", firstName + " " + lastName);
			me.put("email", email);
			me.put("birthday", birthday);
			me.put("link", "https://www.facebook.com/" + id);
			if (location != null)
				me.put("location", new JSONObject().put("name", location));
			if (pictureUrl != null)
				me.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
			if (coverUrl != null)
				me.put("cover", new JSONObject().put("source", coverUrl).put("offset_y", coverOffsetY));
			signedInUser = me;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Signs the user out of the stand-in: later logins fail as cancelled. */
	public static synchronized void clearSignedInUser() {
		signedInUser = null;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/** Logs in with the signed-in user, then tells the request's callback on the main thread. */
	public void openForRead(final OpenRequest openRequest) {
		state = SessionState.OPENING;
		synchronized (Session.class) {
			user = signedInUser;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				if (user != null) {
					state = SessionState.OPENED;
					accessToken = "standin-" + UUID.randomUUID();
					// Facebook's long-lived tokens last 60 days.
					expirationDate = new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					error = new Exception("Log in attempt aborted.");
				}
				if (openRequest.callback != null)
					openRequest.callback.call(Session.this, state, error);
			}
		});
	}

	/** No login activity is ever started here, so there is no result to take. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void close() {
		if (state == SessionState.OPENED)
			state = SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		expirationDate = null;
		close();
	}

	/** The Graph "me" object of the user this session logged in, null unless opened. */
	JSONObject getUser() {
		return isOpened() ? user : null;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/** The stand-in hands out every field it has, whatever is asked. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		/** No token is cached by the stand-in, so a new session is always CREATED. */
		public Session build() {
			return new Session();
		}
	}
}
