/*
 * Opens the shared web dialog for a Twitter post, and the activity lives only as long as that
 * dialog is on the back stack. A caller builds the launch intent with createIntent. On its first
 * start, onCreate shows the dialog in a transaction added to the back stack. A back-stack listener
 * finishes the activity when the stack empties, which happens when the dismissed dialog's entry is
 * popped.
 */
package com.rensavel.social.twitterutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rensavel.social.ContentStorage;
import com.rensavel.social.ShareWebDialog;

/**
 * Publishes a text on Twitter through ShareWebDialog in Twitter mode; the activity ends with the
 * dialog.
 */
public class TwitterPublishActivity extends FragmentActivity {

    /**
     * Key under which the tweet text travels in the launch intent; createIntent writes it and
     * onCreate reads it back.
     */
    private static final String EXTRA_TEXT = "text";

    public static Intent createIntent(Context context, String text) {
        return new Intent(context, TwitterPublishActivity.class).putExtra(EXTRA_TEXT, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        // The listener is registered before the dialog is shown, so it sees the pop that removes
        // the dialog's entry. With no entries left the activity has nothing to show and finishes.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fm.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        // A restarted activity gets its dialog back without mode and text: both are set again.
        ShareWebDialog dialog = (ShareWebDialog) fm.findFragmentByTag(ShareWebDialog.TAG);
        // Only a first start adds the dialog, so a recreated activity does not stack a second copy
        // over the restored one.
        if (dialog == null) {
            dialog = new ShareWebDialog();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(null);
            dialog.show(ft, ShareWebDialog.TAG);
        }
        dialog.setMode(ShareWebDialog.MODE_TWITTER);
        // The text goes into the title slot of ContentStorage; description and image stay null.
        dialog.setContentStorage(new ContentStorage(getIntent().getStringExtra(EXTRA_TEXT), null, null));
    }
}
