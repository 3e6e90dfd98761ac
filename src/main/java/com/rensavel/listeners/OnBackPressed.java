package com.rensavel.listeners;

/**
 * A fragment that reacts to the back key of its activity.
 */
public interface OnBackPressed {

    void onBackPressed();
}
