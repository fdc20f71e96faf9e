/*
 * Stand-in for the SocialAuth Android SocialAuthAdapter: the app only declares a field of this
 * type (ServicesDetails_Activity) and never uses it, so the stand-in has no members.
 */
package org.brickred.socialauth.android;

public class SocialAuthAdapter {
}
