/*
 * Builds a bounce-in-from-the-right entrance, mirroring the left one with opposite overshoot
 * signs.
 */
package com.tallalio.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class BounceInRightAnimator extends BaseViewAnimator {
	@Override
	public void prepare(View target) {
		try 
        {
				// The view starts at measured width plus width to the right, passes -30, then 10,
				// and rests at 0. Alpha is fully opaque from one third on.
				getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "translationX", target.getMeasuredWidth() + target.getWidth(), -30, 10, 0),
                    ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1)
            );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
