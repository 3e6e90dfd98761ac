/*
 * Name of one category in an item's CAT property list.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
