package com.rensavel.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.entity.Category;
import com.rensavel.entity.PropertyList;

/**
 * A yellow pages details page; its categories are listed and picking one searches it.
 */
public class DetailsFragmentYellowPages extends DetailsFragmentBase {

	public interface SearchCategoryListener {
		void searchCategory(String what, String where);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		PropertyList cat = item.getPropertyInfo(PropertyList.PropertyType.CAT);
		if (cat != null && cat.getCategories() != null) {
			for (final Category category : cat.getCategories()) {
				TextView row = (TextView) inflater.inflate(R.layout.details_category, viewHolder.categoriesLayout, false);
				row.setText(category.getName());
				viewHolder.categoriesLayout.addView(row);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A null where keeps the current search area.
						((SearchCategoryListener) getActivity()).searchCategory(category.getName(), null);
					}
				});
			}
		}
		return v;
	}
}
