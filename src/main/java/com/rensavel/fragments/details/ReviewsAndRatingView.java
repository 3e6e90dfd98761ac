/*
 * Turns a review property into views. For each review in its rating-and-review data, it inflates a
 * review_detail row, sets the rating stars, "author, date" and text, and appends the row to the
 * given layout followed by a separator.
 */
package com.rensavel.fragments.details;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavel.R;
import com.rensavel.entity.PropertyList;
import com.rensavel.entity.Review;
import com.rensavel.utils.UIUtils;

/**
 * Fills the expandable review block: one entry per review with its stars, author, date and text.
 */
public class ReviewsAndRatingView {

	/**
	 * Used only to reach its activity for the inflater, so the fragment must be attached when
	 * buildReviewContent runs.
	 */
	private final Fragment context;

	public ReviewsAndRatingView(Fragment context) {
		this.context = context;
	}

	public void buildReviewContent(ViewGroup nestedLayout, PropertyList review) {
		LayoutInflater inflater = LayoutInflater.from(context.getActivity());
		for (Review r : review.getRatingAndReview().getReviews()) {
			View v = inflater.inflate(R.layout.review_detail, nestedLayout, false);
			((ImageView) v.findViewById(R.id.review_rating)).setImageResource(UIUtils.getRatingStarImageIDForRating(r.getRating()));
			((TextView) v.findViewById(R.id.review_author)).setText(r.getAuthor() + ", " + r.getDate());
			((TextView) v.findViewById(R.id.review_text)).setText(r.getText());
			nestedLayout.addView(v);
			// A separator follows every entry, including the last one.
			nestedLayout.addView(inflater.inflate(R.layout.separator, nestedLayout, false));
		}
	}
}
