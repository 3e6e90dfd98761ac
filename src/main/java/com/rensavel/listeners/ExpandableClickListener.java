package com.rensavel.listeners;

import android.view.View;

import com.rensavel.entity.Item;

/**
 * Opens and closes the nested content (android.R.id.content) of an expandable detail row.
 */
public class ExpandableClickListener implements View.OnClickListener {

	private final View nestedContent;

	public ExpandableClickListener(View view2expand, Item item) {
		nestedContent = view2expand.findViewById(android.R.id.content);
	}

	@Override
	public void onClick(View v) {
		nestedContent.setVisibility(nestedContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
