/*
 * Runs the login screen, where a user signs in by phone number, by email and password, or through
 * Facebook. A radio group picks between the phone and email forms. The phone path stores the
 * number and calls ResendOTPPassword before opening the verification screen, while the email path
 * calls AuthenticateUser. The Facebook path opens a session, fetches picture, cover and profile
 * data in one Graph batch, then calls LoginWithFacebook; when the server returns no phone number,
 * a dialog asks for one plus an SEO name and sends UpdateProfile. Successful logins end in
 * saveLoginSocialUserInfo, and every server call runs in an AsyncTask that shares the single
 * progressDialog field.
 */
package com.tallalio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds references to the form views looked up in onCreate and the state shared by the
 * asynchronous login flows.
 */
public class LoginScreen_Activity extends ActionBarActivity{

	Button btn_loginAsBuyerViaFB, btn_loginSubmit;
	RadioGroup radioGroup_login;
	LinearLayout layout_phoneNumber, layout_Email;
	EditText et_phoneNumber, et_loginEmail, et_loginPassword;
	TextView txt_loginForgotPassword;
	ScrollView scroll;

	/**
	 * Shared by all four AsyncTasks. Each onPreExecute reuses this dialog or builds one, and each
	 * onPostExecute dismisses it and sets it to null, so the next request builds a fresh dialog.
	 */
	ProgressDialog progressDialog;

	/**
	 * Filled by the picture and cover callbacks of the Graph batch and read by loginSocialRequest.
	 * They start empty and are never reset, so a failed picture or cover request sends the empty
	 * string or whatever an earlier attempt stored.
	 */
	String profile_pic_url = "", cover_pic_url = "", cover_offset_y = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or each lookup returns null.
		setContentView(R.layout.loginscreen_activity); 

		try {

			if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "called.....");

			// If the support action bar were null, this call would throw and the outer catch would
			// skip every listener set up below, leaving the form inert.
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setTitle("Login");

			btn_loginAsBuyerViaFB = (Button) findViewById(R.id.btn_loginAsBuyerViaFB);
			radioGroup_login = (RadioGroup) findViewById(R.id.radioGroup_login);

