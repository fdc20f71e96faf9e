/*
 * Handles each push message delivered to this service: on the first delivery it stores the
 * registration id, and then it turns the message extras into at most one system notification.
 * onHandleIntent saves the id through saveDeviceId, keeps the message in notif_intent and calls
 * onMessage. onMessage gives the shared moveIntent field a default tap target based on which app
 * is in the foreground, then picks a builder from the "type" or "image_url" extra.
 * showNormalNotification may replace moveIntent with a screen-specific target before wrapping it
 * in a PendingIntent, and every builder ends in generateNotification. Each method catches and
 * prints its own exceptions, so a bad message produces no notification instead of a crash.
 */
package com.tallalio;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tallalio.utill.AppUtills;

import java.io.InputStream;
import java.net.URL;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * It releases the wake lock held by {@code GcmBroadcastReceiver} through
 * {@code completeWakefulIntent()}, stores the registration id and shows a
 * notification depending on the message type.
 */
public class GcmIntentService extends IntentService {
	NotificationManager mNotificationManager;
	/**
	 * Tap target shared across methods: onMessage sets its default, showNormalNotification may
	 * rebuild it, and each show method wraps it in a PendingIntent, so it must be set before any
	 * of them runs.
	 */
	Intent moveIntent;
	/**
	 * Message currently being handled; the ForProvider branch of showNormalNotification reads its
	 * extras from here instead of from its parameter.
	 */
	Intent notif_intent;
	String FirstName;

