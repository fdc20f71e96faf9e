/*
 * Collects the last step of a new request and sends it to the backend. onCreate shows the category
 * and tag names saved in the user-info preferences by the earlier steps, and the submit button
 * checks the description and the network before it calls executeCompleteRequest. That call's
 * AsyncTask builds the CreateUpdatePost data from those preferences, the typed description and
 * AppController_TallaLio's location fields, and posts it off the main thread. On success it fills
 * provider_detail_hm and opens the thank-you screen in a fresh task; otherwise it shows the
 * server's message. The progressDialog field is the state shared between the task's pre and post
 * steps.
 */
package com.tallalio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ProgressDialogCustom_Layout;

import org.json.JSONObject;

/**
 * Shows the category and tag chosen for the new request, takes the request's details and
 * completes the post saved under NewRequestPostFirst_requestProvideId, then opens the thank-you
 * screen.
 */
public class CreateNewRequestPost_Activity extends ActionBarActivity {

	TextView txt_createRequest_category, txt_createRequest_tag;
	EditText et_createRequest_description;
	Button btn_createRequest_submit;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so it only holds a dialog while a submit
	 * is in flight.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createnewrequestpost_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Your Request");

		txt_createRequest_category = (TextView) findViewById(R.id.txt_createRequest_category);
		txt_createRequest_tag = (TextView) findViewById(R.id.txt_createRequest_tag);
		et_createRequest_description = (EditText) findViewById(R.id.et_createRequest_description);
		btn_createRequest_submit = (Button) findViewById(R.id.btn_createRequest_submit);
		// Both names come from preferences that the earlier steps wrote, and "" is shown when a
		// key is missing; QuestionAnswer_NewRequestPost_Activity commits the tag name just before
		// it starts this screen.
		txt_createRequest_category.setText(AppController_TallaLio.getSpUserInfoTallalio().getString("NewRequestPostFirst_CategoryName", ""));
		txt_createRequest_tag.setText(AppController_TallaLio.getSpUserInfoTallalio().getString("NewRequestPostFirst_CategoryTagName", ""));

		btn_createRequest_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim() makes a description of only spaces count as empty, so it gets the field
				// error and nothing is sent.
				if (et_createRequest_description.getText().toString().trim().equals("")) {
					et_createRequest_description.setError("Please describe what you need.");
				} else if (AppUtills.isNetworkAvailable(CreateNewRequestPost_Activity.this)) {
					executeCompleteRequest();
				} else {
					AppUtills.alertDialog(CreateNewRequestPost_Activity.this, getResources().getString(R.string.txt_networkAlert));
				}
			}
		});
	}

	private void executeCompleteRequest() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialogCustom_Layout.getCustomProgressDialog(CreateNewRequestPost_Activity.this);
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Starts as "" so that an exception thrown while building or sending still returns
				// a string to onPostExecute.
				String result = "";
				try {
					JSONObject jobj = new JSONObject();
					jobj.put("RequestProvideId", AppController_TallaLio.getSpUserInfoTallalio().getString("NewRequestPostFirst_requestProvideId", ""));
					jobj.put("CategoryId", AppController_TallaLio.getSpUserInfoTallalio().getString("NewRequestPostFirst_CategoryId", ""));
					jobj.put("Title", AppController_TallaLio.getSpUserInfoTallalio().getString("NewRequestPostFirst_CategoryTagName", ""));
					jobj.put("TagIdList", AppController_TallaLio.getSpUserInfoTallalio().getString("NewRequestPostFirst_CategoryTagId", ""));
					jobj.put("Description", et_createRequest_description.getText().toString().trim());
					// The "" + prefix sends each location value as a string; these fields are the
					// ones AppUtills' location helpers fill.
					jobj.put("Latitude", "" + AppController_TallaLio.latitute);
					jobj.put("Longitude", "" + AppController_TallaLio.longitude);
					jobj.put("Address", "" + AppController_TallaLio.full_address);
					jobj.put("City", "" + AppController_TallaLio.city);
					jobj.put("State", "" + AppController_TallaLio.state);
					jobj.put("Country", "" + AppController_TallaLio.country);
					jobj.put("CreatedBy", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", "00000000-0000-0000-0000-000000000000"));
					jobj.put("IsRequest", "true");
					jobj.put("CompleteRequest", "true");
					jobj.put("DeviceId", AppController_TallaLio.getSpIsFirstInstallTallalio().getString("gcm_deviceId", ""));
					// ParseData2Send wraps jobj as
					// {"Method":"CreateUpdatePost","Caller":...,"Data":jobj}, and callWebService
					// returns "" when the POST fails.
					result = AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "CreateUpdatePost", "CreateNewRequestPost_Activity"), getResources().getString(R.string.Api_Url), "CreateNewRequestPost_Activity");
				} catch (Exception e) {
					if (AppUtills.showLogs)
						Log.v("CreateNewRequestPost_Activity", "executeCompleteRequest response get Exception!!");
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The dialog is dismissed before the answer is parsed, so it also closes when
					// the parse below throws.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// An empty result, which is what callWebService returns on failure, fails here
					// and goes straight to the catch.
					JSONObject jsnObject = new JSONObject(result);
					// The status check ignores case, so "Success" also passes; a missing "status"
					// key throws into the catch.
					if (jsnObject.getString("status").equalsIgnoreCase("success")) {
						// the seller the request reached, under the keys Replies_MyRequests_Activity
						// keeps; with none the thank-you screen shows its plain form
						AppController_TallaLio.provider_detail_hm.clear();
						JSONObject additional = jsnObject.getJSONObject("Additionaldata");
						if (additional.has("UserId")) {
							// getString throws when any listed key is absent, which jumps to the
							// catch before the intent below is started.
							for (String key : new String[]{"$id", "RequestCounter", "CategoryName", "CategoryId", "AvgRatingVal", "ProvideId",
									"ProvideCounter", "SeoUrl", "Email", "UserId", "FirstName", "LastName", "SocialScore", "TrustScore",
									"ProfessionalScore", "ProfileImage", "PhoneNo", "SeoUserName", "OverallScore", "ProviderSkills", "Description"})
								AppController_TallaLio.provider_detail_hm.put(key, "" + additional.getString(key));
						}
						Intent intent = new Intent(CreateNewRequestPost_Activity.this, ThankYouRequestPost_Activity.class);
						// NEW_TASK with CLEAR_TASK empties the back stack, so back from the
						// thank-you screen can't return to the request steps.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else {
						AppUtills.alertDialog(CreateNewRequestPost_Activity.this, jsnObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow only finishes this screen and returns to whatever activity is under it in
		// the stack.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
