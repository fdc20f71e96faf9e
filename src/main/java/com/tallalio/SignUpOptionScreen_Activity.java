/*
 * Presents four sign-up choices: a buyer or seller form, or buyer or seller sign-up through
 * Facebook. The form choices open SignUpScreen_Activity with a boolean IsSeller extra, and the
 * Facebook choices call signUpWithFB with the text "false" or "true". The Facebook path opens a
 * read session and batches three Graph requests that fill the picture and cover fields. It then
 * posts a LoginWithFacebook payload from a background task. If the reply lacks a phone number, a
 * dialog collects one plus an SEO user name and posts UpdateProfile; a successful reply from
 * either call goes to saveSignUpLoginSocialUserInfo, which stores the user and opens the home
 * screen. Both network tasks, the save step and onDestroy share the one progressDialog field, and
 * each dismisses it and sets it to null.
 */
package com.tallalio;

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

public class SignUpOptionScreen_Activity extends ActionBarActivity {
	/**
	 * Bound in onCreate, where each button gets one click listener.
	 */
	Button btn_signUpOption_signUpAsBuyer,btn_signUpOption_signUpAsBuyerViaFB,
			btn_signUpOption_signUpAsSeller,btn_signUpOption_signUpAsSellerViaFB;
	/**
	 * Created lazily in either task's onPreExecute and set to null after every dismiss, so the
	 * next task builds a fresh dialog instead of reusing a dismissed one.
	 */
	ProgressDialog progressDialog;
	/**
	 * Filled by the picture and cover Graph callbacks and read when the LoginWithFacebook payload
	 * is built. Each keeps its empty default if its JSON path is missing.
	 */
	String profile_pic_url="",cover_pic_url="",cover_offset_y="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null and
		// wiring a listener throws.
		setContentView(R.layout.signupoptionscreen_activity);
		
