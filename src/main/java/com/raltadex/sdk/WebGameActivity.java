/*
 * Hosts a web page inside an activity. setupWebView builds a WebLayout scaled to 80% of the screen
 * and wires its WebView to GameWebViewClient, WebChromeHandler and a JavaScript bridge named
 * AndroidInterface. The package-private popLayout, webDialog and handledByPopUp fields hold the
 * popup state shared with those handlers.
 */
package com.raltadex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.raltadex.sdk.util.LocaleManager;
import com.raltadex.sdk.util.SdkLog;

public class WebGameActivity extends Activity
{
	protected WebLayout webviewLayout;
	PopupWebLayout popLayout;
	Dialog webDialog;
	boolean handledByPopUp;

	protected View.OnClickListener onClick = new WebActivityClickListener(this);

	@SuppressLint("NewApi")
	private void adjustLayoutSize()
	{
		// SCALE is a percentage of the screen: a 1080 by 1920 display yields an 864 by 1536
		// layout.
		int SCALE = 80;
		WindowManager w = getWindowManager();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			Display display = w.getDefaultDisplay();
			display.getSize(size);
			
			int width = size.x;
			int height = size.y;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * (SCALE*0.01)), (int)(height * (SCALE*0.01)));
			webviewLayout.setLayoutParams(params);
		} else {
			Display display = w.getDefaultDisplay();
			
			int width = display.getWidth();
			int height = display.getHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * (SCALE*0.01)), (int)(height * (SCALE*0.01)));
			webviewLayout.setLayoutParams(params);
		}
	}

	/**
	 * Must be called before any other method here touches webviewLayout. requestWindowFeature has
	 * to come before setContentView.
	 */
	protected final void setupWebView()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webviewLayout = new WebLayout(this);
		setContentView(webviewLayout);
		adjustLayoutSize();

		webviewLayout.backButton.setOnClickListener(onClick);
		webviewLayout.enterGameButton.setOnClickListener(onClick);
		webviewLayout.webView.getSettings().setJavaScriptEnabled(true);
		webviewLayout.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Multiple-window support is what lets the page's new-window requests reach
		// WebChromeHandler.onCreateWindow.
		webviewLayout.webView.getSettings().setSupportMultipleWindows(true);
		webviewLayout.webView.setWebChromeClient(new WebChromeHandler(this));
		webviewLayout.webView.setWebViewClient(new GameWebViewClient(this));
        webviewLayout.webView.addJavascriptInterface(this,"AndroidInterface");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves touches that reach the activity itself unconsumed.
		return false;
	}
	
	/**
	 * By default the enter-game button just closes this activity; subclasses can override this.
	 */
	protected void enterGame()
	{
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// With no history, the back key does nothing, because super.onBackPressed is not called.
		if (webviewLayout.webView.canGoBack())
		{
			webviewLayout.webView.goBack();
		}
	}

	@JavascriptInterface
	public void showLoading()
	{
		LocaleManager.showWaitDialog(this);
	}
	
	@JavascriptInterface
	public void hideLoading()
	{
		LocaleManager.dismissDialog();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-scales the layout to the new screen size and dismisses any open popup, which also
		// runs its teardown.
		adjustLayoutSize();
        if(webDialog!=null){
        	webDialog.dismiss();
        }
	}
	
	@Override
	public void onDestroy()
	{
		LocaleManager.dismissDialog();
		if(webDialog!=null){
			webDialog.dismiss();
		}

		webviewLayout.webView.stopLoading();
		// The WebView is detached before destroy(). The field is then nulled, so
		// GameWebViewClient's null check skips any late callbacks.
		webviewLayout.removeView(webviewLayout.webView);

		webviewLayout.webView.removeAllViews();
		webviewLayout.webView.destroy();
		webviewLayout.webView = null;
		SdkLog.debug("webview destroy");
		super.onDestroy();
	}
	
}
