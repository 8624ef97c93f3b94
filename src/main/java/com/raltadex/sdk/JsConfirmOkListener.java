/*
 * Answers a JavaScript confirm dialog's positive button by confirming the held JsResult, which
 * makes the page's confirm call return true.
 */
package com.raltadex.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {

	private final JsResult jsResult;

	JsConfirmOkListener(WebChromeHandler webChromeHandler, JsResult jsresult) {
		this.jsResult = jsresult;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		jsResult.confirm();
	}

}