		// All setup runs in one try, so an exception part way through is only logged and leaves
		// the later buttons without listeners.
		try 
		{
			if (AppUtills.showLogs)
				Log.v("SignUpOptionScreen_Activity", "called.....");
			
			// These calls enable the up arrow; onOptionsItemSelected handles its android.R.id.home
			// item.
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setElevation(0);

			getSupportActionBar().setTitle("Signup");

			btn_signUpOption_signUpAsBuyer=(Button) findViewById(R.id.btn_signUpOption_signUpAsBuyer);
			btn_signUpOption_signUpAsBuyerViaFB=(Button) findViewById(R.id.btn_signUpOption_signUpAsBuyerViaFB);
			btn_signUpOption_signUpAsSeller=(Button) findViewById(R.id.btn_signUpOption_signUpAsSeller);
			btn_signUpOption_signUpAsSellerViaFB=(Button) findViewById(R.id.btn_signUpOption_signUpAsSellerViaFB);
			

			btn_signUpOption_signUpAsBuyer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try
					{
						// The Handler is created on the main thread at tap time, so the runnable
						// runs there 500 ms later. Nothing cancels a pending post, so each tap
						// schedules its own launch.
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								Intent buyer_intent=new Intent(SignUpOptionScreen_Activity.this,SignUpScreen_Activity.class);
								// Buyers get false here and the seller button passes true;
								// SignUpScreen_Activity reads this boolean extra.
								buyer_intent.putExtra("IsSeller", false);
								startActivity(buyer_intent);
								overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
							}
						};
						handler.postDelayed(runnable, 500);
						
					}catch(Exception e){e.printStackTrace();}
				}
			});
			
			
			btn_signUpOption_signUpAsBuyerViaFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try 
					{
						
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// The network is checked when the delayed runnable runs, not at
								// the moment of the tap.
								if (AppUtills.isNetworkAvailable(SignUpOptionScreen_Activity.this) == true) 
								{
									if (AppUtills.showLogs)
										Log.v("SignUpOptionScreen_Activity","btn_signUpOption_signUpAsBuyerViaFB clicked called..");
									
									// The text "false" is passed through unchanged and ends up as
									// the IsSeller value in the LoginWithFacebook payload.
									signUpWithFB("false");
								} 
								else {
									AppUtills.alertDialog(SignUpOptionScreen_Activity.this,
											getResources().getString(R.string.txt_networkAlert));
								}
							}
						};
						handler.postDelayed(runnable, 500);

					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
			btn_signUpOption_signUpAsSeller.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try
					{
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// Same flow as the buyer button, except the IsSeller extra is
								// true.
								Intent seller_intent=new Intent(SignUpOptionScreen_Activity.this,SignUpScreen_Activity.class);
								seller_intent.putExtra("IsSeller", true);
								startActivity(seller_intent);
								overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
							}
						};
						handler.postDelayed(runnable, 500);
						
					}catch(Exception e){e.printStackTrace();}

				}
			});
			

			btn_signUpOption_signUpAsSellerViaFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try 
					{
						
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// Same check-then-sign-up flow as the buyer Facebook button; only
								// the IsSeller text differs.
								if (AppUtills.isNetworkAvailable(SignUpOptionScreen_Activity.this) == true) 
								{
									if (AppUtills.showLogs)
										Log.v("SignUpOptionScreen_Activity","btn_signUpOption_signUpAsSellerViaFB clicked called..");
									
									signUpWithFB("true");
								} 
								else {
									AppUtills.alertDialog(SignUpOptionScreen_Activity.this,
											getResources().getString(R.string.txt_networkAlert));
								}
							}
						};
						handler.postDelayed(runnable, 500);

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
	 * Asks Facebook for the email, user_birthday and user_location read permissions with the login
	 * UI allowed. The status callback carries IsSeller forward and goes on to fetch user data only
	 * once the session reports itself open; any other state is just logged.
	 */
	private void signUpWithFB(final String IsSeller)
	{
		try
		{
			if (AppUtills.showLogs)
				Log.v("SignUpOptionScreen_Activity","signInWithFb called...");
			
			SignUpOptionScreen_Activity.openActiveSession(SignUpOptionScreen_Activity.this, true,
					Arrays.asList("email", "user_birthday","user_location"),new Session.StatusCallback() {
				@Override
				public void call(Session session,SessionState state, Exception exception) 
				{

					// The callback runs on session state changes, including the one that follows
					// onActivityResult forwarding the login result.
					if (session != null && session.isOpened()) {
						if (AppUtills.showLogs)
							Log.v("SignUpOptionScreen_Activity","In openActiveSession calling..");
						
						accessFacebookUserInfo(IsSeller); 
					} 
					else {
						if (AppUtills.showLogs)
							Log.v("SignUpOptionScreen_Activity","In openActiveSession not calling..");
					}
				}
				
			});
			
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	/**
	 * Builds a new Session on every call rather than reusing the current active one. It returns
	 * that session after opening it for read, or returns null when neither a cached token was
	 * loaded nor login UI is allowed, or when an exception is caught.
	 */
	private static Session openActiveSession(Activity activity,boolean allowLoginUI, List<String> permissions, Session.StatusCallback callback) 
	{
		try
		{
			Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
			Session session = new Session.Builder(activity).build();
			// The only caller passes true for allowLoginUI, so this branch is always taken there;
			// with false, only a session whose cached token was loaded would be opened.
			if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) 
			{
				// The session is made active before it opens, so Session.getActiveSession in
				// onActivityResult and accessFacebookUserInfo finds this same session.
				Session.setActiveSession(session);
				session.openForRead(openRequest);
				return session;
			}
		}catch(Exception e){e.printStackTrace();}
			return null;
	}
		
	/**
	 * Sends three Graph requests for the current user in one batch: profile picture, cover, and
	 * basic info. Only the basic-info callback, which runs after the other two, goes on to the
	 * backend sign-up. Nothing is sent unless the active session is open.
	 */
	private void accessFacebookUserInfo(final String IsSeller) 
	{
		if (AppUtills.showLogs)
			Log.v("SignUpOptionScreen_Activity","accessFacebookUserInfo called");
		
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) 
		{
			Bundle bundle = new Bundle();
			// With fields=picture, the /me response carries only the picture object; the callback
			// reads the url from picture.data.
			bundle.putString("fields", "picture");

			Request profile_pic_request = new Request(Session.getActiveSession(),"me", bundle, HttpMethod.GET,new Request.Callback() {
				@Override
				public void onCompleted(Response response) 
				{
					// A failed request gives a null graph object, and profile_pic_url keeps
					// whatever value it already had.
					GraphObject graphObject = response.getGraphObject();
					if (graphObject != null) 
					{
						try 
						{
							JSONObject jsonObject;
							jsonObject = graphObject.getInnerJSONObject();
							
							if (AppUtills.showLogs)
								Log.v("SignUpOptionScreen_Activity","profile_pic_request jsonObject "+ jsonObject.toString());
							
							// If picture or data is missing, getJSONObject throws, the catch logs
							// it, and the field is left unchanged.
							JSONObject obj = jsonObject.getJSONObject("picture").getJSONObject("data");
							profile_pic_url = obj.getString("url");
							
							if (AppUtills.showLogs)
								Log.v("SignUpOptionScreen_Activity","profile_pic_url" + profile_pic_url);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});

			
			// Request for Cover Pic
			Bundle cover_bundle = new Bundle();
			cover_bundle.putString("fields", "cover");

			// Same pattern as the picture request, but it reads the source and offset_y values of
			// the cover object.
			Request cover_pic_request = new Request(Session.getActiveSession(),"me", cover_bundle, HttpMethod.GET,new Request.Callback() {
				@Override
				public void onCompleted(Response response) 
				{
					GraphObject graphObject = response.getGraphObject();
					if (graphObject != null) 
					{
						try {
							
							JSONObject jsonObject2;
							jsonObject2 = graphObject.getInnerJSONObject();
							if (AppUtills.showLogs)
								Log.v("SignUpOptionScreen_Activity","cover_pic_request jsonObject"+ jsonObject2.toString());
							
							
							JSONObject obj2 = jsonObject2.getJSONObject("cover");
							cover_pic_url = obj2.getString("source");
							// getString returns the numeric offset as text, which the payload
							// sends as is.
							cover_offset_y = obj2.getString("offset_y");
							
							if (AppUtills.showLogs)
								Log.v("SignUpOptionScreen_Activity","cover_pic_url" 
							+ cover_pic_url + "\n cover_offset_y"+ cover_offset_y);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			});

			// Request for basicInfo...
			Request basic_info_request = Request.newMeRequest(Session.getActiveSession(),new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user,Response response) 
				{
							// The logging lines touch user fields only when showLogs is set. With
							// logs off, a null user from a failed request reaches
							// SignUpLoginSocialRequest, whose background task then returns an
							// empty response and ends in the network alert.
							try {
								
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","basic_info_request jsonObject"+ response.getGraphObject().getInnerJSONObject());
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User ID..."+ user.getId());
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User FirstName..."+ user.getFirstName());
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User LastName..."+ user.getLastName());
								
								// *** Email Address
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User Email-ID..."+ user.getProperty("email"));
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User Name..."+ user.getName());
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User Location..."+ user.getLocation());
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User AccessToken...[hidden]");
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User ExpirationDate..."+ Session.getActiveSession().getExpirationDate());
								
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User Link..."+ user.getLink());
					
								if (AppUtills.showLogs)
									Log.v("SignUpOptionScreen_Activity","FaceBook User Birthday..."+ user.getBirthday());
								
								// The network is checked again because the Graph batch has taken
								// time since the tap.
								if(AppUtills.isNetworkAvailable(SignUpOptionScreen_Activity.this) == true)
								{
									if (AppUtills.showLogs)
										Log.v("SignUpOptionScreen_Activity","SignUpLoginSocialRequest called..");
									
									// The open session's token is sent as ExtendedAccessToken, and
									// IsSeller still holds the text chosen by the tapped button.
									SignUpLoginSocialRequest(user,Session.getActiveSession().getAccessToken(),IsSeller);
								}
								else
								{
									AppUtills.alertDialog(SignUpOptionScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
								}								
									
							} catch (Exception e) {
								e.printStackTrace();
							}
				}
			});

			// The three requests run in one batch, whose callbacks come in request order, so the
			// picture and cover are in before the basic-info callback sends them. The batch callback
			// only logs; the real work happens in the per-request GraphUserCallback.
			RequestBatch requestBatch = new RequestBatch(profile_pic_request, cover_pic_request, basic_info_request);
			// This batch-level callback is added alongside the per-request callbacks and changes
			// no state.
			requestBatch.addCallback(new RequestBatch.Callback() {
				@Override
				public void onBatchCompleted(RequestBatch batch) 
				{
					if (AppUtills.showLogs)
						Log.v("SignUpOptionScreen_Activity","basic_info_request onBatchCompleted completed");
				}
			});
			
			// executeAsync returns at once; the results arrive later through the callbacks above.
			requestBatch.executeAsync();
			
		}
		
	}
	
	
	/**
	 * Posts the LoginWithFacebook call from an AsyncTask. The picture and cover fields are read in
	 * doInBackground, so they hold whatever the Graph callbacks stored by then. The reply then
	 * selects one of three paths: the phone dialog, the save step, or an alert.
	 */
	private void SignUpLoginSocialRequest(final GraphUser user, final String accessToken, final String isSeller) 
	{
		try 
		{
			if (AppUtills.showLogs)
				Log.v("SignUpOptionScreen_Activity","SignUpLoginSocialRequest called");
				
			new AsyncTask<Void, Void, String>() 
			{
				@Override
				protected void onPreExecute() 
				{
					try 
					{
						// An existing dialog is reused and shown only if hidden; otherwise a
						// custom one is built for this activity.
						if (progressDialog != null) 
						{
							if (!progressDialog.isShowing())
								progressDialog.show();
						}
						else
						{
							progressDialog=ProgressDialogCustom_Layout.getCustomProgressDialog(SignUpOptionScreen_Activity.this);
							if(!progressDialog .isShowing())
								progressDialog.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(Void... params) 
				{
					// An empty result is returned on any failure. onPostExecute cannot parse it as
					// JSON, so that case ends in the network alert.
					String response = "";
					
					try 
					{
						JSONObject jobj = new JSONObject();
						// Each toString throws on a null value, for instance when the email
						// permission was refused and getProperty("email") returns null; the catch
						// then skips the web call.
						jobj.put("FirstName", user.getFirstName().toString());
						jobj.put("LastName",user.getLastName().toString());
						jobj.put("EmailAddress", (user.getProperty("email") .toString()));
						jobj.put("FacebookId", user.getId().toString());
						jobj.put("ExtendedAccessToken", accessToken.toString());
						
						jobj.put("ProfilePic", profile_pic_url);
						jobj.put("CoverPic", cover_pic_url);
						jobj.put("offset_y", cover_offset_y);
						// Only the vertical cover offset comes from Graph; the horizontal one is
						// always sent as "0".
						jobj.put("offset_x", "0");
						
						// The expiry is sent as the fixed text "60", not taken from the session's
						// expiration date.
						jobj.put("TokenExpireDays", "60");
						jobj.put("IsSeller",isSeller);
						
						// The device id comes from the gcm_deviceId preference, with an empty
						// default if it was never stored.
						jobj.put("DeviceId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId",""));
						
						jobj.put("PhoneNo","");
						// Concatenating with "" turns the stored coordinates into strings before
						// they go into the payload.
						jobj.put("Latitude", AppController_TallaLio.latitute+"");
						jobj.put("Longitude",AppController_TallaLio.longitude+"");
						jobj.put("Address",AppController_TallaLio.full_address);
						jobj.put("City",AppController_TallaLio.city);
						jobj.put("State",AppController_TallaLio.state);
						jobj.put("Country",AppController_TallaLio.country);

							// ParseData2Send wraps the payload with the LoginWithFacebook method
							// name, and callWebService posts it to the Api_Url resource, returning
							// the response text.
							response = AppUtills.callWebService(AppUtills.ParseData2Send(jobj,"LoginWithFacebook","SignUpOptionScreen_Activity"),getResources().getString(R.string.Api_Url),"SignUpOptionScreen_Activity");
							
					} catch (Exception e) {
						if(AppUtills.showLogs)
							Log.v("SignUpOptionScreen_Activity","showNoInternetLayout called");
					}
					
					return response;

				}

				@Override
				protected void onPostExecute(String resultData) 
				{
					try 
					{
						// The dialog is dismissed before parsing and branching, so the phone
						// dialog or the alert is shown without the progress overlay.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						// A non-JSON or empty result throws here; the catch shows the network alert.
						JSONObject data = new JSONObject(resultData);
						
						// The status is matched ignoring case; any other status shows the server's
						// message field instead.
						if (data.getString("status").equalsIgnoreCase("success"))
						{		
								
							    if(AppUtills.showLogs)
							    	Log.e("SignUpOptionScreen_Activity",
								"SignUpLoginSocialRequest executed...Successfully...");
							    
							// check PhoneNumber here
							if ( (data.getJSONObject("data").getString("PhoneNo").toString().equalsIgnoreCase("null") || data.getJSONObject("data").getString("PhoneNo").toString().equalsIgnoreCase("")))
							{
								if(AppUtills.showLogs)
									Log.e("SignUpOptionScreen_Activity","SignUpLoginSocialRequest...ShowphoneNumDailog...");

									// PhoneNo counts as missing when the server sends JSON null,
									// which getString returns as "null", or an empty string. In
									// that case the user is saved only after UpdateProfile
									// succeeds.
									showPhoneNumberDailog(data, isSeller);
							}
							else
							{
								   if(AppUtills.showLogs)
										Log.e("SignUpOptionScreen_Activity","SignUpLoginSocialRequest...saveSignUpLoginSocialUserInfo...");
								    
									// This call finishes the activity and starts the home screen;
									// the tracker event below is still sent afterwards from this
									// callback.
									saveSignUpLoginSocialUserInfo(data, isSeller);
									
									// for fb connect google analytics tracker
									AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder("TallaLio", "login_from_connect_via_fb")
									.setLabel("SignUpOptionScreen")
									.build());
							}

						}
						else{
									// The dialog was already dismissed and nulled at the top, so
									// this check finds nothing to close.
									if (progressDialog != null && progressDialog.isShowing()) 
									{
										progressDialog.dismiss();
										progressDialog = null;
									}
									
									AppUtills.alertDialog(SignUpOptionScreen_Activity.this,data.getString("message").toString());
								}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						// This alert also covers a reply missing the status, data or PhoneNo keys,
						// not only a real network failure.
						AppUtills.alertDialog(SignUpOptionScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
					}
				}
			}.execute(null, null, null);

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	// Asks for the phone number and SEO user name missing after Facebook login
	private void showPhoneNumberDailog(final JSONObject data,final String isSeller) 
	{
			try {
					// The dialog cannot be cancelled, so only a submit that passes every check
					// below closes it.
					final Dialog dialog = new Dialog(SignUpOptionScreen_Activity.this,R.style.ThemeDialogCustom);
					dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.custom_dialog_two_edittext);
					TextView dialog4all_txt = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
					dialog4all_txt.setText(Html.fromHtml(getResources().getString(R.string.hint_DialogphoneNumber)));
					dialog4all_txt.setTextColor(getResources().getColor(R.color.black));

					final EditText et_DialogPhoneNumber = (EditText) dialog.findViewById(R.id.et_DialogPhoneNumber);
					final EditText et_DialogSeoUserName = (EditText) dialog.findViewById(R.id.et_DialogSeoUserName);
					
					final TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
					txt_submit.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// The checks run in this order: phone not empty, digits only after
							// trimming, AppUtills.validateNumber, SEO name not empty, then network
							// available. Each failure stops the chain.
							if (!et_DialogPhoneNumber.getText().toString().equals("")) 
							{
								if (TextUtils.isDigitsOnly(et_DialogPhoneNumber.getText().toString().trim()))
								{
									// When validateNumber rejects the number, this code sets no
									// error; that method receives the activity and a tag for its
									// own handling.
									if (AppUtills.validateNumber(et_DialogPhoneNumber.getText().toString().trim(),
											SignUpOptionScreen_Activity.this,"SignUpOptionScreen_Activity"))
									{
										if (!et_DialogSeoUserName.getText().toString().equals("")) 
										{
											if (AppUtills.isNetworkAvailable(SignUpOptionScreen_Activity.this) == true) 
											{
												// The update task is started before the dialog is
												// dismissed, and the reply data from the login call
												// goes along with it.
												updateProfileSignUpInfoRequest(data,isSeller,et_DialogPhoneNumber.getText().toString(),et_DialogSeoUserName.getText().toString());
												dialog.dismiss();
											}
											else
											{
												AppUtills.alertDialog(SignUpOptionScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
											}
											
										}
										else
										{
											et_DialogSeoUserName.setError("Please enter Seo Name");
										}
										
									}
								} 
								else 
								{
									et_DialogPhoneNumber.setError( "Please enter digit only");
									// A non-digit entry clears the field and returns focus to it,
									// so the user retypes the number.
									et_DialogPhoneNumber.setText("");
									et_DialogPhoneNumber.requestFocus();
								}

							} else {
								et_DialogPhoneNumber.setError( "Please enter Phone number");
							}

						}
					});

					dialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	
	
	// UpdateProfile Request
	private void updateProfileSignUpInfoRequest(final JSONObject data,final String isSeller,final String phoneNumber,
			final String seoUserName) 
	{
		try 
		{
			if (AppUtills.showLogs)
				Log.v("SignUpOptionScreen_Activity","updateProfileSignUpInfoRequest called");
				
			// Same task shape as the login request: a shared progress dialog, an empty result on
			// failure, and alerts for a bad status or unparseable text.
			new AsyncTask<Void, Void, String>() 
			{
				@Override
				protected void onPreExecute() 
				{
					try 
					{
						if (progressDialog != null) 
						{
							if (!progressDialog.isShowing())
								progressDialog.show();
						}
						else
						{
							progressDialog=ProgressDialogCustom_Layout.getCustomProgressDialog(SignUpOptionScreen_Activity.this);
							if(!progressDialog .isShowing())
								progressDialog.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(Void... params) 
				{
					String response = "";
					
					try 
					{
						JSONObject jobj = new JSONObject();
						// Most profile fields are copied back from the login reply's data object.
						// A missing key throws, so the web call is skipped and the empty result
						// leads to the network alert.
						jobj.put("FirstName",data.getJSONObject("data").getString("FirstName").toString());
						jobj.put("LastName",data.getJSONObject("data").getString("LastName").toString());
						jobj.put("Designation",data.getJSONObject("data").getString("Designation").toString());
						jobj.put("ProfileImage",data.getJSONObject("data").getString("ProfileImage").toString());
						// Skills are always sent blank from this screen.
						jobj.put("UserSkills","");
						jobj.put("Bio",data.getJSONObject("data").getString("Bio").toString());
						jobj.put("Latitude",data.getJSONObject("data").getString("Latitude").toString());
						jobj.put("Longitude",data.getJSONObject("data").getString("Longitude").toString());
						jobj.put("UserAddress",data.getJSONObject("data").getString("UserAddress").toString());
						
						jobj.put("userCity",data.getJSONObject("data").getString("userCity").toString());
						jobj.put("UserState",data.getJSONObject("data").getString("UserState").toString());
						jobj.put("UserCountry",data.getJSONObject("data").getString("UserCountry").toString());
						
						jobj.put("CoverImage",data.getJSONObject("data").getString("CoverImage").toString());
						jobj.put("UserZipCode",data.getJSONObject("data").getString("UserZipCode").toString());
						
						Calendar cal = Calendar.getInstance();
						// The update time is local device time in the pattern year-month-day
						// hour:minute:second.millis.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						jobj.put("RcdUpdtTs",sdf.format(cal.getTime()));
						
						jobj.put("SeoUserName",seoUserName);
						// Formatted_address repeats UserAddress, and the three locality keys below
						// all receive userCity.
						jobj.put("Formatted_address",data.getJSONObject("data").getString("UserAddress").toString());

						jobj.put("Sublocality_level_1",data.getJSONObject("data").getString("userCity").toString());
						jobj.put("Sublocality_level_2",data.getJSONObject("data").getString("userCity").toString());
						jobj.put("Administrative_area_level_2",data.getJSONObject("data").getString("userCity").toString());
						
						jobj.put("UserId",data.getJSONObject("data").getString("UserId").toString());
						// The phone number comes from the dialog field as typed, untrimmed.
						jobj.put("PhoneNo",phoneNumber);
						
							response = AppUtills.callWebService(AppUtills.ParseData2Send(jobj,"UpdateProfile","SignUpOptionScreen_Activity"),getResources().getString(R.string.Api_Url),"SignUpOptionScreen_Activity");
							
					} catch (Exception e) {
						if(AppUtills.showLogs)
							Log.v("SignUpOptionScreen_Activity","showNoInternetLayout called");
					}
					
					return response;

				}

				@Override
				protected void onPostExecute(String resultData) 
				{
					try 
					{
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						JSONObject data = new JSONObject(resultData);
						
						if (data.getString("status").equalsIgnoreCase("success"))
						{		
							    if(AppUtills.showLogs)
									Log.e("SignUpOptionScreen_Activity","updateProfileSignUpInfoRequest...saveSignUpLoginSocialUserInfo...");

									// Saves from the UpdateProfile reply, not the login reply, so
									// that reply's data object must carry every key the save step
									// reads.
									saveSignUpLoginSocialUserInfo(data,isSeller);
						}
						else
								{
									if (progressDialog != null && progressDialog.isShowing()) 
									{
										progressDialog.dismiss();
										progressDialog = null;
									}
									
									AppUtills.alertDialog(SignUpOptionScreen_Activity.this,data.getString("message").toString());
								}
					} 
					catch (Exception e) {
								e.printStackTrace();
								AppUtills.alertDialog(SignUpOptionScreen_Activity.this,getResources().getString(R.string.txt_networkAlert));
							}
				}
			}.execute(null, null, null);

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the user as logged in, copies the reply's data fields into the user-info preferences,
	 * and replaces this screen with the home screen. If any data key is absent, getJSONObject or
	 * getString throws; the user info, finish and navigation are then skipped and the exception is
	 * only logged.
	 */
	private void saveSignUpLoginSocialUserInfo(final JSONObject jObj, final String isSeller)
	{ 
		try {
			
			if (AppUtills.showLogs)
				Log.e("SignUpOptionScreen_Activity","saveSignUpLoginSocialUserInfo..Successfully...");

			// This step also runs straight from the login reply, so the dialog is closed here as
			// well.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The login flag is committed before the user-info fields are read.
			AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();

			// Latitude and Longitude are stored under the keys user_lat and user_long; every other
			// field keeps its server key name.
			AppController_TallaLio.getSpUserInfoTallalio().edit()
					.putString("UserId",jObj.getJSONObject("data").getString("UserId").toString())
					.putString("SeoUserName",jObj.getJSONObject("data").getString("SeoUserName").toString())
					.putString("FirstName",jObj.getJSONObject("data").getString("FirstName").toString())
					.putString("LastName",jObj.getJSONObject("data").getString("LastName").toString())
					.putString("ProfileImage",jObj.getJSONObject("data").getString("ProfileImage").toString())
					.putString("CoverImage",jObj.getJSONObject("data").getString("CoverImage").toString())
					.putString("Email",jObj.getJSONObject("data").getString("Email").toString())
					.putString("user_lat",jObj.getJSONObject("data").getString("Latitude").toString())
					.putString("user_long",jObj.getJSONObject("data").getString("Longitude").toString())
					.putString("PhoneNo",jObj.getJSONObject("data").getString("PhoneNo").toString())
					.putString("IsSeller",jObj.getJSONObject("data").getString("IsSeller").toString())
					.putString("ProvideCount",jObj.getJSONObject("data").getString("ProvideCount").toString())
					.commit();	

			// The activity is finished before the home screen starts. NEW_TASK with CLEAR_TASK
			// makes home the root of a fresh task, so back does not return to sign-up.
			finish();
			
					Intent intent=new Intent(SignUpOptionScreen_Activity.this,HomeScreen_SearchNewRequest_Activity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);

			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, a cancelled or failed login too, is forwarded to the active session, so
		// its callback reports the outcome.
		try 
		{
			if (AppUtills.showLogs)
				Log.v("SignUpOptionScreen_Activity","facebook onActivityResult result Ok called");
			
			// If no session has been set active, this call throws, and the exception is only
			// logged.
			Session.getActiveSession().onActivityResult(SignUpOptionScreen_Activity.this,requestCode, resultCode, data);
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			switch (item.getItemId()) {

			// The up arrow closes this screen with a fade; the superclass is still called for
			// every item.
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
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try {
			
			// The dialog is closed when the activity goes away, so it does not outlive its window
			// while a task is still running.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The fade pair is applied here too, matching every other exit from this screen.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
