/*
 * Robolectric tests that cover sharing one parsed item. They check which network buttons the share
 * row shows, the intents those buttons start, and ShareWebDialog, which loads a network's share
 * URL in a WebView and turns the pages it reaches into a sent or not-sent toast. openShare opens
 * the row on a given activity, and showWebDialog hosts a dialog in a bare activity. After every
 * step that posts work, idle drains the main looper, so fragment commits, posted callbacks and
 * toasts have all happened before any assertion reads them.
 */
package com.rensavel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensavel.R;
import com.rensavel.RensavelApplication;
import com.rensavel.activities.MapActivity;
import com.rensavel.communication.XMLDataParser;
import com.rensavel.entity.Item;
import com.rensavel.enums.PagesTypes;
import com.rensavel.fragments.SettingsDialogFragment;
import com.rensavel.social.twitterutils.TwitterPublishActivity;
import com.rensavel.utils.PagesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing an item and the rules of the web share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The item enables the Facebook and Twitter actions and disables Google+, which is why the row
     * checked below shows Facebook and hides Google+.
     */
    private static final String ITEM = "<item><uid>42</uid><title>Tischlerei Holz</title><description>Tische nach Mass</description>"
            + "<link>http://rensavel.test/42</link><itemInfo><actions>"
            + "<a><actionType>showFacebookLink</actionType><enabled>true</enabled></a>"
            + "<a><actionType>showTwitter</actionType><enabled>true</enabled></a>"
            + "<a><actionType>showGooglePlus</actionType><enabled>false</enabled></a>"
            + "</actions></itemInfo></item>";

    private static void idle() {
        // Runs every task queued on the main looper, so that work posted by a click or a WebView
        // callback has taken effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the application's current page type before the listener runs, because the row depends
     * on it: the same item shows no buttons at all on WHITE_PAGES. The listener is invoked with a
     * null view.
     */
    private static View openShare(FragmentActivity activity, PagesTypes pageType) throws Exception {
        ((RensavelApplication) RuntimeEnvironment.getApplication()).setCurrentPageType(pageType);
        Item item = new XMLDataParser().parse(ITEM, Item.class);
        PagesHelper.getShareOnClickListener(item, activity).onClick(null);
        // Lets the dialog transaction commit; before that, findFragmentByTag finds nothing and
        // getView would throw a NullPointerException.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(SettingsDialogFragment.TAG).getView();
    }

    private static ShareWebDialog showWebDialog(int mode, ContentStorage content) {
        // Each call builds a new host activity, so dialogs shown by earlier calls in the same test
        // do not share a fragment manager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareWebDialog dialog = new ShareWebDialog();
        // Mode and content are set before show, and the URL that the tests read back at load time
        // already reflects them.
        dialog.setMode(mode);
        dialog.setContentStorage(content);
        dialog.show(host.getSupportFragmentManager(), ShareWebDialog.TAG);
        idle();
        return dialog;
    }

    private static WebView webView(ShareWebDialog dialog) {
        // Only valid once the dialog's view exists, which showWebDialog ensures by idling after
        // show.
        return (WebView) dialog.getView().findViewById(R.id.share_webview);
    }

    @Test
    public void shareRowOffersTheItemsNetworksAndTweetsThroughTheWebDialog() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        View networks = openShare(map, PagesTypes.YELLOW_PAGES);
        assertEquals(View.VISIBLE, networks.findViewById(R.id.share_facebook).getVisibility());
        assertEquals(View.GONE, networks.findViewById(R.id.share_google_plus).getVisibility());
        networks.findViewById(R.id.share_twitter).performClick();
        idle();
        // Pops the intent that the Twitter button started; it is then fed to
        // TwitterPublishActivity as the real start intent would be.
        Intent intent = shadowOf(map).getNextStartedActivity();

        ActivityController<TwitterPublishActivity> twitter = Robolectric.buildActivity(TwitterPublishActivity.class, intent).setup();
        idle();
        ShareWebDialog dialog = (ShareWebDialog) twitter.get().getSupportFragmentManager().findFragmentByTag(ShareWebDialog.TAG);
        assertEquals(ShareWebDialog.MODE_TWITTER, dialog.getMode());
        WebView webView = webView(dialog);
        // The tweet text is the title, a newline (%0A), the description, a newline and the link
        // with ?channel=tweet appended, all form-encoded: spaces become + and ':' and '/' become
        // %3A and %2F.
        assertEquals("https://twitter.com/intent/tweet?text=Tischlerei+Holz%0ATische+nach+Mass%0Ahttp%3A%2F%2Frensavel.test%2F42%3Fchannel%3Dtweet",
                shadowOf(webView).getLastLoadedUrl());

        // Returning true means the dialog handles Twitter's completion page itself. It then shows
        // the sent toast and finishes the publishing activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://twitter.com/intent/tweet/complete?latest_status_id=1"));
        idle();
        assertEquals(map.getString(R.string.share_message_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(twitter.get().isFinishing());
    }

    @Test
    public void facebookGoesToTheSendChooserGooglePlusIsLoggedAndWhitePagesOfferNone() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        openShare(map, PagesTypes.YELLOW_PAGES).findViewById(R.id.share_facebook).performClick();
        // The Facebook button starts a chooser that wraps an ACTION_SEND intent, rather than a web
        // dialog.
        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the description and the link tagged ?channel=facebook, with no title,
        // unlike the tweet.
        assertEquals("Tische nach Mass\nhttp://rensavel.test/42?channel=facebook", send.getStringExtra(Intent.EXTRA_TEXT));

        new SocialNetworksHelper.SocialListener(map, new XMLDataParser().parse(ITEM, Item.class)).onShareGooglePlusClick();
        // The Google+ handler only writes this message to the log under that tag.
        assertEquals("GoogleplusActivity - DISABLED!!!", ShadowLog.getLogsForTag("Crashlytics").get(0).msg);
        // Null here shows that Google+ started nothing, because the chooser intent was already
        // taken off the queue above.
        assertNull(shadowOf(map).getNextStartedActivity());

        // WHITE_PAGES hides all three buttons even though this item enables two of them.
        View none = openShare(map, PagesTypes.WHITE_PAGES);
        for (int id : new int[] {R.id.share_facebook, R.id.share_twitter, R.id.share_google_plus}) {
            assertEquals(View.GONE, none.findViewById(id).getVisibility());
        }
    }

    @Test
    public void webDialogBuildsTheUrlOfItsMode() {
        ContentStorage full = new ContentStorage("Holz & Co", "Tische", "http://rensavel.test/a.png");
        full.url = "http://rensavel.test/42";
        // The fixed feed prefix is followed by picture, name, description and link, each
        // form-encoded; "Holz & Co" becomes Holz+%26+Co, so the & cannot split the query.
        assertEquals("https://m.facebook.com/dialog/feed?app_id=0&display=touch&redirect_uri=fbconnect://success"
                        + "&picture=http%3A%2F%2Frensavel.test%2Fa.png&name=Holz+%26+Co&description=Tische&link=http%3A%2F%2Frensavel.test%2F42",
                shadowOf(webView(showWebDialog(ShareWebDialog.MODE_FACEBOOK, full))).getLastLoadedUrl());
        // With a null description, a null image and no url set, only name is appended, so
        // parameters with null values are left out.
        assertEquals("https://m.facebook.com/dialog/feed?app_id=0&display=touch&redirect_uri=fbconnect://success&name=Holz+%26+Co",
                shadowOf(webView(showWebDialog(ShareWebDialog.MODE_FACEBOOK, new ContentStorage("Holz & Co", null, null)))).getLastLoadedUrl());
        // The VK share page uses its own order and names: title, description, url, image.
        assertEquals("http://vk.com/share.php?title=Holz+%26+Co&description=Tische&url=http%3A%2F%2Frensavel.test%2F42&image=http%3A%2F%2Frensavel.test%2Fa.png",
                shadowOf(webView(showWebDialog(ShareWebDialog.MODE_VKONTAKTE, full))).getLastLoadedUrl());
    }

    @Test
    public void webDialogReportsOnlyARealPostAsShared() {
        String sent = RuntimeEnvironment.getApplication().getString(R.string.share_message_sent);
        ContentStorage content = new ContentStorage("Holz", "Tische", null);

        ShareWebDialog cancelled = showWebDialog(ShareWebDialog.MODE_FACEBOOK, content);
        WebView webView = webView(cancelled);
        // Reset after showing, so that the zero count below covers only the cancelled redirect.
        ShadowToast.reset();
        // A redirect carrying error=access_denied is still handled (true) and closes the dialog,
        // but no toast is shown, so a cancel is not reported as a share.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fbconnect://success?error=access_denied"));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(false, cancelled.isAdded());

        ShareWebDialog posted = showWebDialog(ShareWebDialog.MODE_FACEBOOK, content);
        webView = webView(posted);
        // A redirect carrying a post_id counts as a real post and gives the sent toast.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fbconnect://success?post_id=123_456"));
        idle();
        assertEquals(sent, ShadowToast.getTextOfLatestToast());

        // Twitter's complete page only counts in Twitter mode.
        ShareWebDialog facebook = showWebDialog(ShareWebDialog.MODE_FACEBOOK, content);
        webView = webView(facebook);
        // In Facebook mode the Twitter completion URL is not intercepted (false), so the WebView
        // would load it normally.
        assertEquals(false, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://twitter.com/intent/tweet/complete"));

        ContentStorage full = new ContentStorage("Holz", "Tische", "i");
        full.url = "u";
        webView = webView(showWebDialog(ShareWebDialog.MODE_VKONTAKTE, full));
        ShadowToast.reset();
        // VK success is detected from a loaded resource in onLoadResource, not from a redirect in
        // shouldOverrideUrlLoading.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://vk.com/share.php?act=success");
        idle();
        assertEquals(sent, ShadowToast.getTextOfLatestToast());

        ShareWebDialog failing = showWebDialog(ShareWebDialog.MODE_TWITTER, content);
        webView = webView(failing);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The four-argument onReceivedError, with error code, description and failing URL, makes
        // the dialog show the not-sent toast.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "down", "https://twitter.com/intent/tweet");
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_message_not_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webDialogCallbacksAfterItClosedShowNothing() {
        ContentStorage full = new ContentStorage("Holz", "Tische", "i");
        full.url = "u";
        WebView webView = webView(showWebDialog(ShareWebDialog.MODE_VKONTAKTE, full));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The first success is reported and ends the share; the toast it shows is then cleared by
        // the reset below.
        client.onLoadResource(webView, "http://vk.com/share.php?act=success");
        idle();
        ShadowToast.reset();
        // A second success and an error reaching the same client afterwards must stay silent, so
        // one share gives at most one toast.
        client.onLoadResource(webView, "http://vk.com/share.php?act=success&close=1");
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "down", "http://vk.com/share.php");
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
