/*
 * Verifies the user's phone number with a four-digit one-time code and, on success, stores the
 * returned profile and opens the thank-you screen. onCreate shows the saved phone number, wires
 * the code field, submit button and resend link, and starts a 25-second countdown. A code can be
 * typed, filled 4 s after start from user-info preferences, filled by the "otp" broadcast while
 * the screen is resumed, or picked up from SMS preferences on each timer tick. Every path only
 * sets the field's text, because the text watcher sends the verify request once the length reaches
 * four. Both requests share one progress dialog, and the static field and context point at the
 * latest instance.
 */
package com.tallalio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tallalio.utill.AppUtills;
import com.tallalio.utill.EditTextPinCode;
import com.tallalio.utill.ProgressDialogCustom_Layout;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginScreen_VerifyMobileNumber_Activity extends ActionBarActivity {
	TextView tv_verify_phoneNumber;
	TextView txt_verify_timer;
	/**
	 * Static, so it refers to the field of the most recently created instance of this screen; the
	 * watcher, timer, handlers and receiver all write through it.
	 */
	static EditTextPinCode et_verify_otp;
	Button btn_verifySubmit;
	/**
	 * Kept so a resend or onDestroy can cancel the running countdown; null until runOTPTimer first
	 * runs.
	 */
	CountDownTimer cdt = null;
	/**
	 * Written by onTick and formatted into the timer label as two-digit minutes and seconds.
	 */
	int seconds = 0;
	long minutes = 0;

	/**
	 * Re-enabled and set back to full opacity by the countdown's onFinish; a click disables and
	 * dims it again.
	 */
	TextView txt_verify_resend;
	/**
	 * Public and static; cleared and refilled from each successful verify response, then read for
	 * the Email and FirstName check that sets is_Login.
	 */
	public static HashMap<String, String> hm_opt_content = new HashMap<String, String>();

	/**
	 * Shared by the verify and resend requests: created lazily in onPreExecute and set back to
	 * null after dismissal, so the next request builds a fresh one.
	 */
	ProgressDialog progressDialog;

	/**
	 * Set in onCreate and used for the network checks in the click listeners.
	 */
	static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen_verifymobilenumber_activity);

		/**resize the layout when the keyboard is shown**/
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		context = LoginScreen_VerifyMobileNumber_Activity.this;
		try {
			if(AppUtills.showLogs){
				Log.v("LoginScreen_VerifyMobileNumber_Activity", "called.....");	
			}

			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setTitle("Verifying Number");

			tv_verify_phoneNumber = (TextView) findViewById(R.id.tv_verify_phoneNumber);
			txt_verify_timer = (TextView) findViewById(R.id.txt_verify_timer);
			et_verify_otp = (EditTextPinCode) findViewById(R.id.et_verify_otp);

			btn_verifySubmit = (Button) findViewById(R.id.btn_verifySubmit);

			txt_verify_resend = (TextView) findViewById(R.id.txt_verify_resend);

			btn_verifySubmit.setVisibility(View.VISIBLE);

			// Read from the same user-info key "PhoneNo" that both requests send as PhoneNumber.
			tv_verify_phoneNumber.setText(AppController_TallaLio.getSpUserInfoTallalio().getString("PhoneNo", ""));

			// Submits automatically: as the user types "1", "12", "123", "1234", only the fourth
			// change reaches length 4 and calls executeVerifyOTPRequest. Any path that sets four
			// characters, such as setText from a stored code, also submits. This path skips the
			// button's offline alert; offline, executeVerifyOTPRequest simply does nothing.
			et_verify_otp.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						if (s.toString().length() > 0) {
							if(AppUtills.showLogs){
								Log.v("LoginScreen_VerifyMobileNumber_Activity", "if called....." + s.length());	
							}
							if (s.length() == 4) {
								executeVerifyOTPRequest();
							}
						} else {
							if(AppUtills.showLogs){
								Log.v("LoginScreen_VerifyMobileNumber_Activity", "else called....." + s.length());	
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// fill in an OTP that is already stored
			if(!AppController_TallaLio.getSpUserInfoTallalio().getString("OTP", "").equals("")){
				// The preference is read again when the runnable fires, so the value stored 4000
				// ms later is the one used; the watcher then submits it.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						et_verify_otp.setText(AppController_TallaLio.getSpUserInfoTallalio().getString("OTP", ""));
					}
				}, 4000);	
			}

			btn_verifySubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only exactly four characters are submitted; anything else is ignored without
					// a message.
					if (!et_verify_otp.getText().toString().isEmpty() && et_verify_otp.getText().toString().length() == 4) {

						// call web service
						if (AppUtills.isNetworkAvailable(context)) {
							executeVerifyOTPRequest();	
						} else {
							AppUtills.alertDialog(LoginScreen_VerifyMobileNumber_Activity.this, getResources().getString(R.string.txt_networkAlert));
						}
					}
				}
			});

			txt_verify_resend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// call web service
					if (AppUtills.isNetworkAvailable(context)) {
						// Order matters: clearing the field gives length 0, so the watcher does
						// not submit; the link stays disabled at 0.3 alpha until the new countdown
						// finishes.
						executeResendOTPRequest();
						et_verify_otp.setText("");
						txt_verify_resend.setEnabled(false);
						txt_verify_resend.setAlpha(0.3f);
						runOTPTimer();
					} else {
						AppUtills.alertDialog(LoginScreen_VerifyMobileNumber_Activity.this, getResources().getString(R.string.txt_networkAlert));
					}
				}
			});

			// The first countdown starts as soon as the screen is created.
			runOTPTimer();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// registering the receiver for broadcast messages
		registerReceiver(otpReceiver, new IntentFilter(
				"otp"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The receiver is registered in onResume and unregistered in both onPause and
			// onStop. When the second call finds nothing registered, it throws, and the catch
			// absorbs it.
			unregisterReceiver(otpReceiver);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(otpReceiver);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the countdown would go on ticking on the closed screen
		if (cdt != null) cdt.cancel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				// The screen closes only when AppController_TallaLio.otp_flag is true, and the
				// flag is cleared first; otherwise the home press does nothing.
				if (AppController_TallaLio.otp_flag == true) {
					AppController_TallaLio.otp_flag = false;
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Home is reported as not consumed, even after the screen was closed.
		return false;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back closes the screen only under the same otp_flag rule as the
		// home button.
		if (AppController_TallaLio.otp_flag == true) {
			AppController_TallaLio.otp_flag = false;
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}
	}

	// otp timer
	private void runOTPTimer() {
		try {
			// Counts down 25000 ms in 1000 ms ticks. With 24000 ms left: minutes = 0, seconds =
			// 24, and the label shows "00:24". Minutes is always 0 for this length. A resend
			// cancels the running timer before starting a new one.
			if (cdt != null) cdt.cancel();
			cdt = new CountDownTimer(25000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					try {
						seconds = (int) ((millisUntilFinished / 1000) % 60);
						minutes = (millisUntilFinished / (1000 * 60)) % 60;
						if(AppUtills.showLogs){
							Log.v("LoginScreen_VerifyMobileNumber_Activity", "Timer running " + millisUntilFinished);
						}
						if(AppUtills.showLogs){
							Log.v("LoginScreen_VerifyMobileNumber_Activity", "Remaining: " + (int) (millisUntilFinished / (1000 * 60)) % 60 + ":" + (int) ((millisUntilFinished / 1000) % 60));	
						}
						if(AppUtills.showLogs){
							Log.v("LoginScreen_VerifyMobileNumber_Activity", "Remaining long2: " + String.format("%02d:%02d", minutes, seconds));
						}
						// Updated on each 1000 ms tick; onFinish replaces it with "00:00".
						txt_verify_timer.setText(String.format("%02d:%02d", minutes, seconds));

						// code to enter OTP automatically
						// (filled in once; the text watcher then submits it)
						if (!AppController_TallaLio.getSpSMSTallalio().getString("OTP", "").toString().equals("") && AppController_TallaLio.getSpSMSTallalio().getString("OTP", "").toString().length() == 4 ) {
							et_verify_otp.setText(AppController_TallaLio.getSpSMSTallalio().getString("OTP", ""));
							// Removing the key stops the next tick from filling the same code
							// again. This path reads SMS preferences; the startup delay and the
							// receiver read user-info preferences.
							AppController_TallaLio.getSpSMSTallalio().edit().remove("OTP").commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() {
					if(AppUtills.showLogs){
						Log.v("LoginScreen_VerifyMobileNumber_Activity", "Timer finished");
					}
					// The resend link becomes usable only once the countdown ends.
					txt_verify_resend.setEnabled(true);
					txt_verify_resend.setAlpha(1.0f);
					txt_verify_timer.setText("00:00");
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// this BroadCastReceiver will receive otp at same time after sms is received with same app open state.
	private BroadcastReceiver otpReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(AppUtills.showLogs){
					Log.v("LoginScreen_VerifyMobileNumber_Activity", "Broadcst receiver called");	
				}

				// code to enter OTP automatically
				if (!AppController_TallaLio.getSpUserInfoTallalio().getString("OTP", "").equals("") ) {
					// Filled 1000 ms later, and the watcher then submits it.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							et_verify_otp.setText(AppController_TallaLio.getSpUserInfoTallalio().getString("OTP", ""));
						}
					}, 1000);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Offline, returns without a request or any message. Otherwise runs an AsyncTask: onPreExecute
	 * shows the shared dialog on the UI thread, doInBackground posts the request, and
	 * onPostExecute handles the reply back on the UI thread.
	 */
	private void executeVerifyOTPRequest(){
		try {
			if (AppUtills.isNetworkAvailable(LoginScreen_VerifyMobileNumber_Activity.this)) {

				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						try {
							if (progressDialog != null) {
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
							} else {
								progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(LoginScreen_VerifyMobileNumber_Activity.this);
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected String doInBackground(Void... params) {
						try {
							JSONObject jsnObject = new JSONObject();
							jsnObject.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "00000000-0000-0000-0000-000000000000"));
							jsnObject.put("PhoneNumber", AppController_TallaLio.getSpUserInfoTallalio().getString("PhoneNo", ""));
							// Read on the background thread when the task runs, so it holds the
							// field's text at that moment.
							jsnObject.put("OTP", et_verify_otp.getText().toString().trim());

							// Sends UserId, PhoneNumber and the trimmed code under the method name
							// "VerifyOTPPassword" to the URL in R.string.Api_Url.
							return AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "VerifyOTPPassword", "LoginScreen_VerifyMobileNumber_Activity"), getResources().getString(R.string.Api_Url), "LoginScreen_VerifyMobileNumber_Activity");
						} catch(Exception ex) {
							if(AppUtills.showLogs){
								Log.v("LoginScreen_VerifyMobileNumber_Activity", "showNoInternetLayout called");
							}
							// An empty result makes new JSONObject("") throw in onPostExecute,
							// whose catch shows the network alert.
							return "";
						}
					}

					@Override
					protected void onPostExecute(String resultData) {
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// The reply must be JSON with "status", plus "message" on failure or
							// "data" on success; a missing key throws and ends in the network
							// alert.
							JSONObject jObj = new JSONObject(resultData);
							if (jObj.getString("status").equalsIgnoreCase("success")) {
								// if success
								if(AppUtills.showLogs){
									Log.v("LoginScreen_VerifyMobileNumber_Activity", "executeVerifyOTPRequest executed...Successfully...");	
								}

								// clearing sms SharedPreferences
								AppController_TallaLio.getSpSMSTallalio().edit().clear().commit();

								// A missing or non-object "data" throws JSONException here, which
								// ends in the network alert.
								JSONObject jObj_data = jObj.getJSONObject("data");

								hm_opt_content.clear();
								if (jObj_data != null) {
									// Each of the twelve fields must be present, or getString
									// throws before anything is saved to preferences.
									hm_opt_content.put("UserId", "" + jObj_data.getString("UserId"));
									hm_opt_content.put("Email", "" + jObj_data.getString("Email"));
									hm_opt_content.put("FirstName", "" + jObj_data.getString("FirstName"));
									hm_opt_content.put("LastName", "" + jObj_data.getString("LastName"));
									hm_opt_content.put("PhoneNo", "" + jObj_data.getString("PhoneNo"));
									hm_opt_content.put("ProfileImage", "" + jObj_data.getString("ProfileImage"));
									hm_opt_content.put("CoverImage", "" + jObj_data.getString("CoverImage"));
									hm_opt_content.put("Latitude", "" + jObj_data.getString("Latitude"));
									hm_opt_content.put("Longitude", "" + jObj_data.getString("Longitude"));
									hm_opt_content.put("SeoUserName", "" + jObj_data.getString("SeoUserName"));
									hm_opt_content.put("IsSeller", "" + jObj_data.getString("IsSeller"));
									hm_opt_content.put("ProvideCount", "" + jObj_data.getString("ProvideCount"));


									// Same keys as the response except Latitude and Longitude,
									// which are stored as user_lat and user_long.
									AppController_TallaLio.getSpUserInfoTallalio().edit().putString("UserId", jObj_data.getString("UserId").toString()).putString("SeoUserName", jObj_data.getString("SeoUserName").toString())
									.putString("FirstName", jObj_data.getString("FirstName").toString()).putString("LastName", jObj_data.getString("LastName").toString())
									.putString("ProfileImage", jObj_data.getString("ProfileImage").toString())
									.putString("CoverImage", jObj_data.getString("CoverImage").toString()).putString("Email", jObj_data.getString("Email").toString())
									.putString("user_lat", jObj_data.getString("Latitude").toString()).putString("user_long", jObj_data.getString("Longitude").toString())
									.putString("PhoneNo", jObj_data.getString("PhoneNo").toString()).putString("IsSeller", jObj_data.getString("IsSeller").toString())
									.putString("ProvideCount", jObj_data.getString("ProvideCount").toString()).commit();
								}

								// clearing otp from SharedPreferences
								AppController_TallaLio.getSpUserInfoTallalio().edit().putString("OTP", "").commit();

								// is_Login is true only when Email and FirstName are both
								// non-empty and neither is the text "null" in any case; for
								// example, Email "NULL" stores false. Navigation happens either
								// way.
								if (hm_opt_content.get("Email").equals("") || hm_opt_content.get("Email").equals(null) 
										|| hm_opt_content.get("FirstName").equals("") || hm_opt_content.get("FirstName").equals(null) 
										|| hm_opt_content.get("Email").equalsIgnoreCase("null") || hm_opt_content.get("FirstName").equalsIgnoreCase("null")) {
									AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", false).commit();
								} else {
									AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();
								}

								LoginScreen_VerifyMobileNumber_Activity.this.finish();
								Intent intent = new Intent(LoginScreen_VerifyMobileNumber_Activity.this, ThankYouRequestPost_Activity.class);
								// NEW_TASK with CLEAR_TASK starts the thank-you screen in a fresh
								// task, so back cannot return to this screen.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							} else {
								// On failure the server's message is shown and the field keeps its
								// text, so the user can edit and resubmit.
								AppUtills.alertDialog(LoginScreen_VerifyMobileNumber_Activity.this, jObj.getString("message").toString());
								if(AppUtills.showLogs){
									Log.v("LoginScreen_VerifyMobileNumber_Activity", "executeVerifyOTPRequest executed...Failed... called");	
								}
							}

							// clearing otp from SharedPreferences
							AppController_TallaLio.getSpUserInfoTallalio().edit().putString("OTP", "").commit();
						} catch (Exception e) {
							e.printStackTrace();
							AppUtills.alertDialog(LoginScreen_VerifyMobileNumber_Activity.this, getResources().getString(R.string.txt_networkAlert));
						}
					}
				}.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only PhoneNumber under "ResendOTPPassword", through the same dialog and reply handling
	 * as the verify request. Success is only logged; a failure status shows the server's message.
	 * Offline, nothing is sent, and the resend click has already checked for that.
	 */
	private void executeResendOTPRequest(){
		try {
			if (AppUtills.isNetworkAvailable(LoginScreen_VerifyMobileNumber_Activity.this)) {

				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						try {
							if (progressDialog != null) {
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
							} else {
								progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(LoginScreen_VerifyMobileNumber_Activity.this);
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected String doInBackground(Void... params) {
						try {
							JSONObject jsnObject = new JSONObject();
							jsnObject.put("PhoneNumber", AppController_TallaLio.getSpUserInfoTallalio().getString("PhoneNo", ""));

							return AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "ResendOTPPassword", "LoginScreen_VerifyMobileNumber_Activity"), getResources().getString(R.string.Api_Url), "LoginScreen_VerifyMobileNumber_Activity");
						} catch(Exception ex) {
							if(AppUtills.showLogs){
								Log.v("LoginScreen_VerifyMobileNumber_Activity", "showNoInternetLayout called");
							}
							return "";
						}
					}

					@Override
					protected void onPostExecute(String resultData) {
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								// Nulling the shared field lets either request create a new dialog
								// next time.
								progressDialog = null;
							}
							JSONObject jObj = new JSONObject(resultData);
							if (jObj.getString("status").equalsIgnoreCase("success")) {
								// if success
								if(AppUtills.showLogs){
									Log.v("LoginScreen_VerifyMobileNumber_Activity", "executeVerifyOTPRequest executed...Successfully...");	
								}
							} else {
								AppUtills.alertDialog(LoginScreen_VerifyMobileNumber_Activity.this, jObj.getString("message").toString());
								if(AppUtills.showLogs){
									Log.v("LoginScreen_VerifyMobileNumber_Activity", "executeVerifyOTPRequest executed...Failed... called");	
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtills.alertDialog(LoginScreen_VerifyMobileNumber_Activity.this, getResources().getString(R.string.txt_networkAlert));
						}
					}
				}.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
