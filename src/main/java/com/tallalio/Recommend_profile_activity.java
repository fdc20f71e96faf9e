/*
 * Fills the provider's name, category, skills, description, rating and photo from the static
 * provider_detail_hm map. CreateNewRequestPost_Activity fills that map from the Additionaldata of
 * a successful post.
 */
package com.tallalio;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallalio.utill.CircularImageView;

/**
 * Shows the recommended provider kept in AppController_TallaLio.provider_detail_hm, reached by
 * "view details" on the thank-you screen.
 */
public class Recommend_profile_activity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_profile_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Recommended Provider");

		((TextView) findViewById(R.id.txt_recommend_name)).setText(AppController_TallaLio.provider_detail_hm.get("FirstName") + " " + AppController_TallaLio.provider_detail_hm.get("LastName"));
		((TextView) findViewById(R.id.txt_recommend_category)).setText(AppController_TallaLio.provider_detail_hm.get("CategoryName"));
		((TextView) findViewById(R.id.txt_recommend_skills)).setText(AppController_TallaLio.provider_detail_hm.get("ProviderSkills"));
		((TextView) findViewById(R.id.txt_recommend_description)).setText(AppController_TallaLio.provider_detail_hm.get("Description"));
		// parseFloat throws on a missing or non-numeric AvgRatingVal; the catch leaves the bar at
		// its layout rating while the rest of the screen still loads.
		try {
			((RatingBar) findViewById(R.id.ratingBar_recommend)).setRating(Float.parseFloat(AppController_TallaLio.provider_detail_hm.get("AvgRatingVal")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The photo URL is the Api_ImageUrl string followed by the stored ProfileImage path, and
		// the image loader draws it into the circular view using the shared circular options.
		AppController_TallaLio.getImageLoader().displayImage(getResources().getString(R.string.Api_ImageUrl) + AppController_TallaLio.provider_detail_hm.get("ProfileImage"),
				(CircularImageView) findViewById(R.id.imageView_recommend_profile_pic), AppController_TallaLio.getImageLoaderOptionsCircular());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
