/*
 * Sends a password-reset request for an entered email address to the server as a "ForgotPassword"
 * call and reports the reply in an alert. Tapping the reset button checks that the email is
 * present, matches AppUtills.mEmaiPattern and that a network is available. It then starts an
 * AsyncTask after 500 ms. The task shows the shared progressDialog, posts the email in the
 * background, then dismisses the dialog and shows the server's message. onDestroy closes the
 * dialog if it is still showing.
 */
package com.tallalio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ProgressDialogCustom_Layout;

import org.json.JSONObject;

public class ForgetPassword_Activity extends ActionBarActivity {
	/**
	 * Created lazily in onPreExecute and nulled after it is dismissed while showing, so a later
	 * request builds a fresh one.
	 */
	ProgressDialog progressDialog;
	EditText et_forgetPasswordEmailAddress;
	Button btn_forgetPasswordReset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword_activity);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		try {
			if(AppUtills.showLogs)
				Log.v("ForgetPassword_Activity", "called");
			
			
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    getSupportActionBar().setHomeButtonEnabled(true);
		    getSupportActionBar().setTitle("Forgot Password");
		    // Removes the action bar's shadow.
		    getSupportActionBar().setElevation(0);

			btn_forgetPasswordReset = (Button) findViewById(R.id.btn_forgetPasswordReset);
			et_forgetPasswordEmailAddress = (EditText) findViewById(R.id.et_forgetPasswordEmailAddress);
			btn_forgetPasswordReset.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only an exactly empty field counts as missing; a field of only spaces goes
					// on to the pattern check.
					if (!et_forgetPasswordEmailAddress.getText().toString()
							.equals("")) {
						if (et_forgetPasswordEmailAddress.getText().toString()
								.matches(AppUtills.mEmaiPattern)) {
							if (AppUtills
									.isNetworkAvailable(ForgetPassword_Activity.this)) {
								Handler handler = new Handler();
								Runnable runnable = new Runnable() {
									public void run() {
										if(AppUtills.showLogs)
											Log.v("ForgetPassword_Activity","btn_feedback_done clicked executeResetForgetPassword() called..");
										executeResetForgetPassword();
									}
								};
								// Delays the request by 500 ms, and every valid tap schedules its
								// own request.
								handler.postDelayed(runnable, 500);

							} else {
								AppUtills
										.alertDialog(
												ForgetPassword_Activity.this,
												ForgetPassword_Activity.this
														.getResources()
														.getString(
																R.string.txt_networkAlert));
							}
						} else {
							et_forgetPasswordEmailAddress
									.setError("Enter correct email");
							et_forgetPasswordEmailAddress.requestFocus();
						}
					} else {
						// Marks the field with the error and moves focus there for correction.
						et_forgetPasswordEmailAddress.setError("Enter email");
						et_forgetPasswordEmailAddress.setText("");
						et_forgetPasswordEmailAddress.requestFocus();
					}
					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void executeResetForgetPassword(){
		try {
			// A new AsyncTask is made per call because each instance can run only once.
			final AsyncTask<Void, Void, String> executeResetForgetPassword = new AsyncTask<Void, Void, String>() {
				
				@Override
				protected void onPreExecute() {
					try {
						// Reuses an existing dialog or builds one through
						// ProgressDialogCustom_Layout, and shows it only if it is not already
						// visible.
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							progressDialog = ProgressDialogCustom_Layout
									.getCustomProgressDialog(ForgetPassword_Activity.this);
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
					// Stays "" when the request throws. onPostExecute's JSON parse then fails
					// inside its catch, which shows the network alert.
					String response = "";
					
					try {
						JSONObject jobj=new JSONObject();
						// The key here is "Email" with a capital E, unlike the feedback request's
						// "email".
						jobj.put("Email", et_forgetPasswordEmailAddress.getText().toString()+"");
						// The body and the request name "ForgotPassword" go through
						// AppUtills.ParseData2Send, and the result is sent to the Api_Url address.
						response = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "ForgotPassword", "ForgetPassword_Activity"),
								getResources().getString(
										R.string.Api_Url),
								"FeedBackScreen_Activity");
					} catch (Exception e) {
						if(AppUtills.showLogs)
							Log.v("ForgetPassword_Activity","executeResetForgetPassword response get Exception!!");
					}
					return response;
				}
				@Override
				protected void onPostExecute(String resultData) {
					try {
						// Dismissed before parsing so it closes on every outcome; nulling it makes
						// the next request build a new dialog.
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						JSONObject ack_jobj = new JSONObject(
								resultData);
						// Status is compared ignoring case: success shows the server's "message"
						// through alertDialogWithFinish, and any other status shows it through
						// alertDialog.
						if (ack_jobj.getString("status").equalsIgnoreCase("success")) {
							if(AppUtills.showLogs)
								Log.v("ForgetPassword_Activity", "executeResetForgetPassword executed...Successfully...");
							AppUtills
							.alertDialogWithFinish(
									ForgetPassword_Activity.this,
									new JSONObject(resultData)
											.getString("message")
											.toString());
						} else {
							if(AppUtills.showLogs)
								Log.v("ForgetPassword_Activity", "executeResetForgetPassword response get Failed!!");
							AppUtills
									.alertDialog(
											ForgetPassword_Activity.this,
											new JSONObject(resultData)
													.getString("message")
													.toString());
						}
					} catch (Exception e) {
						// An empty or non-JSON reply, or a missing "status" or "message" key,
						// lands here and shows the network alert.
						e.printStackTrace();
						AppUtills.alertDialog(ForgetPassword_Activity.this, getResources().getString(R.string.txt_networkAlert));
					}
					
				}
			};
			executeResetForgetPassword.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closes a dialog still showing if the screen is destroyed before the reply arrives.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
	    switch (menuItem.getItemId())
	    {
	        // The up arrow closes the screen with a fade, and the result still comes from the
	        // superclass.
	        case android.R.id.home:
	            finish();
	            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            break;
	    }
	    return (super.onOptionsItemSelected(menuItem));
	}
	
}
