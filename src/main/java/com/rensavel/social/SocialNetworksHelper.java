/*
 * Opens the share dialog for an Item and supplies the SocialListener whose methods carry out each
 * network's share. showShareDialog chooses which network buttons the dialog offers from the
 * current page type and the item's actions. The listener keeps the activity and the item. Facebook
 * shares go through AddThis, Twitter launches TwitterPublishActivity with composed text, and the
 * Google+ click only writes a log line. Each shared link gets a ?channel= suffix naming the
 * network.
 */
package com.rensavel.social;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.addthis.core.AddThis;
import com.addthis.error.ATDatabaseException;
import com.addthis.error.ATSharerException;
import com.crashlytics.android.Crashlytics;
import com.rensavel.RensavelApplication;
import com.rensavel.entity.Action;
import com.rensavel.entity.ActionType;
import com.rensavel.entity.Item;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.SettingsDialogFragment;
import com.rensavel.fragments.ShareDialogFragment;
import com.rensavel.social.twitterutils.TwitterPublishActivity;

public class SocialNetworksHelper {

    public static class SocialListener {

        private FragmentActivity mActivity;
        private Item mItem;

        public SocialListener(FragmentActivity activity, Item item){
            this.mActivity = activity;
            this.mItem = item;
        }

        public void onShareFacebookClick() {
            // The enclosure URL is optional; when the item has no enclosure, null is passed on.
            String enclosure = null;
            if(mItem.getEnclosure() != null){
                enclosure = mItem.getEnclosure().getUrl();
            }

            ContentStorage contentStorage = new ContentStorage(mItem.getTitle(), mItem.getDescription(), enclosure);
            contentStorage.url = mItem.getLink();

            // String concatenation adds the suffix even when the item has no link, turning a null
            // link into the text null?channel=facebook.
            contentStorage.url = contentStorage.url + "?channel=facebook";

            // AddThis failures are only printed to the log; the user sees no message and the
            // method returns normally.
            try{
                AddThis.shareItem(mActivity, "facebook", contentStorage.url, contentStorage.title, contentStorage.description);
            } catch (ATDatabaseException e){
                e.printStackTrace();
            } catch (ATSharerException e){
                e.printStackTrace();
            }

        }

        /**
         * Builds the title, then the description and the link, each on a new line when non-empty.
         * For example, title T, an empty description and link L give T, a newline, then
         * L?channel=tweet. StringBuffer appends a null title as the text null.
         */
        public void onShareTwitterClick() {
            StringBuffer text = new StringBuffer();
            String title = mItem.getTitle();
            text.append(title);

            String description = mItem.getDescription();
            if(!TextUtils.isEmpty(description)){
                text.append("\n");
                text.append(description);
            }

            String link = mItem.getLink();
            if(!TextUtils.isEmpty(link)){
                text.append("\n");
                text.append(link);
                text.append("?channel=tweet");
            }

            Intent intent = TwitterPublishActivity.createIntent(mActivity, text.toString());
            mActivity.startActivity(intent);
        }

        /**
         * Composes the description and link as for Twitter but without the title; the click then
         * only writes a Crashlytics log entry.
         */
        public void onShareGooglePlusClick() {
            StringBuffer text = new StringBuffer();

            String description = mItem.getDescription();
            if(!TextUtils.isEmpty(description)){
                text.append("\n");
                text.append(description);
            }

            String link = mItem.getLink();
            if(!TextUtils.isEmpty(link)){
                text.append("\n");
                text.append(link);
                text.append("?channel=gplus");
            }

            Crashlytics.log("GoogleplusActivity - DISABLED!!!");
        }

        public Item getItem(){
            return this.mItem;
        }
    }

    public static void showShareDialog(FragmentActivity activity, Item item) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        final ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setSocialListener(new SocialListener(activity, item));
        PagesTypes pageType = ((RensavelApplication) activity.getApplication()).getCurrentPageType();

        // On white pages every network is hidden. Elsewhere each network shows only when the item
        // has that action and it is enabled, so a missing action counts as disabled.
        if (pageType == PagesTypes.WHITE_PAGES) {
            fragment.showInSocial(false, false, false);
        } else {
            Action showFacebookPage = item.getAction(ActionType.showFacebookLink);
            boolean isShowEnableFacebook = true;
            if (showFacebookPage == null || !showFacebookPage.isEnabled()) {
                isShowEnableFacebook = false;
            }

            Action showTwitterPage = item.getAction(ActionType.showTwitter);
            boolean isShowEnableTwitter = true;
            if (showTwitterPage == null || !showTwitterPage.isEnabled()){
                isShowEnableTwitter = false;
            }

            Action showGooglePlusPage = item.getAction(ActionType.showGooglePlus);
            boolean isShowEnableGooglePlus = true;
            if (showGooglePlusPage == null || !showGooglePlusPage.isEnabled()) {
                isShowEnableGooglePlus = false;
            }

            fragment.showInSocial(isShowEnableFacebook, isShowEnableTwitter, isShowEnableGooglePlus);
        }
        ft.add(fragment, SettingsDialogFragment.TAG);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost that the addition can be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }

}
