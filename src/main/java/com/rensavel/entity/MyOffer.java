/*
 * One offer of an item, taken from a MYOFFERS property list: short and long texts, an optional
 * image, and an external link with its type and a description. All fields are plain strings except
 * the image, and the link type is not checked here.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class MyOffer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String longDescription;
    private Enclosure enclosure;
    private String externalLink;
    private String externalLinkType;
    private String externalLinkDescription;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public String getExternalLinkType() {
        return externalLinkType;
    }

    public String getExternalLinkDescription() {
        return externalLinkDescription;
    }
}
