/*
 * Runnable that passes a finished HttpTask's success flag and result to the task's listener, so
 * the delivery can be posted to the main looper.
 */
package com.raltadex.sdk.util;

final class HttpResultNotifier implements Runnable{
	private HttpTask task;
	HttpResultNotifier(HttpTask task) {
		this.task = task;
	}
	@Override
	public final void run() {
		task.listener.onResult(task.success, task.result);
	}
}
