/*
 * Builds a bounce-in-from-above entrance: the view drops from one height above its place,
 * overshoots below, settles, and fades in over the first third.
 */
package com.tallalio.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class BounceInDownAnimator extends BaseViewAnimator {
	@Override
	public void prepare(View target) {
		try 
        {
				// Uses the current height, so a view that has not been laid out yet (height 0)
				// gets no drop, only the bounce.
				getAnimatorAgent().playTogether(
	                    ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1),
	                    ObjectAnimator.ofFloat(target, "translationY", -target.getHeight(), 30, -10, 0)
	            );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
