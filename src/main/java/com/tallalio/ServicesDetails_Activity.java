package com.tallalio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallalio.utill.CircularImageView;
import com.tallalio.utill.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Shows the service it was given (a profile's service, or the first message of the chat that
 * opened it) as HTML under the title "Request details".
 */
@SuppressLint("NewApi") @SuppressWarnings({ "deprecation", "unused" }) public class ServicesDetails_Activity extends ActionBarActivity {
	ViewPager viewPager_serviceDetail;
	TextView txt_addressServiceDetail;
	TextView txt_titleServiceDetail;
	TextView txt_serviceByServiceDetail;
	ExpandableTextView expTxt_aboutService_ServiceDetail;
	CircularImageView imgView_userPicServiceDetail;
	ImageView imgView_serviceServiceDetail;
	View noItems_error_view_layout;
	LinearLayout noInternet_Layout, noItems_Layout;
	TextView txt_detail;
	int position_Service;
	LinearLayout layout_serviceDetails;
	ImageView imgView_servicedetails_sharemenu;
	ArrayList<HashMap<String, String>> servicesDetailsImagesList = new ArrayList<HashMap<String, String>>();
	String ProfileImage = "", ImageName = "", Title = "", address = "";
	String Description = "", CreaterName = "", CategoryName = "",
			SeoUserName = "", SeoUrl = "";
	ProgressDialog progressDialog;
	SocialAuthAdapter socialAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_details_activity);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setTitle("Request details");
		
		txt_detail = (TextView)findViewById(R.id.txt_detail);
		// A profile's Services tab passes its list and the tapped row; the notification chat,
		// which stays open underneath, passes the post's seo fields and keeps its thread in
		// chatWithRepliesMyRequestList; the services chat passes nothing.
		if(getIntent().hasExtra("profileServicesList")) {
			HashMap<String, String> service = ((ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("profileServicesList")).get(Integer.parseInt(getIntent().getStringExtra("position_Service")));
			txt_detail.setText(Html.fromHtml("<b>" + service.get("Title") + "</b><br/>" + service.get("CategoryName") + "<br/>" + service.get("CreaterName") + ", " + service.get("City")));
		} else if(getIntent().hasExtra("PostSeourl"))
			txt_detail.setText(Html.fromHtml(AppController_TallaLio.chatWithRepliesMyRequestList.get(0).get("Message").toString()));
		// The list must hold at least one entry with a "Message" key, because get(0) on an
		// empty list throws IndexOutOfBoundsException.
		else if(AppController_TallaLio.chatWithRepliesMyServicesList != null)
			txt_detail.setText(Html.fromHtml(AppController_TallaLio.chatWithRepliesMyServicesList.get(0).get("Message").toString()));
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opened from the services chat, Up does not pop the back stack. It relaunches the
		// replies screen with both saved positions as String extras, so the receiver must read
		// them with getStringExtra.
		case android.R.id.home: {
			if (starterStaysOpen()) {
				finish();
				break;
			}
			Intent intent = new Intent(ServicesDetails_Activity.this,
					ChatWith_Replies_MyServices_Activity.class);
			intent.putExtra("position_myServicesList",
					"" + ChatWith_Replies_MyServices_Activity.selectedMyServiceListposition);
			intent.putExtra("position_repliesmyServiceList",
					"" + ChatWith_Replies_MyServices_Activity.selectedRepliesMyServiceListposition);

			startActivity(intent);
			finish();
			// Called right after startActivity and finish so the fade replaces the default
			// transition.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** A profile's Services tab and the notification chat stay open underneath this screen. */
	private boolean starterStaysOpen() {
		return getIntent().hasExtra("profileServicesList") || getIntent().hasExtra("PostSeourl");
	}

	@Override
	public void onBackPressed() {
		// Same as Up: back to the screen still open underneath, else reopen the replies screen
		// at the same selection.
		if (starterStaysOpen()) {
			finish();
			return;
		}
		Intent intent = new Intent(ServicesDetails_Activity.this,
				ChatWith_Replies_MyServices_Activity.class);
		intent.putExtra("position_myServicesList",
				"" + ChatWith_Replies_MyServices_Activity.selectedMyServiceListposition);
		intent.putExtra("position_repliesmyServiceList",
				"" + ChatWith_Replies_MyServices_Activity.selectedRepliesMyServiceListposition);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	
}
