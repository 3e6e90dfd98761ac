package com.rensavel.listeners;

import com.rensavel.entity.Item;

/**
 * A result row asks its list to open the details of its item.
 */
public interface DetailsListener {

    void onDetailsLoad(Item item, int counter);
}
