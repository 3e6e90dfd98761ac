/*
 * Ad type and link of one advert entry in an item's ADV property list.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Advertisement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String adType;
    private String link;

    public String getAdType() {
        return adType;
    }

    public String getLink() {
        return link;
    }
}
