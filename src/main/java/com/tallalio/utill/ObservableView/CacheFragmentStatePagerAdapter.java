package com.tallalio.utill.ObservableView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that remembers the fragment shown at each live position, so the
 * current page's fragment can be asked for with getItemAt.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private final SparseArray<Fragment> mPages = new SparseArray<Fragment>();

	public CacheFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return createItem(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Also covers fragments the FragmentManager restored without calling getItem.
		Object item = super.instantiateItem(container, position);
		mPages.put(position, (Fragment) item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPages.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * @return the fragment at this position, or null if that page is not alive
	 */
	public Fragment getItemAt(int position) {
		return mPages.get(position);
	}

	protected abstract Fragment createItem(int position);
}
