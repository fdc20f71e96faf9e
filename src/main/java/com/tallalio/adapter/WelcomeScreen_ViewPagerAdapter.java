/*
 * Gives the welcome pager its three pages: each position inflates the layout at that index and
 * adds it to the pager, and destroyItem removes it again.
 */
package com.tallalio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallalio.R;

/**
 * The three pages of the welcome pager, one layout each.
 */
public class WelcomeScreen_ViewPagerAdapter extends PagerAdapter {
	/**
	 * The array order is the page order, and its length is the page count.
	 */
	private static final int[] PAGE_LAYOUTS = { R.layout.welcomescreen_page_one,
			R.layout.welcomescreen_page_two, R.layout.welcomescreen_page_three };

	private final Context context;

	public WelcomeScreen_ViewPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PAGE_LAYOUTS.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching so that the explicit addView below adds the page exactly
		// once.
		View page = LayoutInflater.from(context).inflate(PAGE_LAYOUTS[position], container, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match the pager needs.
		return view == object;
	}
}
