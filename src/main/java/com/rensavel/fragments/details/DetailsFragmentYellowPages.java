/*
 * Extends the base details page with yellow pages extras. After the base view is built, it adds
 * one clickable row per category of the item's CAT property. When the item's showBranches action
 * is enabled, it also adds a row that requests the company's branches. It relies on item and
 * viewHolder being set by the time super.onCreateView returns. Category clicks are cast to the
 * hosting activity as a SearchCategoryListener, and the branch answer goes to
 * BranchesResponseListener.
 */
package com.rensavel.fragments.details;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.entity.Action;
import com.rensavel.entity.ActionType;
import com.rensavel.entity.Category;
import com.rensavel.entity.PagesResponse;
import com.rensavel.entity.PropertyList;
import com.rensavel.listeners.BranchesResponseListener;
import com.rensavel.rest.base.RensavelRestProxy;

/**
 * A yellow pages details page; its categories are listed and picking one searches it. A company
 * with branches gets a row that opens them.
 */
public class DetailsFragmentYellowPages extends DetailsFragmentBase {

	public interface SearchCategoryListener {
		void searchCategory(String what, String where);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// A missing CAT property or category list just leaves the categories layout empty.
		PropertyList cat = item.getPropertyInfo(PropertyList.PropertyType.CAT);
		if (cat != null && cat.getCategories() != null) {
			for (final Category category : cat.getCategories()) {
				// Inflated against the categories layout for its layout params but not attached,
				// so the explicit addView below adds it exactly once.
				TextView row = (TextView) inflater.inflate(R.layout.details_category, viewHolder.categoriesLayout, false);
				row.setText(category.getName());
				viewHolder.categoriesLayout.addView(row);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// the where of the search shown
						((SearchCategoryListener) getActivity()).searchCategory(category.getName(),
								PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("where_search", ""));
					}
				});
			}
		}
		// The branch row appears only when the action exists and is enabled; its label carries the
		// action's branch count.
		Action branches = item.getAction(ActionType.showBranches);
		if (branches != null && branches.isEnabled()) {
			new DetailItemsBaseView(this, viewHolder).setItem(R.drawable.icon_mapnroute,
					getString(R.string.company_branches, branches.getCount())).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new RensavelRestProxy<PagesResponse>(getActivity(), new BranchesResponseListener(getActivity()))
									.getBranches(item.getUid());
						}
					});
		}
		return v;
	}
}
