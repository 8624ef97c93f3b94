/*
 * Tears down the popup once its dialog is dismissed, whether by the X button, a configuration
 * change or onDestroy. The popup WebView is stopped, detached and destroyed, and the activity
 * fields that route links into the popup are cleared, so GameWebViewClient loads links in the main
 * view again.
 */
package com.raltadex.sdk;

import android.content.DialogInterface;

import com.raltadex.sdk.util.LocaleManager;

final class PopupDismissListener implements DialogInterface.OnDismissListener {
	private WebChromeHandler chromeHandler;

    PopupDismissListener(WebChromeHandler webChromeHandler) {
		this.chromeHandler = webChromeHandler;
	}

	@Override
    public final void onDismiss(DialogInterface dialog) 
    {
    	try
    	{
			chromeHandler.activity.popLayout.webView.stopLoading();
			
			chromeHandler.activity.webviewLayout.progressBar.setProgress(0);
			LocaleManager.dismissDialog();
			// The WebView is detached from its parent before destroy(). If any step throws, the
			// remaining resets are skipped and only the stack trace is printed.
			chromeHandler.activity.popLayout.removeView(chromeHandler.activity.popLayout.webView);
			chromeHandler.activity.popLayout.webView.removeAllViews();
			chromeHandler.activity.popLayout.webView.destroy();
			chromeHandler.activity.popLayout.webView = null;
			chromeHandler.activity.popLayout = null;
			
			chromeHandler.activity.handledByPopUp = false;
			chromeHandler.activity.webDialog = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
