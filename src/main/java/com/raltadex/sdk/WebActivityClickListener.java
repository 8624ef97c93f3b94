/*
 * Acts as the single click handler for the title bar and tells its two buttons apart by view
 * identity. The back button steps the WebView back one page, and the enter-game button calls the
 * activity's enterGame.
 */
package com.raltadex.sdk;

import android.view.View;

final class WebActivityClickListener implements View.OnClickListener
{
	private WebGameActivity activity;

	WebActivityClickListener(WebGameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		if (v == activity.webviewLayout.backButton)
		{
			activity.webviewLayout.webView.goBack();
		}
		else if (v == activity.webviewLayout.enterGameButton)
		{
			activity.enterGame();
		}
	}

}
