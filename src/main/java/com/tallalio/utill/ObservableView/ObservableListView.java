package com.tallalio.utill.ObservableView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports its vertical scroll position and its touch gestures to an
 * ObservableScrollViewCallbacks. ListView has no scroll offset of its own, so the position is
 * worked out from the heights of the rows seen so far.
 */
public class ObservableListView extends ListView implements Scrollable {

	private ObservableScrollViewCallbacks mCallbacks;
	private ViewGroup mTouchInterceptionViewGroup;
	private final SparseIntArray mRowHeights = new SparseIntArray();
	private int mScrollY;
	private boolean mFirstScroll;
	private boolean mDragging;
	private ScrollState mScrollState = ScrollState.STOP;

	public ObservableListView(Context context) {
		super(context);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateScrollY();
			}
		});
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * The given parent keeps the right to intercept this list's gestures, even after the list
	 * has started scrolling and asked its parents not to intercept.
	 */
	@Override
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		mTouchInterceptionViewGroup = viewGroup;
	}

	@Override
	public int getCurrentScrollY() {
		return mScrollY;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFirstScroll = true;
			mDragging = true;
			mScrollState = ScrollState.STOP;
			if (mCallbacks != null) {
				mCallbacks.onDownMotionEvent();
			}
		}
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mTouchInterceptionViewGroup != null) {
				mTouchInterceptionViewGroup.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mFirstScroll = false;
			if (mCallbacks != null) {
				mCallbacks.onUpOrCancelMotionEvent(mScrollState);
			}
			break;
		}
		return handled;
	}

	private void updateScrollY() {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		for (int i = 0; i < count; i++) {
			mRowHeights.put(first + i, getChildAt(i).getHeight());
		}
		View firstChild = getChildAt(0);
		int y = 0;
		for (int p = 0; p < first; p++) {
			// Rows never laid out (after a jump) are taken to be as tall as the first visible one.
			y += mRowHeights.get(p, firstChild.getHeight());
		}
		y += getPaddingTop() - firstChild.getTop();
		if (y == mScrollY) {
			return;
		}
		if (mDragging) {
			mScrollState = y > mScrollY ? ScrollState.UP : ScrollState.DOWN;
		}
		mScrollY = y;
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(y, mFirstScroll, mDragging);
		}
		if (mDragging) {
			mFirstScroll = false;
		}
	}
}
