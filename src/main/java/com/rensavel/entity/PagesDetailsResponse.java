package com.rensavel.entity;

import java.io.Serializable;

/** Answer of a details request: the one item with all its properties. */
public class PagesDetailsResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private Item item;

    public Item getItem() {
        return item;
    }
}
