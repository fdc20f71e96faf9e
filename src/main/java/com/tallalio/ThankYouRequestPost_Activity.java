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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.tallalio.utill.CircleProgressView;
import com.tallalio.utill.CircularImageView;
import com.tallalio.utill.ProgressDialogCustom_Layout;
import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which uses deprecated platform and
 * support APIs such as ActionBarActivity, ProgressDialog and Resources.getColor(int).
 */
@SuppressWarnings("deprecation")
public class ThankYouRequestPost_Activity extends ActionBarActivity {
	/**
	 * Guest-form inputs. Only notLoginedUI binds them, so they stay null under the other two
	 * layouts; the submit handler and executeSendGuestUserInfoRequest read them.
	 */
	EditText et_thankyou_fullName,et_thankyou_email;
	/**
	 * Provider card texts, bound only in loginedUI.
	 */
	TextView txt_thankyou_profile_name,txt_ref_id,txt_trust_score_count,txt_pro_score_count,txt_social_score_count,txt_overall_count;
	/**
	 * One dialog is shared by all three AsyncTasks. Each onPreExecute shows the existing dialog or
	 * creates one, and each dismissal sets it back to null so the next task builds a fresh dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Container of the login buttons on the guest form; notLoginedUI hides or shows it based on
	 * otp_flag and the OTP data.
	 */
	FrameLayout frame_login;
	CircularImageView imageView_thankyou_profile_pic;
	/**
	 * Each button belongs to one layout: goto_home to the plain page, view_details to the provider
	 * card, and the thankyou_ buttons to the guest form.
	 */
	Button btn_thankyou_submit,btn_thankyou_login,btn_thankyou_loginAsBuyerViaFB,btn_view_details ,btn_goto_home;
	RatingBar ratingBar_thankyou_page;
	/**
	 * Facebook picture data, written by the picture and cover Graph callbacks in
	 * accessFacebookUserInfo and read by loginSocialRequest. Each holds "" until its callback
	 * runs, and loginSocialRequest sends whatever the fields hold at the moment it builds its
	 * body.
	 */
	String profile_pic_url="",cover_pic_url="",cover_offset_y="";
	
