/*
 * Six states of a flow that runs from spinning to animating.
 */
package com.tallalio.utill;

public enum AnimationState {
    IDLE, 
    SPINNING, 
    END_SPINNING, 
    END_SPINNING_START_ANIMATING, 
    START_ANIMATING_AFTER_SPINNING, 
    ANIMATING;
}
