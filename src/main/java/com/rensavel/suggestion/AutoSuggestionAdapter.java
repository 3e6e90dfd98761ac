/*
 * Fills an auto-complete field's drop-down with earlier places read from a WhereManager. The
 * lookup runs in performFiltering on the Filter's worker thread, and its list reaches
 * publishResults on the UI thread, which replaces the adapter's whole contents.
 */
package com.rensavel.suggestion;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * Drop-down list of a "where" field; each typed prefix is looked up through its WhereManager.
 */
public class AutoSuggestionAdapter extends ArrayAdapter<String> {

	private final WhereManager manager;

	public AutoSuggestionAdapter(Context context, WhereManager manager) {
		super(context, android.R.layout.simple_dropdown_item_1line);
		this.manager = manager;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// suggestions returns a new list that is empty when nothing matches, so count is
				// zero rather than failing.
				List<String> found = manager.suggestions(constraint);
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Clearing first drops the previous prefix's matches; without it, lists from
				// successive keystrokes would pile up.
				clear();
				addAll((List<String>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
