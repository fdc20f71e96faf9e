/*
 * Binds reply-thread records, maps keyed "ProfileImage", "FirstName", "LastMessage" and
 * "LastMessageDate", to rows showing a round profile image, a capitalised first name, the last
 * message and its date. The constructor fetches the inflater once, and getView reuses it while
 * recycling rows through the Holder stored in each view's tag. Dates are parsed with one shared
 * formatter and shown with another that keeps only month, day and year.
 */
package com.tallalio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Replies_MyRequests_and_MyServices_Adapter extends BaseAdapter {
	private static class Holder {

		CircularImageView imgView_repliesUserProfileImage;
		TextView txt_repliesUserFirstName, txt_repliesUserLastMessage,
				txt_repliesUserLastMessageDate;

	}

	Context context;

	LayoutInflater inflater = null;

	/**
	 * sdf parses the stored date, whose month names are English, and sdf1 reformats it for display
	 * in the device locale. They are shared fields, so they are used only from getView.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mma", Locale.ENGLISH);
	SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy");

	ArrayList<HashMap<String, String>> myRepliesRequestsServicesList;

	public Replies_MyRequests_and_MyServices_Adapter(Context con,
			ArrayList<HashMap<String, String>> myRepliesRequestsServicesList1) {

		context = con;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter keeps the caller's list reference, so later changes to that list appear
		// after notifyDataSetChanged.
		myRepliesRequestsServicesList = myRepliesRequestsServicesList1;

		if (AppUtills.showLogs)
			Log.v("Replies_MyRequests_and_MyServices_Adapter",
					"myRepliesRequestsServicesList.size()..."
							+ myRepliesRequestsServicesList.size());

	}

	@Override
	public int getCount() {

		return myRepliesRequestsServicesList.size();
	}

	@Override
	public Object getItem(final int position) {
		// Returns the position, not the record.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;

		if (convertView == null) {

			// Passing the parent with false gives the row the parent's layout parameters without
			// attaching it, since the list view attaches the row itself.
			convertView = inflater.inflate(
					R.layout.replies_myrequests_and_myservices_adapter, parent,
					false);
			holder = new Holder();

			holder.imgView_repliesUserProfileImage = (CircularImageView) convertView
					.findViewById(R.id.imgView_repliesUserProfileImage);
			holder.txt_repliesUserFirstName = (TextView) convertView
					.findViewById(R.id.txt_repliesUserFirstName);
			holder.txt_repliesUserLastMessageDate = (TextView) convertView
					.findViewById(R.id.txt_repliesUserLastMessageDate);
			holder.txt_repliesUserLastMessage = (TextView) convertView
					.findViewById(R.id.txt_repliesUserLastMessage);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();

		}

		try {

			AppController_TallaLio.getImageLoader().displayImage(
					myRepliesRequestsServicesList.get(position).get(
                            "ProfileImage"),
					holder.imgView_repliesUserProfileImage,
					AppController_TallaLio
							.getImageLoaderOptionsCircular());

			// String concatenation turns a missing "FirstName" into the text "null", which is then
			// capitalised rather than throwing.
			holder.txt_repliesUserFirstName.setText(AppUtills
					.CapsFirstLetterString(""
							+ myRepliesRequestsServicesList.get(position).get(
									"FirstName")));

			holder.txt_repliesUserLastMessage
					.setText(myRepliesRequestsServicesList.get(position).get(
							"LastMessage"));

			// This runs last, so a missing or unparsable date leaves image, name and message
			// already set, and the date view empty.
			holder.txt_repliesUserLastMessageDate.setText("");
			// The stored text must match sdf's English pattern. A mismatch throws ParseException,
			// and a missing key throws on toString; the catch below handles both.
			holder.txt_repliesUserLastMessageDate.setText(sdf1.format(sdf
					.parse(myRepliesRequestsServicesList.get(position).get(
							"LastMessageDate").toString())));

		} catch (Exception e) {
			// Exceptions are only printed, so a row that failed part way is still returned and
			// shown.
			e.printStackTrace();
		}

		return convertView;
	}

}
