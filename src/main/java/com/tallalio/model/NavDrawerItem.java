/*
 * Immutable data read by NavDrawerListAdapter_TallaLio for each drawer row.
 */
package com.tallalio.model;

/**
 * One row of the home screen's drawer: title, icon and an optional counter.
 */
public class NavDrawerItem {
	private final String title;
	private final int icon;
	private final boolean isCounterVisible;
	/**
	 * Kept as text because the adapter passes it directly to TextView.setText.
	 */
	private final String count;

	public NavDrawerItem(String title, int icon) {
		// An item without a counter hides it and holds "0" as its text.
		this(title, icon, false, "0");
	}

	public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean getCounterVisibility() {
		return isCounterVisible;
	}

	public String getCount() {
		return count;
	}
}
