/*
 * Stand-in for the Facebook Android SDK 3 SessionState: the states the Session stand-in goes
 * through (CREATED_TOKEN_LOADED is read by the app; the stand-in keeps no token cache).
 */
package com.facebook;

public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
