/*
 * Callback that receives the new AnimationState when a state change is reported.
 */
package com.tallalio.utill;

public interface AnimationStateChangedListener {
    public void onAnimationStateChanged(
            final AnimationState pAnimationState);
}
