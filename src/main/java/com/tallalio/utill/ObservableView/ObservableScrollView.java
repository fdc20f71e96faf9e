package com.tallalio.utill.ObservableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position and its touch gestures to an
 * ObservableScrollViewCallbacks.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {

	private ObservableScrollViewCallbacks mCallbacks;
	private ViewGroup mTouchInterceptionViewGroup;
	private boolean mFirstScroll;
	private boolean mDragging;
	private ScrollState mScrollState = ScrollState.STOP;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * The given parent keeps the right to intercept this view's gestures, even after the view
	 * has started scrolling and asked its parents not to intercept.
	 */
	@Override
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		mTouchInterceptionViewGroup = viewGroup;
	}

	@Override
	public int getCurrentScrollY() {
		return getScrollY();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (t == oldt) {
			return;
		}
		if (mDragging) {
			mScrollState = t > oldt ? ScrollState.UP : ScrollState.DOWN;
		}
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
		}
		if (mDragging) {
			mFirstScroll = false;
		}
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
}
