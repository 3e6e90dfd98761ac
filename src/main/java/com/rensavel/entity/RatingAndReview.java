/*
 * Serializable, read-only holder for an item's rating summary and its list of reviews. Nothing
 * here sets or checks the values, so whatever fills the fields decides their ranges and whether
 * the list is null.
 */
package com.rensavel.entity;

import java.io.Serializable;
import java.util.List;

public class RatingAndReview implements Serializable {
    private static final long serialVersionUID = 1L;

    private int totalReviews;
    private double averageRating;
    private int totalRecommendation;
    /** Percentage of reviewers who recommend. */
    private int avgRecommendation;
    /**
     * This is a boxed Boolean, so it can be true, false or null. Unboxing it directly throws a
     * NullPointerException in the null case.
     */
    private Boolean ratingDeactivated;
    private String mobileRatingUrl;
    private List<Review> reviews;

    public int getTotalReviews() {
        return totalReviews;
    }

    /** 0 to 5 stars. */
    public double getAverageRating() {
        return averageRating;
    }

    public int getTotalRecommendation() {
        return totalRecommendation;
    }

    public int getAvgRecommendation() {
        return avgRecommendation;
    }

    /** null when rating is allowed. */
    public Boolean getRatingDeactivated() {
        return ratingDeactivated;
    }

    public String getMobileRatingUrl() {
        return mobileRatingUrl;
    }

    public List<Review> getReviews() {
        return reviews;
    }
}
