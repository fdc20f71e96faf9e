/*
 * Binds the home drawer's NavDrawerItem list, in order, to navdrawer_list_item rows, reusing
 * recycled row views.
 */
package com.tallalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalio.R;
import com.tallalio.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the home screen's drawer: icon, title, and the counter when the item shows one.
 */
public class NavDrawerListAdapter_TallaLio extends BaseAdapter {
	private final Context context;
	private final ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter_TallaLio(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since items carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has none to recycle; a recycled row keeps its old
		// values until the lines below overwrite them all.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.navdrawer_list_item, parent, false);
		NavDrawerItem item = navDrawerItems.get(position);
		((ImageView) convertView.findViewById(R.id.img_navDrawerIcon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.txt_navDrawerTitle)).setText(item.getTitle());
		TextView txtCounter = (TextView) convertView.findViewById(R.id.txt_navDrawerCounter);
		// count is a String, so this uses the CharSequence setText rather than the overload that
		// treats an int as a resource id.
		txtCounter.setText(item.getCount());
		// GONE rather than INVISIBLE, so rows without a counter free its space for the title.
		txtCounter.setVisibility(item.getCounterVisibility() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
