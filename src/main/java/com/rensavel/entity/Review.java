/*
 * Serializable, read-only review holding the author, a date string, a numeric rating and the text.
 * The date stays a String, so callers parse it themselves.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Review implements Serializable {
    private static final long serialVersionUID = 1L;

    private String author;
    private String date;
    private double rating;
    private String text;

    public String getAuthor() {
        return author;
    }

    /** As yyyy-MM-dd. */
    public String getDate() {
        return date;
    }

    public double getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }
}
