/*
 * Holds an item's actions list, which Item.getAction scans; null when absent.
 */
package com.rensavel.entity;

import java.io.Serializable;
import java.util.List;

public class ItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Action> actions;

    public List<Action> getActions() {
        return actions;
    }
}
