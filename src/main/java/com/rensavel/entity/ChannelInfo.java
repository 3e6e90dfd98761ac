/*
 * Adverts and category banner of a result page, read through getters only.
 */
package com.rensavel.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so an answer without this element still yields an empty list rather than null.
     */
    private List<Item> mobsponAdvertisements = new ArrayList<Item>();
    private Item categotyBanner;

    public List<Item> getMobsponAdvertisements() {
        return mobsponAdvertisements;
    }

    public Item getCategotyBanner() {
        return categotyBanner;
    }
}
