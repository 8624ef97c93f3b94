/*
 * Handles page events inside the popup WebView. A loading dialog is shown on the game activity
 * when a page starts and dismissed when it finishes. Every navigation is loaded in the popup
 * itself, so links followed there never move to the main view.
 */
package com.raltadex.sdk;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltadex.sdk.util.LocaleManager;
import com.raltadex.sdk.util.SdkLog;

final class PopupWebViewClient extends WebViewClient {

	private WebChromeHandler chromeHandler;

	PopupWebViewClient(WebChromeHandler webChromeHandler) {
		this.chromeHandler = webChromeHandler;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		LocaleManager.dismissDialog();
		SdkLog.debug("loading finished:" + url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LocaleManager.showDialog(chromeHandler.activity,
				LocaleManager.getString(chromeHandler.activity, "loading"),
				true);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
