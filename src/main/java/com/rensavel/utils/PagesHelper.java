/*
 * Formats address parts and builds the click listeners that a result's contact rows attach to
 * their views. The mail, link and add-to-contacts listeners wrap a fixed intent in startOnClick,
 * which asks the package manager at click time whether any activity takes it. The call listener
 * dials directly and also reports the call to analytics. The add-to-contacts listener reads the
 * item's details when it is built, not when it is clicked.
 */
package com.rensavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rensavel.analytics.AnalyticsFacade;
import com.rensavel.entity.Contact;
import com.rensavel.entity.ContactInfo;
import com.rensavel.entity.Item;
import com.rensavel.social.SocialNetworksHelper;

/**
 * Addresses, links and the click actions of a result's phones, mails and webs.
 */
public final class PagesHelper {

    /**
     * "8010 Graz"; a missing part is left out.
     */
    public static String getZipAndCity(String zip, String city) {
        String zipPart = zip == null ? "" : zip.trim();
        String cityPart = city == null ? "" : city.trim();
        // Trimming the joined string removes the separator when a part is empty: a null zip and "
        // Graz" give " Graz", then "Graz"; two nulls give "".
        return (zipPart + " " + cityPart).trim();
    }

    /**
     * An external link is a redirect whose target is its "q" parameter.
     */
    public static boolean isExternalLink(String url) {
        // Any text starting with "http" passes the prefix test. A present but empty q, as in
        // "?q=", still counts, because getQueryParameter gives an empty string, not null.
        return url != null && url.startsWith("http") && Uri.parse(url).getQueryParameter("q") != null;
    }

    public static boolean isIntentAvailable(Intent intent, Context context) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void openURLinBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app able to view the link, nothing happens.
        if (isIntentAvailable(intent, activity)) {
            activity.startActivity(intent);
        }
    }

    public static View.OnClickListener getCallButtonListener(final String telephone, final Item item, final int position, String cameFrom) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces around the number are trimmed first; ACTION_DIAL only fills in the dialer
                // and places no call itself.
                v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone.trim())));
                AnalyticsFacade.sendCall(v.getContext(), item.getUid(), position, item.getAdvertisementType(), telephone);
            }
        };
    }

    public static View.OnClickListener getEmailOnClickListener(final String email, Item item, int position, String cameFrom) {
        return startOnClick(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public static View.OnClickListener getURLOnClickListener(String url, Item item, int position, String cameFrom) {
        return startOnClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static View.OnClickListener getRateURLOnClickListener(String url, Item item, int position, String cameFrom) {
        return getURLOnClickListener(url, item, position, cameFrom);
    }

    public static View.OnClickListener getAddToContactsOnClickListener(Item item, int position) {
        // Opens the contacts app's new-contact form, prefilled with the extras below; the user
        // still confirms the save.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, item.getTitle());
        // When details or contact are absent, only the name is prefilled.
        Contact contact = item.getItemDetails() == null ? null : item.getItemDetails().getContact();
        if (contact != null) {
            // Gives "Street 1, 8010 Graz"; without a street only the zip-and-city part remains.
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL,
                    (contact.getStreet() == null ? "" : contact.getStreet() + ", ") + getZipAndCity(contact.getPostalCode(), contact.getCity()));
            ContactInfo info = contact.getContactInfo();
            if (info != null && info.getTelephone() != null) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, info.getTelephone().getTelephoneValue());
            }
            if (info != null && info.getEmails() != null && !info.getEmails().isEmpty()) {
                // Only the first listed address is prefilled.
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, info.getEmails().get(0).getEmailValue());
            }
        }
        return startOnClick(intent);
    }

    public static View.OnClickListener getShareOnClickListener(final Item item, final FragmentActivity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialNetworksHelper.showShareDialog(activity, item);
            }
        };
    }

    /**
     * Starts the intent when some app takes it; otherwise the click does nothing.
     */
    private static View.OnClickListener startOnClick(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every click, so an app installed or removed after the listener was
                // built is taken into account.
                if (isIntentAvailable(intent, v.getContext())) {
                    v.getContext().startActivity(intent);
                }
            }
        };
    }
}
