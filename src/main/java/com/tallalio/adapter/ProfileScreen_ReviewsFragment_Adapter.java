/*
 * Binds each review map from the shared profile reviews list to a row showing the sender's picture
 * and capitalised name, the review date, the comment and a star rating. getView inflates a row
 * once, caches its views in a ViewHolder tag and fills them inside one try, so a bad field skips
 * the fields after it in that row.
 */
package com.tallalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CircularImageView;
import com.tallalio.utill.ExpandableTextView;

import java.text.SimpleDateFormat;

/**
 * Reads rows from the shared AppController_TallaLio.profileReviewsList; no list is passed in.
 */
public class ProfileScreen_ReviewsFragment_Adapter extends BaseAdapter {
	Context context;
	/**
	 * Output pattern for review dates: day, full month name and two-digit year, in the default
	 * locale.
	 */
	SimpleDateFormat writeFormat = new SimpleDateFormat("dd MMMM yy");
	/**
	 * Reads the date part that getView splits off before the T.
	 */
	SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd");
	

	public ProfileScreen_ReviewsFragment_Adapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		return AppController_TallaLio.profileReviewsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the review map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call, but the tag's holder replaces it when the row is
		// recycled.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With no parent given, the root's layout_ attributes are not applied.
			convertView = inflater.inflate(
					R.layout.profilescreen_reviewsfragment_adapter, null);

			holder.imageView_ProfileReview_userPic = (CircularImageView) convertView
					.findViewById(R.id.imageView_ProfileReview_userPic);
			holder.txt_ProfileReview_userName = (TextView) convertView
					.findViewById(R.id.txt_ProfileReview_userName);
			holder.txt_ProfileReview_userReviewDate = (TextView) convertView
					.findViewById(R.id.txt_ProfileReview_userReviewDate);
			holder.ratingBar_ProfileReview_userReviewRate = (RatingBar) convertView
					.findViewById(R.id.ratingBar_ProfileReview_userReviewRate);
			holder.ratingBar_ProfileReview_userReviewDescription = (ExpandableTextView) convertView
					.findViewById(R.id.ratingBar_ProfileReview_userReviewDescription);

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			AppController_TallaLio
					.getImageLoader()
					.displayImage(
							""
									+ AppController_TallaLio.profileReviewsList
											.get(position).get("ProfileImage")
											.toString(),
							holder.imageView_ProfileReview_userPic,
							AppController_TallaLio.getImageLoaderOptionsCircular());
			// The name is joined with "" before CapsNameWord, so a missing SenderName arrives as
			// the text "null".
			holder.txt_ProfileReview_userName
					.setText(AppUtills
							.CapsNameWord(AppController_TallaLio.profileReviewsList
									.get(position).get(
											"SenderName")
									+ ""));
			
			// Only the part before "T" is parsed; a value without "T" is parsed whole. A date that
			// does not parse shows no date, and the comment and rating are still set.
			String[] date = (AppController_TallaLio.profileReviewsList.get(position).get("RcdInsdtTs")+"").split("T");
			try {
				holder.txt_ProfileReview_userReviewDate.setText(""+writeFormat.format(readFormat.parse(date[0]+"")));
			} catch (Exception e) {
				holder.txt_ProfileReview_userReviewDate.setText("");
				e.printStackTrace();
			}
			holder.ratingBar_ProfileReview_userReviewDescription
					.setText(""
							+ AppController_TallaLio.profileReviewsList
									.get(position).get("Comment"));
			// ReviewRating must be a decimal string, e.g. "4.5" gives 4.5f; a missing or
			// non-numeric value throws, leaving the bar as the recycled row had it.
			holder.ratingBar_ProfileReview_userReviewRate
					.setRating(Float.parseFloat(AppController_TallaLio.profileReviewsList
							.get(position).get(
									"ReviewRating")));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Views of one row, found once and kept in the row's tag.
	 */
	class ViewHolder {
		TextView txt_ProfileReview_userName, txt_ProfileReview_userReviewDate;
		RatingBar ratingBar_ProfileReview_userReviewRate;
		ExpandableTextView ratingBar_ProfileReview_userReviewDescription;
		CircularImageView imageView_ProfileReview_userPic;
	}
}
