/*
 * Runs the app's launch screen. onCreate saves a device description to the first-install
 * preferences and then calls executeSplashScreen at once; on a first install with no network it
 * instead shows an alert and sets waitForNetwork, so onResume registers networkreceiver until a
 * connection arrives. executeSplashScreen starts the monitoring agent, the location lookup and the
 * tracker identifiers, may start FetchDataFromServer_Service, may register for GCM in the
 * background, and ends in moveNextScreen. moveNextScreen picks the welcome or home screen, and
 * startSplash opens it after a 1.5 second pause on its own thread. While FirstInstall is still
 * empty, registerPlayStoreSetting posts device, location and referrer details; a success status
 * stores them with FirstInstall set to installed, so later launches skip both the network wait and
 * that post.
 */
package com.tallalio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tallalio.service.FetchDataFromServer_Service;
import com.tallalio.service.LoginLogService;
import com.tallalio.utill.AppUtills;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mobileapptracker.MobileAppTracker;
import com.newrelic.agent.android.NewRelic;

import org.json.JSONObject;

public class SplashScreen_Activity extends Activity {
	/**
	 * Built by showGPSHomeCustomDialogWithThread; onDestroy and onActivityResult dismiss it if it
	 * is still showing.
	 */
	Dialog dialog;
	/**
	 * handler and runnable are set together by showGPSHomeCustomDialogWithThread so that onDestroy
	 * can cancel the delayed dialog before it runs.
	 */
	Handler handler;
	Runnable runnable;
	/**
	 * Assigned from AppController_TallaLio in executeSplashScreen. On the first-install path that
	 * waits for a network it is still null when onResume runs.
	 */
	MobileAppTracker mobileAppTracker = null;
	WifiManager wifiManager;
	/**
	 * Telephony device id filled by executeMobileAppTracker. registerPlayStoreSetting sends it as
	 * DeviceUserId and, on success, stores it as mat_deviceUserId.
	 */
	String mat_deviceId;
	/** Set while a first install waits for a network; onResume then listens for it. */
	boolean waitForNetwork = false;
	
