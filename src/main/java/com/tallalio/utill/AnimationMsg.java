/*
 * Five message kinds covering spin control, value setting and ticks.
 */
package com.tallalio.utill;

enum AnimationMsg {
    START_SPINNING, 
    STOP_SPINNING, 
    SET_VALUE, 
    SET_VALUE_ANIMATED, 
    TICK;
}
