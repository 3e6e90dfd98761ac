// Plain stand-in for the AddThis sharing service: hands the share to the system's ACTION_SEND chooser.
package com.addthis.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.addthis.error.ATDatabaseException;
import com.addthis.error.ATSharerException;

public class AddThis {

    public static void shareItem(Context context, String service, String url, String title, String description)
            throws ATDatabaseException, ATSharerException {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, description == null ? url : description + "\n" + url);
        try {
            context.startActivity(Intent.createChooser(send, service));
        } catch (ActivityNotFoundException e) {
            throw new ATSharerException(e.getMessage());
        }
    }
}
