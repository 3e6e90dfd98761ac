/*
 * Builds the data-layer payload for one listing entry that is viewed or clicked. The constructor
 * reads the application's current page type to pick the key under which the item's uid is
 * reported. It then derives the category name, ranking category and ranking flag from the item and
 * stores them in final fields. getMap later returns all of these values in one map, together with
 * the event name that the ListingEventType gives.
 */
package com.rensavel.analytics.gtm.mapper;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.rensavel.RensavelApplication;
import com.rensavel.entity.AdProperty;
import com.rensavel.entity.Item;
import com.rensavel.entity.PropertyList;
import com.rensavel.enums.PagesTypes;

import java.util.Map;

public class GtmListing extends MapperBase {
    private static final String TAG = GtmListing.class.getSimpleName();
    private final String Branche;
    private final String Reihungskategorie;
    private final String Position;
    private final String detailId;
    private final String cst;
    private final ListingEventType event;
    /**
     * The key for the uid is "number" on white pages and "SID" on yellow pages or offer lists. For
     * any other page type it stays null.
     */
    private String sIdOrNumberKey;

    public GtmListing(Context context, Item item, int position, int totalposition, ListingEventType type){
        final RensavelApplication rensavelApplication = (RensavelApplication) context.getApplicationContext();
        final PagesTypes currentPageType = rensavelApplication.getCurrentPageType();
        switch (currentPageType) {
            case WHITE_PAGES:
                sIdOrNumberKey ="number";
            break;

            case YELLOW_PAGES:
            case OFFER_LIST:
                sIdOrNumberKey ="SID";
            break;

            default:
            break;
        }

        //Logik für PositionEvent

        Position = ""+position;

        // The value of the "event" entry comes from this type's toString and not from its constant
        // name.
        event = type;
        detailId = item.getUid();
        // Branche is the name of the item's first category. It is empty when the item has no
        // category info, its category list is empty or that first entry is null.
        if(item.getPropertyInfo(PropertyList.PropertyType.CAT) != null) {
            if (item.getPropertyInfo(PropertyList.PropertyType.CAT).getCategories() != null && !item.getPropertyInfo(PropertyList.PropertyType.CAT).getCategories().isEmpty()
                    && item.getPropertyInfo(PropertyList.PropertyType.CAT).getCategories().get(0) != null) {
                this.Branche = item.getPropertyInfo(PropertyList.PropertyType.CAT).getCategories().get(0).getName();
            } else {
                this.Branche = "";
            }
        }else{
            this.Branche = "";
        }

        // Calling equalsIgnoreCase on the constant means a null article type gives "BASIC" and
        // does not throw. Both "mobspon" and "MOBSPON" give "MOBSPON".
        if("MOBSPON".equalsIgnoreCase(item.getAdPropValue(AdProperty.AdPropKey.ARTICLETYPEC))){
            Reihungskategorie = "MOBSPON";
        }else {
            Reihungskategorie = "BASIC";
        }

        // Only strictly positive ranking points give "yes". Zero or negative points give "no".
        if (item.getItemDetails().getRankingpoints() > 0) {
            cst = "yes";
        }else {
            cst = "no";
        }



    }

    @Override
    public Map<String, Object> getMap() {
        // mapOf takes keys and values in turn, for six entries. For example, a click at position 3
        // on white pages gives "number" set to the uid, "Position" set to "3" and "event" set to
        // "ReihungsClick".
        return DataLayer.mapOf(sIdOrNumberKey, detailId, "Branche", Branche, "Reihungskategorie", Reihungskategorie, "cst", cst, "Position", Position, "event", event.toString());
    }

    /**
     * Each constant carries the exact event text sent to the data layer, for example REIHUNGSVIEW
     * is sent as "ReihungsView".
     */
    public enum ListingEventType {
        REIHUNGSVIEW("ReihungsView"),
        REIHUNGSCLICK("ReihungsClick");

        public String mType;

        ListingEventType(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

}
