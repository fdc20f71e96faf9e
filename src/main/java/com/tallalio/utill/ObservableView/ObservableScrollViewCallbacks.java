package com.tallalio.utill.ObservableView;

/**
 * Scroll and touch events of an ObservableListView or ObservableScrollView.
 */
public interface ObservableScrollViewCallbacks {

	/**
	 * @param scrollY     current vertical scroll position in pixels
	 * @param firstScroll true for the first change after the finger went down
	 * @param dragging    true while the finger is on the view
	 */
	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

	void onDownMotionEvent();

	void onUpOrCancelMotionEvent(ScrollState scrollState);
}
