/*
 * Builds a bounce-in-from-the-left entrance. The view slides in by one width while fading in. The
 * two animators are handed to the base agent to run together.
 */
package com.tallalio.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class BounceInLeftAnimator extends BaseViewAnimator {

	@Override
	public void prepare(View target) {
		try 
	    {
				// Starts one width left, swings to 30, back to -10, rests at 0.
				getAnimatorAgent().playTogether(
						ObjectAnimator.ofFloat(target, "translationX", -target.getWidth(), 30, -10, 0),
						ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1)
			            );
		} catch (Exception e) {
			// Exceptions while building the animators are only printed, so the agent may be left
			// without them.
			e.printStackTrace();
		}
	}
}
