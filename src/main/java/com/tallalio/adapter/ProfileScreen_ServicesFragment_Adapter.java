/*
 * Binds a list of service records, each a map with "Title" and "ImageName" keys, to rows that show
 * a title and a loaded image, and opens a details screen when the image is tapped. getView reuses
 * the ViewHolder stored in a row's tag and fills the row from the map at that position. On
 * Lollipop and later, getView also registers a one-shot layout listener that runs revealLayoutView
 * to play a circular reveal on the image. The click handler passes the tapped position as a string
 * together with the whole list, so the details screen reads the record from the list itself.
 */
package com.tallalio.adapter;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.ServicesDetails_Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileScreen_ServicesFragment_Adapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> profileServicesList;

	public ProfileScreen_ServicesFragment_Adapter(Context con,
			ArrayList<HashMap<String, String>> arrayList) {
		context = con;
		this.profileServicesList = arrayList;
	}

	@Override
	public int getCount() {
		return profileServicesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map, so a caller that needs the record must
		// index profileServicesList with it.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is built on every call, but on a recycled row it is replaced by the
		// tagged one, so the ids are looked up only once per inflated view.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.profilescreen_servicesfragment_adapter, null);

			holder.imageView_ProfileServiceImage = (ImageView) convertView
					.findViewById(R.id.imageView_ProfileServiceImage);

			holder.txt_ProfileServiceTitle = (TextView) convertView
					.findViewById(R.id.txt_ProfileServiceTitle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final View finalConvertView = convertView;
				// A listener is added on every bind, including rebinds of a recycled row. Each one
				// removes itself on its first layout change, so it fires at most once.
				finalConvertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
							@TargetApi(Build.VERSION_CODES.LOLLIPOP)
							@Override
							public void onLayoutChange(View v, int left,
									int top, int right, int bottom,
									int oldLeft, int oldTop, int oldRight,
									int oldBottom) {
								v.removeOnLayoutChangeListener(this);
								// Reveals when top or bottom moves, so a row laid out from 0..0
								// to 0..120 is animated too.
								if (top != oldTop || bottom != oldBottom) {
									revealLayoutView(finalConvertView);
								}
							}
						});
			}

			// A missing "Title" key throws here, and the catch below then skips binding the image
			// and click listener, which keep whatever a recycled row last held.
			holder.txt_ProfileServiceTitle.setText(""
					+ profileServicesList.get(position).get("Title")
							.toString());

			AppController_TallaLio.getImageLoader().displayImage(
					profileServicesList.get(position).get("ImageName")
							.toString(),
					holder.imageView_ProfileServiceImage,
					AppController_TallaLio.getImageLoaderOptionsBig());

			holder.imageView_ProfileServiceImage
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(context,
										ServicesDetails_Activity.class);

								intent.putExtra("position_Service",
										String.valueOf(position));
								// The whole list goes into the extras through the Serializable
								// overload, which an ArrayList of HashMaps of strings satisfies.
								intent.putExtra("profileServicesList",
										profileServicesList);
								// The cast to Activity runs after startActivity, so a context that
								// is not an Activity still opens the screen, and the catch only
								// skips the fade transition.
								context.startActivity(intent);
								((Activity) context)
										.overridePendingTransition(
												R.anim.fade_in, R.anim.fade_out);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void revealLayoutView(View view) {
		try {
			ImageView imageview = (ImageView) view
					.findViewById(R.id.imageView_ProfileServiceImage);
			// Midpoint of the image in its own coordinates, e.g. a width of 200 gives 100.
			int centerX = imageview.getWidth() / 2;
			int centerY = imageview.getHeight() / 2;

			// The end radius is the larger side, e.g. 200 by 120 gives 200, which exceeds the
			// roughly 117 from the centre to a corner, so the reveal ends fully uncovered.
			Animator circularreveal = ViewAnimationUtils.createCircularReveal(
					imageview, centerX, centerY, 0,
					Math.max(imageview.getWidth(), imageview.getHeight()));
			circularreveal.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ViewHolder {

		public ImageView imageView_ProfileServiceImage;

		public TextView txt_ProfileServiceTitle;

	}

}
