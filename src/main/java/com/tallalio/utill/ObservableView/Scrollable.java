package com.tallalio.utill.ObservableView;

import android.view.ViewGroup;

/**
 * A scrolling view that reports its scroll position to ObservableScrollViewCallbacks.
 */
public interface Scrollable {

	void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks);

	void setTouchInterceptionViewGroup(ViewGroup viewGroup);

	int getCurrentScrollY();
}
