/*
 * Adapter contract supplying a page count and an icon resource id for each index.
 */
package com.tallalio.utill;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();

}
