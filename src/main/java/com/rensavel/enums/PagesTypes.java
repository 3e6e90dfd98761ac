/*
 * The kinds of page the app tracks as its current page type.
 */
package com.rensavel.enums;

public enum PagesTypes {
    YELLOW_PAGES, WHITE_PAGES, OFFER_LIST
}
