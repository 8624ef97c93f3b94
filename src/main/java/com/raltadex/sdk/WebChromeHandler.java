/*
 * Handles the main WebView's browser-chrome events. New-window requests from the page become a
 * popup WebView shown in a dialog sized to 80% of the screen. JavaScript alert and confirm become
 * native dialogs whose buttons resolve the page's JsResult, and load progress drives the
 * activity's progress bar. The popup objects live in the activity's popLayout and webDialog
 * fields, and PopupDismissListener tears them down.
 */
package com.raltadex.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.raltadex.sdk.util.LocaleManager;

final class WebChromeHandler extends WebChromeClient {
	WebGameActivity activity;

	WebChromeHandler(WebGameActivity activity) {
		this.activity = activity;
	}

    @Override
	@SuppressLint("NewApi")
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
    {
	   	activity.popLayout = new PopupWebLayout(activity);
	   	activity.popLayout.webView.getSettings().setJavaScriptEnabled(true);
	   	activity.popLayout.webView.addJavascriptInterface(activity, "AndroidInterface");
	   	activity.popLayout.webView.setWebChromeClient(this);
	   	activity.popLayout.webView.setWebViewClient(new PopupWebViewClient(this));
	   	
    	activity.webDialog = new Dialog(activity);
    	activity.webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	activity.webDialog.setContentView(activity.popLayout);
    	int width;
        int height;
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) 
    	{
	    	Point size = new Point();
			WindowManager wm = activity.getWindowManager();
	    	Display display = wm.getDefaultDisplay();
	    	
			display.getSize(size);
			// For example, a 1080 by 1920 display gives an 864 by 1536 dialog; the int cast drops
			// any fraction.
			width = (int)(size.x * 0.8);
			height = (int)(size.y * 0.8);
	    } 
    	else 
    	{
			WindowManager wm = activity.getWindowManager();
	        Display display = wm.getDefaultDisplay();
	        width = (int)(display.getWidth() * 0.8);
	        height = (int)(display.getHeight() * 0.8);
	    }
	    
	    final Window window = activity.webDialog.getWindow();
	   
	    WindowManager.LayoutParams wlp = window.getAttributes();
	    wlp.width = width;
	    wlp.height = height;
	    window.setAttributes(wlp);
	    
    	// Dismissing this dialog, whether from the X button, a configuration change or onDestroy,
    	// runs PopupDismissListener, which clears the fields set above.
    	activity.webDialog.show();
    	activity.webDialog.setOnDismissListener(new PopupDismissListener(this));
    	activity.popLayout.closeButton.setOnClickListener(new PopupCloseListener(this));

		WebView newWebView = activity.popLayout.webView;
		WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
		// The WebView must be placed in the transport before sendToTarget, so that the engine has
		// a window to load the new page into.
		transport.setWebView(newWebView);
		resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity)
    			.setTitle(LocaleManager.getString(activity, "notice"))
    			.setMessage(message)
    			.setPositiveButton(LocaleManager.getString(activity, "ok"), new JsAlertClickListener(this, result));

		// The dialog is not cancelable, so the page stays blocked in alert() until OK confirms the
		// result. Returning true tells the WebView the dialog is handled here.
		builder.setCancelable(false);
        builder.create();
		builder.show();
		
    	return true;
    }
    
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity)
    			.setTitle(LocaleManager.getString(activity, "confirm"))
    			.setMessage(message)
    			.setPositiveButton(LocaleManager.getString(activity, "ok"), new JsConfirmOkListener(this, result))
            	.setNegativeButton(LocaleManager.getString(activity, "cancel"), new JsConfirmCancelListener(this, result));
    	
        // As with alerts, the page's confirm() returns only after OK or Cancel resolves the
        // result.
        builder.setCancelable(false);
        builder.create();
    	builder.show();
    	
    	return true;
    }

	@Override
    public void onProgressChanged(WebView view, int progress)
    {
        activity.webviewLayout.progressBar.setProgress(progress);
        // Progress runs from 0 to 100; the bar hides at 100 and reappears for any lower value.
        if(progress == 100){
        	activity.webviewLayout.progressBar.setVisibility(View.INVISIBLE);
        }else{
        	activity.webviewLayout.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
