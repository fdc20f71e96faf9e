package com.tallalio.utill.ObservableView;

/**
 * Direction of the last gesture, given to ObservableScrollViewCallbacks.onUpOrCancelMotionEvent.
 * UP: the content moved up (scroll position grew). DOWN: it moved down. STOP: no change.
 */
public enum ScrollState {
	STOP,
	UP,
	DOWN
}
