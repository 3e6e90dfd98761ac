/*
 * Read-only action of an item: its type, whether it is enabled and a count, with no setters.
 */
package com.rensavel.entity;

import java.io.Serializable;

public class Action implements Serializable {
    private static final long serialVersionUID = 1L;

    private ActionType actionType;
    private boolean enabled;
    private int count;

    public ActionType getActionType() {
        return actionType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }
}
