package com.tallalio.utill;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * A touch listener for a scrolling view that hides a view (e.g. a floating button) while the
 * finger moves up (content scrolls on) and shows it again when the finger moves down, playing
 * the given animations. It never consumes the touch, so the scrolling view still scrolls.
 */
public class ShowHideOnScroll implements View.OnTouchListener {

	private final View mView;
	private final int mShowAnimation;
	private final int mHideAnimation;
	private final int mSlop;
	private float mLastY;
	private boolean mTracking;

	public ShowHideOnScroll(View view, int showAnimation, int hideAnimation) {
		mView = view;
		mShowAnimation = showAnimation;
		mHideAnimation = hideAnimation;
		mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mTracking = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				mLastY = event.getY();
				mTracking = true;
				break;
			}
			float dy = event.getY() - mLastY;
			if (dy < -mSlop) {
				setShown(false);
				mLastY = event.getY();
			} else if (dy > mSlop) {
				setShown(true);
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		return false;
	}

	private void setShown(boolean show) {
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		if (mView.getVisibility() == visibility) {
			return;
		}
		Animation animation = AnimationUtils.loadAnimation(mView.getContext(), show ? mShowAnimation : mHideAnimation);
		mView.setVisibility(visibility);
		mView.startAnimation(animation);
	}
}
