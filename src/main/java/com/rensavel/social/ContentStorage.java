package com.rensavel.social;

/**
 * What one share carries to a network: title, description, image URL and link.
 */
public class ContentStorage {
    public String title;
    public String description;
    public String image;
    public String url;

    public ContentStorage(String title, String description, String image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }
}
