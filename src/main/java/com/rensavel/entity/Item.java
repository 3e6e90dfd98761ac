/*
 * Central entity of search results, details and adverts: it carries the texts and link shown in
 * lists, location and address in itemDetails, actions in itemInfo, and typed property lists. The
 * three lookup methods scan their list from the start and return the first match, or null when the
 * list is missing or nothing matches, so callers must expect null. Where a type repeats, the
 * lookups return only the first entry.
 */
package com.rensavel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One search hit (company, person, advert or category banner).
 */
public class Item implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String title;
    private String description;
    private String link;
    private String advertisementType;
    private Enclosure enclosure;
    private ItemExt itemDetails;
    private ItemInfo itemInfo;
    private List<PropertyList> propertyInfo;
    private List<AdProperty> adProperties;

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getAdvertisementType() {
        return advertisementType;
    }

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public ItemExt getItemDetails() {
        return itemDetails;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    /** The property list of the given type, or null when the item has none. */
    public PropertyList getPropertyInfo(PropertyList.PropertyType type) {
        if (propertyInfo != null) {
            for (PropertyList p : propertyInfo) {
                // Enum compared by identity; asking for REVIEW on an item with CAT and REVIEW
                // blocks returns the second block.
                if (p.getType() == type) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The action of the given type, or null. */
    public Action getAction(ActionType type) {
        // Both itemInfo and its actions list are checked, so an item without them gives null
        // instead of failing.
        if (itemInfo != null && itemInfo.getActions() != null) {
            for (Action a : itemInfo.getActions()) {
                if (a.getActionType() == type) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The value of the given advertising property, or null. */
    public String getAdPropValue(AdProperty.AdPropKey key) {
        if (adProperties != null) {
            for (AdProperty p : adProperties) {
                if (p.getKey() == key) {
                    return p.getValue();
                }
            }
        }
        return null;
    }
}
