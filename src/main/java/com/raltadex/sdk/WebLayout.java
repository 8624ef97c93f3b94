/*
 * Builds the main screen as a vertical stack: a 60-pixel bar with a localized back label on the
 * left and an enter-game label on the right, then a 4-pixel horizontal progress bar, then the
 * WebView. The fields are public so that WebGameActivity and the web handlers can attach
 * listeners, toggle the back label and update progress directly.
 */
package com.raltadex.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltadex.sdk.util.LocaleManager;

public final class WebLayout extends LinearLayout
{
	public FrameLayout buttonBar;
	public TextView backButton;
	public TextView enterGameButton;
	public ProgressBar progressBar;
	public WebView webView;

	public WebLayout(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		buttonBar = new FrameLayout(context);

		FrameLayout.LayoutParams btnparam;
		backButton = new TextView(context);
		backButton.setText(LocaleManager.getString(context, "web_back"));
		backButton.setTextSize(16);
		// Hidden at start; GameWebViewClient makes it visible once the WebView has a page to go
		// back to.
		backButton.setVisibility(View.INVISIBLE);
		btnparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		btnparam.leftMargin = 20;
		buttonBar.addView(backButton, btnparam);
		
		enterGameButton = new TextView(context);
		enterGameButton.setText(LocaleManager.getString(context, "web_enterGame"));
		enterGameButton.setTextSize(16);
		btnparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		btnparam.rightMargin = 20;
		buttonBar.addView(enterGameButton,btnparam);

		FrameLayout.LayoutParams titlebarParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 60, Gravity.CENTER_HORIZONTAL);

		addView(buttonBar, titlebarParam);
		
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// Determinate mode, so WebChromeHandler's 0 to 100 values fill the bar in proportion.
		progressBar.setIndeterminate(false);
		FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 4);
		addView(progressBar, progressParam);

		webView = new WebView(context);
		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(webView, layoutParam);
	}
}
