/*
 * Fills a category grid from the shared category list, each entry a map with "CategoryName" and
 * "CategoryImage" keys, showing the name and the image loaded into a circular view. The
 * constructor fetches the inflater once, and getView recycles cells through the Holder kept in
 * each view's tag.
 */
package com.tallalio.adapter;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Reads the shared AppController_TallaLio.categoryList on every call instead of holding its own
 * copy. Any change to that list needs notifyDataSetChanged before the grid reflects it.
 */
public class SearchNewrRequest_Fragment_GridAdapter extends BaseAdapter {

	Context context;

	LayoutInflater inflater = null;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Takes only a context, because the items come from the static list and nothing about them is
	 * captured here.
	 */
	public SearchNewrRequest_Fragment_GridAdapter(Context con) {
		context = con;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (AppUtills.showLogs)
			Log.v("SearchNewrRequest_Fragment_GridAdapter",
					"AppController_TallaLio.categoryList.size()..."
							+ AppController_TallaLio.categoryList.size());

	}

	@Override
	public int getCount() {

		return AppController_TallaLio.categoryList.size();
	}

	@Override
	public Object getItem(final int position) {
		// Returns the position, so the category map must be found by indexing the shared list.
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

			// The cell is inflated against the parent without being attached, so the grid's layout
			// parameters apply to it.
			convertView = inflater
					.inflate(
							R.layout.homescreen_searchnewrequest_fragment_gridadapter,
							parent, false);
			holder = new Holder();

			holder.txt_categoryGridAdapter = (TextView) convertView
					.findViewById(R.id.txt_categoryGridAdapter);
			holder.imageView_categoryGridAdapter = (CircularImageView) convertView
					.findViewById(R.id.imageView_categoryGridAdapter);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();

		}

		try {

			// The name is set before the image is requested, so an exception from the image call
			// still leaves the name shown.
			holder.txt_categoryGridAdapter
					.setText(AppController_TallaLio.categoryList.get(position)
							.get("CategoryName"));

			AppController_TallaLio.getImageLoader().displayImage(
					AppController_TallaLio.categoryList.get(position).get(
							"CategoryImage"),
					holder.imageView_categoryGridAdapter,
					AppController_TallaLio.getImageLoaderOptionsBig());

		} catch (Exception e) {
			// A bad position or entry is only logged, and the cell is returned showing whatever it
			// last held.
			e.printStackTrace();
		}

		return convertView;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void revealLayoutView(View view) {
		try {
			CircularImageView imageview = (CircularImageView) view
					.findViewById(R.id.imageView_categoryGridAdapter);
			int centerX = (imageview.getLeft() + imageview.getRight()) / 2;
			int centerY = (imageview.getTop() + imageview.getBottom()) / 2;

			Animator circularreveal = ViewAnimationUtils.createCircularReveal(
					imageview, centerX, centerY, 0,
					Math.max(imageview.getWidth(), imageview.getHeight()));
			circularreveal.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The holder is static, so it keeps no reference to the adapter. One is created for each
	 * inflated cell and stored as that cell's tag.
	 */
	private static class Holder {

		TextView txt_categoryGridAdapter;

		CircularImageView imageView_categoryGridAdapter;

	}
}
