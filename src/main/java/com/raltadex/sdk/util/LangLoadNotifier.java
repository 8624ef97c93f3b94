/*
 * Runnable that delivers loaded language Properties to a LangLoadTask's callback, posted to the
 * main looper by that task.
 */
package com.raltadex.sdk.util;

import java.util.Properties;

final class LangLoadNotifier implements Runnable {
	private final Properties properties;
	private LangLoadTask task;
	LangLoadNotifier(LangLoadTask task,Properties properties) {
		this.task = task;
		this.properties = properties;
	}
	@Override
	public final void run() {
		task.callback.onLoaded(this.properties);
	}
}
