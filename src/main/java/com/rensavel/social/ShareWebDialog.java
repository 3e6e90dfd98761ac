/*
 * Shows a social network's web share page inside a dialog and turns the page's navigation into a
 * success, cancel or failure outcome. The caller must set mode and ContentStorage before the view
 * is created, since onCreateView builds the share URL from them straight away.
 * ShareDialogWebViewClient watches redirects and resource loads for each network's completion URL,
 * as well as load and SSL errors, and every outcome ends in dismiss. The isAttached flag, kept by
 * onAttach and onDetach, lets those callbacks arrive after the fragment has left its activity
 * without calling into it.
 */
package com.rensavel.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rensavel.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareWebDialog
        extends DialogFragment {

    public static final String TAG = ShareWebDialog.class.getName();

    public static final String URL_FACEBOOK_FORMAT = "https://m.facebook.com/dialog/feed?app_id=%s&display=touch&redirect_uri=fbconnect://success";
    public static final String URL_FACEBOOK_FORMAT_LINK = "&link=%s";
    public static final String URL_FACEBOOK_FORMAT_PICT = "&picture=%s";
    public static final String URL_FACEBOOK_FORMAT_TTL = "&name=%s";
    public static final String URL_FACEBOOK_FORMAT_DESC = "&description=%s";

    private static final String URL_TWITTER_FORMAT = "https://twitter.com/intent/tweet?text=%s";
    private static final String URL_VKONTAKTE_FORMAT = "http://vk.com/share.php?title=%s&description=%s&url=%s&image=%s";
    private static final String SUCCESS_FACEBOOK = "fbconnect://success";
    private static final String SUCCESS_TWITTER = "twitter.com/intent/tweet/complete";


    private static final String SUCCESS_VKONTAKTE = "vk.com/share.php?act=success";
    private static final String SUCCESS_FACEBOOK_REALLY_REGEXP = ".*post_id=\\d+.*";

    /**
     * Values for mode. The field defaults to 0, so an unset mode means Facebook, and getModeUrl
     * handles any value other than 0 or 1 as VKontakte.
     */
    public static final int MODE_FACEBOOK = 0;
    public static final int MODE_TWITTER = 1;
    public static final int MODE_VKONTAKTE = 2;

    private int mode;
    private WebView webView;
    private ContentStorage contentStorage;
    /**
     * True between onAttach and onDetach; it guards super.dismiss, the toasts and the getView
     * lookup in callbacks that can outlive the attachment.
     */
    private boolean isAttached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RensavelWebShareDialog);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_share, null, false);

        webView = (WebView) v.findViewById(R.id.share_webview);

        ShareDialogWebViewClient client = new ShareDialogWebViewClient();
        webView.setWebViewClient(client);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);

        webView.loadUrl(getModeUrl());

        webView.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus on touch when it lacks it; returning false still lets the
        // WebView handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // The loading wheel stays visible until onPageFinished hides it.
        v.findViewById(R.id.progress_loading_wheel).setVisibility(View.VISIBLE);
        v.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ContentStorage getContentStorage() {
        return contentStorage;
    }

    public void setContentStorage(ContentStorage contentStorage) {
        this.contentStorage = contentStorage;
    }

    @Override
    public void dismiss() {
        // The page load is stopped first so it does not go on after the dialog closes; when the
        // fragment is detached, this is the only step that runs.
        if (webView != null) {
            webView.stopLoading();
        }
        if (isAttached) {
            super.dismiss();
        }
    }

    private void sendSuccess() {
        dismiss();
        // A callback after detach has no activity to show the toast in.
        if (isAttached) {
            Toast.makeText(getActivity(), R.string.share_message_sent, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendCancel() {
        dismiss();
    }

    private void sendFail() {
        dismiss();
        if (isAttached) {
            Toast.makeText(getActivity(), R.string.share_message_not_sent, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDetach() {
        isAttached = false;
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        isAttached = true;
        super.onAttach(activity);
    }

    /**
     * Builds the network's share URL from contentStorage, URL-encoding each value as UTF-8, so a
     * title of Hi there becomes text=Hi+there for Twitter. Twitter uses only the title. Facebook
     * appends picture, name, description and link after the app id, each only when that field is
     * non-null. VKontakte encodes all four fields, so a null among them, or a null contentStorage,
     * throws NullPointerException. That exception is caught, reported through sendFail and
     * answered with an empty URL.
     */
    private String getModeUrl() {
        try {
            String url = "";
            if (mode == MODE_TWITTER) {
                url = String.format(URL_TWITTER_FORMAT, URLEncoder.encode(contentStorage.title, "UTF-8"));
            } else if (mode == MODE_FACEBOOK) {
                String formatPict = "";
                if (contentStorage.image != null) {
                    formatPict = String.format(URL_FACEBOOK_FORMAT_PICT, URLEncoder.encode(contentStorage.image, "UTF-8"));
                }

                String formatTitle = "";
                if (contentStorage.title != null) {
                    formatTitle = String.format(URL_FACEBOOK_FORMAT_TTL, URLEncoder.encode(contentStorage.title, "UTF-8"));
                }

                String formatDescr = "";
                if (contentStorage.description != null) {
                    formatDescr = String.format(URL_FACEBOOK_FORMAT_DESC, URLEncoder.encode(contentStorage.description, "UTF-8"));
                }

                String formatLink = "";
                if (contentStorage.url != null) {
                    formatLink = String.format(URL_FACEBOOK_FORMAT_LINK, URLEncoder.encode(contentStorage.url, "UTF-8"));
                }

                url = String.format(URL_FACEBOOK_FORMAT, getString(R.string.app_id));

                url = url + formatPict + formatTitle + formatDescr + formatLink;
            } else {
                url = String.format(URL_VKONTAKTE_FORMAT,
                        URLEncoder.encode(contentStorage.title, "UTF-8"),
                        URLEncoder.encode(contentStorage.description, "UTF-8"),
                        URLEncoder.encode(contentStorage.url, "UTF-8"),
                        URLEncoder.encode(contentStorage.image, "UTF-8"));
            }
            return url;
        } catch (UnsupportedEncodingException | NullPointerException e) {
            sendFail();
            return "";
        }
    }

    private class ShareDialogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the redirect itself. For Facebook, any
            // redirect to the fbconnect success URI closes the dialog, but only one carrying a
            // post_id counts as sent; any other is a cancel with no toast.
            if (mode == MODE_FACEBOOK && url.contains(SUCCESS_FACEBOOK)) {
                if (url.matches(SUCCESS_FACEBOOK_REALLY_REGEXP)) {
                    sendSuccess();
                } else {
                    sendCancel();
                }
                return true;
            } else if (mode == MODE_TWITTER && url.contains(SUCCESS_TWITTER)) {
                sendSuccess();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            sendFail();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the request, so the page is not shown and
            // the dialog reports failure.
            super.onReceivedSslError(view, handler, error);
            sendFail();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isAttached) {
                getView().findViewById(R.id.progress_loading_wheel).setVisibility(View.GONE);
            }
            // The WebView is made visible even when detached; only the wheel lookup needs the
            // fragment's view.
            webView.setVisibility(View.VISIBLE);
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // VKontakte completion is detected among resource loads rather than page navigations,
            // and the load itself is not blocked.
            if (mode == MODE_VKONTAKTE && url.contains(SUCCESS_VKONTAKTE)) {
                sendSuccess();
            }
        }
    }

}
