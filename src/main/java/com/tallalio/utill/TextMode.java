/*
 * Three display modes, named text, percent and value.
 */
package com.tallalio.utill;

public enum TextMode  {
   
    TEXT, 
    PERCENT, 
    VALUE;
}
