/*
 * Builds a bottom-anchored dialog from a menu resource. The Builder only collects settings, and
 * the private constructor does all the work at once: it inflates the menu into a MenuBuilder, and
 * that same menu object supplies both the GridView adapter's rows and the ids passed on taps. The
 * adapter and the click handler both read the menu by position, so the grid order is the menu's
 * order. Each build() therefore creates a new sheet, and later Builder changes do not affect
 * sheets already built.
 */
package com.tallalio.utill;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallalio.R;

/**
 * A dialog at the bottom of the screen listing the items of a menu resource (icon and title);
 * a tap on an item calls the listener with the item's id as "which", then closes the sheet.
 *
 * Usage: new BottomSheet.Builder(activity).sheet(R.menu.x).listener(l).grid().build().show().
 */
public class BottomSheet extends Dialog {

	public static class Builder {

		private final Context mContext;
		/**
		 * Stays 0 unless sheet() is called, and build() passes it to MenuInflater unchanged.
		 */
		private int mMenuRes;
		private DialogInterface.OnClickListener mListener;
		private boolean mGrid;

		public Builder(Context context) {
			mContext = context;
		}

		/** The menu resource whose items are shown. */
		public Builder sheet(int menuRes) {
			mMenuRes = menuRes;
			return this;
		}

		/** Called with the tapped item's id as "which". */
		public Builder listener(DialogInterface.OnClickListener listener) {
			mListener = listener;
			return this;
		}

		/** Items side by side in a grid instead of one per row. */
		public Builder grid() {
			mGrid = true;
			return this;
		}

		public BottomSheet build() {
			return new BottomSheet(mContext, mMenuRes, mListener, mGrid);
		}
	}

	private BottomSheet(Context context, int menuRes, final DialogInterface.OnClickListener listener, boolean grid) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottom_sheet_dialog);
		setCanceledOnTouchOutside(true);

		final MenuBuilder menu = new MenuBuilder(context);
		new MenuInflater(context).inflate(menuRes, menu);

		GridView gridView = (GridView) findViewById(R.id.bottom_sheet_grid);
		// In grid mode the column count is the item count, capped at 3 and floored at 1. For
		// example, 2 items give 2 columns, 5 items give 3 columns in two rows, and an empty menu
		// still gets 1 column. List mode always uses 1.
		gridView.setNumColumns(grid ? Math.max(1, Math.min(3, menu.size())) : 1);
		final LayoutInflater inflater = LayoutInflater.from(context);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return menu.size();
			}

			@Override
			public MenuItem getItem(int position) {
				return menu.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return getItem(position).getItemId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every field, including the icon's visibility, is reset
				// below for each position and not only when the row is first inflated.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.bottom_sheet_item, parent, false);
				}
				MenuItem item = getItem(position);
				ImageView icon = (ImageView) convertView.findViewById(R.id.bottom_sheet_item_icon);
				icon.setImageDrawable(item.getIcon());
				// GONE removes the icon from the row's layout, so items without an icon show no
				// empty icon slot.
				icon.setVisibility(item.getIcon() != null ? View.VISIBLE : View.GONE);
				((TextView) convertView.findViewById(R.id.bottom_sheet_item_title)).setText(item.getTitle());
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The listener gets the menu item's id as which, not the grid position, so
					// callers can switch on their own menu ids.
					listener.onClick(BottomSheet.this, menu.getItem(position).getItemId());
				}
				// The sheet closes after every tap, even when no listener was set.
				dismiss();
			}
		});

		Window window = getWindow();
		// A transparent window background removes the dialog's default frame. Bottom gravity, full
		// width and wrap-content height then pin the sheet to the bottom edge at its content's
		// height.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
