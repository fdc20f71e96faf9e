package com.tallalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.R;
import com.tallalio.utill.TextImageDrawable.ColorGenerator;
import com.tallalio.utill.TextImageDrawable.TextDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lists AppController_TallaLio.subCategoryList, showing each name next to a round letter badge.
 */
public class SubCategory_SearchNewRequest_Adapter extends BaseAdapter {

	Context context;

	LayoutInflater inflater = null;
	private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder mDrawableBuilder;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	public SubCategory_SearchNewRequest_Adapter(Context con) {
		context = con;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The builder is made once and reused, so every badge shares the round shape.
		mDrawableBuilder = TextDrawable.builder().round();

	}

	@Override
	public int getCount() {

		return AppController_TallaLio.subCategoryList.size();
	}

	@Override
	public Object getItem(final int position) {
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

			convertView = inflater.inflate(
					R.layout.subategory_searchnewrequest_adapter, parent, false);
			holder = new Holder();

			holder.txt_subCategory = (TextView) convertView
					.findViewById(R.id.txt_subCategory);
			holder.imgView_subCategory = (ImageView) convertView
					.findViewById(R.id.imgView_subCategory);

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();

		}

		try {

			// The row is cleared first, so a name that throws below leaves no text or badge of
			// the category the recycled row showed before.
			holder.txt_subCategory.setText("");
			holder.imgView_subCategory.setImageDrawable(null);
			holder.txt_subCategory.setText(""
					+ AppController_TallaLio.subCategoryList.get(position)
							.get("CategoryName").toString());

			// The badge letter is the first character of the trimmed name, upper-cased, e.g. "
			// plumbing" gives "P". A blank name throws on charAt(0) and gets no badge. The colour
			// is random on each bind, so a row can change colour when scrolled back.
			holder.drawable = mDrawableBuilder.build(String
					.valueOf(
							AppController_TallaLio.subCategoryList
									.get(position).get("CategoryName")
									.toString().trim().charAt(0)).toUpperCase(),
					mColorGenerator.getRandomColor());

			holder.imgView_subCategory.setImageDrawable(holder.drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class Holder {

		TextView txt_subCategory;

		ImageView imgView_subCategory;

		TextDrawable drawable;

	}
}
