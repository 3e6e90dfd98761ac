/*
 * Suggestion strings; each child element of the suggestions element becomes one entry.
 */
package com.rensavel.entity;

import java.io.Serializable;
import java.util.List;

public class AutoSuggestList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> suggestions;

    public List<String> getSuggestions() {
        return suggestions;
    }
}
