/*
 * Collects a feedback message with the sender's name, email and phone, prefills the first three
 * from the stored user profile, and posts it to the server as an "AdminNotification" request. A
 * tap on the done button validates the fields in a fixed order and checks the network. After a 500
 * ms delay it starts an AsyncTask that shows the progress dialog and sends the JSON body in the
 * background. The task then dismisses the dialog and reports the server's status and message in an
 * alert. The progressDialog field is shared between that task and onDestroy, which closes it if it
 * is still showing.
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

public class FeedBackScreen_Activity extends ActionBarActivity {
	/**
	 * Created lazily in onPreExecute and reset to null after it is dismissed while showing, so the
	 * next send builds a fresh dialog.
	 */
	ProgressDialog progressDialog;
	EditText et_feedback_firstName,et_feedback_EmailAddress,et_feedback_phoneNumber,et_feedback_message;
	Button btn_feedback_done;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedbackscreen_activity);
		// Makes the layout shrink above the soft keyboard instead of being covered by it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		try {
			if(AppUtills.showLogs)
				Log.v("FeedBackScreen_Activity", "called");
			// Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    getSupportActionBar().setHomeButtonEnabled(true);
		    getSupportActionBar().setTitle("FeedBack");

			et_feedback_firstName = (EditText) findViewById(R.id.et_feedback_firstName);
			et_feedback_EmailAddress = (EditText) findViewById(R.id.et_feedback_EmailAddress);
			et_feedback_phoneNumber = (EditText) findViewById(R.id.et_feedback_phoneNumber);
			et_feedback_message = (EditText) findViewById(R.id.et_feedback_message);
			// A stored profile value is copied into its field only when it is neither empty nor
			// the literal text "null", so a profile saved as "null" leaves the field blank; Email
			// and PhoneNo below follow the same rule.
			if (AppController_TallaLio.getSpUserInfoTallalio()
					.getString("FirstName", "") != null
					&& !AppController_TallaLio.getSpUserInfoTallalio()
							.getString("FirstName", "").equals("")
					&& !AppController_TallaLio.getSpUserInfoTallalio()
							.getString("FirstName", "").equals("null")) {
				et_feedback_firstName.setText(AppController_TallaLio
						.getSpUserInfoTallalio().getString("FirstName", ""));

			}
			if (AppController_TallaLio.getSpUserInfoTallalio()
					.getString("Email", "") != null
					&& !AppController_TallaLio.getSpUserInfoTallalio()
							.getString("Email", "").equals("")
					&& !AppController_TallaLio.getSpUserInfoTallalio()
							.getString("Email", "").equals("null")) {
				et_feedback_EmailAddress.setText(AppController_TallaLio
						.getSpUserInfoTallalio().getString("Email", ""));

			}
			if (AppController_TallaLio.getSpUserInfoTallalio()
					.getString("PhoneNo", "") != null
					&& !AppController_TallaLio.getSpUserInfoTallalio()
							.getString("PhoneNo", "").equals("")
					&& !AppController_TallaLio.getSpUserInfoTallalio()
							.getString("PhoneNo", "").equals("null")) {
				et_feedback_phoneNumber.setText(AppController_TallaLio
						.getSpUserInfoTallalio().getString("PhoneNo", ""));

			}
			btn_feedback_done = (Button) findViewById(R.id.btn_feedback_done);
			btn_feedback_done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Checks run in this order and stop at the first failure: first name
						// present, email present, email matches AppUtills.mEmaiPattern, message
						// present, then network. The phone number is never checked. Only an
						// exactly empty string counts as missing, so a field holding just spaces
						// passes.
						if (!et_feedback_firstName.getText().toString()
								.equals("")) {
							if (!et_feedback_EmailAddress.getText().toString()
									.equals("")) {
								if (et_feedback_EmailAddress.getText()
										.toString().matches(AppUtills.mEmaiPattern)) {
									if (!et_feedback_message.getText().toString().equals("")) {
										if (AppUtills
												.isNetworkAvailable(FeedBackScreen_Activity.this)) {
											Runnable runnable = new Runnable() {
												public void run() {
													if(AppUtills.showLogs)
														Log.v("FeedBackScreen_Activity","btn_feedback_done clicked executeSendFeedBack() called..");
													executeSendFeedBack();
												}
											};
											Handler handler = new Handler();
											// The send starts 500 ms after the tap, posted to the
											// looper of the thread that handles the click. Each
											// valid tap schedules its own send.
											handler.postDelayed(runnable, 500);

										} else {
											AppUtills
													.alertDialog(
															FeedBackScreen_Activity.this,
															FeedBackScreen_Activity.this
																	.getResources()
																	.getString(
																			R.string.txt_networkAlert));
										}
									} else {
										// The first failing field gets the error text and the
										// focus so the user can correct it there.
										et_feedback_message.setError("Enter feedback message");
										et_feedback_message.setText("");
										et_feedback_message.requestFocus();
									}
								} else {
									et_feedback_EmailAddress
											.setError("Enter correct email");
									et_feedback_EmailAddress.requestFocus();
								}
							} else {
								et_feedback_EmailAddress.setError("Enter email");
								et_feedback_EmailAddress.setText("");
								et_feedback_EmailAddress.requestFocus();
							}

						} else {
							et_feedback_firstName.setError("Enter first name");
							et_feedback_firstName.setText("");
							et_feedback_firstName.requestFocus();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		
	}
	/**
	 * Builds and starts a new AsyncTask on each call, since an AsyncTask instance can be executed
	 * only once.
	 */
	private void executeSendFeedBack(){
		try {
			final AsyncTask<Void, Void, String> executeSendFeedBack = new AsyncTask<Void, Void, String>() {
				
				@Override
				protected void onPreExecute() {
					try {
						// Reuses a dialog left from an earlier send, otherwise builds one through
						// ProgressDialogCustom_Layout; in either case it is shown only if not
						// already visible.
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							progressDialog = ProgressDialogCustom_Layout
									.getCustomProgressDialog(FeedBackScreen_Activity.this);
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
					// This stays "" if building the request or the call throws. Parsing "" in
					// onPostExecute then throws, and its catch shows the network alert.
					String response = "";
					try {
						// Field names mix cases ("email", "Name", "phoneNo", "Message") and are
						// sent exactly as written; appending "" leaves each string unchanged.
						JSONObject jobj=new JSONObject();
						jobj.put("email", et_feedback_EmailAddress.getText().toString()+"");
						jobj.put("Name", et_feedback_firstName.getText().toString()+"");
						jobj.put("phoneNo", et_feedback_phoneNumber.getText().toString()+"");
						jobj.put("Message", et_feedback_message.getText().toString()+"");
						// The body, the request name "AdminNotification" and this screen's tag go
						// through AppUtills.ParseData2Send, and its output is sent to the address
						// in the Api_Url string resource.
						response = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "AdminNotification", "FeedBackScreen_Activity"),
								getResources().getString(
										R.string.Api_Url),
								"FeedBackScreen_Activity");
					} catch (Exception e) {
						if(AppUtills.showLogs)
							Log.v("FeedBackScreen_Activity","executeSendFeedBack response get Exception!!");
					}
					return response;
				}
				@Override
				protected void onPostExecute(String resultData) {
					try {
						// Closed before parsing so the dialog goes away whatever the reply holds;
						// setting it to null makes the next onPreExecute build a new one.
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						JSONObject ack_jobj = new JSONObject(
								resultData);
						// Status is compared ignoring case. On "success" the server's "message" is
						// shown through alertDialogWithFinish; any other status shows it through
						// alertDialog. A missing "message" key throws and is caught like an empty
						// response.
						if (ack_jobj.getString("status").equalsIgnoreCase("success")) {
							if(AppUtills.showLogs)
								Log.v("FeedBackScreen_Activity", "All Api executed...Successfully...");
							AppUtills
							.alertDialogWithFinish(
									FeedBackScreen_Activity.this,
									new JSONObject(resultData)
											.getString("message")
											.toString());
						} else {
							if(AppUtills.showLogs)
								Log.v("FeedBackScreen_Activity", "executeSendFeedBack response get Failed!!");
							AppUtills
									.alertDialog(
											FeedBackScreen_Activity.this,
											new JSONObject(resultData)
													.getString("message")
													.toString());
						}
					} catch (Exception e) {
						// Also reached when the reply is not JSON or has no "status" key.
						e.printStackTrace();
						AppUtills.alertDialog(FeedBackScreen_Activity.this, getResources().getString(R.string.txt_networkAlert));
					}
					
				}
			};
			// Starts the task with no input values.
			executeSendFeedBack.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			// Closes a dialog that is still showing when the screen is destroyed during a send.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
	    switch (menuItem.getItemId())
	    {
	        // The up arrow closes the screen with a fade, and the event still goes to the
	        // superclass, whose return value is passed back.
	        case android.R.id.home:
	            finish();
	            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	            break;
	    }
	    return (super.onOptionsItemSelected(menuItem));
	}
}