	/**
	 * called when the network connection changes
	 */
	private BroadcastReceiver networkreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// This receiver is registered only by onResume while a first install waits for a
				// network. The first connectivity broadcast that passes the check unregisters it
				// and calls executeSplashScreen.
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					// A broadcast is acted on only when the active network is Wi-Fi or mobile and
					// AppUtills.isNetworkAvailable also agrees. A null NetworkInfo, meaning no
					// connection at all, is ignored.
					ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = conMan.getActiveNetworkInfo();
					if (netInfo != null
							&& (netInfo.getType() == ConnectivityManager.TYPE_WIFI
							|| netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
							&& AppUtills
									.isNetworkAvailable(SplashScreen_Activity.this)) {
						// send data to server
						waitForNetwork = false;
						// Clearing waitForNetwork keeps a later onResume from registering again.
						// Unregistering first stops further connectivity broadcasts from running
						// the launch sequence a second time.
						unregisterReceiver(networkreceiver);
						executeSplashScreen();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs after onCreate and again after each return to this activity. The registration here
	 * pairs with the unregister calls in onPause and onStop.
	 */
	public void onResume() {
		super.onResume();
		try {
			// Registration comes before the tracker calls. On the waiting path mobileAppTracker is
			// still null, and the exception it causes is caught without undoing the registration.
			if (waitForNetwork)
				registerReceiver(networkreceiver, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
			// called setReferralSources()
			mobileAppTracker.setReferralSources(this);
			// called measureSession()
			mobileAppTracker.measureSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		super.onPause();
		try {
			// When waitForNetwork is false the receiver was never registered, and
			// unregisterReceiver throws IllegalArgumentException, which the catch prints.
			unregisterReceiver(networkreceiver);
			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity onPause",
						"Unregistered broacast receiver");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * called onStop
	 */
	public void onStop() {
		super.onStop();
		try {
			// Repeats the unregister from onPause. An exception for a receiver that is already
			// removed is caught and printed.
			unregisterReceiver(networkreceiver);
			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity",
						"onStop Unregistered broacast receiver");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * called OnDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Dismissing here keeps a showing dialog from outliving the activity's window.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			// Drops a dialog runnable that is still waiting out its one-second delay, so it cannot
			// build a dialog for a destroyed activity.
			if (handler != null && runnable != null)
				handler.removeCallbacks(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * called onCreate(Bundle savedInstanceState)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen_activity);
		try {

			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity",
						"GCM_Device_ID : "
								+ AppController_TallaLio
										.getSpUserInfoTallalio().getString(
												"gcm_deviceId", ""));

			if (AppUtills.showLogs) {
				Log.v("SplashScreen_Activity", "called.....");
			}
			// Rewritten on every launch, so the DeviceInfo sent by registerPlayStoreSetting
			// matches the current build. The value is a comma-separated list of label:value pairs,
			// e.g. OS_Version:<SDK_INT> followed by manufacturer, brand and model. commit() writes
			// synchronously, so the log below already reads the new value.
			AppController_TallaLio
					.getSpIsFirstInstallTallalio()
					.edit()
					.putString(
							"DeviceInfo",
							"OS_Release:"
									+ Build.VERSION.RELEASE
									+ ","
									+ "OS_Version:"
									+ Build.VERSION.SDK_INT
									+ ","
									+ "Devices_MANUFACTURER:"
									+ Build.MANUFACTURER
									+ ","
									+ "Devices_BRAND:"
									+ Build.BRAND
									+ ","
									+ "Device_Model:"
									+ android.os.Build.MODEL)
					.commit();
			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity",
						"DeviceInfo : "
								+ AppController_TallaLio
										.getSpIsFirstInstallTallalio()
										.getString("DeviceInfo", ""));

			// An empty FirstInstall means registerPlayStoreSetting has not yet had a success
			// response. Only in that case must the network be up before the launch continues.
			if (AppController_TallaLio.getSpIsFirstInstallTallalio()
					.getString("FirstInstall", "").equals("")) {
				if (AppUtills.isNetworkAvailable(SplashScreen_Activity.this)) {
					// send data to server
					executeSplashScreen();
				} else {
					try {
						// when network not available
						AppUtills.alertDialog(SplashScreen_Activity.this,
								getResources().getString(
										R.string.txt_networkAlert));
						// onResume registers the receiver, again after each return
						waitForNetwork = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// when already installed should go on
				executeSplashScreen();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once per launch, from onCreate or from networkreceiver. One try covers every step, so
	 * an exception in an early step skips the later ones, including moveNextScreen.
	 */
	private void executeSplashScreen() {
		try {
			if(AppUtills.showLogs)
			Log.v("SplashScreen_Activity",
					"GCM_Device_ID : "
							+ AppController_TallaLio
									.getSpUserInfoTallalio().getString(
											"gcm_deviceId", ""));
			// Generate SHA key automatically
			AppUtills.generateSHA(
					SplashScreen_Activity.this.getApplicationContext(),
					getApplicationContext().getPackageName(),
					"SplashScreen_Activity");
			
			// Start NewRelic log activity
			NewRelic
					.withApplicationToken(
							SplashScreen_Activity.this.getResources()
									.getString(R.string.newRelic_Id))
					.start(this.getApplication());

			// Mobile App tracker initialization
			mobileAppTracker = AppController_TallaLio.getMobileAppTracker();

			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity",
						"checkGpsAndsaveLocationAddress called");
			// called method to activated GPS and get the user geo location
			// address
			AppUtills.checkGpsAndsaveLocationAddress(SplashScreen_Activity.this);

			// Must follow the assignment of mobileAppTracker above, because it calls setters on
			// it. It also fills mat_deviceId before any registerPlayStoreSetting call below can
			// read it.
			executeMobileAppTracker();

			/**
			 * if category tag list or category list is empty, start the fetch service
			 */
			if (AppController_TallaLio.categoryTagList == null
					|| AppController_TallaLio.categoryList == null) {
				// Reached when either list is null. Nothing is started in that case; the fetch
				// service starts only when both lists exist and at least one is empty.
				if (AppUtills.showLogs)
					Log.v("SplashScreen_Activity",
							"and else to not run FetchDataFromServer_Service AppController_TallaLio.categoryTagList is null.");

			} else if (AppController_TallaLio.categoryTagList.size() == 0
					|| AppController_TallaLio.categoryList.size() == 0) {

				// start FetchDataFromServer_Service if not already running
				if (AppUtills.isMyServiceRunning(
						FetchDataFromServer_Service.class,
						SplashScreen_Activity.this)) {
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"else to not run FetchDataFromServer_Service");
				} else {
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"if to run FetchDataFromServer_Service");

					// Started only when AppUtills.isMyServiceRunning reports no running instance.
					startService(new Intent(SplashScreen_Activity.this,
							FetchDataFromServer_Service.class));
				}
			} else {
				// Both lists are non-empty, so no fetch is needed.
				if (AppUtills.showLogs)
					Log.v("SplashScreen_Activity",
							"and else to not run FetchDataFromServer_Service AppController_TallaLio.categoryTagList.size().."
									+ AppController_TallaLio.categoryTagList
											.size()
									+ "AppController_TallaLio.categoryList.size().."
									+ AppController_TallaLio.categoryList
											.size());
			}

			/**
			 * register GoogleCloudMessagingService in Background....
			 */
			if (AppUtills.isNetworkAvailable(SplashScreen_Activity.this)) {
				// An empty stored gcm_deviceId means GCM registration has not stored an id yet.
				// Registration is then tried, and storeGcmDeviceId sends the first-install post
				// afterwards. With an id already stored, the post is sent directly here while
				// FirstInstall is still empty.
				if (AppController_TallaLio.getSpUserInfoTallalio()
						.getString("gcm_deviceId", "").equals("")) {
					if (AppUtills.checkPlayServices(
							SplashScreen_Activity.this,
							"SplashScreen_Activity")) {
						registerGcmInBackground();
					} else {
						if(AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"No valid Google Play Services APK found.");
					}
				} else {
					if (AppUtills.isNetworkAvailable(SplashScreen_Activity.this)) {
						if (AppController_TallaLio.getSpIsFirstInstallTallalio()
								.getString("FirstInstall", "").equals("")) {
							registerPlayStoreSetting();
						}
					}
				}
			}

			/**
			 * Called moveNextScreen() method to move Next Screen...
			 */
			moveNextScreen();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * called executeMobileAppTracker() method...
	 */
	private void executeMobileAppTracker() {
		try {
			// getDeviceId needs the phone-state permission. A SecurityException goes to the outer
			// catch and skips the MAC and device id setters and the advertising-id thread.
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mat_deviceId = telephonyManager.getDeviceId();

			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			mobileAppTracker.setMacAddress(wifiManager.getConnectionInfo()
					.getMacAddress());
			mobileAppTracker.setDeviceId(mat_deviceId);

			// The advertising id lookup blocks, so it runs on its own thread. This method returns
			// at once, and the id may be set only after moveNextScreen has run.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Any failure in the lookup, for example missing Play services, falls to the
					// catch, which sets the ANDROID_ID instead of the advertising id.
					try {
						// Get the Android Advertising ID
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient
								.getAdvertisingIdInfo(getApplicationContext());

						mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(),
								adInfo.isLimitAdTrackingEnabled());
						if (AppUtills.showLogs)
							Log.e("SplashScreen_Activity",
									"mobileAppTracker GEtIp getInstallReferrer.."
											+ mobileAppTracker
													.getInstallReferrer());
						if (AppUtills.showLogs)
							Log.e("SplashScreen_Activity",
									"mobileAppTracker GEtIp wifiManager.."
											+ wifiManager);
					} catch (Exception e) {
						// Get the Android ID
						mobileAppTracker.setAndroidId(Settings.Secure
								.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID));
					}
				}

			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * called moveNextScreen() method to move Splash to Next Screen
	 */
	private void moveNextScreen() {
		try {
			// Opens the welcome screen only when both is_Login and skipped are false; if either
			// flag is true, the home screen opens. For example, a user who skipped sign-in
			// (is_Login false, skipped true) lands on the home screen and also starts
			// LoginLogService.
			if (!AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login", false)&&!AppController_TallaLio
					.getSpUserInfoTallalio().getBoolean("skipped", false)) {// User is not logged in and has not skipped: move to WelcomeScreen
				if (AppUtills.showLogs)
					Log.v("SplashScreen_Activity", "user is logined...");
				startSplash(new Intent(SplashScreen_Activity.this,
						WelcomeScreen_Activity.class));
			} else {
				// User is Login Move to HomeScreen
				if (AppUtills.showLogs)
					Log.v("SplashScreen_Activity", "user is logined...");
				startSplash(new Intent(SplashScreen_Activity.this,
						HomeScreen_SearchNewRequest_Activity.class));

				// start LoginLogService if not already running
				if (AppUtills.isMyServiceRunning(LoginLogService.class,
						SplashScreen_Activity.this)) {
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"else to not run LoginLogService");
				} else {
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "if to run LoginLogService");
					startService(new Intent(SplashScreen_Activity.this,
							LoginLogService.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * starts a thread that waits 1.5 seconds, then opens the next screen
	 * 
	 * @param intent
	 */
	private void startSplash(final Intent intent) {

		try {
			// Runs on a separate thread so the 1.5 second pause does not block the UI thread.
			Thread splashThread = new Thread() {

				@Override
				public void run() {
					try {
						synchronized (this) {
							// wait needs the thread's own monitor, which the synchronized block
							// provides. The 1500 ms timeout makes it a 1.5 second pause, and an
							// InterruptedException is caught, so the move still goes ahead.
							wait(1500);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// These logs show what the location lookup started in executeSplashScreen has
					// stored in AppController_TallaLio by the end of the pause.
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"longitude.."
										+ AppController_TallaLio.latitute);
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"longitude.."
										+ AppController_TallaLio.longitude);
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "city.."
								+ AppController_TallaLio.city);
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "state.."
								+ AppController_TallaLio.state);
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "country.."
								+ AppController_TallaLio.country);
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "mAddress.."
								+ AppController_TallaLio.mAddress);
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "full_address.."
								+ AppController_TallaLio.full_address);
					// finish() comes before startActivity, so this splash leaves the back stack
					// and Back from the next screen does not return here. A splash closed in the
					// meantime (Back) opens nothing.
					if (isFinishing())
						return;
					finish();
					startActivity(intent);
					// Applies to the startActivity just made, so the switch between screens fades.
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			};
			splashThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * when location setting is OFF, called dialog and enabled...
	 */
	@SuppressWarnings("unused")
	private void showGPSHomeCustomDialogWithThread() {
		try {
			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// from the main thread. The dialog is then built there one second later.
			handler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					try {

						dialog = AppUtills.createDialog(
								SplashScreen_Activity.this, true);
						// Back presses and outside taps cannot close the dialog, so the settings
						// button is the only way forward.
						dialog.setCancelable(false);
						TextView dialog4all_txt = (TextView) dialog
								.findViewById(R.id.txt_DialogTitle);
						dialog4all_txt.setText(Html.fromHtml(getResources()
								.getString(R.string.dialog_txt_location)));

						dialog4all_txt.setTextColor(getResources().getColor(
								R.color.black));
						TextView txt_submit = (TextView) dialog
								.findViewById(R.id.txt_submit);
						txt_submit.setText(getResources().getString(
								R.string.dialog_txt_go_settings));
						txt_submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Request code 101 is the value onActivityResult checks before
								// dismissing the dialog and moving on.
								startActivityForResult(new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
										101);
							}
						});
						dialog.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			handler.postDelayed(runnable, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ActivityForResult method called when location setting is not enabled and
	 * dialog showed to user to enabled so what action performed when locations
	 * is on or off
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity", "onActivityResult requestCode.."
						+ requestCode);
			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity", "onActivityResult resultCode.."
						+ resultCode);
			// Acts only when location is now on and the result is for request 101. In any other
			// case the dialog stays open and the screen does not change.
			if (AppUtills.isGpsOn(SplashScreen_Activity.this)) {
				if (requestCode == 101) {
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"onActivityResult result ok and location on ");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					// When locations setting is on..
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"onActivityResult checkGpsAndsaveLocationAddress called");
					// called method to activated GPS and get the user geo
					// location address
					AppUtills.checkGpsAndsaveLocationAddress(this);
					// A fresh location lookup has started, and the move to the next screen follows
					// the same login rules as at launch.
					moveNextScreen();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method will call when gcm registrationId generated.
	 * 
	 * @param context
	 * @param gcm_deviceId
	 */
	private void storeGcmDeviceId(Context context, String gcm_deviceId) {

		try {
			if (AppUtills.showLogs)
				Log.v("SplashScreen_Activity",
						"storeGcmDeviceId() gcm_deviceId..." + gcm_deviceId);
			// Writes the id and the current app version code to both preference files. The
			// first-install store is read by registerPlayStoreSetting, and the user-info store is
			// checked in executeSplashScreen.
			AppController_TallaLio
					.getSpIsFirstInstallTallalio()
					.edit()
					.putString("gcm_deviceId", gcm_deviceId)
					.putInt("appVersion",
							AppUtills.getAppVersionCode(SplashScreen_Activity.this))
					.commit();
			AppController_TallaLio
					.getSpUserInfoTallalio()
					.edit()
					.putString("gcm_deviceId", gcm_deviceId)
					.putInt("appVersion",
							AppUtills.getAppVersionCode(SplashScreen_Activity.this))
					.commit();
			// The first-install post is sent here, right after an id is obtained, because
			// executeSplashScreen sends it directly only when an id was already stored.
			if (AppUtills.isNetworkAvailable(SplashScreen_Activity.this)) {
				if (AppController_TallaLio.getSpIsFirstInstallTallalio()
						.getString("FirstInstall", "").equals("")) {
					registerPlayStoreSetting();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * register GCM In Background
	 */
	private void registerGcmInBackground() {

		// gcm.register blocks on the network, so it runs in doInBackground, and storeGcmDeviceId
		// receives the returned id there. resultData is returned empty in every case, so
		// onPostExecute only logs.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String resultData = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(SplashScreen_Activity.this);
					storeGcmDeviceId(SplashScreen_Activity.this, gcm.register(
							SplashScreen_Activity.this.getResources()
									.getString(R.string.gcm_regId)).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resultData;
			}

			protected void onPostExecute(String resultData) {
				if (AppUtills.showLogs)
					Log.v("SplashScreen_Activity",
							"registerGcmInBackground onPostExecute called");
			};

		}.execute(null, null, null);
	}

	/**
	 * Registered PlayStore Seting
	 */
	private void registerPlayStoreSetting() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String response = "";
				try {
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"registerPlayStoreSetting called...");
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "mat_deviceId..."
								+ mat_deviceId);
					// GET UTM SDK
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"getReferralSource Utmsources..."
										+ mobileAppTracker.getReferralSource());
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "getInstallReferrer..."
								+ mobileAppTracker.getInstallReferrer());
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity", "getReferralUrl..."
								+ mobileAppTracker.getReferralUrl());
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"DeviceId GCM..."
										+ AppController_TallaLio
												.getSpIsFirstInstallTallalio()
												.getString("gcm_deviceId", ""));
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"ApkVersionName..."
										+ AppUtills
												.getAppVersionName(SplashScreen_Activity.this));
					if (AppUtills.showLogs)
						Log.v("SplashScreen_Activity",
								"ApkVersionCode..."
										+ AppUtills
												.getAppVersionCode(SplashScreen_Activity.this));

					// Latitude, Longitude and City are the AppController_TallaLio values at the
					// moment this task runs.
					JSONObject jobj = new JSONObject();
					jobj.put("UserId",
							"00000000-0000-0000-0000-000000000000");
					jobj.put("DeviceUserId", mat_deviceId);
					jobj.put("Latitude", AppController_TallaLio.latitute);
					jobj.put("Longitude", AppController_TallaLio.longitude);
					// Utmsources
					String formatedReferrer = "source : "
							+ mobileAppTracker.getReferralSource()
							+ " referrer : "
							+ mobileAppTracker.getInstallReferrer()
							+ " referelurl : "
							+ mobileAppTracker.getReferralUrl();
					// Joins three tracker values into one string. For referral source a, install
					// referrer b and referral URL c it is "source : a referrer : b referelurl :
					// c".
					jobj.put("Utmsources", formatedReferrer);
					// Sent as the string false, not as a JSON boolean.
					jobj.put("Isuninstalled", "false");
					jobj.put("City", AppController_TallaLio.city);
					// The GCM id from the first-install store. It is empty when registration has
					// not stored one, as on the path where the post runs without a fresh
					// registration.
					jobj.put("DeviceId",
							AppController_TallaLio
									.getSpIsFirstInstallTallalio().getString(
											"gcm_deviceId", ""));
					jobj.put("ApkVersionName",
							AppUtills.getAppVersionName(SplashScreen_Activity.this));
					jobj.put("DeviceInfo", AppController_TallaLio
							.getSpIsFirstInstallTallalio().getString(
									"DeviceInfo", ""));
					// ### call WebService ###//
					String jobj_enc = AppUtills.ParseData2Send(jobj,
							"PlayStoreSetting", "SplashScreen_Activity");
					response = AppUtills.callWebService(jobj_enc,
							SplashScreen_Activity.this.getResources()
									.getString(R.string.Api_Url),
							"SplashScreen_Activity");
				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onPostExecute(String resultData) {
				try {

					// An empty response makes the JSONObject constructor throw. The catch prints
					// it, FirstInstall stays empty, and the next launch with a network tries the
					// post again.
					JSONObject object = new JSONObject(resultData);
					if (object.getString("status").equalsIgnoreCase("success")) {

						if (AppUtills.showLogs)
							Log.v("SplashScreen_Activity",
									"registerPlayStoreSetting response executed...Successfully...");
						// A status of success, compared without regard to case, records the
						// install. Id comes from data.Id in the response; if it is missing, the
						// chain throws before commit and nothing is written.
						AppController_TallaLio
								.getSpIsFirstInstallTallalio()
								.edit()
								.putString("FirstInstall", "installed")
								// ##mat_deviceUserId
								.putString("mat_deviceUserId", mat_deviceId)
								// Latitude
								.putString("Latitude",
										AppController_TallaLio.latitute + "")
								// Longitude
								.putString("Longitude",
										AppController_TallaLio.longitude + "")
								// Utmsources
								.putString(
										"Utmsources",
										mobileAppTracker.getReferralSource()
												+ "")
								// Isuninstalled
								.putString("Isuninstalled", false + "")
								// Id
								.putString(
										"Id",
										object.getJSONObject("data")
												.getString("Id").toString()
												+ "")
								// City
								.putString("City",
										AppController_TallaLio.city + "")
								// ApkVersionName
								.putString(
										"ApkVersionName",
										AppUtills
												.getAppVersionName(SplashScreen_Activity.this))
								.commit();

					} else {
						// Any other status leaves FirstInstall empty, so the post is repeated on a
						// later launch.
						if (AppUtills.showLogs)
							Log.v("SplashScreen_Activity",
									"registerPlayStoreSetting response get Failed!!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.execute(null, null, null);

	}

}
