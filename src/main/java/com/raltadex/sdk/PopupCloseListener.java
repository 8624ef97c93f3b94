/*
 * Closes the popup dialog when its X button is tapped, which then runs PopupDismissListener's
 * teardown. Any exception, such as one from an already cleared dialog, is only printed.
 */
package com.raltadex.sdk;

import android.view.View;

final class PopupCloseListener implements View.OnClickListener {
	private WebChromeHandler chromeHandler;

    PopupCloseListener(WebChromeHandler webChromeHandler) {
		this.chromeHandler = webChromeHandler;
	}

	@Override
	public final void onClick(View v)
    {
    	try
    	{
    		chromeHandler.activity.webDialog.dismiss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