			((RadioButton) findViewById(R.id.radiobtn_phoneNumber)).setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
			((RadioButton) findViewById(R.id.radiobtn_email)).setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));		
			layout_phoneNumber = (LinearLayout) findViewById(R.id.layout_phoneNumber);
			layout_Email = (LinearLayout) findViewById(R.id.layout_Email);

			et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
			et_loginEmail = (EditText) findViewById(R.id.et_loginEmail);
			et_loginPassword = (EditText) findViewById(R.id.et_loginPassword);
			btn_loginSubmit = (Button) findViewById(R.id.btn_loginSubmit);
			txt_loginForgotPassword = (TextView) findViewById(R.id.txt_loginForgotPassword);
			scroll = (ScrollView) findViewById(R.id.scoll);


			// The first child of the group is the phone option. Checking it shows the phone field
			// and hides the email block, and any other choice does the reverse. The submit handler
			// and saveLoginSocialUserInfo repeat the same first-child test to tell the two modes
			// apart.
			radioGroup_login.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(group.getChildAt(0).getId() == checkedId){
						layout_phoneNumber.setVisibility(View.VISIBLE);
						layout_Email.setVisibility(View.GONE);
					}else{
						layout_phoneNumber.setVisibility(View.GONE);
						layout_Email.setVisibility(View.VISIBLE);					
					}

				}
			});

			// Only logs the bottom edges of the email, password and forgot-password views. It
			// changes nothing on screen.
			et_loginEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Posting to the main looper defers the reads until the current message is
					// handled, so the logged positions are taken after the focus change has been
					// processed.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							if(AppUtills.showLogs) Log.v("et_loginEmail.getBottom()", "et_loginEmail.getBottom()  " +et_loginEmail.getBottom());
							if(AppUtills.showLogs) Log.v("et_loginPassword.getBottom()", "et_loginPassword.getBottom()  " +et_loginPassword.getBottom());
							if(AppUtills.showLogs) Log.v("txt_loginForgotPassword.getBottom()", "txt_loginForgotPassword.getBottom()  " +txt_loginForgotPassword.getBottom());
						}
					});
				}
			});


			btn_loginAsBuyerViaFB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The network is checked here before the delay and not again in loginWithFB,
					// so a connection lost during the half-second wait surfaces only through the
					// Facebook callbacks.
					if(AppUtills.isNetworkAvailable(LoginScreen_Activity.this)){
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "btn_loginAsBuyerViaFB clicked called..");
								loginWithFB();
							}
						};
						// The Handler is created on the UI thread, so loginWithFB runs on that
						// thread 500 milliseconds after the tap.
						new Handler().postDelayed(runnable, 500);
					} else{
						AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
					}
				}
			});

			// Opens the password recovery screen on top of this one, which stays in the back
			// stack.
			txt_loginForgotPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(AppUtills.showLogs)Log.v("LoginScreen_Activity","txt_forgot_password.setOnClickListener called");
					startActivity(new Intent(LoginScreen_Activity.this,ForgetPassword_Activity.class));
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});

			btn_loginSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Phone mode: the trimmed text must be non-empty, contain only digits and
						// pass AppUtills.validateNumber, in that order, and each failure puts an
						// error on the field. For example, "98 76" keeps its inner space after
						// trimming, fails isDigitsOnly and gets the "correct Phone Number" error.
						if(radioGroup_login.getChildAt(0).getId() == radioGroup_login.getCheckedRadioButtonId()){
							if(!et_phoneNumber.getText().toString().trim().isEmpty()){
								if(TextUtils.isDigitsOnly(et_phoneNumber.getText().toString().trim())){
									if(AppUtills.validateNumber(et_phoneNumber.getText().toString().trim(),LoginScreen_Activity.this,"LoginScreen_Activity")){										
										if(AppUtills.isNetworkAvailable(LoginScreen_Activity.this)){
											Runnable runnable = new Runnable() {

												@Override
												public void run() {
													// The SMS preferences are cleared completely, and
													// the number is committed before
													// executeResendOTPRequest runs, because that request
													// reads PhoneNo back from the user-info preferences.
													// The stored value is the raw field text, not the
													// trimmed value checked above.
													AppController_TallaLio.getSpSMSTallalio().edit().clear().commit();
													AppController_TallaLio.getSpUserInfoTallalio().edit().putString("PhoneNo",""+et_phoneNumber.getText().toString()).commit();
													executeResendOTPRequest();
												}
											};
											new Handler().postDelayed(runnable, 500);	
										}else{
											AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
										}	  					    	 
									}else{
										et_phoneNumber.setError("Enter correct Phone Number");
										et_phoneNumber.requestFocus();
									}
								}else{
									et_phoneNumber.setError("Enter correct Phone Number");
									et_phoneNumber.requestFocus();
								}
							}else{
								et_phoneNumber.setError("Enter a Phone Number");
								// Clearing the field also removes text that was only whitespace,
								// which the trimmed check treated as empty.
								et_phoneNumber.setText("");
								et_phoneNumber.requestFocus();
							}
						}else{
							// Email mode: the trimmed email must be non-empty and fully match
							// AppUtills.mEmaiPattern (String.matches tests the whole string), and
							// the trimmed password must be non-empty. executeLoginRequest then
							// sends the untrimmed text of both fields.
							if(et_loginEmail.getText().toString().trim().length() > 0){
								if(et_loginEmail.getText().toString().trim().matches(AppUtills.mEmaiPattern)) {
									if(et_loginPassword.getText().toString().trim().length() > 0){
										if(AppUtills.isNetworkAvailable(LoginScreen_Activity.this)){
											Runnable runnable = new Runnable() {

												@Override
												public void run() {
													executeLoginRequest();
												}
											};
											// Same half-second deferral as the Facebook button.
											// executeLoginRequest checks the network once more
											// before starting its task.
											new Handler().postDelayed(runnable, 500);	
										}else{
											AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
										}
									}else{
										et_loginPassword.setError("Please enter password.");
										et_loginPassword .setText("");
										et_loginPassword .requestFocus();
									}
								}else{
									et_loginEmail.setError("Please enter correct email.");
									et_loginEmail.requestFocus();													
								}
							}else{
								et_loginEmail.setError("Please enter email.");
								et_loginEmail.requestFocus();													
							}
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

	//Login 
	private void executeLoginRequest(){
		// Sends the email, password and stored device id as an AuthenticateUser call. A reply
		// whose status equals "success", ignoring case, goes to saveLoginSocialUserInfo; any other
		// status shows the server's message field.
		try {
			if(AppUtills.isNetworkAvailable(this)){
				new AsyncTask<Void, Void, String>(){

					@Override
					protected void onPreExecute() {
						// Reuses the shared dialog if an earlier task left one, otherwise creates
						// it, and shows it only when it is not already visible.
						try {
							if(progressDialog != null){
								if(!progressDialog.isShowing())
									progressDialog.show();				
									
							} else {
								progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(LoginScreen_Activity.this);
								if(!progressDialog.isShowing())
									progressDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected String doInBackground(Void... params) {
						// Any failure while building or sending the request leaves this empty. The
						// JSONObject constructor in onPostExecute then throws and its catch shows
						// the network alert.
						String response="";
						try {
							JSONObject jsnObject = new JSONObject();
							jsnObject.put("EmailAddress",et_loginEmail.getText().toString());
							jsnObject.put("Password",et_loginPassword.getText().toString());
							// The device id comes from the first-install preferences under
							// gcm_deviceId and is the empty string when never stored.
							jsnObject.put("DeviceId",AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId",""));
							response  = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "AuthenticateUser", "LoginScreen_Activity"), getResources().getString(R.string.Api_Url), "LoginScreen_Activity");
						} catch (Exception e) {
							if(AppUtills.showLogs)Log.v("LoginScreen_Activity","showNoInternetLayout called");
						}
						return response;
					}

					@Override
					protected void onPostExecute(String resultData) {
						try {
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							JSONObject jObj = new JSONObject(resultData);
							// A reply without status or message makes getString throw, which lands
							// in the catch and shows the network alert.
							if(jObj.getString("status").equalsIgnoreCase("success")){                        
								if(AppUtills.showLogs) Log.e("LoginScreen_Activity", "executeLoginRequest executed...Successfully...");
								// The reply's data object must hold every key that
								// saveLoginSocialUserInfo reads, or that method stops before
								// committing anything.
								saveLoginSocialUserInfo(jObj);                    
							}else{
								AppUtills.alertDialog(LoginScreen_Activity.this,jObj.getString("message").toString());                    
								if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "executeLoginRequest executed...Failed... called");
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
						}
					}    
				}.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			// Only the Up/Home item is handled: it finishes with the fade animation, and the call
			// still falls through to the superclass for its return value.
			switch (item.getItemId()) {
			//Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			default:
				break;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onOptionsItemSelected(item);
	}

	// Destroy the activity
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Dismissing the shared dialog here keeps it from staying attached to a window that no
			// longer exists. A task finishing after this point finds the field null and skips the
			// dismiss.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();   
		}
	}

	// Login with Facebook
	private void loginWithFB(){
		try {
			if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "loginWithFB called...");
			// Asks for the email, birthday and location read permissions and allows the login UI.
			// Only a session that reports itself opened leads on to the Graph requests; any other
			// state just logs.
			openActiveSession(this, true, Arrays.asList("email","user_birthday","user_location"), new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
					if(session!=null && session.isOpened()){
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "In openActiveSession calling..");
						accessFacebookUserInfo();
					}else{					
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "In openActiveSession not calling..");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Get Facebook Session
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, Session.StatusCallback callback) {
		try {
			// The open request carries both the permission list and the callback, so the callback
			// is told about every state change of this session.
			Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback); 
			Session session = new Session.Builder(activity).build();
			if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
				// Making it the active session before opening is needed because onActivityResult
				// and accessFacebookUserInfo reach it only through Session.getActiveSession.
				Session.setActiveSession(session);
				session.openForRead(openRequest);
				return session;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//Get Facebook user data by calling Graph API using open graph protocol
	private void accessFacebookUserInfo(){
		if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "accessFacebookUserInfo called");
		// The picture, cover and basic-info requests run in one batch, whose callbacks come in
		// request order, so profile_pic_url, cover_pic_url and cover_offset_y are filled before
		// the basic-info callback calls loginSocialRequest.
		if(Session.getActiveSession()!=null && Session.getActiveSession().isOpened()){

			//Get Profile Pic of User
			Bundle bundle = new Bundle();
			// Limiting /me to the picture field gives a reply shaped as picture.data.url. If any
			// level is missing, getJSONObject throws, the catch prints it, and profile_pic_url
			// keeps its old value.
			bundle.putString("fields", "picture");
			Request profile_pic_request = new Request(Session.getActiveSession(), "me", bundle, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					GraphObject graphObject = response.getGraphObject();
					// A failed request yields no graph object, so this callback then leaves
					// profile_pic_url untouched.
					if(graphObject!=null){
						try {
							JSONObject jsonObject = graphObject.getInnerJSONObject();
							if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "profile_pic_request jsonObject "+jsonObject.toString());
							JSONObject obj = jsonObject.getJSONObject("picture").getJSONObject("data");
							profile_pic_url = obj.getString("url");
							if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "profile_pic_url"+profile_pic_url);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			//Get Cover Pic and offset_y value of user
			Bundle cover_bundle = new Bundle();
			// The cover field carries source and offset_y. offset_y is read as a string because it
			// is sent on as a string in the login payload.
			cover_bundle.putString("fields", "cover");
			Request cover_pic_request = new Request(Session.getActiveSession(), "me", cover_bundle, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					GraphObject graphObject = response.getGraphObject();
					if(graphObject!=null){
						try {	  				
							JSONObject jsonObject = graphObject.getInnerJSONObject();
							if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "cover_pic_request jsonObject"+jsonObject.toString());		

							// A profile without a cover photo has no cover key, so this throws,
							// the catch prints it, and both cover fields keep their previous
							// values.
							JSONObject obj = jsonObject.getJSONObject("cover");	
							cover_pic_url = obj.getString("source");	
							cover_offset_y = obj.getString("offset_y");
							if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "cover_pic_url"+cover_pic_url+"\n cover_offset_y"+cover_offset_y);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			//Get User info of users like user name, user birthday etc
			Request basic_info_request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

				@Override
				public void onCompleted(GraphUser user, Response response) {
					try {
						// Each log line is guarded, so a null user or graph object is touched only
						// when logging is on; any exception thrown here stops before
						// loginSocialRequest runs.
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "basic_info_request jsonObject"+response.getGraphObject().getInnerJSONObject());		

						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User ID..."+user.getId());
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User FirstName..."+user.getFirstName());
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User LastName..."+user.getLastName());
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User Email-ID..."+user.getProperty("email"));
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User Name..."+user.getName());
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User Location..."+user.getLocation());
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User AccessToken received...");
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User ExpirationDate..."+Session.getActiveSession().getExpirationDate());
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User Link..."+user.getLink());
						if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "FaceBook User Birthday..."+user.getBirthday());								

						if(AppUtills.isNetworkAvailable(LoginScreen_Activity.this)){
							if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "loginSocialRequest called....");
							// If user is null here, the first toString in loginSocialRequest
							// throws, its response stays empty, and the user sees the network
							// alert.
							loginSocialRequest(user, Session.getActiveSession().getAccessToken());
						} else{
							AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The three requests go out together in this order, and the batch callback only logs
			// once all three finish.
			RequestBatch requestBatch = new RequestBatch(profile_pic_request, cover_pic_request, basic_info_request);
			requestBatch.addCallback(new RequestBatch.Callback() {

				@Override
				public void onBatchCompleted(RequestBatch batch) {
					if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "basic_info_request onBatchCompleted completed");
				}
			});
			requestBatch.executeAsync();
		}
	}

	//Async task to login with facebook social 
	@SuppressLint("SimpleDateFormat")
	private void loginSocialRequest(final GraphUser user, final String accessToken){
		try {
			if(AppUtills.showLogs) Log.v("LoginScreen_Activity","loginSocialRequest called");
			// Posts the Facebook identity, token, picture URLs, device id and cached location to
			// LoginWithFacebook, then decides between the phone-number dialog and finishing the
			// login.
			new AsyncTask<Void, Void, String>(){

				@Override
				protected void onPreExecute() {
					try {        				
						if(progressDialog != null){
							if(!progressDialog.isShowing())
								progressDialog.show();				
								
						} else {
							progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(LoginScreen_Activity.this);
							if(!progressDialog.isShowing())
								progressDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(Void... params) {
					String response="";
					try {
						//Parse data to JSONObject
						JSONObject jobj = new JSONObject();
						// These calls throw when a value is null, for example an email the user
						// did not grant. The catch then leaves response empty and the user gets
						// the network alert instead of a login.
						jobj.put("FirstName",""+user.getFirstName().toString());
						jobj.put("LastName",""+user.getLastName().toString()); 
						jobj.put("EmailAddress",""+user.getProperty("email").toString());//email id
						jobj.put("FacebookId",""+user.getId().toString()); //Unique Id
						jobj.put("ExtendedAccessToken",""+accessToken.toString());
						jobj.put("ProfilePic",profile_pic_url); // Profile Pic
						jobj.put("CoverPic",cover_pic_url); // Cover Pic
						jobj.put("offset_y",cover_offset_y); // cover pic offset_y value
						// Only a vertical cover offset comes from Facebook; the horizontal offset
						// is always sent as the string "0".
						jobj.put("offset_x","0"); // cover pic offset_x value
						jobj.put("TokenExpireDays","60"); // token expiry days which is 60 days
						// This request always logs in as a buyer and always sends an empty phone
						// number. The server's phone number comes back in the reply.
						jobj.put("IsSeller","false");//Login as user(buyer)
						jobj.put("DeviceId",""+AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId",""));
						jobj.put("PhoneNo","");
						// ""+ sends the coordinates as strings. The Address, City, State and
						// Country values are put directly, and org.json drops a key whose value
						// is null.
						jobj.put("Latitude",""+AppController_TallaLio.latitute);
						jobj.put("Longitude",""+AppController_TallaLio.longitude); 
						jobj.put("Address",AppController_TallaLio.full_address);
						jobj.put("City",AppController_TallaLio.city); 
						jobj.put("State",AppController_TallaLio.state);
						jobj.put("Country",AppController_TallaLio.country); 
						response  = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "LoginWithFacebook", "LoginScreen_Activity"), getResources().getString(R.string.Api_Url), "LoginScreen_Activity");//Call Webservice
					} catch (Exception e) {
						if(AppUtills.showLogs)Log.v("LoginScreen_Activity","showNoInternetLayout called");
					}
					return response;
				}

				@Override
				protected void onPostExecute(String resultData) {
					//Handle response after the finish execute data of this AsyncTask
					try {
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						JSONObject data = new JSONObject(resultData);
						// Success here means the account exists or was created; the phone check
						// below decides whether the login can finish now.
						if(data.getString("status").equalsIgnoreCase("success")){
							if(AppUtills.showLogs) Log.e("LoginScreen_Activity","loginSocialRequest executed...Successfully...");
							// If phone number is null or empty than show alert dialog to enter phone number otherwise parse data in shared preference and finish current activity and start next activity
							if(data.getJSONObject("data").getString("PhoneNo").toString().equalsIgnoreCase("null") || data.getJSONObject("data").getString("PhoneNo").toString().equalsIgnoreCase("")){
								if(AppUtills.showLogs) Log.e("LoginScreen_Activity","loginSocialRequest...ShowphoneNumDailog...");
								// The whole reply is handed to the dialog because
								// updateProfileLoginInfoRequest copies its data fields into the
								// profile update.
								showPhoneNumberDailog(data);
							}else{
								if(AppUtills.showLogs) Log.e("LoginScreen_Activity","loginSocialRequest...saveLoginSocialUserInfo...");
								saveLoginSocialUserInfo(data);
								// saveLoginSocialUserInfo has already finished this activity and
								// started the next one, but this code still runs and sends the
								// analytics event.
								AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder().
										setCategory("TallaLio").
										setAction("login_from_connect_via_fb_as_buyer").
										setLabel("LoginScreen_Activity").
										build());
							}
						}else{
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							AppUtills.alertDialog(LoginScreen_Activity.this,data.getString("message").toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//Show the custome dailog with phone number and seo user name if phone number is not exist to update seo user name and phone number
	private void showPhoneNumberDailog(final JSONObject data){
		try {
			// The dialog cannot be cancelled. Its only dismiss comes after a submit that passes
			// every check while the network is available, so the user cannot leave it otherwise.
			final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.custom_dialog_two_edittext);
			TextView dialog4all_txt = (TextView)dialog.findViewById(R.id.txt_DialogTitle);
			dialog4all_txt.setText(Html.fromHtml(getResources().getString(R.string.hint_DialogphoneNumber)));
			dialog4all_txt.setTextColor(getResources().getColor(R.color.black));
			final EditText et_DialogPhoneNumber = (EditText)dialog.findViewById(R.id.et_DialogPhoneNumber);
			final EditText et_DialogSeoUserName = (EditText)dialog.findViewById(R.id.et_DialogSeoUserName);
			TextView txt_submit = (TextView)dialog.findViewById(R.id.txt_submit);

			//Validate phone number and seo user name, then call api to update phone number and other profile info
			txt_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The phone value must be non-empty, digits only after trimming and accepted
					// by AppUtills.validateNumber, and the SEO name must be non-empty. When
					// validateNumber returns false, this listener sets no error itself.
					if(!et_DialogPhoneNumber.getText().toString().equals("")){
						if(TextUtils.isDigitsOnly(et_DialogPhoneNumber.getText().toString().trim())){
							if(AppUtills.validateNumber(et_DialogPhoneNumber.getText().toString().trim(),LoginScreen_Activity.this,"LoginScreen_Activity")){
								if(!et_DialogSeoUserName.getText().toString().equals("")){
									if(AppUtills.isNetworkAvailable(LoginScreen_Activity.this)){
										// The update task starts first and the dialog is dismissed
										// at once. Results and errors from that task appear after
										// the dialog has closed.
										updateProfileLoginInfoRequest(data,et_DialogPhoneNumber.getText().toString(),et_DialogSeoUserName.getText().toString());
										dialog.dismiss();
									} else{
										AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
									}
								} else {
									et_DialogSeoUserName.setError("Please enter Seo Name");
								}
							}
						}else{
							et_DialogPhoneNumber.setError("Please enter digit only");
							et_DialogPhoneNumber.setText("");
							et_DialogPhoneNumber.requestFocus();
						}
					} else{
						et_DialogPhoneNumber.setError("Please enter Phone number");
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//call asynctask for update profile info request
	@SuppressLint("SimpleDateFormat")
	private void updateProfileLoginInfoRequest(final JSONObject data, final String phoneNumber, final String seoUserName){
		try {     
			if(AppUtills.showLogs) Log.v("LoginScreen_Activity","updateProfileSignUpInfoRequest called");
			new AsyncTask<Void, Void, String>(){

				@Override
				protected void onPreExecute() {
					try {        				
						if(progressDialog != null){
							if(!progressDialog.isShowing())
								progressDialog.show();				
								
						} else {
							progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(LoginScreen_Activity.this);
							if(!progressDialog.isShowing())
								progressDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(Void... params) {
					String response="";
					try {
						JSONObject jobj = new JSONObject();
						// Each field is read with getString, so any key missing from the login
						// reply's data object throws. The catch leaves response empty, and
						// onPostExecute then shows the network alert.
						jobj.put("FirstName",""+data.getJSONObject("data").getString("FirstName").toString());
						jobj.put("LastName",""+data.getJSONObject("data").getString("LastName").toString());
						jobj.put("Designation",""+data.getJSONObject("data").getString("Designation").toString());
						jobj.put("ProfileImage",""+data.getJSONObject("data").getString("ProfileImage").toString());
						// Skills are always sent empty from this screen.
						jobj.put("UserSkills","");
						jobj.put("Bio",""+data.getJSONObject("data").getString("Bio").toString());
						jobj.put("Latitude",""+data.getJSONObject("data").getString("Latitude").toString());
						jobj.put("Longitude",""+data.getJSONObject("data").getString("Longitude").toString());	
						jobj.put("UserAddress",""+data.getJSONObject("data").getString("UserAddress").toString());
						jobj.put("userCity",""+data.getJSONObject("data").getString("userCity").toString());									    
						jobj.put("UserState",""+data.getJSONObject("data").getString("UserState").toString());	
						jobj.put("UserCountry",""+data.getJSONObject("data").getString("UserCountry").toString());	
						jobj.put("CoverImage",""+data.getJSONObject("data").getString("CoverImage").toString());
						jobj.put("UserZipCode",""+data.getJSONObject("data").getString("UserZipCode").toString());
						Calendar cal = Calendar.getInstance();
						// The timestamp uses the device's default time zone and calendar, with
						// milliseconds, following the pattern shown.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						jobj.put("RcdUpdtTs",""+sdf.format(cal.getTime()));
						jobj.put("SeoUserName",seoUserName);
						// The address fields reuse the stored values: Formatted_address repeats
						// UserAddress, and the two sublocality keys and the administrative-area
						// key all repeat userCity.
						jobj.put("Formatted_address",""+data.getJSONObject("data").getString("UserAddress").toString());
						jobj.put("Sublocality_level_1",""+data.getJSONObject("data").getString("userCity").toString());
						jobj.put("Sublocality_level_2",""+data.getJSONObject("data").getString("userCity").toString());
						jobj.put("Administrative_area_level_2",""+data.getJSONObject("data").getString("userCity").toString());   
						jobj.put("UserId",""+data.getJSONObject("data").getString("UserId").toString());
						jobj.put("PhoneNo",""+phoneNumber);
						response  = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "UpdateProfile", "LoginScreen_Activity"), getResources().getString(R.string.Api_Url), "LoginScreen_Activity");//Call Webservice
					} catch (Exception e) {
						if(AppUtills.showLogs)Log.v("SignUpOptionScreen_Activity","showNoInternetLayout called");
					}
					return response;
				}

				@Override
				protected void onPostExecute(String resultData) {
					//Handle response after the finish execute data of this AsyncTask					
					try {
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						JSONObject resultJsnData = new JSONObject(resultData);
						// On success the analytics event is sent before saving.
						// saveLoginSocialUserInfo then needs a data object in this reply holding
						// every key it stores.
						if(resultJsnData.getString("status").equalsIgnoreCase("success")){
							if(AppUtills.showLogs) Log.e("LoginScreen_Activity", "updateProfileSignUpInfoRequest...saveLoginSocialUserInfo...");
							AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder().
									setCategory("TallaLio").
									setAction("login_from_connect_via_fb_as_buyer").
									setLabel("LoginScreen_Activity").
									build());
							saveLoginSocialUserInfo(resultJsnData);
						}else{
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							AppUtills.alertDialog(LoginScreen_Activity.this,resultJsnData.getString("message").toString());

						}                                                                
					} catch (Exception e) {
						e.printStackTrace();
						AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
					}
				}
			}.execute(null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	//Async task to resend OTP password 
	private void executeResendOTPRequest(){
		try {
			// Requests an OTP for the number that the submit handler stored under PhoneNo. On
			// success it opens the verification screen without finishing this one, so Back returns
			// here.
			if(AppUtills.isNetworkAvailable(this)){
				new AsyncTask<Void, Void, String>(){

					@Override
					protected void onPreExecute() {
						try {
							
							if(progressDialog != null){
								if(!progressDialog.isShowing())
									progressDialog.show();				
									
							} else {
								progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(LoginScreen_Activity.this);
								if(!progressDialog.isShowing())
									progressDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					protected String doInBackground(Void... params) {
						String response="";
						try {
							JSONObject jsnObject = new JSONObject();
							// Reads the number back from preferences rather than from the field,
							// which is why the submit handler commits it before calling this
							// method.
							jsnObject.put("PhoneNumber",AppController_TallaLio.getSpUserInfoTallalio().getString("PhoneNo",""));
							response  = AppUtills.callWebService(AppUtills.ParseData2Send(jsnObject, "ResendOTPPassword", "LoginScreen_Activity"), getResources().getString(R.string.Api_Url), "LoginScreen_VerifyMobileNumber_Activity");
						} catch (Exception e) {
							if(AppUtills.showLogs) Log.v("LoginScreen_Activity","showNoInternetLayout called");
						}
						return response;
					}

					@Override
					protected void onPostExecute(String resultData) {
						try {
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							JSONObject jObj = new JSONObject(resultData);
							if(jObj.getString("status").equalsIgnoreCase("success")){                        
								if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "executeVerifyOTPRequest executed...Successfully...");
								// The shared otp_flag is set before the verification screen
								// starts.
								AppController_TallaLio.otp_flag = true;
								Intent intent = new Intent(LoginScreen_Activity.this,LoginScreen_VerifyMobileNumber_Activity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							}else{
								AppUtills.alertDialog(LoginScreen_Activity.this,jObj.getString("message").toString());                    
								if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "executeVerifyOTPRequest executed...Failed... called");
							}
						} catch (Exception e) {
							e.printStackTrace();
							AppUtills.alertDialog(LoginScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
						}
					}    
				}.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//Save login user information to shared preference and send google analytics
	private void saveLoginSocialUserInfo(final JSONObject jObj){
		try {
			if(AppUtills.showLogs) Log.e("LoginScreen_Activity", "saveLoginSocialUserInfo..Successfully...");
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The chained puts are committed only at the end. If any key is missing from the data
			// object, getString throws before commit, so nothing is saved and no screen opens. A
			// JSON null is stored as the text "null".
			AppController_TallaLio.getSpUserInfoTallalio().edit().
			putString("UserId",""+jObj.getJSONObject("data").getString("UserId").toString()). // user id
			putString("SeoUserName",""+jObj.getJSONObject("data").getString("SeoUserName").toString()).//seo name
			putString("FirstName",""+jObj.getJSONObject("data").getString("FirstName").toString()).//first name
			putString("LastName",""+jObj.getJSONObject("data").getString("LastName").toString()).//last name
			putString("ProfileImage",""+jObj.getJSONObject("data").getString("ProfileImage").toString()).//profile pic
			putString("CoverImage",""+jObj.getJSONObject("data").getString("CoverImage").toString()).//cover pic
			putString("Email",""+jObj.getJSONObject("data").getString("Email").toString()).//email id
			putString("user_lat",""+jObj.getJSONObject("data").getString("Latitude").toString()). //latitude
			putString("user_long",""+jObj.getJSONObject("data").getString("Longitude").toString()). // longitude
			putString("PhoneNo",""+jObj.getJSONObject("data").getString("PhoneNo").toString()). // phone no
			putString("IsSeller",""+jObj.getJSONObject("data").getString("IsSeller").toString()). // user is seller or buyer
			putString("ProvideCount",""+jObj.getJSONObject("data").getString("ProvideCount").toString()). // count
			commit();

			//check condition for login via phone number
			if(radioGroup_login.getChildAt(0).getId() == radioGroup_login.getCheckedRadioButtonId()){
				// The branch follows the radio selection at the moment of the call, not which
				// request supplied jObj. Only a Facebook login made while the phone option is
				// checked reaches it, because phone submits go through executeResendOTPRequest
				// instead. This branch does not set is_Login.
				if(AppUtills.showLogs) Log.e("LoginScreen_Activity", "LoginScreen_VerifyMobileNumber_Activity..called...");
				AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder().
						setCategory("TallaLio").
						setAction("login_via_phone_number_from_login").
						setLabel("LoginScreen").
						build());
				finish();
				Intent intent = new Intent(LoginScreen_Activity.this,LoginScreen_VerifyMobileNumber_Activity.class);
				// NEW_TASK with CLEAR_TASK empties the back stack, so the new screen becomes the
				// root and Back does not return to the login flow.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}else{
				AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder().
						setCategory("TallaLio").
						setAction("login_via_email_from_login").
						setLabel("LoginScreen").
						build());
				if(AppUtills.showLogs) Log.e("LoginScreen_Activity", "HomeScreen_SearchNewRequest_Activity..called...");
				// Only this branch marks the user as logged in, committing before navigation so
				// the next screen can read the flag.
				AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();
				// login_flag is consumed here: it is reset before opening the thank-you screen, so
				// the next login goes to the home screen unless something sets the flag again.
				if(AppController_TallaLio.login_flag){
					AppController_TallaLio.login_flag = false;
					finish();
					Intent intent = new Intent(LoginScreen_Activity.this, ThankYouRequestPost_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}else{
					// Default destination after an email or Facebook login when login_flag is
					// false, again as the only activity in a fresh task.
					finish();
					Intent intent = new Intent(LoginScreen_Activity.this, HomeScreen_SearchNewRequest_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}                         
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Handle results back from faceBook login screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, a cancelled or failed login too, is passed on to the active session, so
		// its callback reports the outcome. A null active session throws and is caught here.
		try {
			if(AppUtills.showLogs) Log.v("LoginScreen_Activity", "facebook onActivityResult result Ok called");
			Session.getActiveSession().onActivityResult(LoginScreen_Activity.this, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
