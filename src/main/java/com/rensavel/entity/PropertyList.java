/*
 * Item.getPropertyInfo selects blocks by the type tag, so a caller reads the field that matches
 * it, e.g. getMyOffers for MYOFFERS or getRatingAndReview for REVIEW.
 */
package com.rensavel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One typed block of an item's properties; only the list of its type is filled.
 */
public class PropertyList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * XML text must match these names exactly for Enum.valueOf; an unknown name fails the whole
     * parse.
     */
    public enum PropertyType {
        CAT, ADV, REVIEW, MYOFFERS, DIRECTMESSAGE, PROFILE_LINKS
    }

    private PropertyType type;
    private List<Category> categories;
    private List<Advertisement> advertisements;
    /**
     * REVIEW carries a single object, while every other type carries a list.
     */
    private RatingAndReview ratingAndReview;
    private List<MyOffer> myOffers;
    private List<DirectMessage> directMessages;
    private List<ProfileLinks> profileLinks;

    public PropertyType getType() {
        return type;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }

    public RatingAndReview getRatingAndReview() {
        return ratingAndReview;
    }

    public List<MyOffer> getMyOffers() {
        return myOffers;
    }

    public List<DirectMessage> getDirectMessages() {
        return directMessages;
    }

    public List<ProfileLinks> getProfileLinks() {
        return profileLinks;
    }
}
