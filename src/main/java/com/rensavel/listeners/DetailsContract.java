package com.rensavel.listeners;

import com.rensavel.entity.Item;

/**
 * The details screen reads the list's items by their absolute position (adverts and banner first).
 */
public interface DetailsContract {

    Item getItemByAbsolutePosition(int position);

    int getAdvtAndYellowCount();
}
