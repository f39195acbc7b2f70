/*
 * Starts the app wall activity under Robolectric and waits for its WebView to load a page. It then
 * checks the exact loaded URL, that JavaScript is enabled, and how the installed WebViewClient
 * separates web links from market links.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrara.pluto.appwall.KoalaAppWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app wall: its page, asked for through the ad request stand-in, in a JavaScript WebView. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {
    @Test
    public void opensWallPageInWebView() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        KoalaAppWallActivity wall = Robolectric.buildActivity(KoalaAppWallActivity.class).setup().get();
        // The activity's content view must be the WebView itself; the cast fails if the activity
        // wraps it in a layout.
        WebView web = (WebView) shadowOf(wall).getContentView();
        // The page loads once the requests, made off the UI thread, answer.
        assertTrue(StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The whole URL is compared as one string: empty param and vs values, start 1 and limit
        // 20. Any change in how the query is built fails here.
        assertEquals("http://appwall.example/market/?param=&start=1&limit=20&vs=", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Web links stay in the wall; a market link goes to the app that opens it.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load the page itself. true means the client handled the link,
        // here by starting an activity that is read back from the application shadow.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://appwall.example/market/app?id=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.app"));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());
    }
}
