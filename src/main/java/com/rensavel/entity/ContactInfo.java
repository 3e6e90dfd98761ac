/*
 * Every way to reach an item: the primary landline, other landlines, mobile numbers, email
 * addresses, mobile web and web sites, and faxes. Nothing is initialised, so each field is null
 * when the answer lacks it.
 */
package com.rensavel.entity;

import java.io.Serializable;
import java.util.List;

public class ContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Telephone telephone;
    /**
     * Callers must check these lists for null before iterating, since none defaults to empty.
     */
    private List<Telephone> telephones;
    private List<Telephone> mobileTelephone;
    private List<RensavelEmail> emails;
    private List<MobileWeb> mobileWeb;
    private List<Web> webSites;
    private List<Fax> faxes;

    /** The primary number. */
    public Telephone getTelephone() {
        return telephone;
    }

    /** All landlines, the primary one first. */
    public List<Telephone> getTelephones() {
        return telephones;
    }

    public List<Telephone> getMobileTelephone() {
        return mobileTelephone;
    }

    public List<RensavelEmail> getEmails() {
        return emails;
    }

    public List<MobileWeb> getMobileWeb() {
        return mobileWeb;
    }

    public List<Web> getWebSites() {
        return webSites;
    }

    public List<Fax> getFaxes() {
        return faxes;
    }
}
