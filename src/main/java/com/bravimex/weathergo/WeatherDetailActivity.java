/*
 * Shows a single web page in an embedded WebView, taking the title and URL from the intent extras
 * that start sets. onCreate closes at once when the URL is missing or the monkey test tool is
 * driving the device; otherwise views are set up before the URL is loaded. The inner WebViewClient
 * keeps navigation inside the view and hides the progress bar when a page finishes or fails.
 * onDestroy ends the whole process unless the activity is in multi-window mode.
 */
package com.bravimex.weathergo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bravimex.weathergo.settings.CommonUtils;
import com.bravimex.weathergo.stats.AppHelper;

public class WeatherDetailActivity extends Activity {

	ProgressBar progressBar;
	private WebView webView;
	/**
	 * Built at field initialization with this activity, then attached to the WebView in initViews.
	 */
	WebChromeClient chromeClient = new WeatherDetailChromeClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning right after finish skips setContentView and the load, both of which need the
		// URL.
		if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("detail_url")) || ActivityManager.isUserAMonkey()) {
			finish();
			return;
		}
		setContentView(R.layout.weather_detail);
		initViews();
		// Must follow initViews, which assigns webView.
		loadDetailUrl();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.weather_detail_web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A fixed 100 percent zoom keeps page text at its own size whatever the system font scale
		// is.
		webSettings.setTextZoom(100);
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setWebChromeClient(chromeClient);
	}

	private void loadDetailUrl() {
		initActionBar();
		CommonUtils.setLightStatusBar(this, true);
		if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("detail_url"))) {
			webView.loadUrl(getIntent().getStringExtra("detail_url"));
		}
	}

	/**
	 * Entry point for other screens: it passes the title and URL as extras, then records the
	 * launch with the app helper after starting the activity.
	 */
	public static void start(Context context, String detailTitle, String detailUrl) {
		Intent intent = new Intent();
		intent.setClass(context, WeatherDetailActivity.class);
		intent.putExtra("detail_title", detailTitle);
		intent.putExtra("detail_url", detailUrl);
		context.startActivity(intent);
		AppHelper.getInstance(context).recordActivity(WeatherDetailActivity.class.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initActionBar() {
		ActionBar bar = getActionBar();
		if (bar != null) {
			// Falls back to the app name when no title extra was given.
			if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("detail_title"))) {
				bar.setTitle(getIntent().getStringExtra("detail_title"));
			} else {
				bar.setTitle(R.string.app_name);
			}
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.actionbar_up_back_5_0));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isInMultiWindowMode exists from API 24, so older versions exit without that check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!isInMultiWindowMode()) {
				System.exit(0);
			}
		} else {
			System.exit(0);
		}
	}

	private class DetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling stops the load of a page with a certificate error, so the bar is hidden
			// because no finish callback will follow.
			handler.cancel();
			progressBar.setVisibility(View.INVISIBLE);
		}

		/**
		 * The framework calls this overload only on API 23 and above.
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
