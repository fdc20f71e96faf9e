package com.tallalio.animation;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Base of the view animators: a subclass fills the AnimatorSet with its animations for a target in
 * prepare(View).
 */
public abstract class BaseViewAnimator {
	private final AnimatorSet animatorSet = new AnimatorSet();

	public abstract void prepare(View target);

	public AnimatorSet getAnimatorAgent() {
		return animatorSet;
	}
}