	/**
	 * Chooses the layout once per start; later layout changes come only from restarting this
	 * activity, since nothing else calls the three layout methods. The whole body sits in one try
	 * block, so an exception stops the choice and is only printed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Only a start carrying both "flag_first" and a "flag" of "req" rebuilds the shared
			// provider map and replies list from extras. Any other start reuses whatever earlier
			// screens left in those static collections.
			if (getIntent().hasExtra("flag_first")
					&& getIntent().hasExtra("flag")) {
				if (getIntent().getStringExtra("flag").equals("req")) {
					// Position 0 also passes the selected_pos != -1 check that enables the chat
					// icon in loginedUI.
					AppController_TallaLio.selected_pos = 0;
					AppController_TallaLio.provider_detail_hm.clear();
					// The "" + prefix turns a missing extra into the text "null" rather than a
					// null value, so this map holds no nulls. A score stored as "null" later makes
					// Float.parseFloat in loginedUI throw, which ends that method's setup early.
					AppController_TallaLio.provider_detail_hm.put("CategoryName", ""+ getIntent().getStringExtra("CategoryName"));
					AppController_TallaLio.provider_detail_hm.put("FirstName", ""+ getIntent().getStringExtra("FirstName"));
					AppController_TallaLio.provider_detail_hm.put("LastName", ""+ getIntent().getStringExtra("LastName"));
					AppController_TallaLio.provider_detail_hm.put("RequestCounter", ""+ getIntent().getStringExtra("RequestCounter"));
					AppController_TallaLio.provider_detail_hm.put("OverallScore", ""+ getIntent().getStringExtra("OverallScore"));
					AppController_TallaLio.provider_detail_hm.put("SocialScore", ""+ getIntent().getStringExtra("SocialScore"));
					AppController_TallaLio.provider_detail_hm.put("TrustScore", ""+ getIntent().getStringExtra("TrustScore"));
					AppController_TallaLio.provider_detail_hm.put("ProfessionalScore", ""+ getIntent().getStringExtra("ProfessionalScore"));
					AppController_TallaLio.provider_detail_hm.put("AvgRatingVal", ""+ getIntent().getStringExtra("AvgRatingVal"));
					AppController_TallaLio.provider_detail_hm.put("ProfileImage", ""+ getIntent().getStringExtra("ProfileImage"));
					AppController_TallaLio.provider_detail_hm.put("ProviderSkills", ""+ getIntent().getStringExtra("ProviderSkills"));
					AppController_TallaLio.provider_detail_hm.put("Description", ""+ getIntent().getStringExtra("Description"));
					AppController_TallaLio.provider_detail_hm.put("CoverImage", ""+getIntent().getStringExtra("CoverImage"));

					// The list is cleared and given exactly one entry, which is why the chat click
					// in loginedUI can pass position_repliesMyRequestsList as "0".
					AppController_TallaLio.repliesMyRequestsList.clear();
					HashMap<String, String> hm = new HashMap<>();
					// These values have no "" + prefix, so a missing extra is stored as null.
					hm.put("UserRequestProvideRelationId",getIntent().getStringExtra("UserRequestProvideRelationId"));
					hm.put("MessageFrom",getIntent().getStringExtra("MessageFrom"));
					hm.put("MessageTo",getIntent().getStringExtra("MessageTo"));
					hm.put("FirstName",getIntent().getStringExtra("FirstName"));
					AppController_TallaLio.repliesMyRequestsList.add(hm);
				}
			}
			// Log lines throughout the class are gated by AppUtills.showLogs.
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity",".provider_detail_hm size  "+ AppController_TallaLio.provider_detail_hm.size());
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity", "otp flag is  "+ AppController_TallaLio.otp_flag);
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity","is login  "+ AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login",false));
			// is_Login comes from the login SharedPreferences and defaults to false. The guest and
			// Facebook flows below commit it as true before restarting this screen.
			if (AppController_TallaLio.getSpIsLoginTallalio().getBoolean("is_Login",false)) {
				// With otp_flag clear the screen is shown; with it set, the flag is reset and the
				// user goes straight to the home screen.
				if (AppController_TallaLio.otp_flag == false) {
					// A non-empty provider map selects the full provider card. An empty one, for
					// example after a restart with no "req" extras and nothing stored earlier,
					// selects the plain page.
					if ((AppController_TallaLio.provider_detail_hm != null)
							&& (AppController_TallaLio.provider_detail_hm.size() > 0))
						loginedUI();
					else
						logined_With_SimpleUI();
				} else {
					// Resetting the flag first keeps the next start of this screen from being
					// redirected again.
					AppController_TallaLio.otp_flag = false;
					// NEW_TASK with CLEAR_TASK starts home in a fresh task with every other
					// activity of that task removed, so back from home cannot return here.
					Intent mgoHomeActivity = new Intent(ThankYouRequestPost_Activity.this,HomeScreen_SearchNewRequest_Activity.class);
					mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mgoHomeActivity);
					overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
					finish();
				}
			} else {
				// A visitor who is not logged in reaches a layout only through the OTP data left
				// by the mobile verification screen.
				if (LoginScreen_VerifyMobileNumber_Activity.hm_opt_content != null) {
					// A guest whose name and email are non-empty and not the text "null" gets the
					// same layouts as a logged-in user; otherwise (also with no OTP data at all)
					// the guest form is shown.
					if (LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email") == null || LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName") == null) {
						// A missing Email or FirstName key, or a null value under either key,
						// sends the visitor to the guest form.
						notLoginedUI();
					} else if (!LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email").equals("")
							&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email").equals(null)
							&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName").equals("")
							&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName").equals(null)
							&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email").equalsIgnoreCase("null")
							&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName").equalsIgnoreCase("null")) {
							// Same choice as for a logged-in user: the provider card when provider
							// details exist, otherwise the plain page.
							if ((AppController_TallaLio.provider_detail_hm != null)
									&& (AppController_TallaLio.provider_detail_hm.size() > 0))
								loginedUI();
							else
								logined_With_SimpleUI();
					} else {
						notLoginedUI();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plain confirmation page used when there are no provider details; its only control is the
	 * home button.
	 */
	private void logined_With_SimpleUI() {
		try {
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity", "Logined called");
			// The layout must be set before the findViewById calls below, which search this
			// content view.
			setContentView(R.layout.thankyourequestpost_simple_activity);
			// ADJUST_RESIZE makes the window shrink when the soft keyboard opens instead of
			// panning over the content.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setTitle("");
			
			btn_goto_home=(Button)findViewById(R.id.btn_goto_home);
			// The home navigation is posted with a 500 ms delay on a Handler created on the main
			// thread, so the runnable runs on that thread half a second after the tap. Each tap
			// posts another runnable.
			btn_goto_home.setOnClickListener(new View.OnClickListener() {
				
				 @Override public void onClick(View v) { 
					 Runnable mPendingRunnable = new  Runnable() { @Override public void run() {
					 if (AppUtills.showLogs)
						 Log.v("ThankYouRequestPost_Activity","startHomeActivity called..");
					 startHomeActivity();
					 } }; 
					 Handler mhandler = new Handler();
					 mhandler.postDelayed( mPendingRunnable, 500);
				 }
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}


	/**
	 * Provider card layout: animated score circles, score texts, a rating bar, a profile image, a
	 * ribbon chosen from the "flag" extra, and buttons to chat and to view the profile. All values
	 * come from AppController_TallaLio.provider_detail_hm.
	 */
	private void loginedUI() {
		try {
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity", "Logined called");
			setContentView(R.layout.thankyourequestpost_activity);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setTitle("");

			// imageView1 serves only as the ribbon; its background is chosen further down.
			ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
			ratingBar_thankyou_page = (RatingBar) findViewById(R.id.ratingBar_thankyou_page);
			imageView_thankyou_profile_pic = (CircularImageView) findViewById(R.id.imageView_thankyou_profile_pic);
			txt_ref_id = (TextView) findViewById(R.id.txt_ref_id);
			txt_thankyou_profile_name = (TextView) findViewById(R.id.txt_thankyou_profile_name);
			txt_trust_score_count = (TextView) findViewById(R.id.txt_trust_score_count);
			txt_pro_score_count = (TextView) findViewById(R.id.txt_pro_score_count);
			txt_social_score_count = (TextView) findViewById(R.id.txt_social_score_count);
			txt_overall_count = (TextView) findViewById(R.id.txt_overall_count);
			btn_view_details = (Button) findViewById(R.id.btn_view_details);

			ImageView img_thankyou_chat_img = (ImageView) findViewById(R.id.img_thankyou_chat_img);

			CircleProgressView circleView_trust_score_text = (CircleProgressView) findViewById(R.id.circleView_trust_score_text);
			CircleProgressView circleView_pro_score_text = (CircleProgressView) findViewById(R.id.circleView_pro_score_text);
			CircleProgressView circleView_social_score_text = (CircleProgressView) findViewById(R.id.circleView_social_score_text);
			CircleProgressView circleView_overall_score = (CircleProgressView) findViewById(R.id.circleView_overall_score);

			// Each score string is parsed with Float.parseFloat. "72" animates the circle to 72
			// with 2000 as the duration argument. A "null" or non-numeric value throws, and the
			// catch at the end skips the remaining setup, including both click listeners.
			circleView_trust_score_text.setValueAnimated(
					Float.parseFloat(AppController_TallaLio.provider_detail_hm.get("TrustScore")), 2000);
			circleView_pro_score_text
					.setValueAnimated(Float.parseFloat(AppController_TallaLio.provider_detail_hm.get("ProfessionalScore")),2000);
			circleView_social_score_text.setValueAnimated(Float.parseFloat(AppController_TallaLio.provider_detail_hm.get("SocialScore")),2000);
			circleView_overall_score.setValueAnimated(
					Float.parseFloat(AppController_TallaLio.provider_detail_hm.get("OverallScore")), 2000);
			
			
			if (AppUtills.showLogs)
				Log.v("intent is ", ""+getIntent().hasExtra("flag"));
		// Ribbon choice: a "flag" of "request" or "req" gives the recommended ribbon, no flag
		// gives the thank-you ribbon, and any other flag value leaves the layout's own background.
		if(getIntent().hasExtra("flag")){
			if(getIntent().getStringExtra("flag").equals("request")){
				imageView1.setBackgroundResource(R.drawable.recommended_ribbon);

				// For "request" starts, the request position arrives as a string extra. A
				// non-numeric value throws and skips the rest of the setup.
				if (getIntent().hasExtra("position_myRequestsList")) {
					AppController_TallaLio.selected_pos = Integer.parseInt(getIntent().getStringExtra("position_myRequestsList"));
				}
			}else if(getIntent().getStringExtra("flag").equals("req")){
				imageView1.setBackgroundResource(R.drawable.recommended_ribbon);
			}			
			}else{
			imageView1.setBackgroundResource(R.drawable.thankyou_ribbon);
			}
			
			img_thankyou_chat_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A selected_pos of -1 makes the chat icon do nothing.
					if (AppController_TallaLio.selected_pos != -1) {
						Intent mgoRepliesMyRequests = new Intent(ThankYouRequestPost_Activity.this,ChatWith_Replies_MyRequests_Activity.class);
						// The reply position is always "0", the single entry that onCreate puts in
						// repliesMyRequestsList for "req" starts. The request position is passed
						// as text built from selected_pos.
						mgoRepliesMyRequests.putExtra("position_repliesMyRequestsList", "0");
						mgoRepliesMyRequests.putExtra("position_myRequestsList", "" + AppController_TallaLio.selected_pos);
						
						// Only the two known flag values are forwarded; for any other value the
						// chat screen starts without a flag.
						if(getIntent().hasExtra("flag")){
							
							if(getIntent().getStringExtra("flag").equals("request")){
								mgoRepliesMyRequests.putExtra("flag", "request");
							}else if(getIntent().getStringExtra("flag").equals("req")){
								mgoRepliesMyRequests.putExtra("flag", "req");
							}
						}
	
						startActivity(mgoRepliesMyRequests);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
			});
			

			if ((AppController_TallaLio.provider_detail_hm != null)
					&& (AppController_TallaLio.provider_detail_hm.size() > 0)) {
				// Example: CategoryName "Plumbing" and RequestCounter "15" give "Your Reference id
				// for <b>Plumbing</b> is #15", and Html.fromHtml renders the category in bold.
				String your_reference_id = "Your Reference id for <b>"+ AppController_TallaLio.provider_detail_hm.get("CategoryName")+ "</b> is #"+ AppController_TallaLio.provider_detail_hm.get("RequestCounter");
				txt_ref_id.setText(Html.fromHtml(your_reference_id));
				txt_thankyou_profile_name.setText(AppController_TallaLio.provider_detail_hm.get("FirstName")+ " "+ AppController_TallaLio.provider_detail_hm.get("LastName"));
				// Scores are shown as stored with a percent sign appended, so "72" becomes "72%".
				txt_trust_score_count.setText(AppController_TallaLio.provider_detail_hm.get("TrustScore")+ "%");
				txt_pro_score_count.setText(AppController_TallaLio.provider_detail_hm.get("ProfessionalScore")+ "%");
				txt_social_score_count.setText(AppController_TallaLio.provider_detail_hm.get("SocialScore")+ "%");
				txt_overall_count.setText(AppController_TallaLio.provider_detail_hm.get("OverallScore")+ "%");
				// AvgRatingVal is parsed the same way as the scores. A non-numeric value throws
				// before the profile image and the view-details listener are set.
				ratingBar_thankyou_page.setRating(Float.parseFloat(AppController_TallaLio.provider_detail_hm.get("AvgRatingVal")));
				// The image URL is the Api_ImageUrl string resource followed by the stored
				// ProfileImage value, loaded through the shared image loader with circular
				// options.
				AppController_TallaLio.getImageLoader().displayImage(getResources().getString(R.string.Api_ImageUrl)+ AppController_TallaLio.provider_detail_hm.get("ProfileImage"),
						imageView_thankyou_profile_pic,AppController_TallaLio.getImageLoaderOptionsCircular());
			}

			btn_view_details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the flag is passed; the profile screen receives no provider data in its
					// extras.
					Intent mgoProfileActivity = new Intent(ThankYouRequestPost_Activity.this,Recommend_profile_activity.class);

					 
					if(getIntent().hasExtra("flag")){
						
						if(getIntent().getStringExtra("flag").equals("request")){
							mgoProfileActivity.putExtra("flag", "request");
						}else if(getIntent().getStringExtra("flag").equals("req")){
							mgoProfileActivity.putExtra("flag", "req");
						}
					}
					
					startActivity(mgoProfileActivity);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guest form: full-name and email fields prefilled from the OTP data, a submit button for
	 * UpdateGuestUserInformation, and a login frame holding the app login and Facebook buttons.
	 */
	private void notLoginedUI() {
		try {
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity", "Not Logined called");
			setContentView(R.layout.thankyouskiprequestpost_activity);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setTitle("Thank You");

			et_thankyou_fullName = (EditText) findViewById(R.id.et_thankyou_fullName);
			et_thankyou_email = (EditText) findViewById(R.id.et_thankyou_email);
			btn_thankyou_submit = (Button) findViewById(R.id.btn_thankyou_submit);
			btn_thankyou_login = (Button) findViewById(R.id.btn_thankyou_login);
			btn_thankyou_loginAsBuyerViaFB = (Button) findViewById(R.id.btn_thankyou_loginAsBuyerViaFB);
			frame_login=(FrameLayout)findViewById(R.id.frame_login);
			
			// Prefill happens only when OTP data exists. Each field is filled only when its value
			// is neither "" nor the text "null".
			if(LoginScreen_VerifyMobileNumber_Activity.hm_opt_content!=null&&LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.size()>0){
				if (!LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email").equals("")&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email").equals(null)&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email").equalsIgnoreCase("null")) {
				et_thankyou_email.setText(""+ LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email"));
				}
				if (!LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName").equals("")&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName").equals(null)&& !LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName").equalsIgnoreCase("null")) {
					et_thankyou_fullName.setText(""+ LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName"));
				}
				
				// During the OTP flow the login frame is hidden; otherwise it is hidden only when
				// both Email and FirstName are "". INVISIBLE keeps the frame's space in the
				// layout. With no OTP data, the frame keeps the visibility set in the layout file.
				if (AppController_TallaLio.otp_flag) {
					frame_login.setVisibility(View.INVISIBLE);

				} else {

					if (LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("Email").equals("")
							&& LoginScreen_VerifyMobileNumber_Activity.hm_opt_content.get("FirstName").equals("")) {
						frame_login.setVisibility(View.INVISIBLE);
					} else {
						frame_login.setVisibility(View.VISIBLE);
					}
				}
			
			}
			
			// Checks run in this order: non-blank name, non-blank email, email matching
			// AppUtills.mEmaiPattern, then network. The first failure sets an error on its field,
			// clears it and focuses it; for example, a name of three spaces trims to empty and
			// stops at the first check.
			btn_thankyou_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!et_thankyou_fullName.getText().toString().trim().isEmpty()) {
						if (!et_thankyou_email.getText().toString().trim().isEmpty()) {
							// The pattern is matched against the untrimmed text, while the blank
							// check above trims it.
							if (et_thankyou_email.getText().toString().matches(AppUtills.mEmaiPattern)) {
								if (AppUtills.isNetworkAvailable(ThankYouRequestPost_Activity.this)) {
									Runnable mPendingRunnable = new Runnable() {
										@Override
										public void run() {
											if (AppUtills.showLogs)
												Log.v("ThankYouRequestPost_Activity","executeSendGuestUserInfoRequest called..");
											executeSendGuestUserInfoRequest();
										}
									};
									Handler mhandler = new Handler();
									mhandler.postDelayed(mPendingRunnable, 500);
								} else {
									AppUtills.alertDialog(ThankYouRequestPost_Activity.this,getResources().getString(R.string.txt_networkAlert));
								}

							} else {
								et_thankyou_email.setError("Please enter correct email.");
								et_thankyou_email.setText("");
								et_thankyou_email.requestFocus();
							}

						} else {
							et_thankyou_email.setError("Please enter email.");
							et_thankyou_email.setText("");
							et_thankyou_email.requestFocus();
						}

					} else {
						et_thankyou_fullName.setError("Please enter full name.");
						et_thankyou_fullName.setText("");
						et_thankyou_fullName.requestFocus();
					}

				}
			});

			btn_thankyou_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						 // After the same 500 ms delay, login_flag is set and the login screen
						 // opens without task flags and without finishing. This screen therefore
						 // stays beneath it on the back stack.
						 Runnable mPendingRunnable = new Runnable() {
							 @Override public void run() { 
								 AppController_TallaLio.login_flag = true;
									Intent mgoLoginScreen = new Intent(ThankYouRequestPost_Activity.this,LoginScreen_Activity.class);
									startActivity(mgoLoginScreen);

									overridePendingTransition(R.anim.fade_in,R.anim.fade_out); 
								 } 
							 }; 
							 Handler mhandler = new Handler();
							 mhandler.postDelayed( mPendingRunnable, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			
			btn_thankyou_loginAsBuyerViaFB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The network check runs at tap time; the Facebook login starts 500 ms later.
					if (AppUtills.isNetworkAvailable(ThankYouRequestPost_Activity.this)) {
						Runnable mPendingRunnable = new Runnable() {
							 @Override
							 public void run(){
								 if (AppUtills.showLogs)
										Log.v("ThankYouRequestPost_Activity","btn_thankyou_loginAsBuyerViaFB called..");
									loginWithFB();
							 }
						};	
					Handler mhandler = new Handler();
					mhandler.postDelayed( mPendingRunnable, 500);	
					}else{
						AppUtills.alertDialog(ThankYouRequestPost_Activity.this,getResources().getString(R.string.txt_networkAlert));		
					}	
				}
			});
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the guest's name and email. On success it commits is_Login and stores the returned
	 * user fields, then goes home when otp_flag is set or restarts this screen otherwise. On a
	 * failure status it shows the server message.
	 */
	private void executeSendGuestUserInfoRequest() {
		try {
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					// Reuses the shared dialog when one exists, otherwise creates the custom one.
					// Either way it is shown only if it is not already showing.
					try {
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							 progressDialog =  ProgressDialogCustom_Layout.getCustomProgressDialog(ThankYouRequestPost_Activity.this);
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Runs off the main thread. Any exception while building or sending leaves
				// resultData as "", which onPostExecute cannot parse.
				@Override
				protected String doInBackground(Void... params) {
					String resultData = "";
					try {
						JSONObject jobj = new JSONObject();
						// Falls back to a fixed default id string when no UserId is stored.
						jobj.put("UserId", ""+ AppController_TallaLio.getSpUserInfoTallalio().getString("UserId","00000000-0000-0000-0000-000000000000"));
						jobj.put("EmailAddress", ""+ et_thankyou_email.getText().toString());
						jobj.put("FirstName", ""+ et_thankyou_fullName.getText().toString());
						// The body and the method name UpdateGuestUserInformation go through
						// ParseData2Send, and callWebService sends the result to the Api_Url
						// string resource. Its return value is the text parsed in onPostExecute.
						resultData = AppUtills.callWebService(AppUtills.ParseData2Send(jobj,"UpdateGuestUserInformation","ThankYouRequestPost_Activity")	,getResources().getString(R.string.Api_Url),"ThankYouRequestPost_Activity");
					} catch (Exception networkError) {
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","executeSendGuestUserInfoRequest response get Exception!!");
					}
					return resultData;
				}

				@Override
				protected void onPostExecute(String resultData) {
					try {

						// The dialog is closed before parsing, so it is gone even when parsing
						// fails.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// An empty result makes this constructor throw JSONException. The catch
						// only prints it, so the user sees no message.
						JSONObject data = new JSONObject(resultData);
						if (data.getString("status").equalsIgnoreCase("success")) {
							if (AppUtills.showLogs)
								Log.v("ThankYouRequestPost_Activity",	"executeSendGuestUserInfoRequest executed...Successfully...");

							// Committing is_Login here makes the next onCreate, after the restart
							// below, take the logged-in branch.
							AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();
							
							// Server field names map to stored keys, with Latitude and Longitude
							// stored as user_lat and user_long. getString throws JSONException
							// when a field is absent.
							JSONObject jObj_data = data.getJSONObject("Additionaldata");
							AppController_TallaLio.getSpUserInfoTallalio().edit()
							.putString("UserId",jObj_data.getString("UserId").toString())
							.putString("SeoUserName",jObj_data.getString("SeoUserName").toString())
							.putString("FirstName", jObj_data.getString("FirstName").toString())
							.putString("LastName",jObj_data.getString("LastName").toString())
							.putString("ProfileImage",jObj_data.getString("ProfileImage").toString().toString())
							.putString("CoverImage",jObj_data.getString("CoverImage").toString())
							.putString("Email",jObj_data.getString("Email").toString())
							.putString("user_lat",jObj_data.getString("Latitude").toString())
							.putString("user_long",jObj_data.getString("Longitude").toString())
							.putString("PhoneNo",jObj_data.getString("PhoneNo").toString())
							.putString("IsSeller", jObj_data.getString("IsSeller").toString())
							.putString("ProvideCount",jObj_data.getString("ProvideCount").toString()).commit();
					
							// During the OTP flow the flag is reset and home opens in a cleared
							// task; otherwise this screen is restarted.
							if (AppController_TallaLio.otp_flag) {
								AppController_TallaLio.otp_flag = false;
								finish();
								Intent mgoHomeActivity = new Intent(ThankYouRequestPost_Activity.this,HomeScreen_SearchNewRequest_Activity.class);
								mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mgoHomeActivity);
								overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
							} else {
								
								 finish();
					
							
								// The restart carries no extras. onCreate therefore skips the
								// provider rebuild, reuses the current provider map, and shows the
								// thank-you ribbon if it picks the provider card.
								Intent mgoThankYouRequestPost_Activity = new Intent(ThankYouRequestPost_Activity.this,ThankYouRequestPost_Activity.class);
								mgoThankYouRequestPost_Activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mgoThankYouRequestPost_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								mgoThankYouRequestPost_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mgoThankYouRequestPost_Activity);
								overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
								
							}
						} else {
							if (AppUtills.showLogs)
								Log.v("ThankYouRequestPost_Activity","executeSendGuestUserInfoRequest response get Failed!!");
							AppUtills.alertDialog(ThankYouRequestPost_Activity.this, data.getString("message").toString());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			// execute with a null varargs array starts the task; doInBackground ignores its
			// params.
			asyncTask.execute((Void[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts a Facebook session with read permissions for email, birthday and location, showing
	 * the login UI if needed. Once the session reports itself open, accessFacebookUserInfo fetches
	 * the profile.
	 */
	private void loginWithFB() {
		try {
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity", "loginWithFB called...");
		
			openActiveSession(ThankYouRequestPost_Activity.this, true,
					Arrays.asList("email", "user_birthday", "user_location"),
					new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {

							// The status callback can fire for states other than opened; every
							// state that is not open is only logged.
							if (session != null && session.isOpened()) {
								if (AppUtills.showLogs)
									Log.v("ThankYouRequestPost_Activity", "In openActiveSession calling..");
								accessFacebookUserInfo();
							} else {
								if (AppUtills.showLogs)
									Log.v("ThankYouRequestPost_Activity", "In openActiveSession not calling..");
							}
						}
	
					});
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Builds a fresh Session and opens it for read with the given permissions and callback, but
	 * only when a cached token was loaded or login UI is allowed. It becomes the active session
	 * first, which onActivityResult and accessFacebookUserInfo rely on. Returns null when neither
	 * condition holds or on any exception; loginWithFB ignores the return value.
	 */
	private static Session openActiveSession(Activity activity,boolean allowLoginUI, List<String> permissions,Session.StatusCallback callback) {
		try {
			Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
			Session session = new Session.Builder(activity).build();
	
			// open the session either from a cached token or, if allowed, via the login UI
			if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
					|| allowLoginUI) {
				Session.setActiveSession(session);
				session.openForRead(openRequest);
				return session;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends three Graph requests for "me": picture, cover and basic user info. The first two only
	 * fill the picture fields. The third, on completion, checks the network and calls
	 * loginSocialRequest with the user and the session's access token. Does nothing unless the
	 * active session is open.
	 */
	private void accessFacebookUserInfo() {
		if (AppUtills.showLogs)
			Log.v("ThankYouRequestPost_Activity", "accessFacebookUserInfo called");
		Request profile_pic_request, cover_pic_request, basic_info_request;
		if ((Session.getActiveSession() != null) 
				&& Session.getActiveSession().isOpened()) {
		
			Bundle bundle = new Bundle();
			bundle.putString("fields", "picture");
			// fields=picture returns the picture URL under picture.data.url. A response without
			// that path throws inside the callback and leaves profile_pic_url unchanged.
			profile_pic_request = new Request(Session.getActiveSession(), "me",bundle, HttpMethod.GET, new Request.Callback() {
				public void onCompleted(Response response) {
					GraphObject graphObject = response.getGraphObject();
					if (graphObject != null) {
						try {
							JSONObject jsonObject = graphObject.getInnerJSONObject();
							if (AppUtills.showLogs)
								Log.v("ThankYouRequestPost_Activity","profile_pic_request jsonObject "+ jsonObject.toString());
							JSONObject obj = jsonObject.getJSONObject("picture").getJSONObject("data");
							profile_pic_url = obj.getString("url");
							if (AppUtills.showLogs)
								Log.v("ThankYouRequestPost_Activity","profile_pic_url"+ profile_pic_url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Each request is sent as its own asynchronous batch, so their completion order is not
			// fixed.
			Request.executeBatchAsync(profile_pic_request);

			Bundle cover_bundle = new Bundle();
			cover_bundle.putString("fields", "cover");
			// fields=cover returns the cover image under cover.source, with a vertical offset in
			// offset_y. A response without a cover object throws in the callback and leaves both
			// fields as they were.
			cover_pic_request = new Request(Session.getActiveSession(), "me",cover_bundle, HttpMethod.GET, new Request.Callback() {
				public void onCompleted(Response response) {
					GraphObject graphObject = response.getGraphObject();
					if (graphObject != null) {
						JSONObject jsonObject;
						try {
							jsonObject = graphObject.getInnerJSONObject();
							if (AppUtills.showLogs)
								Log.v("ThankYouRequestPost_Activity","cover_pic_request jsonObject"+ jsonObject.toString());
							JSONObject obj = jsonObject.getJSONObject("cover");
							cover_pic_url = obj.getString("source");
							cover_offset_y = obj.getString("offset_y");
							if (AppUtills.showLogs)
								Log.v("ThankYouRequestPost_Activity","cover_pic_url" + cover_pic_url+ "\n cover_offset_y"+ cover_offset_y);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			Request.executeBatchAsync(cover_pic_request);

			// newMeRequest delivers the parsed GraphUser; the log lines below read its fields and
			// the session's expiry date.
			basic_info_request = Request.newMeRequest(Session.getActiveSession(),new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					try {
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","basic_info_request jsonObject"+ response.getGraphObject().getInnerJSONObject());
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User ID..."+ user.getId());
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User FirstName..."+ user.getFirstName());
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User LastName..."+ user.getLastName());
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User Email-ID..."+ user.getProperty("email"));
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User Name..."+ user.getName());
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User Location..."+ user.getLocation());
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User ExpirationDate..."+ (Session.getActiveSession().getExpirationDate()));
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User Link..."+ (user.getLink()));
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","FaceBook User Birthday..."+ (user.getBirthday()));

						if (AppUtills.isNetworkAvailable(ThankYouRequestPost_Activity.this)) {
							if (AppUtills.showLogs)
								Log.v("ThankYouRequestPost_Activity","loginSocialRequest called....");
							loginSocialRequest(user,Session.getActiveSession().getAccessToken());
						} else {
							AppUtills.alertDialog(ThankYouRequestPost_Activity.this,getResources().getString(R.string.txt_networkAlert));
						}
		
					} catch (Exception e) {
						e.printStackTrace();
					}
	
				}
			});
	
			// The batch callback only logs; the real work happens in the request's own callback
			// above.
			RequestBatch requestBatch = new RequestBatch(basic_info_request);
			requestBatch.addCallback(new RequestBatch.Callback() {
				@Override
				public void onBatchCompleted(RequestBatch request) {
					if (AppUtills.showLogs)
						Log.v("ThankYouRequestPost_Activity","basic_info_request onBatchCompleted completed");
				}
			});
			requestBatch.executeAsync();
		}
	}

	/**
	 * Sends LoginWithFacebook with the Graph user, its access token, the picture fields and the
	 * location held in AppController_TallaLio.
	 */
	private void loginSocialRequest(final GraphUser user,final String accessToken) {
		try {
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity", "loginSocialRequest called");
			// On a success status, a response whose data.PhoneNo is set is saved at once; a
			// missing phone opens the phone dialog first. Other statuses show the server message.
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					try {
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							 progressDialog =  ProgressDialogCustom_Layout.getCustomProgressDialog(ThankYouRequestPost_Activity.this);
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
					String resultData = "";
					try {
						JSONObject jobj = new JSONObject();
						// Any null in the Graph user, such as a missing email property, throws
						// here; resultData then stays empty, and onPostExecute closes the dialog
						// and shows the network alert.
						jobj.put("FirstName", "" + user.getFirstName().toString());
						jobj.put("LastName", "" + user.getLastName().toString());
						jobj.put("EmailAddress", "" + user.getProperty("email").toString());
						jobj.put("FacebookId", "" + user.getId().toString());
						jobj.put("ExtendedAccessToken", "" + accessToken.toString());
						jobj.put("ProfilePic", profile_pic_url);
						jobj.put("CoverPic", cover_pic_url);
						jobj.put("offset_y", cover_offset_y);
						// Fixed values for this login: offset_x "0", TokenExpireDays "60",
						// IsSeller "false" and an empty PhoneNo.
						jobj.put("offset_x", "0");
						jobj.put("TokenExpireDays","60");
						jobj.put("IsSeller", "false");
						// The device id is read from the first-install preferences under
						// gcm_deviceId, or "" when absent.
						jobj.put("DeviceId",""+ AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId",""));
						jobj.put("PhoneNo", "");
						// Latitude and longitude go through "" +, so a null becomes the text
						// "null". The address fields below are put directly, and org.json drops a
						// key whose value is null instead of sending it.
						jobj.put("Latitude", ""+ AppController_TallaLio.latitute);
						jobj.put("Longitude", ""+ AppController_TallaLio.longitude);
						jobj.put("Address", AppController_TallaLio.full_address);
						jobj.put("City", AppController_TallaLio.city);
						jobj.put("State", AppController_TallaLio.state);
						jobj.put("Country", AppController_TallaLio.country);

						resultData = AppUtills.callWebService(AppUtills.ParseData2Send(jobj,"LoginWithFacebook","ThankYouRequestPost_Activity")	,getResources().getString(R.string.Api_Url),"ThankYouRequestPost_Activity");
					} catch (Exception networkError) {
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity",	"showNoInternetLayout called");
					}
					return resultData;
				}

				@Override
				protected void onPostExecute(String resultData) {
					try {
						// The dialog is closed before parsing, so it does not stay up on a failed
						// or empty response.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						JSONObject data = new JSONObject(resultData);
					
						if (data.getString("status").equalsIgnoreCase("success")) {
							if (AppUtills.showLogs)
								Log.e("ThankYouRequestPost_Activity",	"loginSocialRequest executed...Successfully...");
							// Example: PhoneNo "12345" saves the user and sends the analytics
							// event. "null" or "" opens the phone dialog, which passes this same
							// response on to updateProfileLoginInfoRequest.
							if (!data.getJSONObject("data").getString("PhoneNo").toString().equalsIgnoreCase("null")&& !data.getJSONObject("data").getString("PhoneNo").toString().equalsIgnoreCase("")) {
								if (AppUtills.showLogs)
									Log.e("ThankYouRequestPost_Activity","loginSocialRequest...saveLoginSocialUserInfo...");
								saveLoginSocialUserInfo(data);

								// send Google Analytics Record
								AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder("TallaLio","login_from_connect_via_fb_as_buyer").setLabel("ThankYouRequestPost_Activity").build());

							} else {
								if (AppUtills.showLogs)
									Log.e("ThankYouRequestPost_Activity",	"loginSocialRequest...ShowphoneNumDailog...");
								showPhoneNumberDailog(data);
							}
						} else {
							if (progressDialog != null	&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							AppUtills.alertDialog(ThankYouRequestPost_Activity.this,data.getString("message").toString());
						}

					} catch (Exception e) {
						// Any exception, including the JSONException from an empty result, shows
						// the network alert, unlike the guest request, which shows nothing.
						e.printStackTrace();
						AppUtills.alertDialog(ThankYouRequestPost_Activity.this,getResources().getString(R.string.txt_networkAlert));
					}

				}
			};
			asyncTask.execute((Void[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for a phone number and an SEO user name, then calls updateProfileLoginInfoRequest with
	 * the LoginWithFacebook response. setCancelable(false) means back and outside taps do not
	 * close it, so the dialog closes only after a valid submit.
	 */
	private void showPhoneNumberDailog(final JSONObject data) {
		try {
			final Dialog dialog = new Dialog(ThankYouRequestPost_Activity.this,R.style.ThemeDialogCustom);
			// The custom animation style is set on the window attributes before the dialog is
			// shown.
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		

			// requestWindowFeature must come before setContentView, because Android rejects window
			// features once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.custom_dialog_two_edittext);

			TextView dialog4all_txt = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
			dialog4all_txt.setText(Html.fromHtml(getResources().getString(R.string.hint_DialogphoneNumber)));
			dialog4all_txt.setTextColor(getResources().getColor(R.color.black));
			final EditText et_DialogPhoneNumber = (EditText) dialog.findViewById(R.id.et_DialogPhoneNumber);
			final EditText et_DialogSeoUserName = (EditText) dialog.findViewById(R.id.et_DialogSeoUserName);
			TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);

			txt_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in this order: phone not "", digits only after trimming,
					// AppUtills.validateNumber, SEO name not "", then network. A false from
					// validateNumber sets no error here. In the no-network case the dialog stays
					// open so the user can submit again.
					if (!et_DialogPhoneNumber.getText().toString().equals("")) {

						if (TextUtils.isDigitsOnly(et_DialogPhoneNumber.getText().toString().trim())) {

							if (AppUtills.validateNumber(et_DialogPhoneNumber.getText().toString().trim(),ThankYouRequestPost_Activity.this,"ThankYouRequestPost_Activity")) {

								if(!et_DialogSeoUserName.getText().toString().equals("")){

								if (AppUtills.isNetworkAvailable(ThankYouRequestPost_Activity.this)) {
									updateProfileLoginInfoRequest(data,
											et_DialogPhoneNumber.getText().toString(),et_DialogSeoUserName.getText().toString());
									// The dialog closes only once the update request has been
									// started.
									dialog.dismiss();
								} else {
									AppUtills.alertDialog(ThankYouRequestPost_Activity.this,getResources().getString(R.string.txt_networkAlert));
								}
								}else {
									et_DialogSeoUserName.setError("Please enter Seo Name");
								}
							}
						} else {
							et_DialogPhoneNumber.setError("Please enter digit only");
							et_DialogPhoneNumber.setText("");
							et_DialogPhoneNumber.requestFocus();
						}
					} else {
						et_DialogPhoneNumber.setError("Please enter Phone number");
					}
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends UpdateProfile with the profile fields from the LoginWithFacebook response plus the
	 * entered phone and SEO name. On success, the UpdateProfile response itself goes to
	 * saveLoginSocialUserInfo.
	 */
	private void updateProfileLoginInfoRequest(final JSONObject data,
			final String PhoneNumber,final String SeoUserName) {
		try {
			if (AppUtills.showLogs)
				Log.v("ThankYouRequestPost_Activity","updateProfileSignUpInfoRequest called");
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					try {
						if (progressDialog != null) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
						} else {
							 progressDialog =  ProgressDialogCustom_Layout.getCustomProgressDialog(ThankYouRequestPost_Activity.this);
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
					String resultData = "";
					try {
						JSONObject jobj = new JSONObject();
						// Every value comes from the "data" object of the earlier response. A
						// missing key throws, leaving resultData as "" and ending in the network
						// alert.
						jobj.put("FirstName",""	+ data.getJSONObject("data").getString("FirstName").toString());
						jobj.put("LastName", "" + data.getJSONObject("data").getString("LastName").toString());
						jobj.put("Designation", "" + data.getJSONObject("data").getString("Designation").toString());
						jobj.put("ProfileImage",""+ data.getJSONObject("data").getString("ProfileImage").toString());
						// UserSkills is always sent empty.
						jobj.put("UserSkills", "");
						jobj.put("Bio", "" + data.getJSONObject("data").getString("Bio").toString());
						jobj.put("Latitude",""+ data.getJSONObject("data").getString("Latitude").toString());
						jobj.put("Longitude", ""+ data.getJSONObject("data").getString("Longitude").toString());
						jobj.put("UserAddress", ""+ data.getJSONObject("data").getString("UserAddress").toString());
						jobj.put("userCity", ""+ data.getJSONObject("data").getString("userCity").toString());
						jobj.put("UserState", ""+ data.getJSONObject("data").getString("UserState").toString());
						jobj.put("UserCountry", ""+ data.getJSONObject("data").getString("UserCountry").toString());
						jobj.put("CoverImage", ""+ data.getJSONObject("data").getString("CoverImage").toString());
						jobj.put("UserZipCode", ""+ data.getJSONObject("data").getString("UserZipCode").toString());
						// The update timestamp is the device's local time in yyyy-MM-dd
						// HH:mm:ss.SSS form, including milliseconds.
						Calendar cal = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						jobj.put("RcdUpdtTs", "" + sdf.format(cal.getTime()));
						jobj.put("SeoUserName", SeoUserName);
						// Formatted_address repeats UserAddress, and both sublocality levels and
						// administrative area level 2 repeat userCity.
						jobj.put("Formatted_address", "" + data.getJSONObject("data").getString("UserAddress").toString());
						jobj.put("Sublocality_level_1",	"" + data.getJSONObject("data").getString("userCity").toString());
						jobj.put("Sublocality_level_2",	"" + data.getJSONObject("data").getString("userCity").toString());
						jobj.put("Administrative_area_level_2", ""+ data.getJSONObject("data").getString("userCity").toString());
						jobj.put("UserId", ""	+ data.getJSONObject("data").getString("UserId").toString());
						jobj.put("PhoneNo", "" + PhoneNumber);

						resultData = AppUtills.callWebService(AppUtills.ParseData2Send(jobj,"UpdateProfile","ThankYouRequestPost_Activity")	,getResources().getString(R.string.Api_Url),"ThankYouRequestPost_Activity");
					} catch (Exception networkError) {
						if (AppUtills.showLogs)
							Log.v("ThankYouRequestPost_Activity","showNoInternetLayout called");
					}
					return resultData;
				}

				@Override
				protected void onPostExecute(String resultData) {
					try {
						if ((progressDialog != null)&& (progressDialog.isShowing())) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// An empty result throws here, and the catch shows the network alert.
						JSONObject resultJsnData = new JSONObject(resultData);
					
						if (resultJsnData.getString("status").equalsIgnoreCase("success")) {
							if (AppUtills.showLogs)
								Log.e("ThankYouRequestPost_Activity",	"updateProfileSignUpInfoRequest...saveLoginSocialUserInfo...");
							// send Google Analytics Event Tracking
							AppController_TallaLio.getTracker().send(new HitBuilders.EventBuilder("TallaLio","login_from_connect_via_fb_as_buyer").setLabel("ThankYouRequestPost_Activity").build());

							// saveLoginSocialUserInfo reads the "data" object of this
							// UpdateProfile response, so a success response must carry the same
							// user fields as the LoginWithFacebook one.
							saveLoginSocialUserInfo(resultJsnData);
						} else {
							if (progressDialog != null	&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							AppUtills.alertDialog(ThankYouRequestPost_Activity.this,resultJsnData.getString("message").toString());
						}

					} catch (Exception e) {
						e.printStackTrace();
						AppUtills.alertDialog(ThankYouRequestPost_Activity.this,getResources().getString(R.string.txt_networkAlert));
					}
				}
			};
			asyncTask.execute((Void[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the twelve user fields from jObj's "data" object, commits is_Login as true and
	 * restarts this screen in a cleared task. Both Facebook paths end here: directly with the
	 * LoginWithFacebook response, or with the UpdateProfile response after the phone dialog.
	 */
	private void saveLoginSocialUserInfo(JSONObject jObj) {
		try {

			if (AppUtills.showLogs)
				Log.e("ThankYouRequestPost_Activity",	"saveLoginSocialUserInfo..Successfully...");

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The user fields are committed before is_Login, so a missing key throws before the
			// visitor is marked as logged in and before the restart.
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
			.putString("ProvideCount",jObj.getJSONObject("data").getString("ProvideCount").toString()).commit();
	
			AppController_TallaLio.getSpIsLoginTallalio().edit().putBoolean("is_Login", true).commit();

			// The restart carries no extras, and otp_flag is not reset here. If the flag is still
			// set, the new onCreate clears it and forwards to home; otherwise onCreate takes the
			// logged-in branch.
			Intent mgoThankYouRequestPost_Activity = new Intent(ThankYouRequestPost_Activity.this,ThankYouRequestPost_Activity.class);		
			mgoThankYouRequestPost_Activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mgoThankYouRequestPost_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mgoThankYouRequestPost_Activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mgoThankYouRequestPost_Activity);
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes a successful Facebook login result to the active session so openForRead can finish
	 * and the status callback in loginWithFB fires. Other result codes are not passed on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			try {
				if (AppUtills.showLogs)
					Log.v("ThankYouRequestPost_Activity",
							"facebook onActivityResult result Ok called");
				// A null active session throws here, and the catch only prints it.
				Session.getActiveSession().onActivityResult(ThankYouRequestPost_Activity.this, requestCode, resultCode,data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the home screen as the only activity of a fresh task and finishes this one.
	 */
	private void startHomeActivity() {
		try {
			Intent mgoHomeActivity = new Intent(ThankYouRequestPost_Activity.this,HomeScreen_SearchNewRequest_Activity.class);
			mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mgoHomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mgoHomeActivity);
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Applies the fade transition again as this activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back never calls super, so the default finish does not run. A "flag" of "request" goes home
	 * with flag "request", "req" goes home without it, and any other flag value makes back do
	 * nothing. Without a flag, the OTP flow returns to the login screen; otherwise a stored user
	 * missing FirstName or Email ends the process, and a complete one goes home.
	 */
	@Override
	public void onBackPressed() {
		
		
		try {
			if(getIntent().hasExtra("flag")){
				
				if(getIntent().getStringExtra("flag").equals("request")){
					Intent mgoBack=new Intent(ThankYouRequestPost_Activity.this ,HomeScreen_SearchNewRequest_Activity.class);
					mgoBack.putExtra("flag","request");
					mgoBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mgoBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mgoBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mgoBack);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}else if(getIntent().getStringExtra("flag").equals("req")){

					Intent mgoHome = new Intent(ThankYouRequestPost_Activity.this,HomeScreen_SearchNewRequest_Activity.class);
					mgoHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mgoHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mgoHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mgoHome);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}	
				
			}else{
				if (AppController_TallaLio.otp_flag) {
					AppController_TallaLio.otp_flag = false;
					Intent mgoLoginScreen = new Intent(ThankYouRequestPost_Activity.this,	LoginScreen_Activity.class);
					mgoLoginScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mgoLoginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mgoLoginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mgoLoginScreen);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				} else {
					
					// Both values come from the user-info preferences with "" as the default, so a
					// user who never saved a name or email counts as incomplete.
					if(AppController_TallaLio.getSpUserInfoTallalio().getString("FirstName", "").equals("") || AppController_TallaLio.getSpUserInfoTallalio().getString("Email", "").equals("")){
						// System.exit ends the whole process, dropping static state such as the
						// maps held in AppController_TallaLio.
						System.exit(0);
					}else{
						startHomeActivity();
					}
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * The up arrow follows the same rules as onBackPressed. For every menu item, including home
	 * after it has navigated, the result of super is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			
			if(getIntent().hasExtra("flag")){
					
					if(getIntent().getStringExtra("flag").equals("request")){
						Intent mgoBack=new Intent(ThankYouRequestPost_Activity.this ,HomeScreen_SearchNewRequest_Activity.class);
						mgoBack.putExtra("flag","request");
						mgoBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mgoBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mgoBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mgoBack);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						finish();
					}else if(getIntent().getStringExtra("flag").equals("req")){
						Intent mgoHome = new Intent(ThankYouRequestPost_Activity.this,HomeScreen_SearchNewRequest_Activity.class);
						mgoHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mgoHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mgoHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mgoHome);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						finish();
					}	
					
				}else{
					if (AppController_TallaLio.otp_flag) {
						AppController_TallaLio.otp_flag = false;
						Intent mgoLoginScreen = new Intent(ThankYouRequestPost_Activity.this,LoginScreen_Activity.class);
						mgoLoginScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mgoLoginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mgoLoginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mgoLoginScreen);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						finish();
					} else {
						
						if(AppController_TallaLio.getSpUserInfoTallalio().getString("FirstName", "").equals("") ||
								AppController_TallaLio.getSpUserInfoTallalio().getString("Email", "").equals("")){
							System.exit(0);
						}else{
							startHomeActivity();
						}
					}
				
				}
			
		}
		return super.onOptionsItemSelected(item);
	}


}
