package com.map.geokit.holders.dialogs;

/**
 * It is mark interface
 *
 */
public interface DialogInterface {
}
