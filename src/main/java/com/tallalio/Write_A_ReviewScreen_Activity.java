/*
 * Lets the user rate a profile and write a comment, then posts both to the SubmitReviewRating web
 * service. Submit checks the rating, the text and the network before running an AsyncTask that
 * shows a progress dialog, builds the JSON request in the background, then closes the dialog on
 * the UI thread and shows the server's message. ProfileUserId comes from the launching intent's
 * extras and UserId from the stored user preferences.
 */
package com.tallalio;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallalio.utill.AppUtills;
import com.tallalio.utill.ProgressDialogCustom_Layout;

import org.json.JSONObject;

public class Write_A_ReviewScreen_Activity extends ActionBarActivity {

	RatingBar rb_write_review;
	TextView txt_rb_status ;
	EditText et_write_review;
	Button btn_submit;
	/**
	 * Created on first use in onPreExecute and set back to null after dismissal, so each request
	 * gets a fresh dialog.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_a_review_activity);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if(AppUtills.showLogs){Log.v("Write_A_ReviewScreen_Activity","called");}
		try 
		{
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle("Write a Review");
			rb_write_review=(RatingBar)findViewById(R.id.rb_write_review);
			txt_rb_status=(TextView)findViewById(R.id.txt_rb_status);
			et_write_review=(EditText)findViewById(R.id.et_write_review);
			btn_submit=(Button)findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A zero rating makes the tap do nothing, with no message shown.
					if(rb_write_review.getRating()!=0.0)
					{
						// Text equal to "null" in any letter case counts as empty, the same as a
						// blank field.
						if(!et_write_review.getText().toString().equalsIgnoreCase("null") && !et_write_review.getText().toString().equals(""))
						{
							if(AppUtills.isNetworkAvailable(Write_A_ReviewScreen_Activity.this))
							{
								executeWriteAReviewRequest();
							}
							else
							{
								AppUtills.alertDialog(Write_A_ReviewScreen_Activity.this, getResources().getString(R.string.txt_networkAlert));
							}
						}
						else
						{
							et_write_review.setError("Please provide your comment!");
						}
					}
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}


	}


	private void executeWriteAReviewRequest() 
	{
		try 
		{
			new AsyncTask<Void, Void, String>() 
			{
				@Override
				protected void onPreExecute() {
					try 
					{
						if(progressDialog!=null)
						{
							if(!progressDialog.isShowing())
							{
								progressDialog.show();
							}
						}
						else
						{
							// The dialog is created lazily; an existing instance that is already
							// showing is reused rather than shown again.
							progressDialog=ProgressDialogCustom_Layout.getCustomProgressDialog(Write_A_ReviewScreen_Activity.this);

							if(!progressDialog.isShowing())
							{
								progressDialog.show();
							}
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}

				}
				@Override
				protected String doInBackground(Void... params) {
					String result="";
					try 
					{
						JSONObject jobj=new JSONObject();
						jobj.put("Review", et_write_review.getText().toString());
						// A missing extra throws here. The exception is caught, result stays "",
						// and the parse in onPostExecute then fails after the dialog closes and
						// shows the network alert.
						jobj.put("ProfileUserId", getIntent().getExtras().getString("ProfileUserId").toString());
						jobj.put("UserId", AppController_TallaLio.getSpUserInfoTallalio().getString("UserId", ""));
						// The float rating is rounded to a whole number and sent as a string, e.g.
						// 3.5 becomes "4" and 2.4 becomes "2".
						jobj.put("Rating", Math.round(rb_write_review.getRating())+"");
						// Any exception while building or sending the request is only logged, and
						// result stays "", which onPostExecute treats as a failed parse.
						result=AppUtills.callWebService(AppUtills.ParseData2Send(jobj, "SubmitReviewRating", "Write_A_ReviewScreen_Activity"), getResources().getString(R.string.Api_Url), "Write_A_ReviewScreen_Activity");

					} 
					catch (Exception e) 
					{
						if(AppUtills.showLogs){Log.v("Write_A_ReviewScreen_Activity","executeWriteAReviewRequest response get Exception!!");}
					}
					return result;
				}
				@Override
				protected void onPostExecute(String result) 
				{
					try 
					{
						if(progressDialog!=null)
						{
							if(progressDialog.isShowing())
							{
								progressDialog.dismiss();
								// Cleared only when the dialog was showing; a dialog that exists
								// but is hidden keeps its reference.
								progressDialog=null;
							}
						}
						// A reply that is not JSON, or that lacks "status" or "message", throws
						// and falls to the catch below, which shows the network alert.
						JSONObject jobj=new JSONObject(result);
						if(jobj.getString("status").equalsIgnoreCase("success"))
						{	
							if(AppUtills.showLogs){Log.v("Write_A_ReviewScreen_Activity","executeWriteAReviewRequest Api executed...Successfully...");}
							// The server's message goes to alertDialogWithFinish on success and to
							// the plain alertDialog on any other status.
							AppUtills.alertDialogWithFinish(Write_A_ReviewScreen_Activity.this, new JSONObject(result).getString("message").toString());
						}
						else
						{
							if(AppUtills.showLogs){Log.v("Write_A_ReviewScreen_Activity","executeWriteAReviewRequest response get Failed!!");}
							AppUtills.alertDialog(Write_A_ReviewScreen_Activity.this, new JSONObject(result).getString("message").toString());
						}


					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						AppUtills.alertDialog(Write_A_ReviewScreen_Activity.this, getResources().getString(R.string.txt_networkAlert));
					}

				}
			}.execute(null,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try 
		{
			// Applies the fade animation while the screen is destroyed, matching the one set when
			// it is closed from the home button.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes the screen with a fade; the call still falls through to the
			// superclass result.
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
