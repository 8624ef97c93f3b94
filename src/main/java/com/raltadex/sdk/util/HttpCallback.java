/*
 * Callback receiving an HTTP request's success flag and its response body or error text.
 */
package com.raltadex.sdk.util;

public interface HttpCallback {
	void onResult(boolean success, String result);
}
