/*
 * Shows an app wall in a full-screen WebView: a background thread asks the ad requester for a
 * version and a parameter, builds the page address from them and posts it to the UI thread to
 * load. The back key walks the page history before leaving.
 */
package com.zalrara.pluto.appwall;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.common.ads.request.AdRequestParams;
import com.common.ads.request.AdRequester;

public class KoalaAppWallActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context mContext  = getApplicationContext();

		// The requests block and retry, so they run off the UI thread; the page loads once they answer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdRequester requester = new AdRequester();
				final AdRequestParams.Builder configRequest = AdRequestParams.builder().setPlacement("homePage").setAdType(5);

				final int retryTimes = 20;
				// Both requests send the same placement and ad type; one answer supplies the vs
				// value, the other the param value.
				final String versionCode = requester.request(mContext, configRequest, retryTimes).getVersion();

				final String orderId = requester.request(mContext, configRequest, retryTimes).getParam();
				final String url =  "http://appwall.example/market/?param=" + orderId + "&start=1&limit=20&vs=" + versionCode;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This posted task runs only after onCreate returns, so webView is already
						// assigned below.
						webView.loadUrl(url);
					}
				});
			}
		}).start();

		webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new AppWallWebViewClient(this, mContext));

		setContentView(webView);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back while history remains; otherwise the default handling
		// closes the activity.
		if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
