/*
 * Drives the main game WebView: a loading dialog shows while a page loads, and the back button is
 * shown only when there is history to return to. While a popup is open, link navigations are sent
 * into the popup WebView. The routing depends on the activity's popLayout and handledByPopUp
 * fields, which WebChromeHandler sets and PopupDismissListener resets.
 */
package com.raltadex.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.raltadex.sdk.util.LocaleManager;
import com.raltadex.sdk.util.SdkLog;

final class GameWebViewClient extends WebViewClient
{
	private WebGameActivity activity;

	GameWebViewClient(WebGameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		LocaleManager.showDialog(activity, LocaleManager.getString(activity, "loading"), true);
	}
	
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		SdkLog.debug("loading finished:" + url);
		LocaleManager.dismissDialog();
		// webView is set to null in WebGameActivity.onDestroy, so a finish callback that arrives
		// after teardown must skip the button update.
		if (activity.webviewLayout.webView != null)
		{
			if (activity.webviewLayout.webView.canGoBack())
			{
				activity.webviewLayout.backButton.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.webviewLayout.backButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url)
	{
		// Only the first link after a popup opens is sent into it, and later links are dropped
		// until the popup is dismissed and the flag is cleared. Returning true in every case stops
		// the WebView from loading the URL on its own.
		if (!activity.handledByPopUp)
		{
			if (activity.popLayout != null)
			{
				activity.popLayout.webView.loadUrl(url);
				activity.handledByPopUp = true;
			}
			else
			{
				webview.loadUrl(url);
			}
		}

		return true;
	}
	
	@Override
	public void onReceivedError(WebView view,int errorCode, String description, String failingUrl)
	{
		Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
	}

}
