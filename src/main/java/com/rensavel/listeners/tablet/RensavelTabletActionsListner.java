package com.rensavel.listeners.tablet;

import android.widget.RadioGroup;

import com.rensavel.entity.Item;
import com.rensavel.enums.PagesTypes;
import com.rensavel.listeners.RensavelActionsListner;

/**
 * Actions the tablet fragments ask of TabletRensavelActivity, which shows the map and the result
 * list side by side.
 */
public interface RensavelTabletActionsListner extends RensavelActionsListner {

	/** Selects the list row of the marker numbered id (adverts and banner first). */
	void selectListViewItem(int id, Item item);

	ActionBarViewHolder getActionBarViewHolder();

	/** Leaves the yellow pages list for a branch list. */
	void removeYellowPagesState();

	/** Brings the list of the checked radio button back after a branch list. */
	void restoreStates();

	/** Opens the details of the item at counter of the list pagesType in the right pane. */
	void openDetails(PagesTypes pagesType, Item item, int counter);

	void hideExpandButton();

	void showExpandButton();

	/** The action bar's views: its radio group switches yellow and white pages. */
	class ActionBarViewHolder {
		private final RadioGroup radioGroup;

		public ActionBarViewHolder(RadioGroup radioGroup) {
			this.radioGroup = radioGroup;
		}

		public RadioGroup getRadioGroup() {
			return radioGroup;
		}
	}
}
