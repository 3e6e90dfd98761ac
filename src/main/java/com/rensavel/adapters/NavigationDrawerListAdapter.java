/*
 * Plain string list for the navigation drawer, shown in the platform's one-line text row.
 */
package com.rensavel.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class NavigationDrawerListAdapter extends ArrayAdapter<String> {

	public NavigationDrawerListAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}
}
