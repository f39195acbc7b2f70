/*
 * Decides, for each navigation, whether the WebView loads the URL itself. http and https URLs stay
 * in the view. Any other scheme is sent out as an ACTION_VIEW intent, started from the activity
 * held here.
 */
package com.zalrara.pluto.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the app wall's web pages in its WebView and hands other links (market:, intent:) to the
 * apps that open them.
 */
public class AppWallWebViewClient extends WebViewClient {
    private final Activity activity;

    public AppWallWebViewClient(Activity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // If no app handles the scheme, startActivity throws; the exception is caught and logged.
        // true is still returned, so the WebView does not try to load that URL itself.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
