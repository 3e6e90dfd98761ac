/*
 * Share picker dialog. The caller sets the listener and the visible networks before the view is
 * built, onCreateView shows only the buttons that were enabled, and any click hands the choice to
 * the listener and closes the dialog.
 */
package com.rensavel.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavel.R;
import com.rensavel.social.SocialNetworksHelper;

/**
 * Lets the user pick the network to share an item on. Only the networks set by showInSocial are
 * offered; the pick goes to the SocialListener.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    private SocialNetworksHelper.SocialListener mSocialListener;
    private boolean mFacebook;
    private boolean mTwitter;
    private boolean mGooglePlus;

    public void setSocialListener(SocialNetworksHelper.SocialListener socialListener) {
        mSocialListener = socialListener;
    }

    /**
     * Call this before the view is created. The flags default to false, so networks never set stay
     * hidden.
     */
    public void showInSocial(boolean facebook, boolean twitter, boolean googlePlus) {
        mFacebook = facebook;
        mTwitter = twitter;
        mGooglePlus = googlePlus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.share);
        View v = inflater.inflate(R.layout.dialog_share_networks, container, false);
        showButton(v, R.id.share_facebook, mFacebook);
        showButton(v, R.id.share_twitter, mTwitter);
        showButton(v, R.id.share_google_plus, mGooglePlus);
        return v;
    }

    private void showButton(View v, int id, boolean show) {
        View button = v.findViewById(id);
        button.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hidden buttons get the listener too, but views that are gone receive no clicks.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_facebook) {
            // mSocialListener must be set before any click, or this throws a NullPointerException.
            mSocialListener.onShareFacebookClick();
        } else if (v.getId() == R.id.share_twitter) {
            mSocialListener.onShareTwitterClick();
        } else if (v.getId() == R.id.share_google_plus) {
            mSocialListener.onShareGooglePlusClick();
        }
        // The dialog dismisses after every click, including clicks on ids that match no network.
        dismiss();
    }
}