	public GcmIntentService() {
		super("GcmIntentService");
		if (AppUtills.showLogs)
			Log.v("GcmIntentService", "GcmIntentService constructor");

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Extras are read without a null check, so an intent without extras throws into the catch
		// below and no notification is shown.
		try {

			if (AppUtills.showLogs)
				Log.v("GcmIntentService", "onHandleIntent : "
						+ intent.getExtras().toString());

			// The id is stored only while the user-info store has none, so later deliveries
			// carrying registration_id don't replace it. The check reads only the user-info store,
			// while saveDeviceId writes to both stores.
			if (AppController_TallaLio.getSpUserInfoTallalio()
					.getString("gcm_deviceId", "").equals("")
					&& intent.getExtras().getString("registration_id") != null
					&& !intent.getExtras().getString("registration_id")
							.toString().equals("")) {

				if (AppUtills.showLogs)
					Log.v("GcmIntentService",
							"GCM DEVICE ID : "
									+ intent.getExtras().getString(
											"registration_id"));
				// save registration id to shared preferance
				saveDeviceId(intent.getExtras().getString("registration_id")
						.toString());
			}

			// Must be assigned before onMessage, because showNormalNotification's ForProvider
			// branch depends on this field.
			notif_intent = intent;
			onMessage(intent);

		}

		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Releases the wake lock taken when the receiver started this service, once the
			// registration id and message are handled.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Writes the id and the current app version code to two preference stores with a synchronous
	 * commit. A failure is printed and ignored, so the first store can end up written while the
	 * second is not.
	 */
	private void saveDeviceId(String gcm_deviceId) {
		try {
			// save registration id to shared preferance
			AppController_TallaLio.getSpIsFirstInstallTallalio().edit()
					.putString("gcm_deviceId", gcm_deviceId)
					.putInt("appVersion", AppUtills.getAppVersionCode(this))
					.commit();
			AppController_TallaLio.getSpUserInfoTallalio().edit()
					.putString("gcm_deviceId", gcm_deviceId)
					.putInt("appVersion", AppUtills.getAppVersionCode(this))
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onMessage(Intent notificationIntent) {

		try {
			if (AppUtills.showLogs)
				Log.v("GcmIntentService", "onMessage called...");
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			// Package of the top activity in the most recent task. If the list is empty, get(0)
			// throws and the catch ends handling with no notification.
			String packageName = am.getRunningTasks(1).get(0).topActivity
					.getPackageName();

			// When this app is in front, the default target is an empty Intent with no component.
			// Otherwise the target is the splash screen in a fresh task that clears any earlier
			// one.
			if (packageName.equals(getPackageName().toString())) {

				if (AppUtills.showLogs)
					Log.v("GcmIntentService", "Current package is app package");

				moveIntent = new Intent();
			} else {
				if (AppUtills.showLogs)
					Log.v("GcmIntentService",
							"Current package is not app package");

				moveIntent = new Intent(GcmIntentService.this,
						SplashScreen_Activity.class);
				moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			if (AppUtills.showLogs)
				Log.v("GcmIntentService",
						"notification is : " + notificationIntent.getExtras());
			if (AppUtills.showLogs)
				Log.v("notificationIntent.getExtras().getString(Type is",
						"notificationIntent.getExtras().getString(Type is"
								+ notificationIntent.getExtras().getString(
										"Type"));

			// A message with a "type" extra is shown only to a logged-in user and never reaches
			// the image path, even if it also carries "image_url". With neither extra, nothing is
			// shown. Types are compared case-insensitively, and a type that matches no branch
			// shows nothing.
			if (notificationIntent.getExtras().getString("type") != null) {

				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {

					if (notificationIntent.getExtras().getString("type")
							.toString().equalsIgnoreCase("unreplied_message")) {

						if (AppUtills.showLogs)
							Log.v("GcmIntentService",
									"Current package class name "
											+ am.getRunningTasks(1).get(0).topActivity
													.getClassName());

						// no notification while one of the chat screens is on top
						if (!am.getRunningTasks(1).get(0).topActivity
								.getClassName()
								.equalsIgnoreCase(
										"com.tallalio.ChatWith_Replies_MyRequests_Activity")
								&& !am.getRunningTasks(1)
										.get(0).topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.tallalio.ChatWith_Replies_MyServices_Activity")
								&& !am.getRunningTasks(1)
										.get(0).topActivity
										.getClassName()
										.equalsIgnoreCase(
												"com.tallalio.ChatWith_NotificationSenderOn_RequestService_Activity")) {

							// The "SplashScreen" screen name matches no branch in
							// showNormalNotification, so this intent is used unchanged.
							// "" + a missing extra stores the text "null".
							moveIntent = new Intent(GcmIntentService.this, ChatWith_NotificationSenderOn_RequestService_Activity.class);
							moveIntent.putExtra(
									"ConversationWithId",
									""
											+ notificationIntent.getExtras()
													.getString("UserId"));

							moveIntent.putExtra(
									"PostRequestProviderelationId",
									""
											+ notificationIntent.getExtras()
													.getString("RelationId"));
							moveIntent.putExtra("FirstName", ""
									+ notificationIntent.getExtras().getString(
											"FirstName"));
							moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							showNormalNotification(notificationIntent,
									"SplashScreen");
						}
					} else if (notificationIntent.getExtras().getString("type")
							.toString().equalsIgnoreCase("new_review")) {
						// new_review, ViewProfile and postUserFollowing all share the
						// ProfileScreen target, which opens the logged-in user's own profile, not
						// the sender's.
						showNormalNotification(notificationIntent,
								"ProfileScreen");
					} else if (notificationIntent.getExtras().getString("type")
							.toString().equalsIgnoreCase("ViewProfile")) {
						showNormalNotification(notificationIntent,
								"ProfileScreen");
					} else if (notificationIntent.getExtras().getString("type")
							.toString()
							.equalsIgnoreCase("postUserFollowing")) {
						showNormalNotification(notificationIntent,
								"ProfileScreen");
					} else if (notificationIntent.getExtras().getString("type")
							.toString().equalsIgnoreCase("for provider")) {
						if (AppUtills.showLogs)
							Log.v("notificationIntent.getExtras().getString(Type is",
									"notificationIntent.getExtras().getString(Type is"
											+ notificationIntent.getExtras()
													.getString("type"));

						showNormalNotification(notificationIntent,
								"ForProvider");
					} else if (notificationIntent.getExtras().getString("type")
							.toString()
							.equalsIgnoreCase("For Requester")) {
						if (AppUtills.showLogs)
							Log.v("notificationIntent.getExtras().getString(Type is",
									"notificationIntent.getExtras().getString(Type is"
											+ notificationIntent.getExtras()
													.getString("type"));

						showNormalNotification(notificationIntent,
								"ForRequester");
					}
				}

			} else if (notificationIntent.getExtras().getString("image_url") != null) {

				showBigImageNotification(notificationIntent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * moveScreen picks the tap target. An unknown name, or a logged-out user, leaves moveIntent as
	 * onMessage set it. Requires "FirstName" and "Message" extras; if "Message" is missing the
	 * call throws and no notification appears.
	 */
	private void showNormalNotification(Intent notificationIntent,
			String moveScreen) {
		try {
			if (AppUtills.showLogs)
				Log.v("GcmIntentService", "showNormalNotification called...");

			// Every branch rebuilds moveIntent with NEW_TASK, CLEAR_TOP and CLEAR_TASK, so a tap
			// replaces the whole back stack with the chosen screen.
			if (moveScreen.equalsIgnoreCase("ProfileScreen")) {

				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {

					moveIntent = new Intent(GcmIntentService.this,
							ProfileScreen_Activity.class);
					// The id comes from the stored user info, not from the message, and is "" when
					// no UserId has been stored.
					moveIntent.putExtra(
							"ProfileUserId",
							""
									+ AppController_TallaLio
											.getSpUserInfoTallalio().getString(
													"UserId", ""));
					moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
			}

			else if (moveScreen.equalsIgnoreCase("ForProvider")) {
				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {

					if (AppUtills.showLogs)
						Log.v("showNormalNotification ",
								"showNormalNotification called... if provider true");

					moveIntent = new Intent(GcmIntentService.this,
							New_Lead_Notifiction_Activity.class);

					// notif_intent holds the same intent that was passed in as notificationIntent.
					// A missing extra is stored as the text "null".
					moveIntent.putExtra("CategoryTagId", ""
							+ notif_intent.getStringExtra("CategoryTagId"));

					moveIntent.putExtra("RequestProvideId", ""
							+ notif_intent.getStringExtra("RequestProvideId"));

					moveIntent.putExtra("ProviderMessage", ""
							+ notif_intent.getStringExtra("ProviderMessage"));

					moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
			}
			else if (moveScreen.equalsIgnoreCase("ForRequester")) {
				if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean(
						"is_Login", false)) {

					if (AppUtills.showLogs)
						Log.v("showNormalNotification ",
								"showNormalNotification called... if provider true");

					moveIntent = new Intent(GcmIntentService.this,
							ThankYouRequestPost_Activity.class);
					moveIntent.putExtra("flag", "req");
					moveIntent.putExtra("flag_first", "first");
					// All message extras are copied first. The puts below then write the named
					// keys again from getString, which yields null for a key that isn't present.
					moveIntent.putExtras(notificationIntent);

					moveIntent.putExtra("CategoryName",
							notificationIntent.getExtras().getString(
									"CategoryName"));

					moveIntent.putExtra("RequestCounter",
							notificationIntent.getExtras().getString(
									"RequestCounter"));

					moveIntent.putExtra("OverallScore",
							notificationIntent.getExtras().getString(
									"OverallScore"));

					moveIntent.putExtra("SocialScore",
							notificationIntent.getExtras().getString(
									"SocialScore"));

					moveIntent.putExtra("TrustScore",
							notificationIntent.getExtras().getString(
									"TrustScore"));

					moveIntent.putExtra("ProfessionalScore",
							notificationIntent.getExtras().getString(
									"ProfessionalScore"));

					moveIntent.putExtra("AvgRatingVal",
							notificationIntent.getExtras().getString(
									"AvgRatingVal"));

					moveIntent.putExtra("ProfileImage",
							notificationIntent.getExtras().getString(
									"ProfileImage"));

					moveIntent.putExtra("ProviderSkills",
							notificationIntent.getExtras().getString(
									"ProviderSkills"));

					moveIntent.putExtra("Description",
							notificationIntent.getExtras().getString(
									"Description"));

					moveIntent.putExtra("CoverImage",
							notificationIntent.getExtras().getString(
									"CoverImage"));

					moveIntent.putExtra("UserRequestProvideRelationId",
							notificationIntent.getExtras().getString(
									"UserRequestProvideRelationId"));

					moveIntent
							.putExtra(
									"MessageFrom",
									notificationIntent.getExtras()
											.getString("MessageFrom"));

					moveIntent
							.putExtra("MessageTo",
									notificationIntent.getExtras().getString(
											"MessageTo"));

					moveIntent.putExtra("FirstName",
							notificationIntent.getExtras().getString(
									"FirstName"));

					moveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
			}

			// Every notification here uses request code 0. FLAG_UPDATE_CURRENT puts the new extras
			// into a matching existing PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					moveIntent, PendingIntent.FLAG_ONE_SHOT
							| PendingIntent.FLAG_UPDATE_CURRENT);

			// A blocking network fetch. A missing or unreachable picture, which the notification
			// doesn't show, doesn't stop it.
			try {
				URL url = new URL(notificationIntent.getExtras()
						.getString("userprofilepic").toString());
				InputStream picture = (InputStream) url.getContent();
				Bitmap image = BitmapFactory.decodeStream(picture);
				picture.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The title is "@" followed by FirstName, so a missing FirstName shows as "@null".
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setAutoCancel(true)
					.setContentTitle(
							"@"
									+ notificationIntent.getExtras().getString(
											"FirstName"))
					.setContentText(
							notificationIntent.getExtras().getString("Message")
									.toString()).setSmallIcon(getNotificationIcon())
					.setContentIntent(pendingIntent);

			generateNotification(mBuilder);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Small icon for showNormalNotification. The SDK test chooses between two references to the
	 * same drawable, so the result is the same on every level.
	 */
	public int getNotificationIcon() {
	    boolean lollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	    return lollipopOrLater ? R.drawable.app_icon_logo_rj:R.drawable.app_icon_logo_rj;
	}

	/**
	 * Builds a notification with fixed text, where tapping the body and tapping the single email
	 * action both fire the same PendingIntent over moveIntent.
	 */
	private void showActionNotification(Intent notificationIntent) {
		try {
			if (AppUtills.showLogs)
				Log.v("GcmIntentService", "showActionNotification called...");

			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					moveIntent, PendingIntent.FLAG_ONE_SHOT
							| PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setAutoCancel(true)
					.setContentTitle("@")
					.setSubText("FirstName")
					.setContentText("Message")
					.setSmallIcon(R.drawable.app_icon_logo)
					.setContentIntent(pendingIntent)
					.addAction(android.R.drawable.sym_action_email,
							"Message to", pendingIntent);

			generateNotification(mBuilder);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs the image_url, Title, SubTitle and Message extras. The download sits inside the one
	 * try block, so an unreachable image or any missing extra ends the call with no notification.
	 * The tap target is moveIntent exactly as onMessage left it.
	 */
	private void showBigImageNotification(Intent notificationIntent) {
		try {
			if (AppUtills.showLogs)
				Log.v("GcmIntentService", "showBigImageNotification called...");

			if (AppUtills.showLogs)
				Log.v("GcmIntentService",
						"image_url===>"
								+ notificationIntent.getExtras().getString(
										"image_url"));

			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					moveIntent, PendingIntent.FLAG_ONE_SHOT
							| PendingIntent.FLAG_UPDATE_CURRENT);

			Bitmap appIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.app_icon);

			// Blocking network fetch, which runs on the IntentService worker thread, not the main
			// thread.
			URL url = new URL(notificationIntent.getExtras()
					.getString("image_url").toString());
			InputStream big_image_stream = (InputStream) url.getContent();
			Bitmap big_image_bitmap = BitmapFactory.decodeStream(big_image_stream);
			big_image_stream.close();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setAutoCancel(true)
					.setContentTitle(
							notificationIntent.getExtras().getString("Title")
									.toString())
					.setContentText(
							notificationIntent.getExtras().getString("SubTitle")
									.toString())
					.setSubText(
							notificationIntent.getExtras().getString("Message")
									.toString())
					.setSmallIcon(R.drawable.app_icon_logo)
					.setLargeIcon(appIcon);

			NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
			bigPicStyle.bigPicture(big_image_bitmap);
			// The expanded view shows the downloaded picture, while the collapsed view shows the
			// title, the text and the app icon set above.
			mBuilder.setStyle(bigPicStyle);
			mBuilder.setContentIntent(pendingIntent);
			generateNotification(mBuilder);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void generateNotification(NotificationCompat.Builder mBuilder) {
		try {
			if (AppUtills.showLogs)
				Log.v("GcmIntentService", "generateNotification called...");

			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Notification notification = mBuilder.build();
			// Lights, vibration and sound defaults are added on top of whatever the builder
			// already set.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;

			// The id is always 0, so each new notification replaces the one shown before it, and
			// at most one from these builders is visible at a time.
			mNotificationManager.notify(0, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
