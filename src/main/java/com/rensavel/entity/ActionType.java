/*
 * Action kinds; XML text must match these names exactly.
 */
package com.rensavel.entity;

public enum ActionType {
    showOfferLink, showFacebookLink, showTwitter, showGooglePlus, showBranches
}
