package com.tallalio.utill.ObservableView;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ScrollUtils {

	private ScrollUtils() {
	}

	/**
	 * Clamps value into [minValue, maxValue].
	 */
	public static float getFloat(final float value, final float minValue, final float maxValue) {
		return Math.min(maxValue, Math.max(minValue, value));
	}

	/**
	 * Runs the runnable once, after the next layout pass of the view.
	 */
	public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				runnable.run();
			}
		});
	}
}
