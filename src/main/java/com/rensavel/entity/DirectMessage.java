/*
 * A dated message of an item with a title, a description, an image and an outbound link, each kind
 * of link paired with a type string. All values stay raw strings; the validity date is not parsed
 * here.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class DirectMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String validityDate;
    private String title;
    private String description;
    private String url;
    /**
     * The type fields are free strings as sent and are not checked against any set of values.
     */
    private String urlType;
    private String externalLink;
    private String externalLinkType;

    /** Last valid day, as yyyy-MM-dd. */
    public String getValidityDate() {
        return validityDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Image URL. */
    public String getUrl() {
        return url;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public String getExternalLinkType() {
        return externalLinkType;
    }
}
