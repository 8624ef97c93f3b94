/*
 * Builds the full-screen view shown in the popup dialog: a WebView sits inside an inner frame
 * inset 20 pixels on every side, and a 70 by 70 pixel close button labelled X is pinned to the
 * top-right corner of the outer frame.
 */
package com.raltadex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

public final class PopupWebLayout extends FrameLayout
{
	public WebView webView;
	public Button closeButton;
	
	@SuppressLint("NewApi")
    public PopupWebLayout(Context context)
	{
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		FrameLayout content = new FrameLayout(context);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		contentParams.topMargin = 20;
		contentParams.rightMargin = 20;
		contentParams.leftMargin = 20;
		contentParams.bottomMargin = 20;
		// These margins and the button size are raw pixels, so the inset looks smaller on denser
		// screens.
		addView(content, contentParams);

		webView = new WebView(context);
		FrameLayout.LayoutParams webviewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		content.addView(webView, webviewParams);

		closeButton = new Button(context);
		closeButton.setTextSize(16);
		closeButton.setTextColor(Color.BLACK);
		closeButton.setText("X");
		
		// The button is added after the content frame, so the FrameLayout draws it on top of the
		// WebView's corner.
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(70, 70, Gravity.TOP | Gravity.RIGHT);
		addView(closeButton, buttonParams);
	}
}
