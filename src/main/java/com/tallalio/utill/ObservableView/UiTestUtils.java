package com.tallalio.utill.ObservableView;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public final class UiTestUtils {

	private static final int NUM_OF_ITEMS = 20;

	private UiTestUtils() {
	}

	/**
	 * Fills the list with placeholder rows ("Item 1", "Item 2", ...) until a real adapter is set.
	 */
	public static void setDummyData(Context context, ListView listView) {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 1; i <= NUM_OF_ITEMS; i++) {
			items.add("Item " + i);
		}
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
	}
}
